/*
 * Polls the device list of the selected device every 3 seconds on a background thread. Each poll
 * posts the version id from the last reply together with the login details. The shared handler
 * then parses the reply and, if it carries a new version id, stores the data in StaticDatas, sends
 * a refresh broadcast and writes a cache file named after the login id. Callers start the thread
 * and call kill to stop it.
 */
package com.cyvotec.common;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyvotec.model.EleApplData;
import com.cyvotec.toole.AnalyticalTooles;
import com.cyvotec.toole.Tooles;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 轮询电器列表
 */
public class ElectricAppliance extends Thread {

    /**
     * Cleared by kill; the loop checks it together with the thread's interrupt flag.
     */
    private boolean ThreadRun = true;
    /**
     * Lets the first poll go out even when the device is not reported online.
     */
    private boolean isFirstRun = true;
    /**
     * Login id of the device last polled; a different current login id counts as a device switch.
     */
    private String deviceId = "";

    private Context context;
	
	public ElectricAppliance(Context context) {
		this.context = context;
	}
	
	/**
	 * The interrupt wakes the thread from its sleep, the loop's catch swallows the exception, and
	 * the loop then ends because ThreadRun is false.
	 */
	public void kill() {
		ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {
			
		}
		StaticDatas.channelEleAppDatas.clear();
	}

    @Override
    public void run() {

        // The same client and params object serve every poll, and each put overwrites the same
        // keys with current values.
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams requestParams = new RequestParams();

        while (ThreadRun && !Thread.interrupted()) {

            try {
                // Polls only while a device is selected, and only while it is online, except on
                // the very first pass.
                if (StaticDatas.deviceData != null && (StaticDatas.deviceData.isOnline() || isFirstRun)) {

                    //判断设备是否切换
                    if (deviceId != null && StaticDatas.deviceData.getLoginId() != null) {
                        if (deviceId.equals(StaticDatas.deviceData.getLoginId())) {
                        } else {
                            // Clearing the version id keeps the previous device's version from
                            // being sent for the new device.
                            StaticDatas.electricAppVerId = "";
                            deviceId = StaticDatas.deviceData.getLoginId();
                        }
                    }

                    isFirstRun = false;

                    String url = GetURL.getDevicesURL();

                    // Holds the version id from the last accepted reply; the handler below updates
                    // it.
                    requestParams.put("verid", StaticDatas.electricAppVerId);

                    // LAN mode sends LGID/LGPW, while the other mode sends nam, mac and pwd, with
                    // the login id used for both nam and mac.
                    if (StaticDatas.WanORLan.equals("LAN")) {
                        requestParams.put("LGID", StaticDatas.deviceData.getLoginId());
                        requestParams.put("LGPW", StaticDatas.deviceData.getPasswork());
                    } else {
                        requestParams.put("nam", StaticDatas.deviceData.getLoginId());
                        requestParams.put("mac", StaticDatas.deviceData.getLoginId());
                        requestParams.put("pwd", StaticDatas.deviceData.getPasswork());
                    }

                    // The post is asynchronous, so the loop sleeps at once and a slow reply can
                    // overlap the next request.
                    client.post(url, requestParams, responseHandler);
                }
                // The 3-second pause applies whether or not a request was sent.
                Thread.sleep(3000);

                System.gc();
            } catch (Exception e) {

            }
        }
    }

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String responseString = "";
            try {
                // If decoding fails, responseString stays empty and is still parsed.
                responseString = new String(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            EleApplData electricAppliceData = AnalyticalTooles.analyticalEleApplData(responseString);
            String verId = electricAppliceData.getVerId();
            // Only a non-empty version id counts as new data; otherwise the stored data, version
            // and cache stay as they were.
            if (verId != null && verId.length() > 0) {
                StaticDatas.electricAppVerId = verId;
                StaticDatas.eleApplData=null;
                StaticDatas.eleApplData = electricAppliceData;

                //广播通知刷新
                Intent intent = new Intent();
                // Receivers registered for this action reload from StaticDatas.eleApplData.
                intent.setAction("cn.update.electricapp");
                context.sendBroadcast(intent);

                //保存缓存文件
                if(StaticDatas.deviceData.getLoginId()!=null) {
                    if (responseString != null && responseString.length() > 0) {
                        // For example, login id "abc" gives baseSaveUrl +
                        // "/Cache/electricApp_abc".
                        String cacheFileUrl = StaticDatas.baseSaveUrl + "/Cache/electricApp_" + StaticDatas.deviceData.getLoginId();
                        Tooles.saveCacheFile(cacheFileUrl, responseString);
                    }
                }
            }
        }

        // Failures are ignored, and the next poll retries after 3 seconds.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
        }

    };
}
