/*
 * Pages through a fixed set of help images, one ImageView per drawable, and keeps no state across
 * pages. The adapter builds a fresh ImageView whenever the pager asks for a page and removes it
 * when the pager drops that page. Only the pages the pager keeps around the current one exist at
 * any time. The screen registers with SysApplication so that exit can finish it.
 */
package com.cyvotec.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cyvotec.application.SysApplication;

/**
 * 使用方法: the help pages in a pager.
 */
public class HelpActivity extends BaseActivity {
	private ViewPager mViewPager;
	/**
	 * One pager page per drawable, in this order.
	 */
	private int[] datas = { R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4, R.drawable.help5, R.drawable.help6, R.drawable.help7, R.drawable.help8, R.drawable.help9 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpview);
		mViewPager = (ViewPager) findViewById(R.id.helpview_pager);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page's key object is the view itself, because instantiateItem returns the
				// ImageView it added.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return datas.length;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public Object instantiateItem(View container, int position) {
				ImageView view = new ImageView(HelpActivity.this);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				view.setImageResource(datas[position]);
				((ViewPager) container).addView(view);
				return view;
			}
		});
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void backAction(View v) {
		finish();
	}
}
