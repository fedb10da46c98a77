package com.cyvotec.toole;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;

import com.cyvotec.model.DeviceData;

import java.io.IOException;
import java.io.InputStream;

/** SKELETON: to be written. */
public class Tooles {
	public static int checkNetState(Context context) { return 2; }
	public static Dialog createLoadingDialog(Context context, String tip) { return new Dialog(context); }
	public static String getBaseSaveUrl(Context context) { return context.getFilesDir().getPath(); }
	public static boolean isServiceRunning(Context context, String className) { return false; }
	public static DeviceData readLoginData(Context context) { return null; }
	public static void saveLoginData(DeviceData data, Context context) { }
	public static String readCacheFile(String path) throws IOException { return ""; }
	public static void saveCacheFile(String path, String content) { }
	public static AssetManager getAssetsManger(Context context) { return context.getAssets(); }
	public static String readFilebyFilePath(InputStream in) throws IOException { return ""; }
	public static int getChannelIcon(String name) { return 0; }
	public static String getAlarmTig(String info) { return ""; }
	public static boolean pingDeviceIp(String ip) { return false; }
	public static String MD5(String value) { return ""; }
	public static String channelState(String channelId) { return null; }
}
