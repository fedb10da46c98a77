/*
 * Backs a fixed six-entry menu list, showing each label with an accessory arrow. The last entry is
 * different: it hides the arrow and shows the installed app's version name in the description
 * view.
 */
package com.cyvotec.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotec.activity.R;

/**
 * 相关介绍适配器
 *
 */
public class IntroductionAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context activity;
	/**
	 * Order matters: getView treats the final entry as the version row.
	 */
	private String[] datas = {"安装演示", "接入我的家庭网络","使用方法","电箱密码修改", "App密码", "版本"};
	
	public IntroductionAdapter(Context mActivity) {
		this.activity = mActivity;
		this.layoutInflater = LayoutInflater.from(mActivity);
	}
	
	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public Object getItem(int position) {
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.introduction_cell, null);
			viewHolder.itemView = (LinearLayout)convertView.findViewById(R.id.introduction_itemselect);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.introduction_text);
			viewHolder.descView = (TextView)convertView.findViewById(R.id.introduction_desc);
			viewHolder.accessoryView = (ImageView)convertView.findViewById(R.id.introduction_accessory);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.nameView.setText(datas[position]);
		// The row's position is stored on its item layout so code holding that view can tell which
		// entry it is.
		viewHolder.itemView.setTag(position);
		
		// Both visibilities are reset on every bind, so a recycled view never keeps the version
		// text or a hidden arrow from an earlier row.
		if (position == datas.length - 1) {
			viewHolder.accessoryView.setVisibility(View.GONE);
			viewHolder.descView.setVisibility(View.VISIBLE);
			viewHolder.descView.setText(getVersionName());
		} else {
			viewHolder.accessoryView.setVisibility(View.VISIBLE);
			viewHolder.descView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
     * 获取版本名称
     * 
     * @return
     */
    private String getVersionName() {
        PackageInfo packInfo;
        String version = "";
        
		// A lookup failure is only logged, and the method then returns an empty string, so the
		// version row shows blank text.
		try {
			PackageManager packageManager = activity.getPackageManager();
			packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
			// The "v" prefix is added to the package's versionName.
			version = "v" + packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return version;
    }
	
	/**
	 * itemViewHolder
	 */
	class ViewHolder {
		private LinearLayout itemView;
		private TextView nameView;
		private TextView descView;
		private ImageView accessoryView;
	}
}
