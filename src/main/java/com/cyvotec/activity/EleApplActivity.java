/*
 * Lists the appliances held in StaticDatas.eleApplData and lets the user open or delete them.
 * Until that data exists, a loading background shows. A broadcast with action
 * "cn.update.electricapp" then builds the adapter, or refreshes it later. Tapping a row opens
 * AddEleApplActivity with the row index, or -1 to add. Deleting asks for confirmation and removes
 * the item from the shared list at once. It then sends the whole list with sendDevices; handler
 * refreshes on 1 and puts the item back on 2.
 */
package com.cyvotec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvotec.adapter.EleApplAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.EleApplRecData;
import com.cyvotec.toole.Tooles;

public class EleApplActivity extends BaseActivity {
	
	private ListView listView;
	private RelativeLayout loadingBgView;
	private EleApplAdapter adapter;
	private Dialog dialog;
	//删除中的电器及其位置, 删除失败时放回
	private EleApplRecData removed;
	/**
	 * Index the removed item is put back at if the delete fails.
	 */
	private int removedPosition;
	

	private MyBroadcastReciver myBroadcastRecive;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eleapplview);
		loadingBgView = (RelativeLayout) this.findViewById(R.id.eleappl_loadingbg);
		listView = (ListView) this.findViewById(R.id.eleappl_list);
		// If data is already loaded the list shows at once; otherwise it waits for the broadcast.
		if (StaticDatas.eleApplData != null ){
			loadingBgView.setVisibility(View.GONE);
			adapter = new EleApplAdapter(this);
			listView.setAdapter(adapter);
		}
		
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.electricapp");
		myBroadcastRecive = new MyBroadcastReciver();
		// Registered here and unregistered in onDestroy, so updates reach this screen only while
		// it exists.
		this.registerReceiver(myBroadcastRecive, intentFilter);
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null){
			this.unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view){
		finish();
	}
	
	public void addAction(View view){
		Intent intent = new Intent(this,AddEleApplActivity.class);
		// -1 tells AddEleApplActivity to add a new appliance rather than edit one.
		intent.putExtra("selectPosition", -1);
		startActivity(intent);
	}
	
	public void itemClickAction(View view){
		int position = (Integer)view.getTag();
		// A missing list or out-of-range index opens the add screen instead of an edit.
		if (StaticDatas.eleApplData != null && position > -1 && position < StaticDatas.eleApplData.getDatas().size()){
			Intent intent = new Intent(this,AddEleApplActivity.class);
			intent.putExtra("selectPosition", position);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this,AddEleApplActivity.class);
			intent.putExtra("selectPosition", -1);
			this.startActivity(intent);
		}
	}
	
	public void deleteAction(View view){
		final int position = (Integer) view.getTag();
		// An out-of-range index does nothing, with no dialog.
		if (StaticDatas.eleApplData != null && position > -1 && position < StaticDatas.eleApplData.getDatas().size()){
			EleApplRecData eleApplRec = StaticDatas.eleApplData.getDatas().get(position);
			String message = "您确定要删除" + eleApplRec.getName() + "这个电器吗？";
			AlertDialog.Builder builder =new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteEleAppl(position);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	private void deleteEleAppl(int position){
		int netState = Tooles.checkNetState(this);
		// A state of 0 means no network, so nothing is removed or sent.
		if (netState != 0){
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){
				// The item is removed before sending so the sent list leaves it out. Deleting
				// index 2 of five sends four items and keeps the removed one for a rollback.
				removed = StaticDatas.eleApplData.getDatas().remove(position);
				removedPosition = position;
				dialog = Tooles.createLoadingDialog(this,"删除中，请稍等...");
				dialog.show();
				IntefaceManager.sendDevices(StaticDatas.eleApplData,handler);
			}else{
				String message = "您连接的电箱不在线！";
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0){
					message = StaticDatas.deviceData.getFailMessage();
				}
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Any reply closes the dialog before its outcome is handled.
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
			case 1:
				Toast.makeText(EleApplActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// The adapter exists only once data has been shown, hence the null check.
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			case 2:
				// Reinserting at the saved index restores the list's original order.
				StaticDatas.eleApplData.getDatas().add(removedPosition, removed);
				Toast.makeText(EleApplActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.update.electricapp")){
				if (StaticDatas.eleApplData != null){
					// The first broadcast that finds data hides the loading view and creates the
					// adapter; later ones only refresh it.
					if (adapter == null){
						loadingBgView.setVisibility(View.GONE);
						adapter = new EleApplAdapter(EleApplActivity.this);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
