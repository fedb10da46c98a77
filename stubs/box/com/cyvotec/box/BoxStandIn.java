package com.cyvotec.box;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the electric box and its relay server, written from the app's requests
 * (GetURL, IntefaceManager, the pollers and AnalyticalTooles). One process holds the state of
 * one box and answers both the LAN paths (login.htm, realtime.xml, ..., postctrl.htm) and the
 * relay paths (index.asp, getrealtime.asp, ..., postctrl.asp) on a loopback address (127.0.0.1,
 * or the next free one), plus the LAN search datagram on UDP port 9898 there. Every reply is built from that state, and the commands change it.
 */
public class BoxStandIn {

	public static final int SEARCH_PORT = 9898;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final ZoneOffset BOX_ZONE = ZoneOffset.ofHours(8);
	/** Power factor of every line's load. */
	private static final double COS_PHI = 0.98;
	private static final Pattern DELETE_ALARMS = Pattern.compile("delete from alarm where autoid in \\((\\d+(?:,\\d+)*)\\)");
	private static final Pattern CTRL = Pattern.compile("<CTRL>(.*)</CTRL>", Pattern.DOTALL);
	private static final Pattern CTRL_FIELD = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

	/** One line (channel) of the box. The main line's readings are the sums of the others. */
	private static class Line {
		final String id, model, specification;
		final int volt, load;
		final double meter, month;
		String name, mxgg;
		boolean oc = true, enablectrl = true;

		Line(String id, String name, String model, String specification, int volt, int load, double meter, double month) {
			this.id = id;
			this.name = name;
			this.model = model;
			this.specification = specification;
			this.volt = volt;
			this.load = load;
			this.meter = meter;
			this.month = month;
			this.mxgg = String.valueOf(Integer.parseInt(specification) * 220);
		}
	}

	/** A versioned list of records (DEVICES, TIMER, ALARM). */
	private static class Table {
		final List<Map<String, String>> recs = new ArrayList<Map<String, String>>();
		int ver = 1, next = 1;

		String autoid(String given) {
			if (given == null || given.length() == 0) {
				return String.valueOf(next++);
			}
			if (given.matches("\\d{1,9}")) {
				next = Math.max(next, Integer.parseInt(given) + 1);
			}
			return given;
		}

		void add(String... kv) {
			Map<String, String> r = new LinkedHashMap<String, String>();
			for (int i = 0; i < kv.length; i += 2) {
				r.put(kv[i], kv[i + 1]);
			}
			autoid(r.get("autoid"));
			recs.add(r);
		}

		/** Full replace; records without an autoid get a new one. */
		void replace(List<Map<String, String>> list) {
			for (Map<String, String> r : list) {
				if (r.get("autoid").length() > 0) {
					autoid(r.get("autoid"));
				}
			}
			for (Map<String, String> r : list) {
				r.put("autoid", autoid(r.get("autoid")));
			}
			recs.clear();
			recs.addAll(list);
			ver++;
		}

		String xml(String root, String verid) {
			if (String.valueOf(ver).equals(verid)) {
				return "<" + root + " id=\"\"></" + root + ">";
			}
			StringBuilder sb = new StringBuilder("<" + root + " id=\"" + ver + "\">");
			for (Map<String, String> r : recs) {
				sb.append("<rec");
				for (Map.Entry<String, String> e : r.entrySet()) {
					sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
				}
				sb.append("/>");
			}
			return sb.append("</").append(root).append('>').toString();
		}
	}

	private final String loginId;
	private String password;
	private String ssid = "HomeWifi";
	private String ssidPwd = "wifi8888";
	private final List<Line> lines = new ArrayList<Line>();
	private final Table devices = new Table();
	private final Table timers = new Table();
	private final Table alarms = new Table();
	private HttpServer server;
	private ExecutorService pool;
	private DatagramSocket search;

	private BoxStandIn(String loginId, String password) {
		this.loginId = loginId;
		this.password = password;
		lines.add(new Line("2", "厨房", "JZK1L", "16", 221, 430, 1520.4, 85.2));
		lines.add(new Line("3", "客厅", "JZK1L", "10", 221, 180, 860.2, 40.5));
		lines.add(new Line("4", "主卧", "JZK1L", "16", 221, 1250, 2310.5, 120.0));
		lines.add(new Line("5", "卫生间", "JZK1L", "16", 221, 2000, 2688.0, 150.3));
		double meter = 0, month = 0;
		for (Line l : lines) {
			meter += l.meter;
			month += l.month;
		}
		lines.add(0, new Line("1", "总路", "JZK2L100", "40", 221, 0, meter, month));

		devices.add("autoid", "1", "channel", "2", "type", "", "name", "冰箱", "power", "150", "sleeppower", "5", "status", "");
		devices.add("autoid", "2", "channel", "2", "type", "", "name", "电饭煲", "power", "280", "sleeppower", "0", "status", "");
		devices.add("autoid", "3", "channel", "3", "type", "", "name", "电视", "power", "120", "sleeppower", "3", "status", "");
		devices.add("autoid", "4", "channel", "3", "type", "", "name", "客厅灯", "power", "60", "sleeppower", "0", "status", "");
		devices.add("autoid", "5", "channel", "4", "type", "", "name", "空调", "power", "1200", "sleeppower", "10", "status", "");
		devices.add("autoid", "6", "channel", "5", "type", "", "name", "热水器", "power", "2000", "sleeppower", "0", "status", "");

		timers.add("autoid", "1", "channel", "|3|", "weekday", "日一二三四五六", "time", "18:30:00", "status", "开");
		timers.add("autoid", "2", "channel", "|2|4|", "weekday", "一三五", "time", "23:00:00", "status", "关");

		// Newest first: 4 is an unread alarm, 3 and 2 are state records, 1 an older alarm.
		LocalDateTime now = LocalDateTime.now(BOX_ZONE);
		alarms.add("autoid", "4", "datetime", TIME.format(now.minusMinutes(5)), "node", "厨房", "type", "告警", "info", "过流告警", "isread", "false", "process", "");
		alarms.add("autoid", "3", "datetime", TIME.format(now.minusMinutes(40)), "node", "主卧", "type", "信息", "info", "空调运行中", "isread", "true", "process", "");
		alarms.add("autoid", "2", "datetime", TIME.format(now.minusHours(3)), "node", "厨房", "type", "信息", "info", "冰箱运行中", "isread", "true", "process", "");
		alarms.add("autoid", "1", "datetime", TIME.format(now.minusDays(1)), "node", "客厅", "type", "告警", "info", "漏电告警", "isread", "true", "process", "已处理");
	}

	/** Starts the box on 127.0.0.1 (httpPort 0 = a free port) with its search responder. */
	public static BoxStandIn start(int httpPort, String loginId, String password) {
		BoxStandIn box = new BoxStandIn(loginId, password);
		try {
			// The search port is fixed, so a box that finds it taken on 127.0.0.1 moves on to the
			// next loopback address (other boxes of this machine may run at the same time).
			for (int last = 1; box.search == null; last++) {
				try {
					box.search = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0." + last), SEARCH_PORT));
				} catch (IOException e) {
					if (last == 30) {
						throw e;
					}
				}
			}
			box.server = HttpServer.create(new InetSocketAddress(box.search.getLocalAddress(), httpPort), 0);
			box.server.createContext("/", box::handle);
			box.pool = Executors.newCachedThreadPool();
			box.server.setExecutor(box.pool);
			box.server.start();
		} catch (IOException e) {
			box.stop();
			throw new UncheckedIOException(e);
		}
		Thread t = new Thread(box::answerSearches, "box-search");
		t.setDaemon(true);
		t.start();
		return box;
	}

	/** The loopback address that the box answers on, for example 127.0.0.1. */
	public String getHost() {
		return search.getLocalAddress().getHostAddress();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (search != null) {
			search.close();
		}
		if (server != null) {
			server.stop(0);
		}
		if (pool != null) {
			pool.shutdownNow();
		}
	}

	/** The box's own lock: false = switched off by hand at the box, remote switching is refused. */
	public synchronized void setEnablectrl(String channel, boolean enablectrl) {
		line(channel).enablectrl = enablectrl;
	}

	public static void main(String[] args) {
		BoxStandIn box = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("box " + args[1] + " on " + box.getHost() + ":" + box.getPort() + ", search on udp " + SEARCH_PORT);
	}

	private void answerSearches() {
		byte[] buf = new byte[512];
		while (!search.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				search.receive(in);
				String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII).trim();
				if (text.equals("SEARCH")) {
					byte[] out = ("loginid=" + loginId + "&ip=" + getHost() + "&port=" + getPort()).getBytes(StandardCharsets.US_ASCII);
					search.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed by stop(), or one bad packet
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			String path = ex.getRequestURI().getPath();
			String reply;
			synchronized (this) {
				if (path.equals("/login.htm") || path.equals("/index.asp")) {
					boolean ok = loginId.equalsIgnoreCase(p.get("mac")) && password.equals(p.get("pwd"));
					send(ex, 200, "text/html", ok ? "<html><body>" + esc(loginId) + " 登录成功</body></html>" : refusal(path));
					return;
				}
				if (!path.matches("/(realtime\\.xml|getrealtime\\.asp|devices\\.xml|getdevices\\.asp|alarm\\.xml|getalarm\\.asp|timer\\.xml|gettimer\\.asp|powermonth0\\.xml|getpowermonth0\\.asp|postctrl\\.htm|postctrl\\.asp)")) {
					send(ex, 404, "text/plain", "not found: " + path);
					return;
				}
				boolean ok = loginId.equalsIgnoreCase(p.get("LGID")) && password.equals(p.get("LGPW"))
						|| loginId.equalsIgnoreCase(p.get("mac")) && password.equals(p.get("pwd"));
				if (!ok) {
					send(ex, path.startsWith("/postctrl") ? 403 : 200, "text/html", refusal(path));
					return;
				}
				String verid = p.get("verid");
				if (path.contains("realtime")) {
					reply = realtime();
				} else if (path.contains("devices")) {
					reply = devices.xml("DEVICES", verid);
				} else if (path.contains("alarm")) {
					reply = alarms.xml("ALARM", verid);
				} else if (path.contains("timer")) {
					reply = timers.xml("TIMER", verid);
				} else if (path.contains("powermonth0")) {
					reply = power(p.get("lastmonth"), p.get("lastyear"));
				} else {
					command(ex, p);
					return;
				}
			}
			send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + reply);
		} catch (IllegalArgumentException e) {
			send(ex, 400, "text/plain", "bad request: " + e.getMessage());
		} finally {
			ex.close();
		}
	}

	/** A command from postctrl: LAN sends the fields in the form, the relay in the data field's CTRL XML. */
	private void command(HttpExchange ex, Map<String, String> p) throws IOException {
		boolean relay = !p.containsKey("CMD") && p.containsKey("data");
		Map<String, String> c = p;
		if (relay) {
			c = new HashMap<String, String>();
			Matcher m = CTRL.matcher(p.get("data"));
			if (m.find()) {
				Matcher f = CTRL_FIELD.matcher(m.group(1));
				while (f.find()) {
					c.put(f.group(1), f.group(2));
				}
			}
		}
		String cmd = String.valueOf(c.get("CMD"));
		String newPassword = null;
		switch (cmd) {
		case "OCSWITCH": {
			Line l = line(c.get("channel"));
			String oc = c.get("openclose");
			if (!"open".equals(oc) && !"close".equals(oc)) {
				throw new IllegalArgumentException("openclose " + oc);
			}
			if (!l.enablectrl) {
				send(ex, 409, "text/plain", "channel " + l.id + " is locked at the box");
				return;
			}
			l.oc = oc.equals("open");
			break;
		}
		case "SWITCHSET": {
			Line l = line(c.get("channel"));
			String lmtp = c.get("lmtp") == null ? l.mxgg : String.valueOf(Integer.parseInt(c.get("lmtp")));
			if (c.get("nam") != null) {
				l.name = c.get("nam");
			}
			l.mxgg = lmtp;
			break;
		}
		case "SWITCHDEVICES": {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = 1; i <= count(c.get("countdevices")); i++) {
				list.add(fields(c, i, "autoid", "id", "channel", "channel", "type", "type", "name", "name",
						"power", "power", "sleeppower", "sleeppower", "status", "status"));
			}
			devices.replace(list);
			break;
		}
		case "SWITCHTIMER": {
			// Over the relay id<i> is the position i, so the position becomes the autoid.
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = 1; i <= count(c.get("counttimer")); i++) {
				Map<String, String> r = fields(c, i, "autoid", "id", "channel", "channel", "weekday", "weekday",
						"time", "time", "status", "state");
				if (relay) {
					r.put("autoid", String.valueOf(i));
				}
				list.add(r);
			}
			timers.replace(list);
			break;
		}
		case "UPDATAALARM": {
			Map<String, String> r = alarm(c.get("autoid"));
			r.put("isread", String.valueOf(Boolean.parseBoolean(c.get("isread"))));
			if (c.get("process") != null) {
				r.put("process", c.get("process"));
			}
			alarms.ver++;
			break;
		}
		case "SQL": {
			Matcher m = DELETE_ALARMS.matcher(String.valueOf(c.get("sql")));
			if (!m.matches()) {
				throw new IllegalArgumentException("only 'delete from alarm where autoid in (...)' is served");
			}
			List<String> ids = List.of(m.group(1).split(","));
			if (alarms.recs.removeIf(r -> ids.contains(r.get("autoid")))) {
				alarms.ver++;
			}
			break;
		}
		case "SETWIRELESS":
			if (c.get("ssid") == null || c.get("ssid").length() == 0 || c.get("pwd") == null) {
				throw new IllegalArgumentException("ssid and pwd are needed");
			}
			ssid = c.get("ssid");
			ssidPwd = c.get("pwd");
			break;
		case "SETLOGINPWD":
			newPassword = c.get("newpwd1");
			if (!password.equals(c.get("oldpwd")) || newPassword == null || newPassword.length() == 0
					|| !newPassword.equals(c.get("newpwd2"))) {
				send(ex, 400, "text/plain", "password not changed");
				return;
			}
			break;
		default:
			throw new IllegalArgumentException("unknown CMD " + cmd);
		}
		send(ex, 200, "text/plain", "OK " + cmd);
		if (newPassword != null) {
			password = newPassword;
		}
	}

	private String realtime() {
		StringBuilder sb = new StringBuilder("<RTD><SERVERINFO>");
		sb.append("<SSID>").append(esc(ssid)).append("</SSID>");
		sb.append("<SSIDPWD>").append(esc(ssidPwd)).append("</SSIDPWD>");
		sb.append("<LOGINID>").append(esc(loginId)).append("</LOGINID>");
		sb.append("<DATETIME>").append(TIME.format(LocalDateTime.now(BOX_ZONE))).append("</DATETIME>");
		sb.append("</SERVERINFO><CHANNELS>");
		for (Line l : lines) {
			int w = watts(l);
			// a_t: the current the load draws at this power factor; a_ld: its reactive power
			sb.append("<channel id=\"").append(l.id).append("\" name=\"").append(esc(l.name))
					.append("\" oc=\"").append(l.oc).append("\" alarm=\"\" type=\"\" ver=\"1\" model=\"").append(l.model)
					.append("\" specification=\"").append(l.specification).append("\" enablectrl=\"").append(l.enablectrl).append("\">");
			sb.append("<rt a_v=\"").append(l.volt).append("\" a_a=\"").append(num("%.2f", (double) w / l.volt))
					.append("\" a_t=\"").append(num("%.2f", w / (l.volt * COS_PHI)))
					.append("\" a_ld=\"").append(num("%.0f", w * Math.sqrt(1 - COS_PHI * COS_PHI) / COS_PHI)).append("\" a_p=\"").append(w)
					.append("\" a_wp=\"0\" a_cosinp=\"").append(COS_PHI).append("\" power=\"").append(num("%.1f", l.meter)).append("\"/>");
			sb.append("<lt mxgy=\"264\" mxqy=\"176\" mxgw=\"70\" mxdw=\"-10\" mxld=\"30\" mxgl=\"").append(l.specification)
					.append("\" mxgg=\"").append(esc(l.mxgg)).append("\"/>");
			sb.append("</channel>");
		}
		return sb.append("</CHANNELS></RTD>").toString();
	}

	/** Active power in W: a line draws its load while it and the main line are on; the main line draws the sum. */
	private int watts(Line l) {
		Line main = lines.get(0);
		if (l == main) {
			int sum = 0;
			for (Line o : lines.subList(1, lines.size())) {
				sum += watts(o);
			}
			return sum;
		}
		return main.oc && l.oc ? l.load : 0;
	}

	/**
	 * Energy per line: consumption of last month and the meter readings at the end of last month
	 * and of last year, for the yyyyMM values that the request names (half of this month is used).
	 */
	private String power(String lastmonth, String lastyear) {
		if (lastmonth == null || !lastmonth.matches("\\d{6}") || lastyear == null || !lastyear.matches("\\d{6}")) {
			LocalDateTime now = LocalDateTime.now(BOX_ZONE);
			lastyear = (now.getYear() - 1) + "12";
			lastmonth = now.getMonthValue() == 1 ? lastyear : String.format(Locale.ROOT, "%d%02d", now.getYear(), now.getMonthValue() - 1);
		}
		int monthsThisYear = lastmonth.equals(lastyear) ? 0 : Integer.parseInt(lastmonth.substring(4));
		StringBuilder sb = new StringBuilder("<POWER id=\"1\">");
		int autoid = 1;
		for (Line l : lines) {
			double endOfLastMonth = Math.max(0, l.meter - l.month / 2);
			double endOfLastYear = Math.max(0, endOfLastMonth - l.month * monthsThisYear);
			sb.append(powerRec(autoid++, l.id, lastmonth, l.month, endOfLastMonth));
			if (monthsThisYear > 0) {
				sb.append(powerRec(autoid++, l.id, lastyear, l.month, endOfLastYear));
			}
		}
		return sb.append("</POWER>").toString();
	}

	private static String powerRec(int autoid, String channel, String yyyymm, double power, double total) {
		return "<rec autoid=\"" + autoid + "\" channel=\"" + channel + "\" yyyymmdd=\"" + yyyymm + "\" power=\""
				+ num("%.1f", power) + "\" totalpower=\"" + num("%.1f", total) + "\"/>";
	}

	private Line line(String id) {
		for (Line l : lines) {
			if (l.id.equals(id)) {
				return l;
			}
		}
		throw new IllegalArgumentException("no channel " + id);
	}

	private Map<String, String> alarm(String autoid) {
		for (Map<String, String> r : alarms.recs) {
			if (r.get("autoid").equals(autoid)) {
				return r;
			}
		}
		throw new IllegalArgumentException("no alarm " + autoid);
	}

	private static int count(String n) {
		int count = Integer.parseInt(String.valueOf(n));
		if (count < 0) {
			throw new IllegalArgumentException("count " + n);
		}
		return count;
	}

	/** Record i of a list command; pairs are (record attribute, command field name without the index). */
	private static Map<String, String> fields(Map<String, String> c, int i, String... pairs) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (int k = 0; k < pairs.length; k += 2) {
			String v = c.get(pairs[k + 1] + i);
			r.put(pairs[k], v == null ? "" : v);
		}
		return r;
	}

	/** What a wrong id or password gets: the login form, which no list parser accepts. */
	private static String refusal(String path) {
		String page = path.endsWith(".asp") ? "index.asp" : "login.htm";
		return "<html><body><form action=\"" + page + "\" method=\"post\">错误的用户名或密码</form></body></html>";
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			if (k.length() > 0) {
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.getResponseBody().close();
	}

	private static String num(String format, double value) {
		return String.format(Locale.ROOT, format, value);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
