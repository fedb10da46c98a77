package com.cyvotec.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/** SKELETON: to be written. */
public class OptionsPopupWindow extends PopupWindow {
	public OptionsPopupWindow(Context context, View anchor, TextView textView, ImageView iconView) { }
	public void show() { }
}
