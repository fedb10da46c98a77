/*
 * Builds the node images and the Drawl once, in the constructor, both sized from a block of one
 * third of the screen width, and hands the nodes to the Drawl. Nothing shows until setParentView
 * adds both views to the parent at the same size, so touch positions on the Drawl line up with the
 * nodes laid out here. Measuring and layout place each node inside its block, with the Drawl's
 * padding on every side.
 */
package com.cyvotec.gesturespassword;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvotec.activity.R;

/**
 * The 3x3 grid of gesture nodes, with the Drawl that takes the touches laid over it. The grid is a
 * square of three blocks a side, one block being a third of the screen width; node i (0 to 8) sits
 * in the middle of block (i % 3, i / 3).
 */
public class ContentView extends ViewGroup {
	private int block;
	private ImageView[] nodes = new ImageView[9];
	private Drawl drawl;

	/**
	 * @param passWord the stored pattern to check against, or "" to record a new one
	 */
	public ContentView(Context context, String passWord, Drawl.GestureCallBack callBack) {
		super(context);
		block = ScreenUtils.getScreenDispaly(context)[0] / 3;
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new ImageView(context);
			nodes[i].setImageResource(R.drawable.gesture_node_normal);
			addView(nodes[i]);
		}
		// The Drawl gets this same nodes array, so it works on these very views.
		drawl = new Drawl(context, block, nodes, passWord, callBack);
	}

	/**
	 * Adds the grid and the Drawl over it to the parent.
	 */
	public void setParentView(FrameLayout parent) {
		int size = block * 3;
		parent.addView(this, new FrameLayout.LayoutParams(size, size));
		parent.addView(drawl, new FrameLayout.LayoutParams(size, size));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, a 1080 px wide screen gives a block of 360, and each node is a square of
		// 360 minus twice the padding.
		int spec = MeasureSpec.makeMeasureSpec(block - 2 * Drawl.padding(block), MeasureSpec.EXACTLY);
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].measure(spec, spec);
		}
		setMeasuredDimension(block * 3, block * 3);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pad = Drawl.padding(block);
		for (int i = 0; i < nodes.length; i++) {
			// Node 5 sits in column 2, row 1, so left is 2*block + pad and top is block + pad.
			int left = (i % 3) * block + pad;
			int top = (i / 3) * block + pad;
			View node = nodes[i];
			node.layout(left, top, left + block - 2 * pad, top + block - 2 * pad);
		}
	}
}
