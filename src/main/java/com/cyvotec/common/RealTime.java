/*
 * Polls the server for real-time device data every 2 seconds on a background thread. It sends the
 * current device's credentials in the LAN or WAN parameter set chosen by StaticDatas.WanORLan.
 * responseHandler parses each reply, and when the reply carries a non-empty version it stores the
 * data in StaticDatas.realTimeData, broadcasts cn.update.realtime and caches the raw text. The
 * thread never stops itself; only kill ends it, and kill also clears the shared
 * StaticDatas.nodeDatas.
 */
package com.cyvotec.common;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyvotec.model.RealTimeData;
import com.cyvotec.toole.AnalyticalTooles;
import com.cyvotec.toole.Tooles;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class RealTime extends Thread 
{
	private Context context;
	private boolean ThreadRun = true;
	private boolean isFirstRun = true;
	public RealTime(Context context )
	{
		this.context = context;
		
		//创建文件夹
		File dir = new File(StaticDatas.baseSaveUrl+"/Cache/");                  
		if (!dir.exists())                  
			dir.mkdirs();
	}
	
	public void kill()
	{
		// Set before interrupt because an InterruptedException from sleep is swallowed in run and
		// resets the interrupt status, which leaves this flag as the stop condition.
		ThreadRun = false;
		try
		{
			interrupt();	
		}
		catch(Exception ex)
		{
			
		}
		StaticDatas.nodeDatas.clear();
	}
		
	public void run()
	{		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		while(ThreadRun&&!Thread.interrupted() )
    	{
    	    try 
    	    {  
    	    	if(StaticDatas.deviceData!=null&&(StaticDatas.deviceData.isOnline()||isFirstRun))
    	    	{
    	    		isFirstRun = false;
    	    		final String url = GetURL.getRealTimeURL();
    	    		// verid is always empty here, unlike Power and Timer, which send back the last
    	    		// version they received.
    	    		params.put("verid", "");
    	    		// Any value other than "LAN" takes the WAN branch, which sends the login id as
    	    		// both nam and mac.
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
    	    	
    	    	Thread.sleep(2000);
    	    	System.gc();
    	    }
    	    catch(Exception ex)
    	    {
    		
    	    }
    	}
	}
	
	
	//当实时数据更新后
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
			RealTimeData data = AnalyticalTooles.analyticalRealTimeData(responseString);
			String verId = data.getVerId();
			if(verId==null) return;
			
			// A null or empty version means the reply is ignored: nothing is stored, broadcast or
			// cached.
			if(verId.length() > 0 )
			{
				//#region **********************当首页数据更新后****************************
				//保存最新数据
				StaticDatas.realTimeData = null;
				StaticDatas.realTimeData = data;
				
		    	//发送广播
				Intent intent = new Intent();
				intent.setAction("cn.update.realtime");
		        // The broadcast carries no extras, so receivers read StaticDatas.realTimeData,
		        // which is assigned just above.
		        context.sendBroadcast(intent);
		        
		        //往文件系统写cache
	            if (StaticDatas.deviceData.getLoginId() != null)
	            {
	            	if(responseString!=null&&responseString.length() > 0)
	            	{
	            	   	String fileName = StaticDatas.baseSaveUrl+"/Cache/"+"realTime_"+StaticDatas.deviceData.getLoginId();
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
