/*
 * Shows live readings for one selected circuit and the on, off or standby state of up to two
 * appliances on it, all read from the shared StaticDatas fields. onCreate binds the views and
 * shrinks sizes on small screens. It shows content at once if real-time, appliance and alarm data
 * are already loaded; otherwise the loading view stays until a "cn.update.realtime" broadcast
 * arrives. showChannelData writes the readings and calls initElectricity, which drives the tree
 * animation and calls getState once per shown appliance. getState rewrites the shared stateMessage
 * field, which the same loop pass reads right after, so getState must run before that text is
 * built.
 */
package com.cyvotec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotec.adapter.RealTimeAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;
import com.cyvotec.model.EleApplRecData;

import java.util.List;

/**
 * 实时数据的Activity
 */
public class RealTimeActivity extends BaseActivity {
	
	/**
	 * Stays visible until StaticDatas holds data; onCreate or the first matching update broadcast
	 * swaps it for contextBgView.
	 */
	private RelativeLayout loadingBgView;//加载的Layout
	private LinearLayout contextBgView;//实时的背景Layout
	
	private ListView listView;//用于显示列表
	private RealTimeAdapter adapter;//listView的适配器
	
	private LinearLayout aldLayout;//设置顶部间距
	private TextView nameView;//用于显示设备名称的View
	private TextView apTitleView;//用于显示有功功率的标题
	private TextView aldTitleView;//用于显示无功功率的标题
	private TextView atTitleView;//用于显示总电流的标题
	private TextView aaTitleView;//用于显示相电流的标题
	private TextView avTitleView;//用于显示相电压的标题
	private TextView apUnitView;//用于显示有功功率的单位
	private TextView aldUnitView;//用于显示无功功率的单位
	private TextView atUnitView;//用于显示总电流的单位
	private TextView aaUnitView;//用于显示相电流的单位
	private TextView avUnitView;//用于显示相电压的单位
	private TextView apView;//用于显示有功功率的View
	private TextView aldView;//用于显示无功功率的View
	private TextView atView;//用于显示总电流的View
	private TextView aaView;//用于显示相电流的View
	private TextView avView;//用于显示相电压的View
	
	private ImageView treeImageView;//用于显示树或者灯的view
	
	private RelativeLayout treeItemView1;//树下面的第一个ImageView
	private RelativeLayout treeItemView2;//树下面的第二个ImageView
	
	private LinearLayout item1ContentView;//用于包含树下面的第一个item视图
	private LinearLayout item2ContentView;//用于包含树下面的第二个item视图
	
	private TextView item1TextView;//用于显示更多电器第一个设备的名称
	private TextView item1PowerView;//用于显示更多电器第一个设备的功率
	private ImageView item1IconView;//用于显示更多电器第一个设备的icon
	
	private TextView item2TextView;//用于显示更多电器第二个设备的名称
	private TextView item2PowerView;//用于显示更多电器第二个设备的功率
	private ImageView item2IconView;//用于显示更多电器第二个设备的icon
	
	/**
	 * On each update broadcast this is replaced by the new entry with the same infoId; if none
	 * matches, the old object and its old values are kept.
	 */
	public ChannelData channelData;//当前选中的回路,默认为从首页RealTimeData获取到的第一个ChannelData
	
	/**
	 * Reset to empty at the start of every getState call and set to the standby text there; empty
	 * means the default on text and full power are shown.
	 */
	private String stateMessage = "";//表示是否待机
	
	private MyBroadcastReciver myBroadcastRecive;//广播接收器
	
	/**
	 * Message 1 starts the tree animation; initElectricity sends it 100 ms after installing the
	 * animation background instead of starting it directly.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AnimationDrawable _animaition = (AnimationDrawable)treeImageView.getBackground();
				_animaition.start();//播放动画
				break;
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.realtimeview);//加载布局
		
		loadingBgView = (RelativeLayout)findViewById(R.id.realtime_loadingbg);
		contextBgView = (LinearLayout)findViewById(R.id.realtime_contextbg);
		
		listView = (ListView)findViewById(R.id.realtime_list);
		
		aldLayout = (LinearLayout)findViewById(R.id.realtime_ald_layout);
		nameView = (TextView)findViewById(R.id.realtime_name);
		apTitleView = (TextView)findViewById(R.id.realtime_ap_title);
		aldTitleView = (TextView)findViewById(R.id.realtime_ald_title);
		atTitleView = (TextView)findViewById(R.id.realtime_at_title);
		aaTitleView = (TextView)findViewById(R.id.realtime_aa_title);
		avTitleView = (TextView)findViewById(R.id.realtime_av_title);
		apUnitView = (TextView)findViewById(R.id.realtime_ap_unit);
		aldUnitView = (TextView)findViewById(R.id.realtime_ald_unit);
		atUnitView = (TextView)findViewById(R.id.realtime_at_unit);
		aaUnitView = (TextView)findViewById(R.id.realtime_aa_unit);
		avUnitView = (TextView)findViewById(R.id.realtime_av_unit);
		apView = (TextView)findViewById(R.id.realtime_ap);
		aldView = (TextView)findViewById(R.id.realtime_ald);
		atView = (TextView)findViewById(R.id.realtime_at);
		aaView = (TextView)findViewById(R.id.realtime_aa);
		avView = (TextView)findViewById(R.id.realtime_av);
		treeImageView = (ImageView)findViewById(R.id.realtime_tree);
		
		
		treeItemView1 = (RelativeLayout)findViewById(R.id.realtime_tree_item1);
		treeItemView2 = (RelativeLayout)findViewById(R.id.realtime_tree_item2);
		item1ContentView = (LinearLayout)findViewById(R.id.realtime_tree_content1);
		item2ContentView = (LinearLayout)findViewById(R.id.realtime_tree_content2);
		
		item1TextView = (TextView)findViewById(R.id.realtime_tree_text1);
		item1PowerView = (TextView)findViewById(R.id.realtime_tree_power1);
		item1IconView = (ImageView)findViewById(R.id.realtime_tree_icon1);
		
		item2TextView = (TextView)findViewById(R.id.realtime_tree_text2);
		item2PowerView = (TextView)findViewById(R.id.realtime_tree_power2);
		item2IconView = (ImageView)findViewById(R.id.realtime_tree_icon2);
		
		//获取屏幕的高和宽,用于低分辨率手机的页面适配
		DisplayMetrics dm = new DisplayMetrics();
		// Small-screen changes apply only when height is under 900 px and width under 500 px:
		// 480x800 qualifies, 480x960 does not.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		if(height < 900 && width < 500){
			LinearLayout.LayoutParams alp = (LinearLayout.LayoutParams)aldLayout.getLayoutParams();
			alp.topMargin = 35;
			
			//更多电器项目间的padding
			int itemMargin = (height * 20) / 1280;
			// The margin scales with screen height using integer division: at 800 px, 800*20/1280
			// = 12 px.
			RelativeLayout.LayoutParams itemLP1 = (RelativeLayout.LayoutParams)item1ContentView.getLayoutParams();
			itemLP1.bottomMargin = itemMargin;
			
			RelativeLayout.LayoutParams itemLP2 = (RelativeLayout.LayoutParams)item2ContentView.getLayoutParams();
			itemLP2.topMargin = itemMargin;
			
			// setTextSize(float) takes sp units, so these are 13, 10 and 8 sp.
			nameView.setTextSize(13);
			apTitleView.setTextSize(10);
			aldTitleView.setTextSize(10);
			atTitleView.setTextSize(10);
			aaTitleView.setTextSize(10);
			avTitleView.setTextSize(10);
			apUnitView.setTextSize(10);
			aldUnitView.setTextSize(10);
			atUnitView.setTextSize(10);
			aaUnitView.setTextSize(10);
			avUnitView.setTextSize(10);
			apView.setTextSize(10);
			aldView.setTextSize(10);
			atView.setTextSize(10);
			aaView.setTextSize(10);
			avView.setTextSize(10);
			
			item1TextView.setTextSize(8);
			item1PowerView.setTextSize(8);
			
			item2TextView.setTextSize(8);
			item2PowerView.setTextSize(8);
		}
		
		//判断当前需要显示加载还是显示内容
		if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0 && 
				StaticDatas.eleApplData != null && StaticDatas.alarmData != null){
			// When this check fails, adapter stays null and channelData stays unset until the
			// receiver finds complete data.
			loadingBgView.setVisibility(View.GONE);
			contextBgView.setVisibility(View.VISIBLE);
			
			//默认选中首页获取到的第一条数据
			channelData = StaticDatas.realTimeData.getDatas().get(0);
			
			//显示通道数据
			showChannelData();
			
			//为ListView设置适配器,绘制RealTimeAdapter
			adapter = new RealTimeAdapter(this);
			listView.setAdapter(adapter);
		}
		
		//初始化广播接收器,接收更新实时数据的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		// Stays registered for the activity's lifetime; onDestroy unregisters it.
		this.registerReceiver(myBroadcastRecive, intentFilter);
				
		//添加到Activity栈中,用于以后的管理
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//注销广播接收
		if(myBroadcastRecive != null){
			this.unregisterReceiver(myBroadcastRecive);
		}
		
		//从Activity栈中移除
		SysApplication.getInstance().removeActivity(this);
	}
	
	/**
	 * 返回按钮
	 * @param v
	 */
	public void backAction(View v){
		this.finish();
	}

	/**
	 * 当点击ListView的items时调用,传入RealTimeAdapter.ViewHolder中的tag值
	 * @param v
	 */
	public void itemClickAction(View v){
		// A row with no tag sets channelData to null and leaves the display as it was; the next
		// broadcast then falls back to the first channel.
		channelData = (ChannelData)v.getTag();
		if(channelData != null){
			showChannelData();
			// Redraws the rows so the list reflects the new selection.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 显示数据值
	 */
	private void showChannelData(){
		// Each reading is parsed as a float and truncated toward zero, so "12.7" shows 12 and
		// "-3.9" shows -3; null or empty shows 0, and non-numeric text throws
		// NumberFormatException.
		String name = channelData.getName();
		nameView.setText(name);
		
		/**
		 * 有功功率(A_P)、无功功率(A_LD)、总电流(A_T)、相电流(A_A)、相电压(A_V)
		 */
		String _ap = channelData.getA_p();
		int ap = 0;
		if(_ap != null && _ap.length() > 0){
			ap = (int)Float.parseFloat(_ap);
		}
		String _ald = channelData.getA_ld();
		int ald = 0;
		if(_ald != null && _ald.length() > 0){
			ald = (int)Float.parseFloat(_ald);
		}
		String _at = channelData.getA_t();
		int at = 0;
		if(_at != null && _at.length() > 0){
			at = (int)Float.parseFloat(_at);
		}
		String _aa = channelData.getA_a();
		int aa = 0;
		if(_aa != null && _aa.length() > 0){
			aa = (int)Float.parseFloat(_aa);
		}
		String _av = channelData.getA_v();
		int av = 0;
		if(_av != null && _av.length() > 0){
			av = (int)Float.parseFloat(_av);
		}
		
		apView.setText(ap + "");
		aldView.setText(ald + "");
		atView.setText(at + "");
		aaView.setText(aa + "");
		avView.setText(av + "");
		
		//初始化电器信息
		initElectricity();
	}
	
	/**
	 * 初始化电器信息
	 */
	private void initElectricity(){
		boolean oc = channelData.isOc();//当前回路的状态:true为开,false为关
		// Checking the current background stops a refresh from reinstalling and restarting the
		// animation while the circuit stays on.
		boolean check = treeImageView.getBackground() instanceof AnimationDrawable; //判断是否动态树属性
		//如果为开
		if(oc){
			if(!check){
				treeImageView.setBackgroundResource(R.drawable.animation_list);//设置树的样式
				AnimationDrawable _animaition = (AnimationDrawable)treeImageView.getBackground();
				// The animation loops; it is started later through handler message 1, not here.
				_animaition.setOneShot(false);//循环播放
				//延迟100ms调用
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
					}
				}, 100);
			}
		}else{
			//如果为关
			if(check){
				// Turning off stops a running animation before swapping in the static off image.
				AnimationDrawable _animaition = (AnimationDrawable)treeImageView.getBackground();
				if(_animaition.isRunning()){
					_animaition.stop();
				}
				treeImageView.setBackgroundResource(R.drawable.icon_tree_off);//设置树的样式
			}
		}
		
		//更多电器
		if(StaticDatas.eleApplData != null && StaticDatas.channelEleAppDatas != null && StaticDatas.alarmData != null){
			// This section runs only when appliance, channel-appliance and alarm data are all
			// present; otherwise the item views keep whatever they showed before.
			String infoId = channelData.getInfoId();
			List<EleApplRecData> eleApps = StaticDatas.channelEleAppDatas.get(infoId);
			if(eleApps != null && eleApps.size() > 0){
				// count is the list size capped at two: 5 appliances give 2, 1 gives 1.
				int count = 0;
				if(eleApps.size() > 2){
					count = 2;//超过两个,只获取前面两个
				}else{
					count = eleApps.size();
				}
				
				// With one appliance only the second slot is shown, because index 0 always fills
				// the item2 views and index 1 the item1 views.
				if(count > 1){
					treeItemView1.setVisibility(View.VISIBLE);
					treeItemView2.setVisibility(View.VISIBLE);
				}else{
					treeItemView1.setVisibility(View.INVISIBLE);
					treeItemView2.setVisibility(View.VISIBLE);
				}
				
				boolean _b = true;
				EleApplRecData ele = null;
				for(int i = 0; i < count; i++){
					ele = eleApps.get(i);
					// Each call overwrites both _b and stateMessage for this index, so the message
					// and power below come from this appliance's result.
					_b = getState(i, count, _b);
					int icon = getEleAppIcon(ele.getName(), i, oc, _b);
					
					String name = ele.getName();
					
					String message = "已开启";
					if(stateMessage != null && stateMessage.length() > 0){
						message = stateMessage;
					}
					String power;
					
					// In standby the standby power is shown; it falls back to the on power when
					// null, empty or "0".
					if(stateMessage != null && stateMessage.length() > 0){
						power = ele.getSleeppower();
					}else{
						power = ele.getPower();
					}
					if(power == null || power.length() == 0 || power.equals("0")){
						power = ele.getPower();//如果权值不存在,获取默认
					}
					if(!oc || !_b){
						//关闭
						message = "已关闭";
					}
					// Examples: on with standby power "3" gives "待机中\n3瓦"; circuit off or
					// appliance judged off gives "已关闭\n0瓦".
					String text = message + "\n" + ((oc && _b)?power:"0") + "瓦";
					
					if(i == 0){
						item2IconView.setBackgroundResource(icon);
						item2TextView.setText(name);
						item2PowerView.setText(text);
					}else{
						item1IconView.setBackgroundResource(icon);
						item1TextView.setText(name);
						item1PowerView.setText(text);
					}
				}
			}else{
				treeItemView1.setVisibility(View.INVISIBLE);
				treeItemView2.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 判断设备是否开启
	 * @param position
	 * @return
	 */
	private boolean getState(int position, int count, boolean b){
		// Clearing first means a result without a standby match never keeps a previous appliance's
		// standby text.
		stateMessage = "";//初始值为空,不加待机的开启状态的信息
		
		boolean state = true;
		String _power1 = channelData.getA_p();
		
		// An active power of exactly 0 marks every appliance off, whatever its thresholds.
		if(_power1 != null && _power1.length() > 0 && Float.valueOf(_power1) == 0){
			state = false;
		}else{
			String infoId = channelData.getInfoId();
			List<EleApplRecData> eleApps = StaticDatas.channelEleAppDatas.get(infoId);
			// position is below count, and count is at most the list size, so this index is in
			// range.
			EleApplRecData ele = eleApps.get(position);
			if(count == 1){
				//如果只有一个设备
				String _power = ele.getPower();
				String _sleeppower = ele.getSleeppower();//待机权值
				// One appliance is judged only when current power is below its on power; at or
				// above it, state stays true with no standby text.
				if(_power1 != null && _power != null && _power1.length() > 0 && _power.length() > 0 && Float.valueOf(_power1) < Float.valueOf(_power)){
					//有功功率小于权值
					float p1 = Float.valueOf(_power1);
					float p = Float.valueOf(_power);
					float spow = 0;//待机权值
					
					if(_sleeppower != null && _sleeppower.length() > 0 && Float.valueOf(_sleeppower) > 0){
						spow = Float.valueOf(_sleeppower);
					}
					if(spow > 0 && p1 > 0){
						//判断当前功率值与待机和开机的差距,设备是处于待机或者开机的状态
						float fp1 = Math.abs(p1 - spow);
						// Standby is chosen when current power is nearer the standby power: p1=3,
						// spow=2, p=100 gives 1 vs 97, so standby.
						float fp = Math.abs(p1 - p);
						stateMessage = (fp1 < fp)?"待机中":"";
					}else{
						//待机权值不存在或者为0,则判断开机的权值
						if(p1 < 5 || Math.abs(p - p1) > 20){//当前功率值小于5,或者当前功率值与开机权值的差距大于20,则该设备关闭
							// Without a standby power: p1=3 is off (below 5), p1=70 with p=100 is
							// off (gap 30), p1=90 stays on.
							state = false;
						}
					}
				}
			}else{
				//如果有两个设备
				String _power2 = eleApps.get(0).getPower();
				// This branch reads indices 0 and 1, which exist because count is 2 here.
				String _power3 = eleApps.get(1).getPower();
				String _sleeppower2 = eleApps.get(0).getSleeppower();//待机功耗权值1
				String _sleeppower3 = eleApps.get(1).getSleeppower();//待机功耗权值2
				
				float power1 = 0, power2 = 0, power3 = 0, sleeppower2 = 0, sleeppower3 = 0;//power1:当前功率值，power2:设备1开机功耗，power3:设备2开机功耗，sleeppower2:设备1待机功耗，sleeppower3:设备2待机功耗
				if(_power1 != null && _power1.length() > 0){
					power1 = Float.valueOf(_power1);
				}
				if(_power2 != null && _power2.length() > 0){
					power2 = Float.valueOf(_power2);
				}
				if(_power3 != null && _power3.length() > 0){
					power3 = Float.valueOf(_power3);
				}
				if(_sleeppower2 != null && _sleeppower2.length() > 0){
					sleeppower2 = Float.valueOf(_sleeppower2);
				}
				if(_sleeppower3 != null && _sleeppower3.length() > 0){
					sleeppower3 = Float.valueOf(_sleeppower3);
				}
				
				float number;//比较时使用的误差范围
				// Tolerance is 0 when current power exactly equals either on power, else 5.
				if(power1 == power2 || power1 == power3){
					//获取的有功功率和第一或者第二权值相同,则不加误差范围
					number = 0;
				}else{
					//如果当前功率值与后台给的两个开机功耗都不同,则增加一个默认误差范围
					number = 5;
				}
				// If current power plus tolerance reaches the sum of both on powers, both stay on:
				// power2=100, power3=50, power1=148 gives 153, not below 150.
				if(power1 + number < power2 + power3){
					//表示两个设备至少有一个开启
					if(sleeppower2 > 0 || sleeppower3 > 0){
						//如果两个待机功耗任意一个大于0
						float fpo2 = Math.abs(power1 - power2);
						// fpo2 and fpo3 are distances from each appliance's on power, and fspo2
						// and fspo3 from each standby power; fpo2 also serves as the remainder
						// once appliance 1's on power is subtracted.
						float fpo3 = Math.abs(power1 - power3);
						float fspo2 = Math.abs(power1 - sleeppower2);
						float fspo3 = Math.abs(power1 - sleeppower3);
						// Branches are tried in order: both standby, then 1 on and 2 standby, then
						// 1 standby and 2 on. Example: power1=105, power2=100, power3=50,
						// sleeppower3=4, sleeppower2=0 gives remainder 5, nearer 4 than 50, so
						// only position 1 gets standby.
						if(sleeppower2 > 0 && sleeppower3 > 0 && !(power1 < sleeppower2 + sleeppower3)
								&& fpo2 > fspo2 && fpo3 > fspo3){
							//设备1,2都在待机
							stateMessage = "待机中";
						}else if(sleeppower3 > 0 && !(power1 < power2 + sleeppower3)
								&& Math.abs(power3 - fpo2) > Math.abs(sleeppower3 - fpo2)){
							//设备1已开启,设备2在待机
							if(position == 1){
								stateMessage = "待机中";
							}
						}else if(sleeppower2 > 0 && !(power1 < power3 + sleeppower2)
								&& Math.abs(power2 - fpo3) > Math.abs(sleeppower2 - fpo3)){
							//设备1在待机,设备2已经开机
							if(position == 0){
								stateMessage = "待机中";
							}
						}else{
							//判断当前功率与各阈值的差距谁更小
							if(position == 0){
								//设备1
								boolean pos0state = false;
								// In this fallback, appliance 1 is standby when nearest its own
								// standby power, ties with appliance 2's standby included;
								// otherwise it is off if farther from power2 than from power3 or
								// sleeppower3.
								if(sleeppower2 > 0){
									//设备1有待机功耗
									if(fspo2 < fpo2 && fspo2 < fpo3 && (fspo2 < fspo3 || fspo2 == fspo3)){
										pos0state = true;
									}
								}
								if(pos0state){
									stateMessage = "待机中";
								}else{
									if(fpo2 > fpo3 || fpo2 > fspo3){
										state = false;
									}
								}
							}else{
								//设备2
								boolean pos1state = false;
								// Appliance 2 needs a strict win over all three other distances
								// for standby; otherwise it is off when not strictly nearer its
								// own on power.
								if(sleeppower3 > 0){
									//设备2有待机功耗
									if(fspo3 < fpo2 && fspo3 < fpo3 && fspo3 < fspo2){
										pos1state = true;
									}
								}
								if(pos1state){
									stateMessage = "待机中";
								}else{
									if(fpo3 > fpo2 || fpo3 == fpo2|| fpo3 > fspo2){
										state = false;
									}
								}
							}
						}
					}else{
						//两个都不存在大于0的待机功耗
						if(position == 0){
							//判断是否第一个设备开启
							if(power1 < 5){
								//第一个没开
								state = false;
							}else{
								//判断开启的是那个
								float fpo2 = Math.abs(power1 - power2);
								// With no standby powers, the appliance whose on power is nearer
								// counts as on. Example: power1=45, power2=100, power3=50 gives 55
								// vs 5, so position 0 is off.
								float fpo3 = Math.abs(power1 - power3);
								if(fpo2 > fpo3){
									state = false;
								}
							}
						}else{
							//判断是否第二个设备开启
							if(power1 < 5){
								//第二个没开
								state = false;
							}else{
								//判断开启的是那个
								float fpo2 = Math.abs(power1 - power2);
								float fpo3 = Math.abs(power1 - power3);
								// On a tie, appliance 1 is on and appliance 2 off, so both never
								// show on together here.
								if(fpo3 > fpo2 || fpo3 == fpo2){
									state = false;
								}
							}
						}
					}
				}
			}
		}
		
		// Standby is reported only through stateMessage; state stays true for it and is false only
		// where a branch judged the appliance off.
		return state;
	} 
	
	/**
	 * 获取图标
	 * @param position
	 * @return
	 */
	private int getEleAppIcon(String name, int position, boolean oc, boolean b){
		//默认图标
		int icon;
		// Position 1 uses the _1 images and any other position the _2 images; the on image needs
		// both the circuit on flag and this appliance's state.
		if(position == 1){
			icon = ((oc && b)?R.drawable.icon_else_on_1:R.drawable.icon_else_off_1);
		}else{
			icon = ((oc && b)?R.drawable.icon_else_on_2:R.drawable.icon_else_off_2);
		}
		
		// Names are matched by substring in a fixed order and the first match wins; unmatched or
		// empty names keep the default image.
		if(name != null && name.length() > 0){
			if(name.contains("灯") || name.contains("照明")){
				if(position == 1){
					icon = ((oc && b)?R.drawable.icon_deng_on_1:R.drawable.icon_deng_off_1);
				}else{
					icon = ((oc && b)?R.drawable.icon_deng_on_2:R.drawable.icon_deng_off_2);
				}
			}else if(name.contains("冰箱")){
				if(position == 1){
					icon = ((oc && b)?R.drawable.icon_bingxiang_on_1:R.drawable.icon_bingxiang_off_1);
				}else{
					icon = ((oc && b)?R.drawable.icon_bingxiang_on_2:R.drawable.icon_bingxiang_off_2);
				}
			}else if(name.contains("空调")){
				if(position == 1){
					icon = ((oc && b)?R.drawable.icon_kongtiao_on_1:R.drawable.icon_kongtiao_off_1);
				}else{
					icon = ((oc && b)?R.drawable.icon_kongtiao_on_2:R.drawable.icon_kongtiao_off_2);
				}
			}else if(name.contains("热水器")){
				if(position == 1){
					icon = ((oc && b)?R.drawable.icon_reshuiqi_on_1:R.drawable.icon_reshuiqi_off_1);
				}else{
					icon = ((oc && b)?R.drawable.icon_reshuiqi_on_2:R.drawable.icon_reshuiqi_off_2);
				}
			}else if(name.contains("电视") || name.contains("tv")){
				// The "tv" match is case-sensitive, so "TV" keeps the default image.
				if(position == 1){
					icon = ((oc && b)?R.drawable.icon_tv_on_1:R.drawable.icon_tv_off_1);
				}else{
					icon = ((oc && b)?R.drawable.icon_tv_on_2:R.drawable.icon_tv_off_2);
				}
			}
		}
		return icon;
	}
	
	//实时数据更新广播接收
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("cn.update.realtime")){
				//判断数据存在
				if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0 && StaticDatas.eleApplData != null && StaticDatas.alarmData != null){
					
					// The loading view is swapped out only once; later broadcasts just refresh
					// content.
					if(loadingBgView.isShown()){
						loadingBgView.setVisibility(View.GONE);
						contextBgView.setVisibility(View.VISIBLE);
					}
					
					//查找与当前选中回路相同的新数据,没有选中时默认选中首页获取到的第一条数据
					if(channelData != null){
						// Matching by infoId keeps the user's selection across refreshes, since
						// each broadcast brings new ChannelData objects.
						for(ChannelData data : StaticDatas.realTimeData.getDatas()){
							String newInfoId = data.getInfoId();
							String oldInfoId = channelData.getInfoId();
							if(newInfoId != null && oldInfoId != null){
								if(newInfoId.equals(oldInfoId)){
									channelData = data;
									break;
								}
							}
						}
					}else{
						channelData = StaticDatas.realTimeData.getDatas().get(0);
					}
					
					//显示通道数据
					showChannelData();
					
					// The adapter is created here when onCreate found no data; later broadcasts
					// only refresh it.
					if(adapter == null){
						//为ListView设置适配器,绘制RealTimeAdapter
						adapter = new RealTimeAdapter(RealTimeActivity.this);
						listView.setAdapter(adapter);
					}else{
						//提醒更新adapter中的realTimeData
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
