/*
 * Static helpers shared by the screens: network type, a loading dialog, the private files
 * directory, service lookup and login data in SharedPreferences. Others cover cache file reading
 * and writing, icon and alarm-tip lookup by keyword, a time-limited reachability probe, MD5 hex
 * and a short-lived channel-state cache. Only channelState touches shared state, reading and
 * pruning StaticDatas.channelStates. saveCacheFile writes UTF-8 and readCacheFile reads it back
 * through readFilebyFilePath.
 */
package com.cyvotec.toole;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelStateData;
import com.cyvotec.model.DeviceData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 公共工具类
 */
public class Tooles {

	/** 保存登录数据的 SharedPreferences 文件名与键 */
	private static final String LOGIN_DATA = "loginData";
	/**
	 * Marks that data was saved: readLoginData returns null when this key is missing.
	 */
	private static final String LOGIN_ID = "loginId";
	private static final String LOGIN_PASSWORK = "passwork";
	private static final String LOGIN_NAME = "name";

	/** 服务器方式开关后，本地记住的通道状态的有效时间(毫秒) */
	public static final long CHANNEL_STATE_KEEP = 30 * 1000;

	/** ping 电箱 IP 的超时(毫秒) */
	private static final int PING_TIMEOUT = 1000;

	/**
	 * 网络状态: 0 无网络, 1 运营商网络, 2 Wi-Fi 或其他网络
	 */
	public static int checkNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager and no active network both count as no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected network that is not mobile, Ethernet included, is reported as 2.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
	}

	/**
	 * 加载中对话框，不可取消
	 */
	public static Dialog createLoadingDialog(Context context, String tip) {
		// Inflated without a parent; dialog_view is then set into the Dialog at full size.
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// The animation starts at once, before the dialog is shown.
		spaceshipImage.startAnimation(animation);
		tipTextView.setText(tip);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Back does not close it, so the caller must dismiss it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	/**
	 * 数据库与 Cache/ 所在的目录(应用私有，可写)
	 */
	public static String getBaseSaveUrl(Context context) {
		return context.getFilesDir().getPath();
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every service the system returns; className is matched
		// against the full class name, and a null className throws.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 读取保存的登录数据，没有则返回 null
	 */
	public static DeviceData readLoginData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN_DATA, Context.MODE_PRIVATE);
		// A missing loginId means nothing was saved; the password then defaults to empty and the
		// name to null.
		String loginId = sp.getString(LOGIN_ID, null);
		if (loginId == null) {
			return null;
		}
		DeviceData data = new DeviceData();
		data.setLoginId(loginId);
		data.setPasswork(sp.getString(LOGIN_PASSWORK, ""));
		data.setName(sp.getString(LOGIN_NAME, null));
		return data;
	}

	public static void saveLoginData(DeviceData data, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(LOGIN_DATA, Context.MODE_PRIVATE).edit();
		editor.putString(LOGIN_ID, data.getLoginId());
		editor.putString(LOGIN_PASSWORK, data.getPasswork());
		editor.putString(LOGIN_NAME, data.getName());
		// commit writes before returning, so a following readLoginData sees the new values.
		editor.commit();
	}

	public static String readCacheFile(String path) throws IOException {
		// Throws if the file is missing; the stream is closed in finally even when reading fails.
		FileInputStream in = new FileInputStream(path);
		try {
			return readFilebyFilePath(in);
		} finally {
			in.close();
		}
	}

	/**
	 * 写缓存文件(覆盖)，目录由调用者创建
	 */
	public static void saveCacheFile(String path, String content) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Encoded as UTF-8 to match readFilebyFilePath. An IOException is only printed, and
			// the method returns normally.
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static AssetManager getAssetsManger(Context context) {
		return context.getAssets();
	}

	/**
	 * 读出整个流(UTF-8 文本)
	 */
	public static String readFilebyFilePath(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in 4096-byte chunks until read returns -1, holding the whole content in memory.
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		// Decoded only after all bytes are in, so a multi-byte character split across two chunks
		// stays whole.
		return out.toString("UTF-8");
	}

	/**
	 * 按线路名称中的关键字选图标
	 */
	public static int getChannelIcon(String channelName) {
		if (channelName == null) {
			return R.drawable.icon_xl_qt;
		}
		// The first match wins, so order matters: a name containing 总 gets icon_xl_zl even if it
		// also names a room. Null or no match falls back to icon_xl_qt.
		if (channelName.contains("总")) {
			return R.drawable.icon_xl_zl;
		} else if (channelName.contains("空调")) {
			return R.drawable.icon_xl_kongt;
		} else if (channelName.contains("热水器")) {
			return R.drawable.icon_xl_rsq;
		} else if (channelName.contains("冰箱")) {
			return R.drawable.icon_xl_bx;
		} else if (channelName.contains("厨房")) {
			return R.drawable.icon_xl_cf;
		} else if (channelName.contains("餐厅")) {
			return R.drawable.icon_xl_ct;
		} else if (channelName.contains("客厅")) {
			return R.drawable.icon_xl_kt;
		} else if (channelName.contains("主卧")) {
			return R.drawable.icon_xl_zw;
		} else if (channelName.contains("客卧") || channelName.contains("次卧")) {
			return R.drawable.icon_xl_kw;
		} else if (channelName.contains("洗手间") || channelName.contains("卫生间")) {
			return R.drawable.icon_xl_xsj;
		}
		return R.drawable.icon_xl_qt;
	}

	/**
	 * 告警提示
	 */
	public static String getAlarmTig(String alarmInfo) {
		// Returned for null or any text not listed below; matching is by whole-string equality,
		// not contains.
		String tig = "请注意用电安全";
		if (alarmInfo != null) {
			if (alarmInfo.equals("漏电告警")) {
				tig = "线路漏电，请检查用电设备";
			} else if (alarmInfo.equals("短路告警")) {
				tig = "线路短路，请检查线路";
			} else if (alarmInfo.equals("过流告警")) {
				tig = "电流过大，请减少用电设备";
			} else if (alarmInfo.equals("过压告警")) {
				tig = "电压过高，请注意用电安全";
			} else if (alarmInfo.equals("线路打火告警") || alarmInfo.equals("打火告警")) {
				tig = "线路打火，请检查接线";
			} else if (alarmInfo.equals("防雷告警")) {
				tig = "雷击浪涌，请检查防雷器";
			}
		}
		return tig;
	}

	/**
	 * 在 PING_TIMEOUT 内 ip 是否可达。在界面线程上调用，所以在另一个线程上探测并限时等待
	 */
	public static boolean pingDeviceIp(final String ip) {
		final AtomicBoolean reachable = new AtomicBoolean(false);
		// isReachable blocks for up to PING_TIMEOUT, so it runs on a worker thread and the caller
		// waits at most 500 ms longer.
		Thread thread = new Thread() {
			public void run() {
				try {
					// Unknown hosts and other failures leave reachable false.
					reachable.set(InetAddress.getByName(ip).isReachable(PING_TIMEOUT));
				} catch (Exception e) {
				}
			}
		};
		thread.start();
		try {
			// If the wait runs out first, the worker may still be running, and the result read
			// below stays false unless the probe has already succeeded.
			thread.join(PING_TIMEOUT + 500);
		} catch (InterruptedException e) {
		}
		// The AtomicBoolean makes the worker's write visible to this thread.
		return reachable.get();
	}

	/**
	 * MD5，小写十六进制
	 */
	public static String MD5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns each byte into 0 to 255, so %02x prints two digits: byte
				// -1 gives "ff" and byte 10 gives "0a". The 16-byte digest becomes 32 characters.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			// Null on any failure, including a null value, which throws in getBytes.
			return null;
		}
	}

	/**
	 * 服务器方式开关后本地记住的通道状态: CHANNEL_STATE_KEEP 内返回 "true"/"false"，过期则删除并返回 null
	 */
	public static String channelState(String channelId) {
		ChannelStateData data = StaticDatas.channelStates.get(channelId);
		if (data == null) {
			return null;
		}
		try {
			// The saved date must parse as yyyy-MM-dd HH:mm:ss in the device's default time zone;
			// a parse failure counts as expired.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data.getDate());
			// Saved at 12:00:00 and checked at 12:00:20 gives 20000 ms, under 30000, so the state
			// is returned. At 12:00:31 the entry is removed. A date in the future gives a negative
			// difference and still counts as fresh.
			if (System.currentTimeMillis() - date.getTime() < CHANNEL_STATE_KEEP) {
				return String.valueOf(data.isState());
			}
		} catch (Exception e) {
		}
		// Expired or unparsable entries are dropped, so the next call returns null at once.
		StaticDatas.channelStates.remove(channelId);
		return null;
	}
}
