package com.cyvotec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON: to be written. */
public class WheelView extends View {
	public WheelView(Context context, AttributeSet attrs) { super(context, attrs); }
}
