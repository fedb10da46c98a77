package com.cyvotec.gesturespassword;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** SKELETON: to be written. */
public class ContentView extends ViewGroup {
	public ContentView(Context context, String passWord, Drawl.GestureCallBack callBack) { super(context); }
	public void setParentView(FrameLayout parent) { }
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) { }
}
