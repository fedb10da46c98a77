/*
 * Sends commands to a networked device over HTTP and reports each outcome to the caller's Android
 * Handler as a small integer message. Every method creates a fresh AsyncHttpClient. It chooses a
 * request shape from the shared StaticDatas.WanORLan flag and StaticDatas.deviceData, then calls
 * the URL that GetURL supplies. In "LAN" mode with a known device, the command goes as flat form
 * fields (LGID, LGPW, CMD plus arguments); otherwise it carries nam/mac/pwd credentials and wraps
 * the command in an XML "data" field. Login methods parse the reply through AnalyticalTooles and
 * answer 3, 2 or 4, while command methods mostly answer 1 on success and 2 on failure.
 */
package com.cyvotec.common;

import android.net.Uri;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyvotec.model.AlarmRecData;
import com.cyvotec.model.ChannelData;
import com.cyvotec.model.ChannelStateData;
import com.cyvotec.model.DeviceData;
import com.cyvotec.model.EleApplData;
import com.cyvotec.model.EleApplRecData;
import com.cyvotec.model.TimerData;
import com.cyvotec.model.TimerRecData;
import com.cyvotec.toole.AnalyticalTooles;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 接口管理
 */
public class IntefaceManager {

	/**
	 * Replaces the shared StaticDatas.deviceData with a new DeviceData that holds only the login
	 * ID, dropping any IP, port or password stored before. It then queues message 1 at once; no
	 * request is made.
	 */
	public static void sendHTTPGetDevice(String loginid, final Handler handler) {

		StaticDatas.deviceData = new DeviceData();
		StaticDatas.deviceData.setLoginId(loginid);

		handler.sendEmptyMessage(1);

	}

	/**
	 * 发送登录请求
	 * @param loginId	 登录ID
	 * @param passwork	 登录密码
	 * @param handler
	 */
	public static void sendLogin(String loginId, String passwork, final Handler handler, final boolean newAdd) {

		// GetURL builds the URL from the credentials. The same URL is fetched with GET in LAN mode
		// with a known device and with POST otherwise, and both paths handle the result in the
		// same way.
		String url = GetURL.getLoginURL(loginId, passwork);
		final AsyncHttpClient client = new AsyncHttpClient();
		// Lets the underlying Apache HttpClient follow redirect chains that revisit a URL, instead
		// of aborting with a circular-redirect error.
		client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);

		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = "";
					try {
						// Java always supports UTF-8, so this catch is not reached in practice; if
						// it were, the empty string would still be handed to the parser.
						response = new String(responseBody, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// The parser's boolean picks the message: true gives 3 and false gives 2. The
					// value 4 comes only from onFailure, so callers can tell a rejected login from
					// a request that failed or got an error status.
					boolean result = AnalyticalTooles.analyticalLoginData(response, newAdd);
					if (result) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(2);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					handler.sendEmptyMessage(4);
				}

			});

		} else {
			// This POST adds no form parameters, so the server sees only what the URL built above
			// carries.
			client.post(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = "";
					try {
						response = new String(responseBody, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					boolean result = AnalyticalTooles.analyticalLoginData(response, newAdd);
					if (result) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(2);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					handler.sendEmptyMessage(4);
				}

			});
		}
	}

	/**
	 * Logs in directly against a device's own web server at its IP and port, always with GET. It
	 * reports 3, 2 or 4 exactly like the overload above.
	 */
	public static void sendLogin(DeviceData deviceData, final Handler handler, final boolean newAdd) {

		String nettype = "直接访问";
		// The login ID fills both nam and mac, and the ID and password are Uri-encoded while the
		// fixed nettype label is appended as is. For example, ID abc and password "p w" give
		// "...login.htm?nam=abc&mac=abc&pwd=p%20w&nettype=" followed by the label.
		String url = "http://" + deviceData.getIp() + ":" + deviceData.getPort() + "/login.htm?nam=" + Uri.encode(deviceData.getLoginId()) + "&mac=" + Uri.encode(deviceData.getLoginId()) + "&pwd=" + Uri.encode(deviceData.getPasswork()) + "&nettype=" + nettype;

		final AsyncHttpClient client = new AsyncHttpClient();
		client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);

		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = "";
				try {
					response = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				boolean result = AnalyticalTooles.analyticalLoginData(response, newAdd);
				if (result) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(4);

			}
		});

	}

	/**
	 * 发送服务器登录请求
	 * @param loginid	 登录ID
	 * @param passwork	 登录密码
	 * @param handler
	 */
	public static void sendServiceLogin(String loginid, String passwork, final Handler handler, final boolean newAdd) {
		// Works like the direct login but goes through StaticDatas.ServerIP. No nam parameter is
		// sent here, and the ID travels only as mac.
		String nettype = "服务器中转";
		String url = "http://" + StaticDatas.ServerIP + "/index.asp?mac=" + Uri.encode(loginid) + "&pwd=" + Uri.encode(passwork) + "&nettype=" + nettype;

		final AsyncHttpClient client = new AsyncHttpClient();
		client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
		// The request is a POST with everything in the query string. Reply handling mirrors
		// sendLogin: 3 when AnalyticalTooles accepts the reply, 2 when it does not, 4 when the
		// request fails.
		client.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = "";
				try {
					response = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				boolean result = AnalyticalTooles.analyticalLoginData(response, newAdd);
				if (result) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(4);
			}
		});
	}

	/**
	 * 同步系统时间
	 */
	public static void sendSynchronous(String loginId, String passwork, String sysdatetime) {

		// Always uses the flat field layout whatever WanORLan holds, and takes the credentials as
		// arguments instead of reading StaticDatas.deviceData; sysdatetime is forwarded verbatim
		// as newdatetime.
		String url = GetURL.getPostCMDURL();
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("LGID", loginId);
		params.put("LGPW", passwork);
		params.put("CMD", "SYSDATETIME");
		params.put("newdatetime", sysdatetime);
		client.post(url, params, null);

	}

	/**
	 * 发送开关命令
	 */
	public static void sendOpenClose(final String channel, final boolean state, final Handler handler) {
		// true maps to "open" and false to "close"; this string is sent as openclose in both
		// request shapes.
		String openclose = "";
		if (state) {
			openclose = "open";
		} else {
			openclose = "close";
		}

		String url = GetURL.getPostCMDURL();
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// This condition, repeated in every command method, uses flat fields only when WanORLan is
		// exactly "LAN" and a device is known. The else branch reads deviceData too, so callers
		// must make sure it is non-null whichever mode is active.
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			params.put("LGID", StaticDatas.deviceData.getLoginId());
			params.put("LGPW", StaticDatas.deviceData.getPasswork());
			params.put("CMD", "OCSWITCH");
			params.put("channel", channel);
			params.put("openclose", openclose);
		} else {
			// In this shape nam and mac both carry the login ID and pwd carries the login
			// password, matching the credentials used by the login methods.
			params.put("nam", StaticDatas.deviceData.getLoginId());
			params.put("mac", StaticDatas.deviceData.getLoginId());
			params.put("pwd", StaticDatas.deviceData.getPasswork());
			// For channel "2" and state true the payload is the XML declaration followed by
			// <CTRL><CMD>OCSWITCH</CMD><channel>2</channel><openclose>open</openclose></CTRL>.
			String dataxml = "<?xml version='1.0' encoding='utf-8'?><CTRL><CMD>OCSWITCH</CMD><channel>" + channel + "</channel><openclose>" + openclose + "</openclose></CTRL>";
			params.put("data", dataxml);
		}
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Unlike most methods here, this callback checks handler for null, so callers that
				// do not need the result may pass null.
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
				// 非局域网时在本地记录通道状态
				if (!StaticDatas.WanORLan.equals("LAN") || StaticDatas.deviceData == null) {

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = sdf.format(new Date());

					// The entry is keyed by channel and holds the commanded state plus the local
					// time in yyyy-MM-dd HH:mm:ss. It is written only after a successful reply and
					// replaces any earlier entry for that channel.
					ChannelStateData channelStateData = new ChannelStateData();
					channelStateData.setState(state);
					channelStateData.setDate(date);
					StaticDatas.channelStates.put(channel, channelStateData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}

			// Empty override: nothing needs doing once the request ends.
			@Override
			public void onFinish() {
			}

		});
	}

	/**
	 * 发送连接无线
	 */
	public static void sendNetWork(final String wifi, final String passwork, final Handler handler) {

		String url = GetURL.getPostCMDURL();
		final AsyncHttpClient client = new AsyncHttpClient();
		client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
		RequestParams params = new RequestParams();
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			params.put("LGID", StaticDatas.deviceData.getLoginId());
			params.put("LGPW", StaticDatas.deviceData.getPasswork());
			params.put("CMD", "SETWIRELESS");
			params.put("ssid", wifi);
			// In the flat shape pwd is the Wi-Fi password. In the XML shape the outer pwd is the
			// login password, and the Wi-Fi password sits inside the data XML.
			params.put("pwd", passwork);
		} else {
			params.put("nam", StaticDatas.deviceData.getLoginId());
			params.put("mac", StaticDatas.deviceData.getLoginId());
			params.put("pwd", StaticDatas.deviceData.getPasswork());
			String dataxml = "<?xml version='1.0' encoding='utf-8'?><CTRL><CMD>SETWIRELESS</CMD><ssid>" + wifi + "</ssid><pwd>" + passwork + "</pwd></CTRL>";
			params.put("data", dataxml);
		}
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// handler is used without a null check, so callers must always supply one.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(2);
			}

		});
	}

	/**
	 * 发送修改密码
	 */
	public static void sendChangePassword(final String oldPassword, final String newPassword, final Handler handler) {

		String url = GetURL.getPostCMDURL();
		final AsyncHttpClient client = new AsyncHttpClient();
		client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
		RequestParams params = new RequestParams();

		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			params.put("LGID", StaticDatas.deviceData.getLoginId());
			params.put("LGPW", StaticDatas.deviceData.getPasswork());
			params.put("CMD", "SETLOGINPWD");
			params.put("oldpwd", oldPassword);
			// The new password fills both newpwd1 and newpwd2, so the two always match. oldpwd
			// carries the caller's value, separate from LGPW, which is read from deviceData.
			params.put("newpwd1", newPassword);
			params.put("newpwd2", newPassword);
		} else {
			params.put("nam", StaticDatas.deviceData.getLoginId());
			params.put("mac", StaticDatas.deviceData.getLoginId());
			params.put("pwd", StaticDatas.deviceData.getPasswork());
			String dataxml = "<?xml version='1.0' encoding='utf-8'?><CTRL><CMD>SETLOGINPWD</CMD><oldpwd>" + oldPassword + "</oldpwd><newpwd1>" + newPassword + "</newpwd1><newpwd2>" + newPassword + "</newpwd2></CTRL>";
			params.put("data", dataxml);
		}
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * 发送通道设置
	 */
	public static void sendLimit(ChannelData mChannelData, final Handler handler) {

		String url = GetURL.getPostCMDURL();
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			params.put("LGID", StaticDatas.deviceData.getLoginId());
			params.put("LGPW", StaticDatas.deviceData.getPasswork());
			params.put("CMD", "SWITCHSET");
			// The channel is identified by its info ID. In this flat shape nam is the channel
			// name, while in the other shape nam is the login ID and the name goes in the XML.
			params.put("channel", mChannelData.getInfoId());
			params.put("nam", mChannelData.getName());
			params.put("lmtp", mChannelData.getMxgg());
		} else {
			params.put("nam", StaticDatas.deviceData.getLoginId());
			params.put("mac", StaticDatas.deviceData.getLoginId());
			params.put("pwd", StaticDatas.deviceData.getPasswork());
			String dataxml = "<?xml version='1.0' encoding='utf-8'?><CTRL><CMD>SWITCHSET</CMD><channel>" + mChannelData.getInfoId() + "</channel><nam>" + mChannelData.getName() + "</nam><lmtp>" + mChannelData.getMxgg() + "</lmtp></CTRL>";
			params.put("data", dataxml);
		}
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * 发送修改设备
	 */
	public static void sendDevices(EleApplData data, final Handler handler) {
		// This is the caller's own list: records with a null status or sleeppower get "" in place,
		// and the caller sees that change after the call.
		List<EleApplRecData> EleApplRecDataList = data.getDatas();

		String url = GetURL.getPostCMDURL();
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			params.put("LGID", StaticDatas.deviceData.getLoginId());
			params.put("LGPW", StaticDatas.deviceData.getPasswork());
			params.put("CMD", "SWITCHDEVICES");
			// countdevices tells the receiver how many numbered groups follow, numbered from 1.
			// Two records give countdevices=2, then id1 to status1 and id2 to status2, where each
			// idN is that record's autoid.
			params.put("countdevices", String.valueOf(EleApplRecDataList.size()));
			for (int i = 0; i < EleApplRecDataList.size(); i++) {
				EleApplRecData mEleApplRecData = EleApplRecDataList.get(i);
				if (mEleApplRecData.getStatus() == null) {
					mEleApplRecData.setStatus("");
				}
				if (mEleApplRecData.getSleeppower() == null) {
					mEleApplRecData.setSleeppower("");
				}

				String id = "id" + (i + 1);
				String channel = "channel" + (i + 1);
				String type = "type" + (i + 1);
				String name = "name" + (i + 1);
				String power = "power" + (i + 1);
				String sleeppower = "sleeppower" + (i + 1);
				String status = "status" + (i + 1);

				params.put(id, mEleApplRecData.getAutoid());
				params.put(channel, mEleApplRecData.getChannel());
				params.put(type, mEleApplRecData.getType());
				params.put(name, mEleApplRecData.getName());
				params.put(power, mEleApplRecData.getPower());
				params.put(sleeppower, mEleApplRecData.getSleeppower());
				params.put(status, mEleApplRecData.getStatus());
			}
		} else {
			params.put("nam", StaticDatas.deviceData.getLoginId());
			params.put("mac", StaticDatas.deviceData.getLoginId());
			params.put("pwd", StaticDatas.deviceData.getPasswork());
			// The XML uses the same numbering as element names, e.g. <id1>…</id1><channel1>…, and
			// </CTRL> is added after the loop. An empty list gives <countdevices>0</countdevices>
			// with no groups.
			String dataxml = "<?xml version='1.0' encoding='utf-8'?><CTRL><CMD>SWITCHDEVICES</CMD><countdevices>" + EleApplRecDataList.size() + "</countdevices>";
			for (int i = 0; i < EleApplRecDataList.size(); i++) {

				EleApplRecData mEleApplRecData = EleApplRecDataList.get(i);
				if (mEleApplRecData.getStatus() == null) {
					mEleApplRecData.setStatus("");
				}
				if (mEleApplRecData.getSleeppower() == null) {
					mEleApplRecData.setSleeppower("");
				}

				dataxml += "<id" + (i + 1) + ">" + mEleApplRecData.getAutoid() + "</id" + (i + 1) + ">";
				dataxml += "<channel" + (i + 1) + ">" + mEleApplRecData.getChannel() + "</channel" + (i + 1) + ">";
				dataxml += "<type" + (i + 1) + ">" + mEleApplRecData.getType() + "</type" + (i + 1) + ">";
				dataxml += "<name" + (i + 1) + ">" + mEleApplRecData.getName() + "</name" + (i + 1) + ">";
				dataxml += "<power" + (i + 1) + ">" + mEleApplRecData.getPower() + "</power" + (i + 1) + ">";
				dataxml += "<sleeppower" + (i + 1) + ">" + mEleApplRecData.getSleeppower() + "</sleeppower" + (i + 1) + ">";
				dataxml += "<status" + (i + 1) + ">" + mEleApplRecData.getStatus() + "</status" + (i + 1) + ">";
			}
			dataxml += "</CTRL>";
			params.put("data", dataxml);
		}
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(2);
			}
		});

	}

	/**
	 * 发送修改定时
	 */
	public static void sendTimer(TimerData data, final Handler handler) {
		List<TimerRecData> TimerRecDataList = data.getDatas();

		String url = GetURL.getPostCMDURL();
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			params.put("LGID", StaticDatas.deviceData.getLoginId());
			params.put("LGPW", StaticDatas.deviceData.getPasswork());
			params.put("CMD", "SWITCHTIMER");
			params.put("counttimer", String.valueOf(TimerRecDataList.size()));
			for (int i = 0; i < TimerRecDataList.size(); i++) {

				TimerRecData mTimerRecData = TimerRecDataList.get(i);

				// 时间不含秒时补上 ":00"
				String time = mTimerRecData.getTime();
				// The padding is decided by the number of parts after split(":"). "08:30" has 2
				// parts and becomes "08:30:00", "08:30:15" has 3 and is kept, and null or ""
				// passes through unchanged.
				if (time != null && time.length() > 0 && time.split(":").length < 3) {
					time += ":00";
				}

				String id = "id" + (i + 1);
				String channel = "channel" + (i + 1);
				String weekday = "weekday" + (i + 1);
				String time_str = "time" + (i + 1);
				String state = "state" + (i + 1);

				// The flat shape sends the record's autoid as idN and its status as stateN.
				params.put(id, mTimerRecData.getAutoid());
				params.put(channel, mTimerRecData.getChannel());
				params.put(weekday, mTimerRecData.getWeekday());
				params.put(time_str, time);
				params.put(state, mTimerRecData.getStatus());
			}
		} else {
			params.put("nam", StaticDatas.deviceData.getLoginId());
			params.put("mac", StaticDatas.deviceData.getLoginId());
			params.put("pwd", StaticDatas.deviceData.getPasswork());

			String dataxml = "<?xml version='1.0' encoding='utf-8'?><CTRL><CMD>SWITCHTIMER</CMD><counttimer>" + TimerRecDataList.size() + "</counttimer>";
			for (int i = 0; i < TimerRecDataList.size(); i++) {

				TimerRecData mTimerRecData = TimerRecDataList.get(i);

				String time = mTimerRecData.getTime();
				if (time != null && time.length() > 0 && time.split(":").length < 3) {
					time += ":00";
				}

				// In the XML shape idN is the 1-based position rather than getAutoid(), so the
				// first record is always sent as id1 with value 1.
				dataxml += "<id" + (i + 1) + ">" + (i + 1) + "</id" + (i + 1) + ">";
				dataxml += "<channel" + (i + 1) + ">" + mTimerRecData.getChannel() + "</channel" + (i + 1) + ">";
				dataxml += "<weekday" + (i + 1) + ">" + mTimerRecData.getWeekday() + "</weekday" + (i + 1) + ">";
				dataxml += "<time" + (i + 1) + ">" + time + "</time" + (i + 1) + ">";
				dataxml += "<state" + (i + 1) + ">" + mTimerRecData.getStatus() + "</state" + (i + 1) + ">";
			}
			dataxml += "</CTRL>";
			params.put("data", dataxml);
		}
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(2);
			}

			// Empty override: no cleanup is needed when the request ends.
			@Override
			public void onFinish() {

			}
		});

	}

	/**
	 * 修改预警信息的已读和处理结果
	 */
	public static void sendAlarmState(AlarmRecData data, final Handler handler) {
		// Marks the caller's record as read before the request is built. isread is therefore
		// always sent as "true", and the local object stays read even if the request fails.
		data.setIsread(true);

		String url = GetURL.getPostCMDURL();
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			params.put("LGID", StaticDatas.deviceData.getLoginId());
			params.put("LGPW", StaticDatas.deviceData.getPasswork());
			params.put("CMD", "UPDATAALARM");
			params.put("autoid", data.getAutoid());
			// Appending "" turns the boolean into the text "true"; the XML shape concatenates it
			// the same way.
			params.put("isread", data.isIsread() + "");
			params.put("process", data.getProcess());
		} else {
			params.put("nam", StaticDatas.deviceData.getLoginId());
			params.put("mac", StaticDatas.deviceData.getLoginId());
			params.put("pwd", StaticDatas.deviceData.getPasswork());

			String dataxml = "<?xml version='1.0' encoding='utf-8'?><CTRL><CMD>UPDATAALARM</CMD><autoid>" + data.getAutoid() + "</autoid><isread>" + data.isIsread() + "</isread><process>" + data.getProcess() + "</process></CTRL>";
			params.put("data", dataxml);
		}
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Failure also sends 1, so the handler receives 1 whether or not the update went
				// through.
				handler.sendEmptyMessage(1);
			}

		});
	}

	/**
	 * 删除预警信息
	 */
	public static void sendDeleteAlarms(List<String> autoids, final Handler handler) {

		// Joins the IDs with commas and no spaces: ["3","7"] gives "3,7" and so "delete from alarm
		// where autoid in (3,7)". An empty list leaves the string "" and yields "in ()".
		String autoIdsStr = "";
		for (String mAutoid : autoids) {
			if (autoIdsStr.length() > 0) {
				autoIdsStr += "," + mAutoid;
			} else {
				autoIdsStr = mAutoid;
			}
		}
		// The IDs appear exactly as given. The statement is sent as the sql field with CMD=SQL in
		// LAN mode, or inside <sql> in the XML shape.
		String sql = "delete from alarm where autoid in (" + autoIdsStr + ")";

		String url = GetURL.getPostCMDURL();
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			params.put("LGID", StaticDatas.deviceData.getLoginId());
			params.put("LGPW", StaticDatas.deviceData.getPasswork());
			params.put("CMD", "SQL");
			params.put("sql", sql);
		} else {
			params.put("nam", StaticDatas.deviceData.getLoginId());
			params.put("mac", StaticDatas.deviceData.getLoginId());
			params.put("pwd", StaticDatas.deviceData.getPasswork());

			String dataxml = "<?xml version='1.0' encoding='utf-8'?><CTRL><CMD>SQL</CMD><sql>" + sql + "</sql></CTRL>";
			params.put("data", dataxml);
		}
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(2);
			}

			// Empty override: nothing needs doing once the request ends.
			@Override
			public void onFinish() {

			}
		});
	}

}
