/*
 * Shows six full-screen instruction images in a ViewPager, with the last page using a different
 * layout. The "type" extra picks the mode. With 0, the normal launch, pressing start opens
 * LoginActivity, and leaving any other way also stops the device search service. With 1, the top
 * bar is shown and start just closes the screen.
 */
package com.cyvotec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cyvotec.application.SysApplication;
import com.cyvotec.toole.Tooles;

/**
 * 使用说明
 */
public class InstructionsActivity extends BaseActivity {
	private ViewPager mViewPager;
	private int type = 0;
	/**
	 * One page per drawable; getCount and instantiateItem both index this array.
	 */
	private int[] datas = { R.drawable.step1, R.drawable.step2, R.drawable.step3, R.drawable.step4, R.drawable.step5, R.drawable.step6 };
	/**
	 * Cleared by startbutton so that onDestroy keeps the search service running when the user
	 * moves on to login.
	 */
	private boolean isStopService = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		setContentView(R.layout.pagerview);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (type == 1) {
			LinearLayout topBgView = (LinearLayout) findViewById(R.id.pageerview_topbg);
			topBgView.setVisibility(View.VISIBLE);
		}
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return datas.length;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				ViewPager pViewPager = ((ViewPager) container);
				pViewPager.removeView((View) object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}

			@Override
			public Object instantiateItem(View container, int position) {
				LayoutInflater layout = LayoutInflater.from(InstructionsActivity.this);
				View view = null;
				// Only the last page, position 5 with six drawables, uses stepview2.
				if (position == datas.length - 1) {
					view = layout.inflate(R.layout.stepview2, null);
				} else {
					view = layout.inflate(R.layout.stepview1, null);
				}
				view.setBackgroundResource(datas[position]);
				ViewPager pViewPager = ((ViewPager) container);
				pViewPager.addView(view);
				return view;
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If isServiceRunning throws, the stop is still attempted in the catch block.
		if (isStopService && type == 0) {
			try {
				if (Tooles.isServiceRunning(this, "com.cyvotec.service.SearchDeviceService")) {
					Intent intent = new Intent("com.start.searchdeviceserver").setPackage(getPackageName());
					stopService(intent);
				}
			} catch (Exception e) {
				Intent intent = new Intent("com.start.searchdeviceserver").setPackage(getPackageName());
				stopService(intent);
			}
		}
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

	/**
	 * 开始使用
	 * 
	 * @param v
	 */
	public void startbutton(View v) {
		if (type == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		isStopService = false;
		finish();
	}

}
