/*
 * Turns touches over a 3×3 grid of square blocks into a pattern and draws its trail. onTouchEvent
 * maps each point to a node index with nodeAt, and pass records each new node once and swaps its
 * image. onDraw joins the recorded node centres and runs a last line to the finger. On ACTION_UP
 * the indexes become digits and the grid is reset before the callback runs. The nodes array must
 * hold at least nine images, laid out row by row to match the block grid.
 */
package com.cyvotec.gesturespassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyvotec.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the touches over the node grid of ContentView and draws the pattern. The pattern is the
 * nodes passed, one character each ("1" to "9", row by row), none twice. When the finger is lifted
 * it is checked against the stored password, or handed on when none is stored, and cleared.
 */
public class Drawl extends View {
	private int block;
	private ImageView[] nodes;
	private String passWord;
	private GestureCallBack callBack;
	/**
	 * Node indexes 0 to 8 in the order touched; this order is the pattern.
	 */
	private List<Integer> passed = new ArrayList<Integer>();
	/**
	 * Latest touch point, used by onDraw as the loose end of the trail.
	 */
	private float moveX;
	private float moveY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Drawl(Context context, int block, ImageView[] nodes, String passWord, GestureCallBack callBack) {
		super(context);
		this.block = block;
		this.nodes = nodes;
		this.passWord = passWord;
		this.callBack = callBack;
		paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		// A sixteenth of the block, but at least 4 px: a block of 48 gives 3, raised to 4; a block
		// of 160 gives 10.
		paint.setStrokeWidth(Math.max(4, block / 16));
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * The margin of a node inside its block: a node is the middle half of its block.
	 */
	static int padding(int block) {
		return block / 4;
	}

	/**
	 * @return the index of the node under (x, y), or -1
	 */
	private int nodeAt(float x, float y) {
		if (x < 0 || y < 0) {
			return -1;
		}
		// Integer division picks the block: with block 100, x 250 gives column 2.
		int col = (int) x / block;
		int row = (int) y / block;
		int pad = padding(block);
		float dx = x - col * block;
		float dy = y - row * block;
		// Points in the outer quarter of a block miss the node, so a drag can cross between nodes
		// without catching them: with block 100 and pad 25, dx must lie from 25 to 75. A column or
		// row above 2 is off the grid.
		if (col > 2 || row > 2 || dx < pad || dx > block - pad || dy < pad || dy > block - pad) {
			return -1;
		}
		// Row-major index: row 1, column 2 gives 5.
		return row * 3 + col;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch drops any pattern left from an earlier gesture.
			clear();
			pass(nodeAt(moveX, moveY));
			break;
		case MotionEvent.ACTION_MOVE:
			pass(nodeAt(moveX, moveY));
			break;
		case MotionEvent.ACTION_UP:
			StringBuilder sb = new StringBuilder();
			for (int i : passed) {
				// Index 0 is written as 1, so the top row then the centre, 0,1,2,4, becomes
				// "1235".
				sb.append(i + 1);
			}
			String pattern = sb.toString();
			// Cleared before the callback, so the grid is reset whatever the callback does.
			clear();
			// A tap that touched no node yields an empty pattern, and no callback runs.
			if (pattern.length() > 0) {
				if (passWord.length() > 0) {
					if (passWord.equals(pattern)) {
						callBack.checkedSuccess();
					} else {
						callBack.checkedFail();
					}
				} else {
					callBack.getPassword(pattern);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clear();
			break;
		}
		// Every event redraws, so the trail follows the finger.
		invalidate();
		// Returning true keeps the following MOVE and UP events coming to this view.
		return true;
	}

	private void pass(int node) {
		// Ignores -1 from nodeAt and any node already passed.
		if (node >= 0 && !passed.contains(node)) {
			passed.add(node);
			nodes[node].setImageResource(R.drawable.gesture_node_highlighted);
		}
	}

	private void clear() {
		for (int i : passed) {
			nodes[i].setImageResource(R.drawable.gesture_node_normal);
		}
		passed.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < passed.size(); i++) {
			// Centre of node i: column index%3 and row index/3, plus half a block.
			float x = (passed.get(i) % 3) * block + block / 2;
			float y = (passed.get(i) / 3) * block + block / 2;
			if (i + 1 < passed.size()) {
				canvas.drawLine(x, y, (passed.get(i + 1) % 3) * block + block / 2, (passed.get(i + 1) / 3) * block + block / 2, paint);
			} else {
				// The last node links to the finger; after UP or CANCEL passed is empty, so
				// nothing is drawn.
				canvas.drawLine(x, y, moveX, moveY, paint);
			}
		}
	}

	/**
	 * What the screen does with a drawn pattern.
	 */
	public interface GestureCallBack {
		/** A pattern drawn while no password is stored. */
		void getPassword(String password);

		/** The pattern equals the stored password. */
		void checkedSuccess();

		/** The pattern differs from the stored password. */
		void checkedFail();
	}
}
