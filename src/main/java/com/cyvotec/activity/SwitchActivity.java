/*
 * Lists the device's switchable lines and lets the user toggle one or all of them. The list datas
 * is built from StaticDatas.realTimeData, filtered by per-line settings in ChannelsDB. It is
 * rebuilt whenever a "cn.update.realtime" broadcast arrives or the settings screen returns. Single
 * toggles and bulk on/off commands go out through IntefaceManager.sendOpenClose, each gated by
 * check for network and device state. The isUpdate flag decides whether broadcasts refresh the
 * list; it is cleared around command sending and set back by the handler.
 */
package com.cyvotec.activity;

import android.app.AlertDialog;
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

import com.cyvotec.adapter.SwitchAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.ChannelsDB;
import com.cyvotec.db.ControlChannelsDB;
import com.cyvotec.model.ChannelData;
import com.cyvotec.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *一键开关
 */
public class SwitchActivity extends BaseActivity{
	private ListView listView;
	public List<ChannelData> datas;
	private SwitchAdapter adapter;
	private MyBroadcastReciver myBroadcastRecive;
	private String failedMessage;
	private RelativeLayout loadingBgView;
	/**
	 * Gates broadcast refreshes; it starts true so the first realtime broadcast can build the
	 * list.
	 */
	private boolean isUpdate=true;
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.switchview);
		    loadingBgView=(RelativeLayout)this.findViewById(R.id.switchview_loadingbg);
		    listView=(ListView)this.findViewById(R.id.switchview_list);
		// Without realtime data yet, the loading background stays visible and the adapter is
		// created later by the broadcast receiver or onActivityResult.
		if(StaticDatas.realTimeData!=null){	    
		    getVisibilityDatas();
		    loadingBgView.setVisibility(View.GONE);
		    adapter=new SwitchAdapter(this);
		   listView.setAdapter(adapter);
		}
		    IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("cn.update.realtime");
			myBroadcastRecive=new MyBroadcastReciver();
			this.registerReceiver(myBroadcastRecive, intentFilter);
		    SysApplication.getInstance().addActivity(this);
	 }
	 @Override
	 protected void  onDestroy(){
		super.onDestroy(); 
		// Matches the registration in onCreate, so the receiver is unregistered before the
		// activity goes away.
		if(myBroadcastRecive!=null){
			this.unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	 }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 800 is the request code used by settingAction; only result 500 from the settings screen
		// triggers a rebuild of the list.
		if(requestCode==800&&resultCode==500){
			getVisibilityDatas();
			if(adapter==null){
				loadingBgView.setVisibility(View.GONE);
			    adapter=new SwitchAdapter(this);
			    listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}
	public void backAction(View v){
		 finish();
	 }
	public void settingAction(View v){
		    Intent intent=new Intent(this,SwitchSetting.class);
			this.startActivityForResult(intent, 800);
		 
	 }
	public void bottomAction(View v){
		ControlChannelsDB controlChannelsDB=new ControlChannelsDB(this);
		controlChannelsDB.open();
		// Lines chosen for the bulk switch come from ControlChannelsDB, separate from the per-line
		// settings in ChannelsDB consulted below.
		final List<ChannelData> controlChannels=controlChannelsDB.getChannels();
		controlChannelsDB.close();
		//一键开关有控制线路
		if(controlChannels.size()>0){
			//有网络且电箱在线
			if(check(-1)){
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage("请选择一键开关操作类型！");
				builder.setTitle("提示");
				builder.setPositiveButton("开", new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isUpdate=false;
					ChannelsDB channelsDB=new ChannelsDB(SwitchActivity.this);
					channelsDB.open();
					for(ChannelData ch:controlChannels){
						// A line is sent the open command unless its stored settings record has
						// control 0; lines with no record are included. No handler is passed, so
						// failures show no toast.
						boolean controllable=true;
						String channelId=ch.getInfoId();
						// check(-1) above has confirmed that deviceData is present, so its login
						// id can key the settings lookup.
						String dvtId=StaticDatas.deviceData.getLoginId();
						ChannelData chData=channelsDB.getDate(dvtId, channelId);
						if(chData!=null){
							if(chData.getControl()==0){
								controllable=false;
							}
						}
						if(controllable){
							IntefaceManager.sendOpenClose(channelId, true,null);
						}
					}
					channelsDB.close();
					
					isUpdate=true;
				   }
				});
				builder.setNeutralButton("关", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isUpdate=false;
					ChannelsDB channelsDB=new ChannelsDB(SwitchActivity.this);
					channelsDB.open();
					// Uses the same filtering as the open button, but sends the close command.
					for(ChannelData ch:controlChannels){
						boolean controllable=true;
						String channelId=ch.getInfoId();
						String dvtId=StaticDatas.deviceData.getLoginId();
						ChannelData chData=channelsDB.getDate(dvtId, channelId);
						if(chData!=null){
							if(chData.getControl()==0){
								controllable=false;
							}
						}
						if(controllable){
							IntefaceManager.sendOpenClose(channelId, false,null);
						}
					}
					channelsDB.close();
					
					isUpdate=true;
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
		}else{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("一键开关中还没有要控制的线路，请选择线路再操作！");
			builder.setTitle("提示");
			builder.setPositiveButton("选择线路", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent=new Intent(SwitchActivity.this,SwitchSelectActivity.class);
				startActivity(intent);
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
	public void selectAction(View v){
		Intent intent=new Intent(this,SwitchSelectActivity.class);
		startActivity(intent);
	}
	//控制线路开关
	public void switchAction(View v){
		// The button's tag holds its row index into datas.
		final int position=(Integer)(v.getTag());
		
		// Rows past the current end of datas are ignored before check reads the entry.
		if(position<datas.size()&&check(position)){
			final ChannelData data=datas.get(position);
			String name=data.getName();
			String message="您确定开启"+name+"？";
			failedMessage=name+"开启失败！";
			// The wording and the sent command follow the line's current state: for a line named X
			// that is on (isOc true), the dialog asks to close X, false is sent, and a failure
			// toasts "X关闭失败！".
			if(data.isOc()){
				message="您确定关闭"+name+"？";
				failedMessage=name+"关闭失败！";
			}
			
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isUpdate=false;
				// Passing the handler lets a what-2 reply show failedMessage.
				IntefaceManager.sendOpenClose(data.getInfoId(), !data.isOc(),handler);
				isUpdate=true;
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
	/**
	 * Returns true only with a network and an online device. For position >= 0, the channel at
	 * that index of datas (the lines shown) must also have enablectrl set. Each refusal shows a toast.
	 */
	private boolean check(int position){
		boolean result=false;
		int netState=Tooles.checkNetState(this);
		if(netState==0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		 }else{
			 if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isOnline()){
				 if(position==-1){
					 result=true; 
				 }else{
					 ChannelData chData= datas.get(position);
					 if(chData!=null&&chData.isEnablectrl()){
						 result=true; 
					 }else{
						 String name=chData.getName();
						 if(name==null||name.length()==0){
							 name="此开关";
						 }
						 String message=name+"已手动关闭，请手动打开再操作！";
						 Toast.makeText(this,message , Toast.LENGTH_SHORT).show();
					 }
					 
				 }
				
			 }else{
				 String message="您连接的电箱不在线！";
				 // A non-empty failure message on the device record replaces the default offline
				 // text.
				 if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getFailMessage()!=null&&StaticDatas.deviceData.getFailMessage().length()>0){
					 message=StaticDatas.deviceData.getFailMessage();
				 }
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			 }
			
		 }
		return result;
	}
	private void getVisibilityDatas(){
		   // The same list object is cleared and refilled rather than replaced, and
		   // notifyDataSetChanged is then called on the existing adapter.
		   if(datas==null){
			   datas=new ArrayList<ChannelData>();
		   }else{
			   datas.clear();   
		   } 
		   if(StaticDatas.realTimeData!=null){
			// Without a login id, every realtime line is shown with no settings lookup.
			if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null){
				   ChannelsDB channelsDB=new ChannelsDB(this);
				   channelsDB.open();
				   for(ChannelData realTime:StaticDatas.realTimeData.getDatas()){
					 String channelId= realTime.getInfoId();
					 String dvtId=StaticDatas.deviceData.getLoginId();
					 ChannelData chData=channelsDB.getDate(dvtId, channelId);
					   // A line with a stored record is shown only when its visibility is 1,
					   // taking control, visibility and totalroadId from the record; a line with
					   // no record is always shown. Example: realtime lines A, B and C, with
					   // records A (visibility 1) and B (visibility 0) and none for C, give datas
					   // [A, C].
					   if(chData!=null){
						    int control=chData.getControl();
						   	int visibility=chData.getVisibility();
						   	String totalroadId=chData.getTotalroadId();
						  
						   	if(visibility==1){
						   		realTime.setControl(control);
						   		realTime.setVisibility(visibility);
						   		realTime.setTotalroadId(totalroadId);
						   		datas.add(realTime);
					        }
					   }else{
						   datas.add(realTime);
					   } 	
				   }
				    channelsDB.close();
			  }else{
				  datas.addAll(StaticDatas.realTimeData.getDatas());
			  }
	        }
	}
	 private Handler handler=new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
		  switch(msg.what){
		   case 2:
		    Toast.makeText(SwitchActivity.this, failedMessage, Toast.LENGTH_SHORT).show();
		   break;
		  }
			// Every message, not just the failure code 2, sets isUpdate back to true so broadcasts
			// resume refreshing.
			isUpdate=true;
		 }
		}; 	 
	
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
		 String action=intent.getAction();
		 if(action.equals("cn.update.realtime")&&StaticDatas.realTimeData!=null){
			 // Updates that arrive while isUpdate is false are dropped, not queued; the next
			 // broadcast rebuilds the list from the latest data.
			 if(isUpdate){
				 getVisibilityDatas();
					if(adapter==null){
						loadingBgView.setVisibility(View.GONE);;
					    adapter=new SwitchAdapter(SwitchActivity.this);
					    listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
			 }
		 }
		}
	}
}
