/*
 * Runs a background loop. Each pass either marks the box offline at once when there is no network,
 * or posts a login to the UI thread. The login result comes back as a message to the same handler,
 * which maps it onto the shared device's online flag and message. setState then broadcasts so that
 * screens can redraw. kill clears the flag that both the loop and any posted login not yet run
 * check.
 */
package com.cyvotec.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyvotec.toole.Tooles;

/**
 * 检查设备状态: every CHECK_PERIOD ms it logs in to the current box again (LAN or server, as
 * StaticDatas.WanORLan says), keeps its online flag and failMessage current, and broadcasts
 * cn.update.devicestate after each check. It is the only thing that brings a box back online.
 */
public class CheckDeviceState extends Thread
{
	/** 检查周期(毫秒) */
	private static final int CHECK_PERIOD = 5000;

	private Context context;
	private boolean ThreadRun = true;

	public CheckDeviceState(Context context)
	{
		this.context = context;
	}

	public void kill()
	{
		ThreadRun = false;
		try
		{
			interrupt();
		}
		catch(Exception ex)
		{

		}
	}

	public void run()
	{
		while(ThreadRun&&!Thread.interrupted())
		{
			try
			{
				if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null)
				{
					if(Tooles.checkNetState(context)==0)
					{
						setState(false, "连接失败，无网络");
					}
					else
					{
						// loopj must be called on the UI thread (its handlers need a Looper), so
						// the login is posted to the handler, which was made on the UI thread.
						handler.post(new Runnable() {
							public void run() {
								// Checked again when the posted login runs, because kill or a
								// change of device may happen between posting and running.
								if(ThreadRun&&StaticDatas.deviceData!=null)
									IntefaceManager.sendLogin(StaticDatas.deviceData.getLoginId(), StaticDatas.deviceData.getPasswork(), handler, false);
							}
						});
					}
				}
				Thread.sleep(CHECK_PERIOD);
			}
			catch(Exception ex)
			{

			}
		}
	}

	private void setState(boolean online, String failMessage)
	{
		if(StaticDatas.deviceData==null)
			return;
		StaticDatas.deviceData.setOnline(online);
		if(failMessage!=null)
			StaticDatas.deviceData.setFailMessage(failMessage);
		//广播通知刷新
		Intent intent = new Intent();
		intent.setAction("cn.update.devicestate");
		context.sendBroadcast(intent);
	}

	//登录结果: 3 成功, 2 被拒绝(解析已写入failMessage), 4 连接失败
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 3:
				setState(true, "");
				break;
			case 2:
				// null keeps the message the login parse already wrote, where an empty string
				// would clear it.
				setState(false, null);
				break;
			case 4:
				setState(false, "");
				break;
			}
		}
	};
}
