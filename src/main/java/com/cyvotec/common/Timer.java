/*
 * Polls the server for timer data every 3 seconds on a background thread and remembers the last
 * non-empty version the server returns. That version goes back as verid on each later request.
 * responseHandler parses each reply; a reply with a non-empty version updates the stored version,
 * is broadcast as cn.update.timer with the parsed TimerData, and has its raw text cached per login
 * id. Polling continues until kill is called.
 */
package com.cyvotec.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyvotec.model.TimerData;
import com.cyvotec.toole.AnalyticalTooles;
import com.cyvotec.toole.Tooles;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class Timer extends Thread
{
	private Context context;
	
	private boolean ThreadRun = true;
	private String verId = "";
	private boolean isFirstRun = true;
	
	
	public Timer(Context p_context)
	{
		this.context = p_context;		
	}
	
	public void kill()
	{
		// Set before interrupt: an interrupt caught during sleep is swallowed in run, so this flag
		// is what ends the loop.
		this.ThreadRun = false;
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
		final String url = GetURL.getTimerURL();
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		while(ThreadRun&&!Thread.interrupted())
    	{
    		try
    		{
    			//只有当时处在在线状态，或者第一次运行才去取定时数据
    			if(StaticDatas.deviceData!=null&&(StaticDatas.deviceData.isOnline()||isFirstRun))
    			{
    				// While deviceData is null nothing is sent and isFirstRun stays true, so the
    				// first request after a device is set goes out even if the device is offline.
    				// verId starts empty and afterwards holds the last non-empty version received.
    				isFirstRun = false;
    	    		//去取最后版本号
    				params.put("verid", verId);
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
    	    		
    				// Asynchronous: the loop goes on to sleep without waiting for the reply.
    				client.post(url, params, responseHandler);
    			}
    			Thread.sleep(3000);
    			System.gc();
    		}
    		catch(Exception ex)
    		{
    			
    		}
    	}
	}
	
	
	//当定时数据更新后
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
	{  		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
				String responseString  = "";
				try 
				{
					responseString = new String(responseBody, "UTF-8");
				} 
				catch (UnsupportedEncodingException e) 
				{	
					e.printStackTrace();
				} 
				
				//开始解析数据
				TimerData data = AnalyticalTooles.analyticalTimerData(responseString);
				
				String verId = data.getVerId();
				if(verId==null) return;
				
		    	// A null or empty version leaves the stored version, listeners and cache
		    	// untouched.
		    	if(verId.length() > 0 )
		    	{
		    		//#region **********************当定时数据更新后****************************
					Timer.this.verId = verId;
			    	
		    		//发送广播
					Intent intent = new Intent();
					intent.setAction("cn.update.timer");
			    	Bundle bundle = new Bundle();                
					bundle.putSerializable("TimerData", data);                
					intent.putExtras(bundle);
			        context.sendBroadcast(intent);
			        
			        //往文件系统写cache
		            if (StaticDatas.deviceData.getLoginId() != null)
		            {
		            	if(responseString!=null&&responseString.length() > 0)
		            	{
		            		// The file name is keyed by login id, so each device has its own timer
		            		// cache file.
		            		String fileName = StaticDatas.baseSaveUrl+"/Cache/"+"timer_"+StaticDatas.deviceData.getLoginId();
		                	Tooles.saveCacheFile(fileName, responseString);
		            	}
		            }
		            
		    		//#endregion
		    	}	
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) 
		{
	    	
		}
	};
}
