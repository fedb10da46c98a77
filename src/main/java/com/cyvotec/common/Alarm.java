/*
 * Runs a background loop that posts the alarm request every 3 seconds and keeps the newest alarm
 * set in StaticDatas. Each pass reads the current device from StaticDatas, so a switch of device
 * is picked up on the next cycle. While the device is offline the request is skipped, except on
 * the very first pass. Responses reach the handler, which parses them, records the new version and
 * data, broadcasts the change and writes the raw text to a cache file named after the login id.
 * kill ends the loop by clearing the flag and interrupting the sleep.
 */
package com.cyvotec.common;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyvotec.model.AlarmData;
import com.cyvotec.toole.AnalyticalTooles;
import com.cyvotec.toole.Tooles;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 轮询告警信息: polls the alarm and state log every 3 seconds with the last version id
 * (StaticDatas.alarmVerId), and broadcasts cn.update.alarm only when the version changes.
 */
public class Alarm extends Thread
{
	private Context context;
	private boolean ThreadRun = true;
	/**
	 * Lets the first pass fetch alarms even while the device is marked offline.
	 */
	private boolean isFirstRun = true;
	/**
	 * Login id that the stored alarmVerId belongs to. It starts empty, so the first device seen
	 * always resets the version.
	 */
	private String deviceId = "";

	public Alarm(Context context)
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
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		while(ThreadRun&&!Thread.interrupted())
		{
			try
			{
				//只有当时处在在线状态，或者第一次运行才去取告警数据
				if(StaticDatas.deviceData!=null&&(StaticDatas.deviceData.isOnline()||isFirstRun))
				{
					//判断设备是否切换
					if(StaticDatas.deviceData.getLoginId()!=null&&!deviceId.equals(StaticDatas.deviceData.getLoginId()))
					{
						// With the version cleared, the next request sends an empty verid instead
						// of the previous device's version.
						StaticDatas.alarmVerId = "";
						deviceId = StaticDatas.deviceData.getLoginId();
					}
					isFirstRun = false;
					String url = GetURL.getAlarmURL();
					// put overwrites verid on every pass, because the same params object is
					// reused.
					params.put("verid", StaticDatas.alarmVerId);
					if(StaticDatas.WanORLan.equals("LAN"))
					{
						params.put("LGID", StaticDatas.deviceData.getLoginId());
						params.put("LGPW", StaticDatas.deviceData.getPasswork());
					}
					else
					{
						params.put("nam", StaticDatas.deviceData.getLoginId());
						params.put("mac", StaticDatas.deviceData.getLoginId());
						params.put("pwd", StaticDatas.deviceData.getPasswork());
					}
					client.post(url, params, responseHandler);
				}
				// The sleep also runs while the device is offline, so the online state is checked
				// every 3 seconds. An interrupt from kill lands here, and the catch lets the while
				// condition end the loop.
				Thread.sleep(3000);
				System.gc();
			}
			catch(Exception ex)
			{

			}
		}
	}

	//当告警数据更新后
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			String responseString = "";
			try
			{
				// If decoding fails, the string stays empty and is still passed to the parser.
				responseString = new String(responseBody, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			//开始解析数据
			AlarmData data = AnalyticalTooles.analyticalAlarmData(responseString);
			String verId = data.getVerId();
			// An empty verId means no change: nothing is stored, broadcast or cached.
			if(verId!=null&&verId.length() > 0)
			{
				StaticDatas.alarmVerId = verId;
				StaticDatas.alarmData = data;

				//发送广播
				Intent intent = new Intent();
				intent.setAction("cn.update.alarm");
				context.sendBroadcast(intent);

				//往文件系统写cache
				if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null)
				{
					// There is one cache file per login id, so switching boxes keeps each box's
					// last alarm response.
					String fileName = StaticDatas.baseSaveUrl+"/Cache/"+"alarm_"+StaticDatas.deviceData.getLoginId();
					Tooles.saveCacheFile(fileName, responseString);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{

		}
	};
}
