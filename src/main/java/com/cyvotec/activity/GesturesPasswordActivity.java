/*
 * Checks a drawn gesture against the one saved in the "appPassWord" preferences and reports the
 * outcome to the caller with result code 500 and a "state" extra: 1 unlocked, 0 failed three
 * times, 2 backed out. The "type" extra decides how failure and Back are handled. Type 1 returns
 * to the caller. Type 2 exits the whole app after the third miss and swallows Back.
 */
package com.cyvotec.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cyvotec.application.SysApplication;
import com.cyvotec.gesturespassword.ContentView;
import com.cyvotec.gesturespassword.Drawl;

public class GesturesPasswordActivity extends BaseActivity {

	private FrameLayout body_layout;
	//连续输错密码次数
	private int number = 3;
	private int type = 1;//1代表首页解锁  2代表启动app解锁

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 1);
		setContentView(R.layout.gesturespassword);
		body_layout = (FrameLayout) this.findViewById(R.id.body_layout);
		SharedPreferences sharedPreferences = getSharedPreferences("appPassWord", MODE_PRIVATE);
		// Defaults to an empty string when no gesture is saved.
		final String passWord = sharedPreferences.getString("app_password", "");
		ContentView content = new ContentView(this, passWord, new Drawl.GestureCallBack() {
			
			@Override
			public void getPassword(String passStr) {
				
			}

			@Override
			public void checkedSuccess() {
				// 密码输入正确，1代表解锁
				Intent intent = new Intent();
				intent.putExtra("state", 1);
				setResult(500,intent);
				finish();
			}

			@Override
			public void checkedFail() {
				// 密码输入错误
				number--;
				if(number == 0){//跳转到登录页面

					AlertDialog.Builder builder = new AlertDialog.Builder(GesturesPasswordActivity.this);
					builder.setCancelable(false);
					builder.setMessage("你已经连续3次输错手势，手势解锁已关闭，请重新登录！");
					builder.setTitle("提示");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SharedPreferences sharedPreferences = getSharedPreferences("appPassWord", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.remove("app_password");
							// Removing the saved gesture turns gesture unlock off, so a gesture
							// must be set again after logging in.
							editor.commit();
							
							if(type ==2){
								
								// In type 2, MainActivity.isStopService is cleared before every
								// activity is closed; LoginActivity is still started afterwards.
								MainActivity.isStopService = false;
								SysApplication.getInstance().exit();
								
							}else{
								
								Intent intent = new Intent();
								intent.putExtra("state", 0);
								setResult(500,intent);
								
							}
							
							
							
							Intent _intent = new Intent(GesturesPasswordActivity.this,LoginActivity.class);
							startActivity(_intent);
							finish();

						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					
			       
			        
				}else{//继续提示重新输入密码次数

					String str = "密码错误，还可以再输入" + number + "次";
					Toast.makeText(GesturesPasswordActivity.this, str, Toast.LENGTH_SHORT).show();
					
				}

			}
		});
		content.setParentView(body_layout);

	}
	
	@Override  
    protected void onDestroy() {  
		super.onDestroy();
    }  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;

		// A first Back press is always consumed; only in type 1 does it finish with state 2.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if(type == 1){
				
				Intent intent = new Intent();
				intent.putExtra("state", 2);
				setResult(500,intent);
				finish();
				
			}

		} else {

			flag = super.onKeyDown(keyCode, event);
		}

		return flag;

	}

}
