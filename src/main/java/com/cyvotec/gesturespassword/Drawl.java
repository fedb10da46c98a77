package com.cyvotec.gesturespassword;

import android.content.Context;
import android.view.View;

/** SKELETON: to be written. */
public class Drawl extends View {
	public Drawl(Context context) { super(context); }

	public interface GestureCallBack {
		void getPassword(String password);

		void checkedSuccess();

		void checkedFail();
	}
}
