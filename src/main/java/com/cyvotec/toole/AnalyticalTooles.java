/*
 * Turns XML and HTML replies into model objects and into the shared StaticDatas maps. Each method
 * first checks that the text is non-empty and contains the expected closing root tag, then builds
 * a DOM, reads values with XPath and element attributes, and returns a freshly built result. Any
 * exception inside the try is swallowed, so callers get a partly filled or empty object, or false,
 * instead of an error. Several methods also replace or clear static state (deviceData, nodeDatas,
 * channelEleAppDatas, eleAppStateDatas), so what callers later read there depends on which reply
 * was parsed last.
 */
package com.cyvotec.toole;

import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.AlarmData;
import com.cyvotec.model.AlarmRecData;
import com.cyvotec.model.ChannelData;
import com.cyvotec.model.DeviceData;
import com.cyvotec.model.EleApplData;
import com.cyvotec.model.EleApplRecData;
import com.cyvotec.model.ElectricityData;
import com.cyvotec.model.ElectricityRecData;
import com.cyvotec.model.RealTimeData;
import com.cyvotec.model.TimerData;
import com.cyvotec.model.TimerRecData;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * xml格式处理工具类
 * 
 * 
 */

public class AnalyticalTooles {

	/** DTDs and external entities that a reply names are read as empty, never fetched. */
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		// Every parser below installs this one stateless resolver, so a DOCTYPE or entity
		// reference in a reply contributes nothing to the parsed document.
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * 解析http获取设备数据
	 * 
	 * @param xmlinfo
	 * @return
	 */
	public static boolean analyticalHTTPGetDeviceData(String xmlinfo) {
		// Returns true only when the reply parses, its edittime is later than ten minutes ago and
		// ip is non-empty; only then is StaticDatas.deviceData replaced with mac as the login id
		// plus ip and port.
		boolean isSuccess = false;
		// xmlinfo must not be null, because equals is called outside the try.
		if (!xmlinfo.equals("")) {
			Calendar now = Calendar.getInstance();// 当前日期
			Calendar dist = Calendar.getInstance();// 云平台的日期
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				// 创建一个xpath对象
				XPathFactory factory = XPathFactory.newInstance();
				XPath xPath = factory.newXPath();
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
				Document xmldom = builder.parse(new ByteArrayInputStream(
						xmlinfo.getBytes()));
				String _edittime = (String) xPath.evaluate("/LINK/edittime",
						xmldom, XPathConstants.STRING);
				// A missing or differently formatted edittime makes parse throw, which ends in a
				// false return with deviceData untouched.
				Date dt = dateformat.parse(_edittime);
				dist.setTime(dt);
				now.add(Calendar.MINUTE, -10);// 用于判断 当前时间减10分钟 在云端的时间之前，不在进行连接
				// Example: at 12:00 now becomes 11:50, so an edittime of 11:55 compares later and
				// is accepted, while 11:45 leaves isSuccess false.
				if (now.compareTo(dist) < 0) {
					String _loginId = (String) xPath.evaluate("/LINK/mac",
							xmldom, XPathConstants.STRING);
					String _ip = (String) xPath.evaluate("/LINK/ip", xmldom,
							XPathConstants.STRING);
					String _port = (String) xPath.evaluate("/LINK/port", xmldom,
							XPathConstants.STRING);
					if (!_ip.equals("")) {
						// A new object replaces the old one, so any fail message set on the
						// previous deviceData is not carried over.
						StaticDatas.deviceData = new DeviceData();
						StaticDatas.deviceData.setLoginId(_loginId);
						StaticDatas.deviceData.setIp(_ip);
						StaticDatas.deviceData.setPort(_port);
						isSuccess = true;
					}
				}

			} catch (Exception e) {
			}
		}
		return isSuccess;
	}

	/**
	 * 解析登录数据
	 * 
	 * @param xmlinfo
	 * @return
	 */
	public static boolean analyticalLoginData(String xmlinfo, boolean isAdd) {
		// Classifies the page by substring search, not parsing. A reply without the form-action
		// marker counts as success. Otherwise it looks for the bad-credentials text, then the
		// device-offline text, and stores a message on StaticDatas.deviceData; any page that still
		// holds a form returns false.
		boolean isSuccess = false;
		if (!xmlinfo.equals("")) {
			int index = xmlinfo.indexOf("form action");
			if (index == -1) {
				isSuccess = true;
			} else {
				index = xmlinfo.indexOf("错误的用户名或密码");
				if (index != -1) {
					if (StaticDatas.deviceData != null) {
						// isAdd only selects which of two wordings is stored for the same
						// bad-credentials page.
						if (isAdd) {
							StaticDatas.deviceData.setFailMessage("设备号或密码错误");
						} else {
							StaticDatas.deviceData.setFailMessage("电箱密码错误");
						}
					}
				} else {
					index = xmlinfo.indexOf("设备不在线");
					if (index != -1) {
						// With no deviceData the message is dropped, and the result is false
						// either way.
						if (StaticDatas.deviceData != null) {
							StaticDatas.deviceData.setFailMessage("您连接的电箱不在线");
						}
					}
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 解析实时数据
	 * 
	 * @param xmlinfo
	 */
	public static RealTimeData analyticalRealTimeData(String xmlinfo) {
		RealTimeData realTimeData = new RealTimeData();
		if (!xmlinfo.equals("")) {

			int index = xmlinfo.indexOf("</RTD>");
			try {
				if (index != -1) {
					// verId is set to a single space only once the closing tag is found, before
					// parsing begins.
					realTimeData.setVerId(" ");
					// 创建一个xpath对象
					XPathFactory factory = XPathFactory.newInstance();
					XPath xPath = factory.newXPath();
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = builderFactory
							.newDocumentBuilder();
					builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
					Document xmldom = builder.parse(new ByteArrayInputStream(
							xmlinfo.getBytes()));
					String _ssID = (String) xPath.evaluate(
							"/RTD/SERVERINFO/SSID", xmldom, XPathConstants.STRING);
					String _ssIDPWD = (String) xPath.evaluate(
							"/RTD/SERVERINFO/SSIDPWD", xmldom,
							XPathConstants.STRING);
					String _loginID = (String) xPath.evaluate(
							"/RTD/SERVERINFO/LOGINID", xmldom,
							XPathConstants.STRING);
					String _dateTime = (String) xPath.evaluate(
							"/RTD/SERVERINFO/DATETIME", xmldom,
							XPathConstants.STRING);
					realTimeData.setSsID(_ssID);
					realTimeData.setSsIDPWD(_ssIDPWD);
					realTimeData.setDeviceId(_loginID);
					realTimeData.setDateTime(_dateTime);
					NodeList list = (NodeList) xPath.evaluate(
							"/RTD/CHANNELS/channel", xmldom,
							XPathConstants.NODESET);
					float totalA_p = 0;
					float totalA_a = 0;
					int roadCount = 0;
					for (int i = 0; i < list.getLength(); i++) {
						Element _cn = (Element) list.item(i);
						ChannelData data = new ChannelData();
						String _id = _cn.getAttribute("id");
						String _name = _cn.getAttribute("name");
						String _oc = _cn.getAttribute("oc");
						String _alarm = _cn.getAttribute("alarm");
						String _type = _cn.getAttribute("type");
						String _ver = _cn.getAttribute("ver");
						// An absent oc attribute reads as an empty string and defaults to on. A
						// non-null value from Tooles.channelState then overrides whatever the
						// device reported.
						if (_oc == null || _oc.length() == 0) {
							_oc = "true";
						}
						// 获得节点开关锁定数据
						String channelState = Tooles.channelState(_id);
						if (channelState != null) {
							_oc = channelState;
						}
						data.setInfoId(_id);
						data.setName(_name);
						data.setOc(Boolean.parseBoolean(_oc));
						data.setAlarm(_alarm);
						data.setType(_type);
						data.setVer(_ver);
						String _model = _cn.getAttribute("model");
						String _specification = _cn
								.getAttribute("specification");
						String _enablectrl = _cn.getAttribute("enablectrl");
						if (_enablectrl == null || _enablectrl.length() == 0) {
							_enablectrl = "true";
						}
						data.setModel(_model);
						data.setSpecification(_specification);
						data.setEnablectrl(Boolean.parseBoolean(_enablectrl));
						// Each channel's name is recorded by id in the shared nodeDatas map,
						// replacing any earlier name for that id.
						if (_id != null && _name != null) {
							StaticDatas.nodeDatas.put(_id, _name);
						}

						// A channel with no rt or lt child gives null here; the attribute reads
						// below then throw and stop the loop, leaving only the channels already
						// added.
						Element _rt = (Element) _cn.getElementsByTagName("rt")
								.item(0);
						Element _lt = (Element) _cn.getElementsByTagName("lt")
								.item(0);
						String _a_v = _rt.getAttribute("a_v");
						String _a_a = _rt.getAttribute("a_a");
						String _a_t = _rt.getAttribute("a_t");
						String _a_ld = _rt.getAttribute("a_ld");
						String _a_p = _rt.getAttribute("a_p");
						String _a_wp = _rt.getAttribute("a_wp");
						String _a_cosinp = _rt.getAttribute("a_cosinp");
						String _power = _rt.getAttribute("power");
						data.setA_v(_a_v);
						data.setA_a(_a_a);
						data.setA_t(_a_t);
						data.setA_ld(_a_ld);
						data.setA_p(_a_p);
						data.setA_wp(_a_wp);
						data.setA_cosinp(_a_cosinp);
						data.setPower(_power);
						String _mxgy = _lt.getAttribute("mxgy");
						String _mxqy = _lt.getAttribute("mxqy");
						String _mxgw = _lt.getAttribute("mxgw");
						String _mxdw = _lt.getAttribute("mxdw");
						String _mxld = _lt.getAttribute("mxld");
						String _mxgl = _lt.getAttribute("mxgl");
						String _mxgg = _lt.getAttribute("mxgg");
						data.setMxgy(_mxgy);
						data.setMxqy(_mxqy);
						data.setMxgw(_mxgw);
						data.setMxdw(_mxdw);
						data.setMxld(_mxld);
						data.setMxgl(_mxgl);
						data.setMxgg(_mxgg);
						data.setControl(1);
						data.setVisibility(1);
						// Every channel goes into the main list, including the total-road channel,
						// and all are marked with control and visibility 1.
						realTimeData.setData(data);
						// Channels whose model contains JZK2L100 go to the total-road list. All
						// others are counted, and their a_p and a_a are summed for the rescaling
						// below; a non-numeric value throws and ends the parse.
						if (_model != null && _model.contains("JZK2L100")) {
							realTimeData.setTotalRoadData(data);
						} else {
							roadCount++;
							if (_a_p != null && _a_p.length() > 0) {
								totalA_p += Float.parseFloat(_a_p);
							}
							if (_a_a != null && _a_a.length() > 0) {
								totalA_a += Float.parseFloat(_a_a);
							}
						}

					}
					// 判断总电流是否大于零，总路节点是否包含数据
					if (totalA_a > 0
							&& realTimeData.getTotalRoadDatas().size() > 0) {
						if (roadCount < 13) {
							ChannelData totalCh = realTimeData
									.getTotalRoadDatas().get(0);
							String a_p = totalCh.getA_p();
							if (a_p != null && a_p.length() > 0) {
								float _totalA_p = Float.parseFloat(a_p);
								if (totalA_p != _totalA_p) {
									float allPower = _totalA_p;
									for (ChannelData data : realTimeData
											.getDatas()) {
										String value = data.getA_a();
										if (value != null && value.length() > 0) {
											String model = data.getModel();
											float __a_p = Float
													.parseFloat(value);
											boolean flag = true;
											if (totalCh.getInfoId() != null
													&& data.getInfoId() != null) {
												if (totalCh.getInfoId().equals(
														data.getInfoId())) {
													flag = false;
												}
											}

											if (!(__a_p > totalA_a)
													&& model != null
													&& !model.contains("JZK2L100")
													&& flag) {
												// Each branch's a_p becomes its share of the summed
												// current times the total-road power. Example:
												// branch currents 2 and 3 give totalA_a 5, so with a
												// total a_p of 1000 they get 400.0 and 600.0.
												// Channels with a_a above totalA_a, with no model,
												// with a JZK2L100 model, or with the total channel's
												// id keep their values.
												__a_p = (__a_p / totalA_a)
														* allPower;
												data.setA_p(__a_p + "");
											}

										}
									}
								}
							}
						}

					}

				}
			} catch (Exception e) {
			}
		}
		return realTimeData;
	}

	/**
	 * 解析设备应用数据
	 * 
	 * @param xmlinfo
	 */
	public static EleApplData analyticalEleApplData(String xmlinfo) {
		// Builds an EleApplData from the /DEVICES/rec records and also groups the same record
		// objects by channel in StaticDatas.channelEleAppDatas.
		EleApplData eleApplData = new EleApplData();
		if (!xmlinfo.equals("")) {
			int index = xmlinfo.indexOf("</DEVICES>");
			try {
				if (index != -1) {
					// 创建一个xpath对象
					XPathFactory factory = XPathFactory.newInstance();
					XPath xPath = factory.newXPath();
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = builderFactory
							.newDocumentBuilder();
					builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
					Document xmldom = builder.parse(new ByteArrayInputStream(
							xmlinfo.getBytes()));
					Element _devices = (Element) xPath.evaluate("/DEVICES",
							xmldom, XPathConstants.NODE);
					String id = _devices.getAttribute("id");
					eleApplData.setVerId(id);
					// The shared map is cleared only when the root carries a non-empty id;
					// otherwise records are appended to the lists already there.
					if (id != null && id.length() > 0) {
						StaticDatas.channelEleAppDatas.clear();// 清除节点设备数据
					}
					NodeList list = (NodeList) xPath.evaluate("/DEVICES/rec",
							xmldom, XPathConstants.NODESET);
					for (int i = 0; i < list.getLength(); i++) {
						Element _cn = (Element) list.item(i);
						EleApplRecData data = new EleApplRecData();
						String _autoid = _cn.getAttribute("autoid");
						String _channel = _cn.getAttribute("channel");
						String _type = _cn.getAttribute("type");
						String _name = _cn.getAttribute("name");
						String _power = _cn.getAttribute("power");
						String _sleeppower = _cn.getAttribute("sleeppower");
						String _status = _cn.getAttribute("status");
						if (_sleeppower == null) {
							_sleeppower = "";
						}
						if (_status == null) {
							_status = "";
						}
						data.setAutoid(_autoid);
						data.setChannel(_channel);
						data.setType(_type);
						data.setName(_name);
						data.setPower(_power);
						data.setSleeppower(_sleeppower);
						data.setStatus(_status);
						eleApplData.setData(data);
						// Records join their channel's list in document order, and the first
						// record seen for a channel creates that list.
						if (_channel != null) {
							List<EleApplRecData> datas = StaticDatas.channelEleAppDatas
									.get(_channel);
							if (datas == null) {
								datas = new ArrayList<EleApplRecData>();
								datas.add(data);
								StaticDatas.channelEleAppDatas.put(_channel,
										datas);
							} else {
								datas.add(data);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return eleApplData;
	}

	/**
	 * 解析报警数据
	 * 
	 * @param xmlinfo
	 * @return
	 */
	public static AlarmData analyticalAlarmData(String xmlinfo) {
		// Splits /ALARM/rec records in two. Information records go to the state list and also feed
		// StaticDatas.eleAppStateDatas, keyed by node and then by a reduced info text, where the
		// newest record per key is kept. All other records go to the alarm list.
		AlarmData alarmData = new AlarmData();
		if (!xmlinfo.equals("")) {
			int index = xmlinfo.indexOf("</ALARM>");
			try {
				if (index != -1) {
					// 创建一个xpath对象
					XPathFactory factory = XPathFactory.newInstance();
					XPath xPath = factory.newXPath();
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = builderFactory
							.newDocumentBuilder();
					builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
					Document xmldom = builder.parse(new ByteArrayInputStream(
							xmlinfo.getBytes()));
					Element _alarm = (Element) xPath.evaluate("/ALARM", xmldom,
							XPathConstants.NODE);
					String _verid = _alarm.getAttribute("id");
					alarmData.setVerId(_verid);
					// Without a non-empty root id, entries from earlier replies stay in
					// eleAppStateDatas and take part in the date comparison below.
					if (_verid != null && _verid.length() > 0) {
						StaticDatas.eleAppStateDatas.clear();// 清除节点设备状态数据
					}
					NodeList list = (NodeList) xPath.evaluate(
							"/ALARM/rec", xmldom, XPathConstants.NODESET);
					for (int i = 0; i < list.getLength(); i++) {
						Element _cn = (Element) list.item(i);
						AlarmRecData data = new AlarmRecData();
						String _autoid = _cn.getAttribute("autoid");
						String _datetime = _cn.getAttribute("datetime");// 时间
						String _node = _cn.getAttribute("node");// 设备节点名称
						String _type = _cn.getAttribute("type");// 报警数据 或 信息
						String _info = _cn.getAttribute("info");// 详细信息
						String _isread = _cn.getAttribute("isread");// 是否读取
						String _process = _cn.getAttribute("process");// 是否报警
																		// 单位数据
						data.setAutoid(_autoid);
						data.setDatetime(_datetime);
						data.setNode(_node);
						data.setType(_type);
						data.setInfo(_info);
						data.setIsread(Boolean.parseBoolean(_isread));
						data.setProcess(_process);
						if (_type != null && _type.equals("信息")) {
							if (_info != null && _info.length() > 0) {
								// Order matters here. The progressive marker is removed first, so
								// a running-in-progress text shrinks to the running word and then
								// becomes the on word. The stop-running phrase is replaced before
								// running alone, so it becomes the off word rather than a
								// stop-plus-on mix.
								_info = _info.replace("中", "");
								_info = _info.replace("停止运行", "关");
								_info = _info.replace("已停机", "关");
								_info = _info.replace("已关闭", "关");
								_info = _info.replace("停止", "关");
								_info = _info.replace("关闭", "关");
								_info = _info.replace("停机", "关");
								_info = _info.replace("运行", "开");
								data.setInfo(_info);
							}
							// A record joins the state list only when it differs from the last
							// entry in node, type or info, and only while the list holds fewer
							// than 31 entries. Consecutive repeats therefore collapse, and the
							// list stops at 31.
							if (alarmData.getStateDatas().size() > 0) {
								int size = alarmData.getStateDatas().size();
								AlarmRecData alarmRecData = alarmData
										.getStateDatas().get(size - 1);
								String node = alarmRecData.getNode();
								String type = alarmRecData.getType();
								String info = alarmRecData.getInfo();
								if (!node.equals(_node) || !type.equals(_type)
										|| !info.equals(_info)) {
									if (size < 31) {
										alarmData.setStateData(data);
									}
								}

							} else {
								alarmData.setStateData(data);
							}
							if (_node != null && _node.length() > 0
									&& _info != null && _info.length() > 0) {
								// Removing every on, off and status word leaves the appliance
								// name, so on and off events for one appliance share a single key.
								_info = _info.replace("开", "");
								_info = _info.replace("关", "");
								_info = _info.replace("运行中", "");
								_info = _info.replace("待机中", "");
								_info = _info.replace("已停机", "");
								_info = _info.replace("停止运行", "");
								_info = _info.replace("停止中", "");
								_info = _info.replace("关闭中", "");
								_info = _info.replace("运行", "");
								_info = _info.replace("待机", "");
								_info = _info.replace("停止", "");
								_info = _info.replace("关闭", "");
								_info = _info.replace("停机", "");
								// 当前节点的设备状态
								HashMap<String, AlarmRecData> recDatas = StaticDatas.eleAppStateDatas
										.get(_node);
								if (recDatas == null) {
									recDatas = new HashMap<String, AlarmRecData>();
									recDatas.put(_info, data);
									StaticDatas.eleAppStateDatas.put(_node,
											recDatas);
								} else {
									AlarmRecData recData = recDatas.get(_info);
									if (recData == null) {
										recDatas.put(_info, data);
									} else {
										String __datetime = recData
												.getDatetime();
										if (_datetime != null
												&& _datetime.length() > 0
												&& __datetime != null
												&& __datetime.length() > 0) {
											SimpleDateFormat dateformat = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											Date date1 = dateformat
													.parse(_datetime);
											Date date2 = dateformat
													.parse(__datetime);
											// An existing key is replaced only when the new
											// datetime parses strictly later. Equal times keep the
											// stored record, and a datetime in another format
											// throws and ends the parse.
											if (date1.after(date2)) {
												recDatas.put(_info, data);
											}

										}
									}
								}
							}

						} else {
							// Records whose info is the communication-alarm text are left out. The
							// rest are deduplicated against the last entry by node, type, info and
							// datetime, with the same cap of 31.
							if (_info != null && !_info.equals("通讯告警")) {
								if (alarmData.getAlarmDatas().size() > 0) {
									int size = alarmData.getAlarmDatas().size();
									AlarmRecData alarmRecData = alarmData
											.getAlarmDatas().get(size - 1);
									String node = alarmRecData.getNode();
									String type = alarmRecData.getType();
									String info = alarmRecData.getInfo();
									String time = alarmRecData.getDatetime();
									if (!node.equals(_node)
											|| !type.equals(_type)
											|| !info.equals(_info)
											|| !time.equals(_datetime)) {
										if (size < 31) {
											alarmData.setAlarmData(data);
										}
									}
								} else {
									alarmData.setAlarmData(data);
								}

							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return alarmData;
	}

	/**
	 * 解析定时任务数据
	 * 
	 * @param xmlinfo
	 */
	public static TimerData analyticalTimerData(String xmlinfo) {
		// Copies each /TIMER/rec attribute set into a TimerRecData in document order; unlike the
		// other parsers it changes no shared state.
		TimerData timerData = new TimerData();
		if (!xmlinfo.equals("")) {
			int index = xmlinfo.indexOf("</TIMER>");
			try {
				if (index != -1) {
					// 创建一个xpath对象
					XPathFactory factory = XPathFactory.newInstance();
					XPath xPath = factory.newXPath();
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = builderFactory
							.newDocumentBuilder();
					builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
					Document xmldom = builder.parse(new ByteArrayInputStream(
							xmlinfo.getBytes()));
					Element _timer = (Element) xPath.evaluate("/TIMER", xmldom,
							XPathConstants.NODE);
					// If the root is not TIMER although the closing tag appears in the text,
					// _timer is null; this call then throws and an empty TimerData is returned.
					String _verid = _timer.getAttribute("id");
					timerData.setVerId(_verid);
					NodeList list = (NodeList) xPath.evaluate(
							"/TIMER/rec", xmldom, XPathConstants.NODESET);
					for (int i = 0; i < list.getLength(); i++) {
						Element _cn = (Element) list.item(i);
						TimerRecData data = new TimerRecData();
						String _autoid = _cn.getAttribute("autoid");
						String _channel = _cn.getAttribute("channel");// 节点
						String _weekday = _cn.getAttribute("weekday");// 周
						String _time = _cn.getAttribute("time");// 时间
						String _status = _cn.getAttribute("status");// 状态
						data.setAutoid(_autoid);
						data.setChannel(_channel);
						data.setWeekday(_weekday);
						data.setTime(_time);
						data.setStatus(_status);
						timerData.setData(data);
					}
				}
			} catch (Exception e) {
			}
		}
		return timerData;
	}

	/**
	 * 解析用电量
	 * 
	 * @param xmlinfo
	 *            数据
	 * @param _lastmonth
	 *            上月日期
	 * @param _lastyear
	 *            去年日期
	 * @return
	 */
	public static ElectricityData analyticalElectricityData(String xmlinfo,
			String _lastmonth, String _lastyear) {
		// Accepts either a POWER or a POWERDATA root, chosen by which closing tag appears in the
		// text, with POWER chosen if both do. Records are merged per channel into the result's
		// map.
		ElectricityData electricityData = new ElectricityData();
		if (!xmlinfo.equals("")) {
			if (xmlinfo.indexOf("</POWER>") != -1
					|| xmlinfo.indexOf("</POWERDATA>") != -1) {
				try {
					// 创建一个xpath对象
					XPathFactory factory = XPathFactory.newInstance();
					XPath xPath = factory.newXPath();
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = builderFactory
							.newDocumentBuilder();
					builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
					Document xmldom = builder.parse(new ByteArrayInputStream(
							xmlinfo.getBytes()));
					String _verid;
					if (xmlinfo.indexOf("</POWER>") != -1) {
						// 版本ID
						Element _power = (Element) xPath.evaluate("/POWER",
								xmldom, XPathConstants.NODE);
						_verid = _power.getAttribute("id");
					} else {
						Element _power = (Element) xPath.evaluate("/POWERDATA",
								xmldom, XPathConstants.NODE);
						_verid = _power.getAttribute("id");
					}
					electricityData.setVerId(_verid);
					NodeList list;
					if (xmlinfo.indexOf("</POWER>") != -1) {
						list = (NodeList) xPath.evaluate("/POWER/rec", xmldom,
								XPathConstants.NODESET);
					} else {
						list = (NodeList) xPath.evaluate("/POWERDATA/rec",
								xmldom, XPathConstants.NODESET);
					}
					for (int i = 0; i < list.getLength(); i++) {
						Element _cn = (Element) list.item(i);
						String autoid = _cn.getAttribute("autoid");
						String channel = _cn.getAttribute("channel");
						String dateValue = _cn.getAttribute("yyyymmdd");// 日期
						String powerValue = _cn.getAttribute("power");
						String yearValue = _cn.getAttribute("totalpower");
						// A record is used only when its channel, both comparison dates and its
						// own yyyymmdd are non-empty. Records for the same channel update one
						// ElectricityRecData, so autoid always ends up from the last such record.
						if (channel != null && channel.length() > 0
								&& _lastmonth != null
								&& _lastmonth.length() > 0 && _lastyear != null
								&& _lastyear.length() > 0 && dateValue != null
								&& dateValue.length() > 0) {
							// 判断是否包含 节点，
							ElectricityRecData data = electricityData
									.getDatas().get(channel);
							if (data == null) {
								data = new ElectricityRecData();
							}
							data.setAutoid(autoid);
							data.setChannel(channel);
							// 判断数据是不是上月的日期
							if (_lastmonth.equals(_lastyear)) {
								data.setLast_electricity(powerValue);
								data.setTotal_electricity1(yearValue);
								data.setTotal_electricity2(yearValue);
							} else if (_lastmonth.equals(dateValue)) {
								data.setLast_electricity(powerValue);
								data.setTotal_electricity1(yearValue);
							} else if (_lastyear.equals(dateValue)) {
								data.setTotal_electricity2(yearValue);
							}
							// Putting every record, including ones already in the map, makes sure
							// newly created entries are stored.
							electricityData.getDatas().put(channel, data);
						}

					}
				} catch (Exception e) {
				}
			}

		}
		return electricityData;
	}

}
