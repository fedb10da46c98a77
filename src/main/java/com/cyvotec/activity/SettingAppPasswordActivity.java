/*
 * Lets the user set the app's gesture unlock pattern, with a confirmation step. The drawing view
 * reports each finished pattern to getPassword, which moves through up to three stages held in
 * fields. When a stored pattern exists, it must first be confirmed, which sets isUpdate. A new
 * pattern is then drawn into pw and redrawn to match it. A match writes pw to the "appPassWord"
 * preferences under "app_password", returns result code 500 and closes; resetAction clears pw to
 * restart the draw stage.
 */
package com.cyvotec.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvotec.application.SysApplication;
import com.cyvotec.gesturespassword.ContentView;
import com.cyvotec.gesturespassword.Drawl;
import com.cyvotec.gesturespassword.ScreenUtils;

public class SettingAppPasswordActivity extends BaseActivity{
	private TextView tigView;
	private Button resetButton;
	private FrameLayout body_layout;
	private String pw="";
	private String oldPassWord;
	private boolean isUpdate=false;
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);	
		    setContentView(R.layout.setting_gestpassword);	
		    tigView=(TextView)this.findViewById(R.id.settingapppassword_tig);
		    resetButton=(Button)this.findViewById(R.id.settingapppassword_reset);
		    body_layout=(FrameLayout)this.findViewById(R.id.body_layout);
		    resetButton.setVisibility(View.INVISIBLE);
		    int displays[]=ScreenUtils.getScreenDispaly(this);
		    int height=displays[1];
		    // Top padding scales with screen height against a 1180-pixel reference: a 1920-pixel
		    // screen gets 90*1920/1180 = 146, while screens under 900 pixels use a fixed 10.
		    int paddingtop=90*height/1180;
		    if(height<900){
		    	paddingtop=10;
		    }
		    body_layout.setPadding(0, paddingtop, 0, 0);
		    
		    SharedPreferences sp=this.getSharedPreferences("appPassWord", MODE_PRIVATE);
		    oldPassWord=sp.getString("app_password", "");
		    if(oldPassWord!=null&&oldPassWord.length()>0){
		    	tigView.setText("请确认旧的解锁图案");
		    }
		    ContentView content=new ContentView(this, "", new Drawl.GestureCallBack() {
				
				@Override
				public void checkedSuccess() {
					
					
				}
				
				@Override
				public void checkedFail() {
					
					
				}
				
				@Override
				public void getPassword(String passWord) {
					// A non-empty pw means this drawing is the confirmation; a mismatch keeps pw,
					// so only resetAction returns to the first draw.
					if(pw.length()>0){
						if(pw.equals(passWord)){
							tigView.setTextColor(Color.WHITE);
							tigView.setText("绘制成功");
							resetButton.setVisibility(View.INVISIBLE);
							SharedPreferences sp=getSharedPreferences("appPassWord", MODE_PRIVATE);
						    SharedPreferences.Editor editor=sp.edit();
						    editor.putString("app_password", pw);
						    editor.commit();
						    Intent intent=new Intent();
						    setResult(500, intent);
						    finish();
						}else{
							tigView.setTextColor(Color.RED);
							tigView.setText("与上一次绘制不一致，请重新绘制");
							resetButton.setVisibility(View.VISIBLE);
						}
					}else{
						// The stored pattern must be confirmed before the length rule applies, so
						// any wrong drawing here, short or not, is reported as an old-pattern
						// error.
						if(oldPassWord!=null&&oldPassWord.length()>0&&!isUpdate){
							if(oldPassWord.equals(passWord)){
								isUpdate=true;
								tigView.setTextColor(Color.WHITE);
								tigView.setText("绘制新的解锁图案");
							}else{
								tigView.setTextColor(Color.RED);
								tigView.setText("旧密码确认错误");
							}
						}else if(passWord.length()<4){
							tigView.setTextColor(Color.RED);
							tigView.setText("至少连接4个点，请重新输入");
						}else{
							tigView.setTextColor(Color.WHITE);
							tigView.setText("请再次输入绘制解锁图案");
							pw=passWord;
						}
					}
					
				}
			});
		   content.setParentView(body_layout);
		   
		   SysApplication.getInstance().addActivity(this);
	 }
	 @Override
	 protected void  onDestroy(){
		super.onDestroy(); 
		SysApplication.getInstance().removeActivity(this);
		
	 }
	 public void backAction(View v){
		 finish();
	 }
	 public void resetAction(View v){
		 // Drops the first drawing but keeps isUpdate, so an already confirmed old pattern is not
		 // asked for again.
		 pw="";
		 tigView.setTextColor(Color.WHITE);
		 if(isUpdate){
			 tigView.setText("绘制新的解锁图案");
		 }else{
			 tigView.setText("绘制解锁图案");
		 }
		 resetButton.setVisibility(View.INVISIBLE); 
	 }

}
