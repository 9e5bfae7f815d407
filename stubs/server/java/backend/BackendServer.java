/*
 * Stand-in for the designated-driver service's backend, which cannot be had here.
 * A small working replacement on the JDK's HttpServer: it answers the form POSTs of
 * com.alvilix.manggdj.service.HttpData (paths and field names as HttpData sends them),
 * keeps its state in memory (fresh per instance) and takes its drivers, comments, sample
 * passenger, past orders, agents and settings from the data file backend.json on the class path.
 * Every answer is computed from the request and that state.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {

	/** 数据文件的内容(backend.json), 字段名即JSON键 */
	static class Data {
		int dailyOrderLimit;
		String inviteMoney;
		int inviteMaxUses;
		int newestVersionCode;
		List<Agent> agents;
		List<Driver> drivers;
		List<Client> clients;
		List<Order> orders;
	}

	static class Agent {
		String id;
		boolean invitesOpen;
	}

	static class Driver {
		String bh;
		String name;
		String tel;
		String level;
		String status; // "空闲" 或 "忙碌"
		String exper;
		int count;
		boolean answers; // 空闲时是否接预约单
		String color;
		double lat;
		double lon;
		List<Comment> comments;
	}

	/** 应答里的评价, 字段与app的Comment相同 */
	static class Comment {
		String clientTel;
		String content;
		String level;
		String commentTime;
	}

	static class Client {
		String tel;
		String name;
		String clientID;
		String inviteCode;
		int inviteUses;
		boolean invited;
		String agentID; // 乘客注册时的代理(公司), 它的邀请码属于该代理; 数据里没有则为请求的代理
	}

	static class Order {
		String id;
		String phone; // contactTel, 没有则clientTel
		String clientTel;
		String address;
		double lat;
		double lon;
		String driverBh; // 在线下单为null
		String time; // yyyy-MM-dd HH:mm
		int count;
		String state; // waiting, onTheWay, arrived, driving, done, cancelled
		boolean rated;
		boolean hidden;
	}

	private static final String BUSY = "忙碌";
	private static final String FREE = "空闲";

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;
	private Data data;
	private final Map<String, Driver> drivers = new LinkedHashMap<String, Driver>();
	private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final List<String[]> feedbacks = new ArrayList<String[]>();
	private final Map<String, Map<String, String>> lastForms = new HashMap<String, Map<String, String>>();
	private int nextOrderId = 10001;
	private int nextClientId = 1;

	public static BackendServer start(int port) throws IOException {
		BackendServer b = new BackendServer();
		b.load();
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b);
		b.server.start();
		return b;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** 最新版本号(versionName为"1.(n-1)"), 测试可改为不比app新 */
	public synchronized void setNewestVersion(int versionCode) {
		data.newestVersionCode = versionCode;
	}

	/** 最近一次发到该路径(如"submitOrder")的表单字段, 测试可查看app发出了什么 */
	public synchronized Map<String, String> lastForm(String path) {
		return lastForms.get(path);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer b = start(port);
		System.out.println("BackendServer listening on http://127.0.0.1:" + b.getPort() + "/");
	}

	private void load() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend.json");
		if (in == null)
			throw new IOException("backend.json not on the class path");
		Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
		try {
			data = gson.fromJson(r, Data.class);
		} finally {
			r.close();
		}
		for (Driver d : data.drivers) {
			if (d.comments == null)
				d.comments = new ArrayList<Comment>();
			// 最新的在前
			Collections.sort(d.comments, new Comparator<Comment>() {
				public int compare(Comment a, Comment b) {
					return b.commentTime.compareTo(a.commentTime);
				}
			});
			drivers.put(d.bh, d);
		}
		for (Client c : data.clients) {
			clients.put(c.tel, c);
			nextClientId = Math.max(nextClientId, Integer.parseInt(c.clientID) + 1);
		}
		for (Order o : data.orders)
			orders.put(o.id, o);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/photo/")) {
				photo(ex, path.substring("/photo/".length()));
				return;
			}
			Map<String, String> p = params(ex);
			Object reply;
			synchronized (this) {
				lastForms.put(path.substring(1), p);
				reply = answer(path.substring(1), p, ex.getRequestHeaders().getFirst("Host"));
			}
			if (reply == null)
				send(ex, 404, "text/plain", new byte[0]);
			else
				send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Object answer(String path, Map<String, String> p, String host) {
		if ("driverList".equals(path))
			return driverList(p);
		if ("comments".equals(path))
			return comments(p);
		if ("submitOrder".equals(path))
			return submitOrder(p);
		if ("orderStatus".equals(path))
			return orderStatus(p);
		if ("cancelOrder".equals(path)) {
			int n = cancel(p.get("orderIDs"), p.get("clientTel"));
			return obj("result", n, "orderIDsStatus", String.valueOf(n));
		}
		if ("closeOrder".equals(path))
			return obj("result", String.valueOf(cancel(p.get("orderIDs"), p.get("clientTel"))));
		if ("hiddenOrder".equals(path))
			return hiddenOrder(p);
		if ("orderCount".equals(path))
			return obj("result", "1", "count", String.valueOf(openOrders(p.get("userTel")).size()));
		if ("bindInviteCode".equals(path))
			return obj("result", bindInviteCode(p));
		if ("login".equals(path))
			return login(p);
		if ("currentOrders".equals(path))
			return currentOrders(p);
		if ("historyOrders".equals(path))
			return historyOrders(p);
		if ("driverPosition".equals(path)) {
			Driver d = drivers.get(p.get("driverBh"));
			if (d == null)
				return obj("result", 0);
			return obj("result", 1, "lat", String.valueOf(d.lat), "lon", String.valueOf(d.lon), "driverName", d.name);
		}
		if ("submitComment".equals(path))
			return submitComment(p);
		if ("feedback".equals(path)) {
			String content = p.get("content");
			if (empty(content))
				return obj("result", "0", "msg", "请填写反馈内容");
			feedbacks.add(new String[] { p.get("clientTel"), content, now() });
			return obj("result", "1", "msg", "感谢您的反馈");
		}
		if ("version".equals(path)) {
			int code = data.newestVersionCode;
			if (host == null)
				host = "127.0.0.1:" + getPort();
			return obj("result", "1", "versionCode", String.valueOf(code), "versionName", "1." + (code - 1), "url",
					"http://" + host + "/download/app.apk");
		}
		return null;
	}

	/** (lat, lon)最近的qty个司机 */
	private Object driverList(Map<String, String> p) {
		final double lat = num(p.get("lat"));
		final double lon = num(p.get("lon"));
		int qty = integer(p.get("qty"), drivers.size());
		List<Driver> list = new ArrayList<Driver>(drivers.values());
		Collections.sort(list, new Comparator<Driver>() {
			public int compare(Driver a, Driver b) {
				return Double.compare(meters(lat, lon, a.lat, a.lon), meters(lat, lon, b.lat, b.lon));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < list.size() && i < qty; i++) {
			Driver d = list.get(i);
			double m = meters(lat, lon, d.lat, d.lon);
			String distance = m < 1000 ? Math.round(m) + "米" : String.format(Locale.ROOT, "%.1f公里", m / 1000);
			out.add(obj("driverBh", d.bh, "driverName", d.name, "driverTel", d.tel, "driverStatus", d.status,
					"driverLevel", d.level, "driverPhotoUrl", photoUrl(d), "driverLat", String.valueOf(d.lat),
					"driverLon", String.valueOf(d.lon), "distance", distance, "alvilixCount", String.valueOf(d.count),
					"drivingExper", d.exper));
		}
		return out;
	}

	/** 司机的评价, 最新的在前, 每页10条 */
	private Object comments(Map<String, String> p) {
		Driver d = drivers.get(p.get("driverBh"));
		if (d == null)
			return new ArrayList<Object>();
		int page = Math.max(1, integer(p.get("page"), 1));
		int from = Math.min((page - 1) * 10, d.comments.size());
		return new ArrayList<Comment>(d.comments.subList(from, Math.min(from + 10, d.comments.size())));
	}

	private Object submitOrder(Map<String, String> p) {
		String address = p.get("startAddress");
		boolean booking = p.containsKey("driverBh");
		if (empty(address) || (booking && !drivers.containsKey(p.get("driverBh"))))
			return obj("result", 0);
		String phone = empty(p.get("contactTel")) ? nz(p.get("clientTel")) : p.get("contactTel");
		String today = now().substring(0, 10);
		int placed = 0;
		for (Order o : orders.values()) {
			if (phone.equals(o.phone) && o.time.startsWith(today))
				placed++;
		}
		if (placed >= data.dailyOrderLimit)
			return obj("result", 2);
		Order o = new Order();
		o.id = String.valueOf(nextOrderId++);
		o.phone = phone;
		o.clientTel = p.get("clientTel");
		o.address = address;
		o.lat = num(p.get("lat"));
		o.lon = num(p.get("lon"));
		o.driverBh = booking ? p.get("driverBh") : null;
		o.time = now();
		o.count = integer(p.get("driverCount"), 1);
		o.state = "waiting";
		orders.put(o.id, o);
		return obj("result", 1, "orderID", Collections.singletonList(o.id));
	}

	/** "1"司机已接单, "2"预约的司机忙碌, "0"等待中; 会接单的空闲司机在第一次查询时接单 */
	private Object orderStatus(Map<String, String> p) {
		Order o = orders.get(p.get("orderIDs"));
		if (o == null)
			return obj("result", 0);
		String status = "0";
		if (taken(o)) {
			status = "1";
		} else if ("waiting".equals(o.state) && o.driverBh != null) {
			Driver d = drivers.get(o.driverBh);
			if (BUSY.equals(d.status)) {
				status = "2";
			} else if (d.answers) {
				o.state = "onTheWay";
				d.status = BUSY;
				d.count++;
				status = "1";
			}
		}
		return obj("result", 1, "orderIDsStatus", status);
	}

	/** 0失败(没有这个单、不是这个手机的或已不在等待), 1司机已接单, 2已取消 */
	private int cancel(String orderID, String tel) {
		Order o = orders.get(orderID);
		if (o == null || !owns(o, tel))
			return 0;
		if (taken(o))
			return 1;
		if (!"waiting".equals(o.state))
			return 0;
		o.state = "cancelled";
		return 2;
	}

	private Object hiddenOrder(Map<String, String> p) {
		Order o = orders.get(p.get("orderID"));
		if (o == null || o.hidden || !owns(o, p.get("clientTel")))
			return obj("result", "0");
		o.hidden = true;
		return obj("result", "1");
	}

	private String bindInviteCode(Map<String, String> p) {
		Agent agent = agent(p.get("agentID"));
		if (agent == null || !agent.invitesOpen)
			return "11";
		Client me = clients.get(p.get("clientTel"));
		if (me == null)
			return "0";
		if (me.invited)
			return "12";
		String code = nz(p.get("code")).trim();
		Client owner = null;
		for (Client c : clients.values()) {
			if (c.inviteCode.equals(code))
				owner = c;
		}
		if (owner == null)
			return "15";
		// 邀请码所属代理未开邀请功能
		Agent owners = owner.agentID == null ? agent : agent(owner.agentID);
		if (owners == null || !owners.invitesOpen)
			return "11";
		if (owner == me)
			return "14";
		if (owner.inviteUses >= data.inviteMaxUses)
			return "13";
		owner.inviteUses++;
		me.invited = true;
		return "1";
	}

	private Object login(Map<String, String> p) {
		String tel = nz(p.get("userTel"));
		if (!tel.matches("1[3-9]\\d{9}"))
			return obj("result", 0, "msg", "请输入正确的手机号码");
		if (empty(p.get("logocode")))
			return obj("result", 0, "msg", "验证码不能为空");
		Client c = clients.get(tel);
		if (c == null) {
			c = new Client();
			c.tel = tel;
			c.clientID = String.valueOf(nextClientId++);
			c.inviteCode = "YQ" + c.clientID;
			c.agentID = p.get("agentID");
			clients.put(tel, c);
		}
		if (p.get("name") != null)
			c.name = p.get("name");
		Agent agent = agent(p.get("agentID"));
		return obj("result", 1, "clientID", c.clientID, "inviteCode", c.inviteCode, "inviteMoney", data.inviteMoney,
				"isopenInvited", agent != null && agent.invitesOpen);
	}

	private Object currentOrders(Map<String, String> p) {
		List<Object> out = new ArrayList<Object>();
		for (Order o : newestFirst(openOrders(p.get("clientTel")))) {
			String code = String.format("%04d", new Random(o.id.hashCode()).nextInt(10000));
			if (taken(o)) {
				Driver d = drivers.get(o.driverBh);
				String state = "onTheWay".equals(o.state) ? "2" : "arrived".equals(o.state) ? "3" : "4";
				out.add(obj("driverorder", o.id, "driveradr", o.address, "code", code, "driverBh", d.bh, "drivername",
						d.name, "drivertel", d.tel, "driverlevel", d.level, "driverurl", photoUrl(d), "driverstate",
						state));
			} else {
				out.add(obj("driverorder", o.id, "driveradr", o.address, "code", code, "driverBh", "", "drivername", "",
						"drivertel", "", "driverlevel", "", "driverurl", "", "driverstate", "1"));
			}
		}
		return out;
	}

	/** 已完成或已取消、未删除的订单, 最新的在前 */
	private Object historyOrders(Map<String, String> p) {
		String tel = p.get("clientTel");
		List<Order> past = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (owns(o, tel) && !o.hidden && ("done".equals(o.state) || "cancelled".equals(o.state)))
				past.add(o);
		}
		List<Object> out = new ArrayList<Object>();
		for (Order o : newestFirst(past)) {
			Driver d = "done".equals(o.state) ? drivers.get(o.driverBh) : null;
			out.add(obj("orderID", o.id, "driverName", d == null ? "" : d.name, "driverPhotoUrl",
					d == null ? "" : photoUrl(d), "driverLevel", d == null ? "" : d.level, "alvilixTime", o.time,
					"startAddress", o.address, "orderStatus", o.rated ? "1" : "0"));
		}
		return out;
	}

	private Object submitComment(Map<String, String> p) {
		Order o = orders.get(p.get("orderID"));
		String tel = p.get("clientTel");
		// 只评价自己已完成、未评价过的订单
		if (o == null || !"done".equals(o.state) || o.rated || !owns(o, tel) || empty(p.get("content")))
			return obj("result", "0");
		Comment c = new Comment();
		c.clientTel = tel;
		c.content = p.get("content");
		c.level = p.get("level");
		c.commentTime = now();
		drivers.get(o.driverBh).comments.add(0, c);
		o.rated = true;
		return obj("result", "1");
	}

	/** 司机头像: 司机颜色的纯色方块PNG, 像动态生成的图片那样分块发送 */
	private void photo(HttpExchange ex, String name) throws IOException {
		Driver d = name.endsWith(".png") ? drivers.get(name.substring(0, name.length() - 4)) : null;
		if (d == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(d.color).getRGB();
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, rgb);
		// 边生成边发送: 分块传输, 没有Content-Length
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		ImageIO.write(img, "png", out);
		out.close();
	}

	private List<Order> openOrders(String tel) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (owns(o, tel) && !o.hidden && ("waiting".equals(o.state) || (taken(o) && !"done".equals(o.state))))
				list.add(o);
		}
		return list;
	}

	/** 按时间最新的在前, 同一时间后下的在前 */
	private static List<Order> newestFirst(List<Order> list) {
		List<Order> sorted = new ArrayList<Order>(list);
		Collections.reverse(sorted);
		Collections.sort(sorted, new Comparator<Order>() {
			public int compare(Order a, Order b) {
				return b.time.compareTo(a.time);
			}
		});
		return sorted;
	}

	private static boolean taken(Order o) {
		return "onTheWay".equals(o.state) || "arrived".equals(o.state) || "driving".equals(o.state)
				|| "done".equals(o.state);
	}

	private static boolean owns(Order o, String tel) {
		return !empty(tel) && (tel.equals(o.phone) || tel.equals(o.clientTel));
	}

	private Agent agent(String id) {
		for (Agent a : data.agents) {
			if (a.id.equals(id))
				return a;
		}
		return null;
	}

	private static String photoUrl(Driver d) {
		return "/photo/" + d.bh + ".png";
	}

	private static double meters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** 键值对交替给出, 保持顺序 */
	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static int integer(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** 查询串与表单(UTF-8, application/x-www-form-urlencoded)的字段 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (part.length() == 0)
				continue;
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
