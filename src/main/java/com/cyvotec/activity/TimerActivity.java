/*
 * Lists the connected device's timers. The list is first read from a cache file named after the
 * device login id and parsed into timerData, then replaced by any TimerData carried on a
 * "cn.update.timer" broadcast. A Timer object runs from onCreate until onDestroy. Adding or
 * editing opens AddTimerActivity with the whole TimerData and a selectPosition, which is -1 for a
 * new timer. Deleting removes the item locally, sends the whole shortened list through
 * IntefaceManager.sendTimer, and lets the handler either confirm the removal or put the item back.
 */
package com.cyvotec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvotec.adapter.TimerAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.common.Timer;
import com.cyvotec.model.TimerData;
import com.cyvotec.model.TimerRecData;
import com.cyvotec.toole.AnalyticalTooles;
import com.cyvotec.toole.Tooles;

import java.io.File;
import java.io.IOException;

/**
 * 定时列表页
 *
 */
public class TimerActivity extends BaseActivity {

	private ListView listView;
	private RelativeLayout loadingBgView;
	private MyBroadcastReciver myBroadcastRecive;
	private TimerAdapter adapter;
	/**
	 * Current timer list. A broadcast replaces it with a new object rather than editing it in
	 * place.
	 */
	public TimerData timerData;
	private Timer timer;
	/**
	 * Loading dialog for a delete, dismissed by the handler whatever result arrives.
	 */
	private Dialog dialog;
	//删除中的定时及其位置, 删除失败时放回
	private TimerRecData removed;
	private int removedPosition;
	/**
	 * Message 1 means the delete succeeded and the list is redrawn. Message 2 means it failed and
	 * the removed timer is restored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(dialog != null){
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				Toast.makeText(TimerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				if(adapter != null){
            		adapter.notifyDataSetChanged();
            	}
				break;
			case 2:
				// Puts the timer back at its old index. For example, removing index 2 of 5 and
				// then failing restores it as index 2 of 5.
				timerData.getDatas().add(removedPosition, removed);
				Toast.makeText(TimerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timerview);
		loadingBgView = (RelativeLayout)findViewById(R.id.timer_loadingbg);
		listView = (ListView)findViewById(R.id.timer_list);
		// The cache can only be located once the device login id is known, because the file name
		// ends in that id.
		if(StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null){
			String fileName = StaticDatas.baseSaveUrl+"/Cache/timer_"+StaticDatas.deviceData.getLoginId();
			File file = new File(fileName);
			if(file.exists()){
				try {
					String response = Tooles.readCacheFile(fileName);
					// A missing, empty or unreadable cache leaves timerData null, so the loading
					// view stays until a broadcast arrives.
					if(response != null && response.length() > 0){
						timerData = AnalyticalTooles.analyticalTimerData(response);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(timerData != null){
			loadingBgView.setVisibility(View.GONE);
			adapter = new TimerAdapter(this);
			listView.setAdapter(adapter);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.timer");
		myBroadcastRecive=new MyBroadcastReciver();
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// sent within this app reach it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(myBroadcastRecive, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(myBroadcastRecive, intentFilter);
		}
		// Started here and killed in onDestroy, so it runs only while this page exists.
		timer = new Timer(this);
		timer.start();
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			timer.kill();
		}
		if(myBroadcastRecive != null){
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}
	
	
	public void backAction(View v){
		finish();
	}
	
	/**
	 * Position -1 tells AddTimerActivity to create a new timer rather than edit one.
	 */
	public void addAction(View v){
		 Intent intent = new Intent(TimerActivity.this,AddTimerActivity.class);
		 intent.putExtra("selectPosition", -1);
		 Bundle bundle = new Bundle();
		 bundle.putSerializable("TimerData", timerData);
		 intent.putExtras(bundle);
		 startActivity(intent);
	}
	
	/**
	 * The tag holds the row index. An index that is out of range, or a missing list, falls back to
	 * opening the editor for a new timer.
	 */
	public void itemClickAction(View v){
		int position = (Integer) v.getTag();
		if(timerData != null && position > -1 && position < timerData.getDatas().size()){
			Intent intent = new Intent(TimerActivity.this,AddTimerActivity.class);
			intent.putExtra("selectPosition", position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("TimerData", timerData);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			Intent intent = new Intent(TimerActivity.this,AddTimerActivity.class);
			intent.putExtra("selectPosition", -1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("TimerData", timerData);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * Asks for confirmation first, and only a valid index reaches deleteTimer.
	 */
	public void deleteAction(View v){
		final int position = (Integer) v.getTag();
		if(timerData != null && position > -1 && position < timerData.getDatas().size()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("您确实删除该定时吗？");
	    	builder.setTitle("提示");
	    	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    			deleteTimer(position);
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
	
	private void deleteTimer(int position){
		// A state of 0 means no network. Deleting also needs the device to be online.
		int currNetworkNetState = Tooles.checkNetState(this);
		if(currNetworkNetState != 0){
			if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){
				// The item is removed before sending, because sendTimer is given the whole list
				// without it. The removed item and its index are kept so a failure can restore it.
				removed = timerData.getDatas().remove(position);
				removedPosition = position;
				dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
		        dialog.show();
				IntefaceManager.sendTimer(timerData,handler);
			}else{
				String failMessage = "您连接的电箱不在线！";
	    		// A non-empty failure message from the device replaces the default offline text.
	    		if(StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0){
	    			failMessage = StaticDatas.deviceData.getFailMessage();
	    		}
	    		Toast.makeText(this, failMessage, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	private class MyBroadcastReciver extends  BroadcastReceiver{  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        if(intent.getAction().equals("cn.update.timer")){
	        	// The list is replaced by the timer data carried on the intent, and the view is
	        	// touched only when that data is non-null.
	        	timerData = (TimerData)intent.getSerializableExtra("TimerData");
	        	if(timerData != null){
		        	// The first non-null list hides the loading view and builds the adapter, and
		        	// later ones just redraw.
		        	if(adapter == null){
		        		loadingBgView.setVisibility(View.GONE);
		        		adapter = new TimerAdapter(TimerActivity.this);
		        		listView.setAdapter(adapter);
		        	}else{
		        		adapter.notifyDataSetChanged();
		        	}
	        	}
			}
	    }  
	  }
}
