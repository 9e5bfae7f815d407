/*
 * Each endpoint method builds parallel name and value arrays and passes them to post. post
 * URL-encodes them into a form body, sends it to the server's IP and port from Tools, and returns
 * the whole reply decoded as UTF-8. Some methods return that raw JSON for the caller to parse;
 * others turn it into model lists with Gson and TypeToken. Every call blocks on network I/O, so
 * callers must run it off the main thread, as UpdateTask does in doInBackground. Each request
 * opens and disconnects its own connection.
 */
package com.alvilix.manggdj.service;

import android.content.Context;

import com.alvilix.manggdj.Tools;
import com.alvilix.manggdj.model.Comment;
import com.alvilix.manggdj.model.DriverLocationInfo;
import com.alvilix.manggdj.model.PaidInfo;
import com.alvilix.manggdj.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 与代驾服务后台的HTTP通讯: 每个请求以表单POST到 http://ip:port/路径, 应答为JSON文本
 */
public class HttpData {
	/**
	 * Supplies the IP and port, which are read again on every request.
	 */
	private Tools tools;

	public HttpData(Context context) {
		this.tools = new Tools(context);
	}

	/**
	 * names与values按下标一一对应
	 */
	private String post(String path, String[] names, String[] values) throws IOException {
		// values must be at least as long as names. Names are not encoded, so they must be
		// form-safe. A null value is sent as an empty value, and URLEncoder turns spaces into "+";
		// for example, {"a","b"} with {"x y",null} gives "a=x+y&b=".
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			form.append(i == 0 ? "" : "&").append(names[i]).append('=')
					.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
		}
		// The path is joined after a slash, so callers pass it without a leading slash, such as
		// "driverList".
		URL url = new URL("http://" + tools.getIP() + ":" + tools.getPort() + "/" + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			// Enabling output makes HttpURLConnection send a POST instead of a GET.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream sends the request and waits for the reply. An HTTP error status
			// raises an IOException, which passes up to the caller.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until end of stream, keeping the whole body in memory.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Decodes as UTF-8 whatever charset the reply declares.
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on failure, so the connection is always disconnected.
			conn.disconnect();
		}
	}

	/** (lat, lon)附近的qty个司机 */
	public List<DriverLocationInfo> getDriverLocationInfoList(String ver, String clientTel, String lon, String lat,
			String qty, String stat, String agentID, String protocol) throws Exception {
		// Coordinates are sent as lon then lat, and all values as strings. An empty reply makes
		// Gson return null instead of an empty list.
		String json = post("driverList", new String[] { "ver", "clientTel", "lon", "lat", "qty", "stat", "agentID",
				"protocol" }, new String[] { ver, clientTel, lon, lat, qty, stat, agentID, protocol });
		// The anonymous TypeToken subclass keeps the element type. Without it, Gson would build
		// maps instead of DriverLocationInfo objects.
		return new Gson().fromJson(json, new TypeToken<List<DriverLocationInfo>>() {}.getType());
	}

	/** 司机的评价, 每页10条 */
	public List<Comment> getComment(String ver, String clientTel, String driverBh, int page, String agentID,
			String protocol) throws Exception {
		// The int page is turned into a string because post accepts only strings.
		String json = post("comments", new String[] { "ver", "clientTel", "driverBh", "page", "agentID", "protocol" },
				new String[] { ver, clientTel, driverBh, String.valueOf(page), agentID, protocol });
		return new Gson().fromJson(json, new TypeToken<List<Comment>>() {}.getType());
	}

	/**
	 * The caller supplies both arrays, and they must line up index by index.
	 */
	public String submitOrder(String[] names, String[] values) throws IOException {
		return post("submitOrder", names, values);
	}

	/**
	 * Returns the raw JSON, which the caller parses.
	 */
	public String getOrderStatus(String ver, String orderIDs, String protocol) throws Exception {
		return post("orderStatus", new String[] { "ver", "orderIDs", "protocol" },
				new String[] { ver, orderIDs, protocol });
	}

	public String getCancelOrders(String ver, String orderIDs, String agentID, String clientTel, String protocol)
			throws Exception {
		return post("cancelOrder", new String[] { "ver", "orderIDs", "agentID", "clientTel", "protocol" },
				new String[] { ver, orderIDs, agentID, clientTel, protocol });
	}

	public String getCloseOrder(String ver, String orderIDs, String clientTel, String agentID, String protocol)
			throws Exception {
		return post("closeOrder", new String[] { "ver", "orderIDs", "clientTel", "agentID", "protocol" },
				new String[] { ver, orderIDs, clientTel, agentID, protocol });
	}

	public String HiddenOrder(String ver, String orderID, String clientTel, String agentID, String protocol)
			throws Exception {
		return post("hiddenOrder", new String[] { "ver", "orderID", "clientTel", "agentID", "protocol" },
				new String[] { ver, orderID, clientTel, agentID, protocol });
	}

	/**
	 * Sends only userTel and agentID, without ver or protocol.
	 */
	public String reservedOrderCount(String userTel, String agentID) throws Exception {
		return post("orderCount", new String[] { "userTel", "agentID" }, new String[] { userTel, agentID });
	}

	public String checkInvitationCode(String ver, String agentID, String clientTel, String code, String protocol)
			throws Exception {
		return post("bindInviteCode", new String[] { "ver", "agentID", "clientTel", "code", "protocol" },
				new String[] { ver, agentID, clientTel, code, protocol });
	}

	/** 登录: 记录乘客, 应答由Gson读为HttpResult */
	public String saveUserInfo(UserInfo ui, String logocode, String agentID) throws Exception {
		// ui must not be null. A null name or number is sent as an empty value.
		return post("login", new String[] { "userTel", "name", "logocode", "agentID" },
				new String[] { ui.getUserTel(), ui.getName(), logocode, agentID });
	}

	/** 乘客的当前订单, 每个订单一个Map(driverorder, driveradr, code, driverBh, drivername ...) */
	public List<Map<String, Object>> getCurrentOrders(String ver, String clientTel, String agentID, String protocol)
			throws Exception {
		String json = post("currentOrders", new String[] { "ver", "clientTel", "agentID", "protocol" },
				new String[] { ver, clientTel, agentID, protocol });
		// With a plain Object value type, Gson reads JSON numbers as Double, so an id of 12 comes
		// back as 12.0.
		return new Gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
	}

	/** 乘客的历史订单(不含已删除的) */
	public List<PaidInfo> getHistoryOrders(String ver, String clientTel, String agentID, String protocol)
			throws Exception {
		String json = post("historyOrders", new String[] { "ver", "clientTel", "agentID", "protocol" },
				new String[] { ver, clientTel, agentID, protocol });
		return new Gson().fromJson(json, new TypeToken<List<PaidInfo>>() {}.getType());
	}

	/** 司机现在的位置 */
	public String getDriverNowAdr(String ver, String driverBh, String agentID, String protocol) throws Exception {
		return post("driverPosition", new String[] { "ver", "driverBh", "agentID", "protocol" },
				new String[] { ver, driverBh, agentID, protocol });
	}

	/** 评价订单的司机 */
	public String submitComment(String ver, String orderID, String clientTel, String level, String content,
			String agentID, String protocol) throws Exception {
		return post("submitComment", new String[] { "ver", "orderID", "clientTel", "level", "content", "agentID",
				"protocol" }, new String[] { ver, orderID, clientTel, level, content, agentID, protocol });
	}

	/** 意见反馈 */
	public String submitFeedback(String ver, String clientTel, String content, String agentID, String protocol)
			throws Exception {
		return post("feedback", new String[] { "ver", "clientTel", "content", "agentID", "protocol" },
				new String[] { ver, clientTel, content, agentID, protocol });
	}

	/** 最新版本 */
	public String getNewVersion(String agentID) throws Exception {
		// UpdateTask parses this reply into a JSONObject.
		return post("version", new String[] { "agentID" }, new String[] { agentID });
	}
}
