/*
 * Shows the newest alarm, passed in the intent as a serialized AlarmRecData, in a dialog that back
 * presses and outside touches cannot dismiss. The activity's own window is made fully transparent
 * and keeps the screen on, so only the dialog is seen. The cancel button reports the alarm's state
 * through IntefaceManager with this activity's handler, then closes the dialog and the activity.
 * When the handler later receives message 1, it waits five seconds and sets
 * StaticDatas.isShowNewAlarm to true.
 */
package com.cyvotec.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotec.application.SysApplication;
import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.AlarmRecData;
import com.cyvotec.toole.Tooles;

/**
 * 
 *弹出窗口展示最新的告警
 */
public class ShowNewAlarmActivity extends BaseActivity{
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);	
		   
		    requestWindowFeature(Window.FEATURE_NO_TITLE); 
			Window window = getWindow();
			android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();  
			// Plain assignment replaces all existing window flags with keep-screen-on alone, while
			// alpha 0 hides the activity's own window.
			lp.flags=WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			lp.alpha=0;
			window.setAttributes(lp);
		    Intent intent=this.getIntent();
		    final AlarmRecData data=(AlarmRecData)intent.getSerializableExtra("AlarmRecData");
		    AlertDialog.Builder builder=new AlertDialog.Builder(this);
		    builder.setCancelable(false);
		    final AlertDialog alertDialog=builder.create();
            // The dialog is shown before its window content is replaced with the custom layout,
            // and the views are then looked up in that window rather than in the activity.
            alertDialog.show();  
            Window alertWindow=alertDialog.getWindow();
            alertWindow.setContentView(R.layout.newalarmview);
            TextView dateView=(TextView)alertWindow.findViewById(R.id.newalarm_date);
            TextView timeView=(TextView)alertWindow.findViewById(R.id.newalarm_time);
            TextView nodeView=(TextView)alertWindow.findViewById(R.id.newalarm_node);
            TextView infoView=(TextView)alertWindow.findViewById(R.id.newalarm_info);
            TextView typeView=(TextView)alertWindow.findViewById(R.id.newalarm_type);
            ImageView iconView=(ImageView)alertWindow.findViewById(R.id.newalarm_icon);
            Button cancelButton=(Button)alertWindow.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(data!=null){
						IntefaceManager.sendAlarmState(data,handler);
					}
					alertDialog.cancel();
					finish();
				}
			});
            if(data!=null){
            	String dateTime=data.getDatetime();
            	// The first space-separated part goes to the date view and every later part to the
            	// time view, so "A B" shows A and B; with more parts, the last one wins.
            	String[] dateTimes=dateTime.split(" ");
            	for(int i=0;i<dateTimes.length;i++){
            		if(i==0){
            			dateView.setText(dateTimes[i]);
            		}else{
            			timeView.setText(dateTimes[i]);
            		}
            	}
            	nodeView.setText(data.getNode());
            	infoView.setText(data.getInfo());
            	iconView.setImageResource(this.getIcon(data.getInfo()));
            	String type=Tooles.getAlarmTig(data.getInfo());
            	typeView.setText(type);
            }
            SysApplication.getInstance().addActivity(this);
	 }
	 
	 @Override
	 protected void  onDestroy(){
		super.onDestroy(); 
		SysApplication.getInstance().removeActivity(this);
	 }
	 /**
	  * Maps the alarm's info text to an icon by exact string match; null or unrecognized text
	  * falls back to the same icon as the first label.
	  */
	 private int getIcon(String type){
		 int iconId=R.drawable.icon_loudian;
		 if(type!=null){
			 if(type.equals("漏电告警")){
				 iconId=R.drawable.icon_loudian;
			 }else if(type.equals("短路告警")){
				 iconId=R.drawable.icon_duanlu;
			 }else if(type.equals("过流告警")){
				 iconId=R.drawable.icon_guoliu; 
			 }else if(type.equals("过压告警")){
				 iconId=R.drawable.icon_guoya; 
			 }else if(type.equals("线路打火告警")||type.equals("打火告警")){
				 iconId=R.drawable.icon_dahuo; 
			 }else if(type.equals("防雷告警")){
				 iconId=R.drawable.icon_fanglei; 
			 }
		 }
		 return iconId;
	 }
	 private Handler handler=new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
		  switch(msg.what){
		   case 1:
		   // A fresh handler on the main thread delays the follow-up, which then posts message 3
		   // back to this activity's handler.
		   Handler handler=new Handler();
		   handler.postDelayed(new Runnable() {

		    @Override
		    public void run() {
		     ShowNewAlarmActivity.this.handler.sendEmptyMessage(3);
		    }
		   }, 5000);
		   break;
		   case 3:
			   
			   StaticDatas.isShowNewAlarm=true;
		   break;
		  }
		 }
		}; 

}
