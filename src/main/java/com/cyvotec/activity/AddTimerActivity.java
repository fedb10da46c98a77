/*
 * Edits one timer record inside the TimerData passed in by intent, or appends a new one when
 * selectPosition is -1. Form values live in the datas map under the keys 类型, 时间, 状态, 重复 and 线路,
 * and are updated by the selection dialogs, by CycleActivity results and by line clicks collected
 * in curSelectDatas. saveAction and deleteAction change timerData's list first, keep the added or
 * removed record in pending, then send the whole timerData through IntefaceManager.sendTimer with
 * handler as callback. Handler code 2 undoes the list change and reports failure, code 1 waits
 * five seconds before code 3, and code 3 reports success and closes the screen. A
 * "cn.update.realtime" broadcast reveals and refreshes the line list once real-time data exists.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotec.adapter.AddTimerAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.JudgeDate;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.common.WheelMain;
import com.cyvotec.model.ChannelData;
import com.cyvotec.model.TimerData;
import com.cyvotec.model.TimerRecData;
import com.cyvotec.toole.Tooles;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AddTimerActivity extends BaseActivity {
	
	private TextView titleView, typeView, timeView, statusView, repeatView;
	private Button sureButton, saveButton, deleteButton;
	private ListView listView;
	private AddTimerAdapter adapter;
	private RelativeLayout loadingBgView,repeatItemView;
	private LinearLayout contextBgView;
	private TimerData timerData;
	/**
	 * -1 means a new timer; any other value is an index into timerData.getDatas(), read from the
	 * intent in onCreate.
	 */
	private int selectPosition=-1;
	//新添或删除中的定时, 发送失败时放回
	private TimerRecData pending;
	private MyBroadcastReciver  myBroadcastRecive;
	private Dialog dialog; // 提示框
	
	/**
	 * Form state read by check() and saveAction; 线路 holds a List<ChannelData>, the other keys hold
	 * display strings.
	 */
	public HashMap<String, Object> datas=new HashMap<String, Object>();
	//保存当前选中的线路信息
	private HashMap<String, ChannelData> curSelectDatas=new HashMap<String, ChannelData>();
	/**
	 * Either 保存 or 删除, prefixed to the 成功 or 失败 toast shown by handler.
	 */
	private String message="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 得到跳转到该Activity的Intent对象
		Intent intent = getIntent();
		selectPosition = intent.getIntExtra("selectPosition", -1);
		timerData=(TimerData) intent.getSerializableExtra("TimerData");
		setContentView(R.layout.add_timer);
		loadingBgView = (RelativeLayout) findViewById(R.id.addtimer_loadingbg);
		contextBgView = (LinearLayout) findViewById(R.id.addtimer_contextbg);
		listView = (ListView) findViewById(R.id.addtimer_list);
		titleView = (TextView) findViewById(R.id.addtimer_title);
		sureButton = (Button) findViewById(R.id.addtimer_surebutton);
		saveButton = (Button) findViewById(R.id.timer_savebutton);
		deleteButton = (Button) findViewById(R.id.timer_deletebutton);
		repeatItemView=(RelativeLayout) findViewById(R.id.timer_repeat_item);
		typeView=(TextView) findViewById(R.id.timer_type);
		timeView=(TextView) findViewById(R.id.timer_time);
		repeatView=(TextView) findViewById(R.id.timer_repeat);
		statusView=(TextView) findViewById(R.id.timer_status);

		
		//如果是新增，则设置默认为单次定时，时间为当前系统时间
		if(selectPosition==-1){
			titleView.setText("新添定时");
			deleteButton.setVisibility(View.GONE);
			repeatItemView.setVisibility(View.GONE);
			// A single timer carries a full date and time, unlike a repeating one, which keeps
			// only hours and minutes.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String date = sDateFormat.format(new Date());	
			datas.put("类型", "单次定时");
			datas.put("时间", date);
			datas.put("状态", "开");
			typeView.setText("单次定时");
			timeView.setText(date);
			statusView.setText("开");
		}else{
			titleView.setText("修改定时");
			sureButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			if(timerData!=null && selectPosition<timerData.getDatas().size()){
				TimerRecData timerRecData=timerData.getDatas().get(selectPosition);
				String type="";				
				String weekday=timerRecData.getWeekday();
				// Null, empty, "-1" and "单次" all mean a single timer; anything else is read as one
				// day character per position.
				if(weekday==null || weekday.length()==0 || weekday.equals("-1") || weekday.equals("单次")){
					type="单次定时";
					repeatItemView.setVisibility(View.GONE);
				}else{
					type="循环定时";
					repeatItemView.setVisibility(View.VISIBLE);
					// Fewer than seven characters are listed by day, e.g. "一三" becomes "周一,周三";
					// seven or more show as 每天, which matches the "日一二三四五六" written by saveAction.
					if(weekday.length()<7){
						String cycles="";
						for(int k=0;k<weekday.length();k++){
							char dayPos=weekday.charAt(k);
							if(cycles.length()==0){
								cycles="周"+dayPos;
							}else{
								cycles=cycles+",周"+dayPos;
							}
						}
						datas.put("重复", cycles);
						repeatView.setText(cycles);
					}else{
						datas.put("重复", "每天");
						repeatView.setText("每天");
					}
				}
				//获取所有线路拼字符串
				String nodeNames="";
				String channel=timerRecData.getChannel();
				// The stored form is "|3|7|", so split gives "", "3", "7"; the empty leading piece
				// is skipped by the length check below.
				String[] arrays=channel.split("\\|");
				List<ChannelData> array=new ArrayList<ChannelData>();
				for(int j=0;j<arrays.length;j++){
					String node=arrays[j];
					if(node!=null && node.length()>0){
						String nodeValue=StaticDatas.nodeDatas.get(node);
						// A node missing from StaticDatas.nodeDatas still counts as selected but
						// gets an empty name.
						if(nodeValue==null){
							nodeValue="";
						}
						ChannelData chData=new ChannelData();
						chData.setInfoId(node);
						chData.setName(nodeValue);
						array.add(chData);
						curSelectDatas.put(chData.getInfoId(), chData);
						if(nodeValue.length()>0){
							if(nodeNames.length()==0){
								nodeNames=nodeValue;
							}else{
								nodeNames=nodeNames+","+nodeValue;
							}
						}
					}
				}
				
				String time=timerRecData.getTime();
				//时间格式为10:34:56,只显示 10:34
				if(time!=null && time.length()>0){
					// "10:34:56" becomes "10:34"; a value without exactly three parts is kept
					// unchanged.
					String[] times=time.split(":");
					if((times.length==3)){
						time=times[0]+":"+times[1];
					}
				}
				datas.put("线路", array);
				datas.put("类型", type);
				datas.put("时间", time);
				datas.put("状态", timerRecData.getStatus());
				typeView.setText(type);
				timeView.setText(time);
				statusView.setText(timerRecData.getStatus());
			}
		}
		// Without real-time data the loading view stays up and the adapter is created later by the
		// broadcast receiver.
		if(StaticDatas.realTimeData!=null && StaticDatas.realTimeData.getDatas().size()>0){
			loadingBgView.setVisibility(View.GONE);
			contextBgView.setVisibility(View.VISIBLE);
			adapter=new AddTimerAdapter(AddTimerActivity.this);
			listView.setAdapter(adapter);
		}
		IntentFilter intentFilter = new IntentFilter();
		//实时数据更新后发送的广播事件
		intentFilter.addAction("cn.update.realtime");
		myBroadcastRecive=new MyBroadcastReciver();
		// Unregistered in onDestroy, so each onCreate pairs with one unregister.
		registerReceiver(myBroadcastRecive,intentFilter);
		SysApplication.getInstance().addActivity(this);
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		datas.clear();
		curSelectDatas.clear();
		if(myBroadcastRecive!=null){
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}
	public void backAction(View v) {
		finish();
	}
	/**
	 *线路选择
	 * @param v
	 */
	public void itemClickAction(View v){
		// isSelected reflects the state before this click: an unselected view adds its line, a
		// selected one removes it.
		ChannelData data=(ChannelData) v.getTag();
		if(data!=null){
			if(!v.isSelected()){
				curSelectDatas.put(data.getInfoId(), data);
			}else{
				curSelectDatas.remove(data.getInfoId());
			}
			//保存当前选择的线路字典
			List<ChannelData> list = new ArrayList<ChannelData>(); 
			Set<String> key = curSelectDatas.keySet();
			List<String> array = new ArrayList<String>(key);
			// Keys are sorted as strings, so "10" comes before "9"; the list stored under 线路
			// follows that order.
			Collections.sort(array);
			for (String k : array) { 
				ChannelData d=curSelectDatas.get(k);
				list.add(d);
			}
			datas.put("线路", list);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 *类型选择
	 * @param v
	 */
	public void typeSelectAction(View v){
		int positin=0;
		String type=(String) datas.get("类型");
		// Preselects index 1 for 循环定时, otherwise index 0.
		if(type!=null && type.equals("循环定时")){
			positin=1;
		}
		final String[] array={"单次定时","循环定时"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择类型");
		builder.setSingleChoiceItems(array,positin, new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int which) {
		    	String type=array[which];
			    datas.put("类型", type);
			    typeView.setText(type);
			    // The time is reset to now in the format that timeSelectAction expects for the
			    // chosen type, so a stored date-time never reaches the HH:mm parser or the
			    // reverse.
			    if(which==0){
			    	repeatItemView.setVisibility(View.GONE);
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String date = sDateFormat.format(new Date());;
					datas.put("时间", date);
					timeView.setText(date);
					// A single timer drops 重复, which brings datas back to four keys for the size
					// test in check().
					datas.remove("重复");
			    }else{
			    	repeatItemView.setVisibility(View.VISIBLE);
					SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
					String date = sDateFormat.format(new Date());;
					datas.put("时间", date);
					timeView.setText(date);
					// A repeating timer starts as every day.
					datas.put("重复", "每天");
					repeatView.setText("每天");
			    }
		        dialog.dismiss();
		    }
		}); 
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 *时间选择
	 * @param v
	 */
	public void timeSelectAction(View v){
		String type=(String) datas.get("类型");
		String time=(String) datas.get("时间");
        Calendar calendar = Calendar.getInstance();
        boolean isSelectDate=true;
        DateFormat dateFormat = null;
        String format="";
		//如果是循环定时，只选择时分
        if(type!=null && type.equals("循环定时")){
        	format="HH:mm";
        	isSelectDate=false;
        	dateFormat = new SimpleDateFormat("HH:mm");
        }else{
        	format="yyyy-MM-dd HH:mm";
        	isSelectDate=true;
        	dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        
        // If the stored time does not match the format, no picker is shown at all.
        if(JudgeDate.isDate(time, format)){
            try {
				calendar.setTime(dateFormat.parse(time));
		        LayoutInflater inflater = LayoutInflater.from(this);
		        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		        final WheelMain wheelMain = new WheelMain(timepickerview,isSelectDate);
		        DisplayMetrics dm = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(dm);
		        // Screen height is given to WheelMain before initDateTimePicker.
		        wheelMain.screenheight = dm.heightPixels;

		        int year = calendar.get(Calendar.YEAR);
		        // Calendar.MONTH is zero-based and is passed on unchanged.
		        int month = calendar.get(Calendar.MONTH);
		        int day = calendar.get(Calendar.DATE);
		        int hour = calendar.get(Calendar.HOUR_OF_DAY);
		        int minute = calendar.get(Calendar.MINUTE);
		        wheelMain.initDateTimePicker(year, month, day, hour, minute);
		        new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                // The picker's text is stored as is and becomes the value check() and
		                // saveAction read.
		                String date=wheelMain.getTime();
						datas.put("时间", date);
						timeView.setText(date);
		            }
		        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        }).show();
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }
	}
	/**
	 *重复选择
	 * @param v
	 */
	public void repeatSelectAction(View v){
		String cycles=(String) datas.get("重复");
		Intent intent = new Intent(this, CycleActivity.class); 
		intent.putExtra("cycles", cycles);
		// Request code 800 is shared by both results handled in onActivityResult.
		startActivityForResult(intent, 800);
	}
	/**
	 *状态选择
	 * @param v
	 */
	public void statusSelectAction(View v){
		int positin=0;
		String status=(String) datas.get("状态");
		// 开 maps to index 0 and 关 to index 1.
		if(status!=null && status.equals("关")){
			positin=1;
		}
		final String[] array={"开","关"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择状态");
		builder.setSingleChoiceItems(array, positin, new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int which) {
		    	String type=array[which];
			    datas.put("状态", type);
			    statusView.setText(type);
		        dialog.dismiss();
		    }
		}); 
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 *保存
	 * @param v
	 */
	public void saveAction(View v) {
		if(check()){
			String time=(String) datas.get("时间");
			String status=(String) datas.get("状态");
			String cycle=(String) datas.get("重复");
			if(cycle!=null){
				// "周一,周三" becomes "一三" and 每天 becomes all seven day characters; a single timer
				// stores an empty string.
				cycle=cycle.replace("周", "").replace(",", "");
				if(cycle.equals("每天")){
					cycle="日一二三四五六";
				}
			}else{
				cycle="";
			}
			String channel="";
			List<ChannelData> list =(List<ChannelData>) datas.get("线路");
			for(ChannelData n : list){	
				String node=n.getInfoId();
				if(node!=null && node.length()>0){
					if(channel.length()==0){
						channel="|"+node+"|";
					}else{
						channel=channel+node+"|";
					}
				}
			}
			//新添定时
			boolean isSave=false;
			if(selectPosition==-1){
				TimerRecData timerRecData=new TimerRecData();
				timerRecData.setAutoid("");
				timerRecData.setTime(time);
				timerRecData.setStatus(status);
				timerRecData.setWeekday(cycle);
				timerRecData.setChannel(channel);
				// Appended before sending because the whole list is sent; handler code 2 removes
				// it again through pending.
				timerData.getDatas().add(timerRecData);
				pending=timerRecData;
				isSave=true;
			}else{//修改定时
				// An out-of-range index sends nothing and leaves the loading dialog unshown.
				if(selectPosition<timerData.getDatas().size()){
					TimerRecData timerRecData=timerData.getDatas().get(selectPosition);
					timerRecData.setTime(time);
					timerRecData.setStatus(status);
					timerRecData.setWeekday(cycle);
					timerRecData.setChannel(channel);
					isSave=true;
				}
			}
			if(isSave){
				message="保存";
				dialog=Tooles.createLoadingDialog(this, "保存中，请稍等...");
				dialog.show();
				//添加或者修改定时
				IntefaceManager.sendTimer(timerData,handler);	
			}
		}
	}
	/**
	 *删除
	 * @param v
	 */
	public void deleteAction(View v) {
		// Repeats the network and device checks of check(), which are the only checks a delete
		// needs.
		int currNetworkNetState=Tooles.checkNetState(this);
		if(currNetworkNetState==0){
			Toast.makeText(AddTimerActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		}else{
			if(StaticDatas.deviceData==null || !StaticDatas.deviceData.isOnline()){
				String message="您连接的电箱不在线！";
				if(StaticDatas.deviceData!=null && StaticDatas.deviceData.getFailMessage()!=null && StaticDatas.deviceData.getFailMessage().length()>0){
					message=StaticDatas.deviceData.getFailMessage();
				}
				Toast.makeText(AddTimerActivity.this,message, Toast.LENGTH_SHORT).show();
			}else{
				if(selectPosition<timerData.getDatas().size()){
					// The removed record is kept so handler code 2 can put it back at the same
					// index.
					pending=timerData.getDatas().remove(selectPosition);
					message="删除";
					dialog=Tooles.createLoadingDialog(this, "删除中，请稍等...");
					dialog.show();
					IntefaceManager.sendTimer(timerData,handler);	
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 500 replaces the line list with the checkDatas extra; result 600 replaces the
		// repeat text.
		if(requestCode==800 && resultCode==500){
			List<ChannelData> array= (List<ChannelData>) data.getSerializableExtra("checkDatas");
			datas.put("线路", array);
			String nodeNames="";
			for(ChannelData n : array){			
				String node=n.getName();
				if(node!=null && node.length()>0){
					if(nodeNames.length()==0){
						nodeNames=node;
					}else{
						nodeNames=nodeNames+","+node;
					}
				}
			}
		}else if(requestCode==800 && resultCode==600){
			String cycles=data.getStringExtra("cycles");
			datas.put("重复", cycles);
			repeatView.setText(cycles);
		}
		
		
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// 得到广播中得到的数据
			String action = intent.getAction();
			// Creates the adapter if onCreate could not because real-time data had not arrived
			// yet; later broadcasts only refresh it.
			if (action.equals("cn.update.realtime")) {
				if(StaticDatas.realTimeData!=null && StaticDatas.realTimeData.getDatas().size()>0){
					if(loadingBgView.isShown()){
						loadingBgView.setVisibility(View.GONE);
						contextBgView.setVisibility(View.VISIBLE);
					}
					if(adapter==null){
						adapter=new AddTimerAdapter(AddTimerActivity.this);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	/**
	 * Created as a field of the activity, so its messages run on the main thread and may touch
	 * views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The loading dialog stays open for five seconds before the success path in code 3
				// runs.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(3);
					}
				}, 5000);
				break;
			case 2:
				if(dialog!=null){
					dialog.dismiss();
				}
				if(pending!=null){
					// A new record is removed again; a deleted one is reinserted at
					// selectPosition, restoring the original order.
					if(selectPosition==-1){
						timerData.getDatas().remove(pending);
					}else{
						timerData.getDatas().add(selectPosition, pending);
					}
					// Cleared so a later failure cannot undo the same change twice.
					pending=null;
				}
				Toast.makeText(AddTimerActivity.this, message+"失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if(dialog!=null){
					dialog.dismiss();
				}
				Toast.makeText(AddTimerActivity.this, message+"成功", Toast.LENGTH_SHORT).show();
				// Closing the screen is the only exit after a successful send.
				finish();
				break;
			default:
				break;
			}
		}
	};
	//校验
	private boolean check(){
		List<ChannelData> list =(List<ChannelData>) datas.get("线路");
		String time=(String) datas.get("时间");
		String status=(String) datas.get("状态");
		if(list==null || list.size()==0){
			Toast.makeText(AddTimerActivity.this, "请选择线路！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(time==null || time.length()==0){
			Toast.makeText(AddTimerActivity.this, "请选择时间！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(status==null || status.length()==0){
			Toast.makeText(AddTimerActivity.this, "请选择状态！", Toast.LENGTH_SHORT).show();
			return false;
		}
		// 类型, 时间, 状态 and 线路 make four keys, so a fifth means 重复 is present: a repeating timer has
		// five keys, a single one has four.
		if(datas.size()>4){
			String cycle=(String) datas.get("重复");
			if(cycle==null || cycle.length()==0){
				Toast.makeText(AddTimerActivity.this, "请选择周期！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		int currNetworkNetState=Tooles.checkNetState(this);
		if(currNetworkNetState==0){
			Toast.makeText(AddTimerActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			//电箱不在线
			if(StaticDatas.deviceData==null || !StaticDatas.deviceData.isOnline()){
				// The device's own failure text replaces the default message when it is non-empty.
				String message="您连接的电箱不在线！";
				if(StaticDatas.deviceData!=null && StaticDatas.deviceData.getFailMessage()!=null && StaticDatas.deviceData.getFailMessage().length()>0){
					message=StaticDatas.deviceData.getFailMessage();
				}
				Toast.makeText(AddTimerActivity.this,message, Toast.LENGTH_SHORT).show();
				return false;
			}else{
				// Checked last, so saveAction can use timerData without testing it for null again.
				if(timerData==null){
					Toast.makeText(AddTimerActivity.this, "保存失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		return true;
	}
}
