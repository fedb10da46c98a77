/*
 * Polls the server for household electricity data on a background thread every 3 seconds and hands
 * each reply to responseHandler. The handler parses the reply against the previous-month and
 * previous-year keys computed once at the start of run, broadcasts the result and caches the raw
 * text on disk. The loop, the handler and the next request share verId: a non-empty version
 * returned by the server is sent back as verid on later polls. Polling stops once a reply carries
 * data, or when kill is called.
 */
package com.cyvotec.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyvotec.model.ElectricityData;
import com.cyvotec.toole.AnalyticalTooles;
import com.cyvotec.toole.Tooles;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class Power  extends Thread
{
	private Context context;	
	/**
	 * Cleared by kill and checked by the loop together with the interrupt flag.
	 */
	private boolean ThreadRun = true;
	private String verId = "";
	/**
	 * Lets the first request go out even if the device reports offline. It stays true for as long
	 * as deviceData is null.
	 */
	private boolean isFirstRun = true;
	
	/**
	 * Key for the previous month, in year digits followed by a two-digit month. It is set once per
	 * run and passed to both the request and the parser.
	 */
	String _lastmonth = "";
	String _lastyear = "";
	
	public Power(Context p_context)
	{
		this.context = p_context;	
	}
	
	public void kill()
	{
		// The flag is cleared before interrupting because an interrupt that lands in Thread.sleep
		// throws InterruptedException. That exception resets the interrupt status and is swallowed
		// in run, so only this flag then ends the loop.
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
		final String url = GetURL.getPowerURL();
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		//当前日期
		Time now = new Time("GMT+8");  
        // Time is set to the GMT+8 zone and its month is zero-based, so month runs 1..12 and _m is
        // the previous month number, 0 in January.
        now.setToNow();  
        int year = now.year;  
        int month = now.month+1;
        
        int _m = (month-1); 
		int _y = (year - 1);
		String m = "";
		// Pads to two digits; for example month 3 gives _m 2 and m "02".
		if( _m < 10 ) {m = "0" + _m;}
		else{m = _m + "";}
		String y = _y + "";
		_lastmonth = "";
		_lastyear = y + "12";
		// In January the previous month is December of last year, so _lastmonth equals _lastyear.
		// For month 1 of year Y, both are (Y-1) followed by "12".
		if(_m==0)	{			
			_lastmonth = _lastyear;
		}
		else {
			_lastmonth = year + m;
		}
		
		//轮询用电数据
		while(ThreadRun && !Thread.interrupted() )
    	{
    	    try 
    	    {   
    	    	
    	    	// params is reused across iterations, and put overwrites the same keys each time.
    	    	if(StaticDatas.deviceData!=null&&(StaticDatas.deviceData.isOnline()||isFirstRun))
    	    	{
    	    		isFirstRun = false;
    	    		params.put("verid", verId);

    	    		if(StaticDatas.WanORLan.equals("LAN"))
    	    		{
    	    			params.put("LGID", StaticDatas.deviceData.getLoginId());
    	    			params.put("LGPW", StaticDatas.deviceData.getPasswork());
    	    			params.put("lastmonth", _lastmonth);
    	    			params.put("lastyear", _lastyear);
    	    		}
    	    		else
    	    		{	    	
    	    			params.put("nam", StaticDatas.deviceData.getLoginId());
    	    			params.put("mac", StaticDatas.deviceData.getLoginId());
    	    			params.put("pwd", StaticDatas.deviceData.getPasswork());
    	    			params.put("lastmonth", _lastmonth);
     	    			params.put("lastyear", _lastyear);
    	    		}
    	    		
    	    		// post returns at once and the reply arrives later in responseHandler, so the
    	    		// loop does not wait for it before sleeping.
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
	
	//当家庭用电数据更新后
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
			
			System.out.println("------response="+responseString);
			if(responseString == null)return;
			//开始解析数据
			ElectricityData data = AnalyticalTooles.analyticalElectricityData(responseString,_lastmonth,_lastyear);
			
			String verId = data.getVerId();
			if(verId == null) return;
			
			//#region **********************当家庭用电数据更新后****************************
			int dataCount = data.getDatas().size();			
			//当前数据只更新一次
			if(dataCount > 0)
			{
				// Any reply with at least one data entry stops polling through kill, so the data
				// is fetched once. An empty reply lets polling continue.
				kill();
			}
	    	// An empty version keeps the previous verId for the next request.
	    	if(verId.length() > 0)Power.this.verId = verId;

	    	//发送广播
			Intent intent = new Intent();
			intent.setAction("cn.update.electricity");
	    	Bundle bundle = new Bundle();                
			bundle.putSerializable("ElectricityData", data);                
			intent.putExtras(bundle);
	        // Receivers of cn.update.electricity find the parsed object under the ElectricityData
	        // extra.
	        context.sendBroadcast(intent);
	        
	        //往文件系统写cache
            if (StaticDatas.deviceData.getLoginId() != null)
            {
            	if(responseString!=null&&responseString.length() > 0)
            	{
                	// The path is baseSaveUrl/Cache/electricity_ followed by the login id. The
                	// RealTime constructor creates that Cache directory.
                	String fileName = StaticDatas.baseSaveUrl+"/Cache/"+"electricity_"+StaticDatas.deviceData.getLoginId();
                	Tooles.saveCacheFile(fileName, responseString);
            	}
            }
            
			//#endregion
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) 
		{
	    	
		}
	};
	
}
