/*
 * Stands in for the TMS data API server that the app posts JSON to
 * (base URL + "dataAPI/..."): a small working replacement for tests and the start.
 *
 * Base URL: system property "tms.server" (default http://127.0.0.1:18888/v4/).
 * Data: stubs/server/tmsserver/data.json (relative to the working directory);
 * all changes live in memory, start()/reset() begin again from the file.
 * Every request must carry userName and userKey = md5(userName + "{" + userName + "}"),
 * otherwise (or for an unknown user) the answer is HTTP 403 with an empty body.
 */
package tmsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TmsServer {

	public static final String DEFAULT_BASE = "http://127.0.0.1:18888/v4/";
	public static final String DATA_FILE = "stubs/server/tmsserver/data.json";

	private static final Gson GSON = new Gson();
	private static final Object DATA_LOCK = new Object();

	private static HttpServer server;
	private static ExecutorService executor;
	private static Data data;

	private TmsServer() {
	}

	// ---- data held in memory (field names as in data.json) ----

	static final class Data {
		List<Account> accounts = new ArrayList<>();
	}

	static final class Account {
		String userName;
		String password; // raw
		String apiKey;
		String account;
		String contactPhone;
		String address;
		long expireDate;
		String userGroupName;
		String parentGroupName;
		String parentContactPhone;
		String parentAddress;
		List<Vehicle> vehicles = new ArrayList<>();
		List<Alert> alerts = new ArrayList<>(); // unprocessed
		List<Msg> messages = new ArrayList<>(); // unread
	}

	static final class Vehicle {
		String vrn;
		int vehicleType; // 1 car, 3 motorcycle
		long ageSeconds;
		double latitudeBd09;
		double longitudeBd09;
		double speed;
		double direction;
		String description;
		List<Point> history = new ArrayList<>();
	}

	static final class Point {
		long ageSeconds;
		double latitudeBd09;
		double longitudeBd09;
		double speed;
		double direction;
	}

	static final class Alert {
		int iid;
		String vvrnNo;
		int ialertType;
		String alertDescription;
		double nspeed;
		long ageSeconds;
	}

	static final class Msg {
		int id;
		String content;
		long ageSeconds;
		String fromUserGroupName;
	}

	// ---- life cycle ----

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		reset();
		URI base = URI.create(System.getProperty("tms.server", DEFAULT_BASE));
		String path = base.getPath() == null || base.getPath().isEmpty() ? "/" : base.getPath();
		final String basePath = path.endsWith("/") ? path : path + "/";
		int port = base.getPort() == -1 ? 80 : base.getPort();
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(base.getHost(), port), 0);
			s.createContext(basePath, ex -> handle(ex, basePath));
			executor = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "tms-server");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(executor);
			s.start();
			server = s;
		} catch (IOException e) {
			if (executor != null) {
				executor.shutdownNow();
				executor = null;
			}
			throw new IllegalStateException("cannot bind " + base, e);
		}
	}

	public static synchronized void reset() {
		try (Reader r = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			Data d = GSON.fromJson(r, Data.class);
			synchronized (DATA_LOCK) {
				data = d;
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + DATA_FILE, e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	// ---- HTTP ----

	private static void handle(HttpExchange ex, String basePath) throws IOException {
		String op = ex.getRequestURI().getPath().substring(basePath.length());
		JsonObject req;
		try (InputStream in = ex.getRequestBody()) {
			req = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
		String answer;
		int[] status = { 200 };
		synchronized (DATA_LOCK) {
			answer = answer(op, req, status);
		}
		send(ex, status[0], answer);
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(status, -1);
			ex.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Returns the JSON answer, or null with status[0] set for an error status. */
	private static String answer(String op, JsonObject req, int[] status) {
		Account acc = find(str(req, "userName"));
		if (acc == null || !md5(acc.userName + "{" + acc.userName + "}").equals(str(req, "userKey"))) {
			status[0] = 403;
			return null;
		}
		long now = System.currentTimeMillis();
		switch (op) {
		case "dataAPI/login":
			if (!md5(acc.password + "{" + acc.userName + "}").equals(str(req, "password"))) {
				status[0] = 403;
				return null;
			}
			return GSON.toJson(loginAck(acc));
		case "dataAPI/getLastKnown": {
			Set<String> wanted = split(str(req, "vrn"));
			JsonArray arr = new JsonArray();
			for (Vehicle v : acc.vehicles) {
				if (wanted.isEmpty() || wanted.contains(v.vrn)) {
					long t = now - v.ageSeconds * 1000;
					arr.add(position(v, v.latitudeBd09, v.longitudeBd09, v.speed, v.direction, t));
				}
			}
			return GSON.toJson(arr);
		}
		case "dataAPI/guard": {
			Vehicle v = vehicle(acc, str(req, "vrn"));
			if (v == null) {
				return errorCode(1);
			}
			boolean set = req.has("command") && req.get("command").getAsInt() == 1;
			String d = v.description == null ? "" : v.description;
			d = d.replace("未设防", "设防");
			if (!set) {
				d = d.replace("设防", "未设防");
			}
			if (!d.contains("设防")) {
				d = (d.isEmpty() ? "" : d + " ") + (set ? "设防" : "未设防");
			}
			v.description = d;
			return errorCode(0);
		}
		case "dataAPI/realtimeAlerts": {
			JsonArray arr = new JsonArray();
			for (Alert a : acc.alerts) {
				JsonObject o = new JsonObject();
				o.addProperty("iid", a.iid);
				o.addProperty("vvrnNo", a.vvrnNo);
				o.addProperty("ialertType", a.ialertType);
				o.addProperty("alertDescription", a.alertDescription);
				o.addProperty("nspeed", a.nspeed);
				o.addProperty("talertReceiveTime", now - a.ageSeconds * 1000);
				arr.add(o);
			}
			return GSON.toJson(arr);
		}
		case "dataAPI/processAlert": {
			Set<String> ids = split(str(req, "alertIds"));
			boolean any = false;
			for (Iterator<Alert> it = acc.alerts.iterator(); it.hasNext();) {
				if (ids.contains(String.valueOf(it.next().iid))) {
					it.remove();
					any = true;
				}
			}
			return errorCode(any ? 0 : 1);
		}
		case "dataAPI/unread": {
			JsonArray arr = new JsonArray();
			for (Msg m : acc.messages) {
				JsonObject o = new JsonObject();
				o.addProperty("id", m.id);
				o.addProperty("content", m.content);
				o.addProperty("sendTime", now - m.ageSeconds * 1000);
				o.addProperty("fromUserGroupName", m.fromUserGroupName);
				arr.add(o);
			}
			return GSON.toJson(arr);
		}
		case "dataAPI/markRead": {
			Set<String> ids = split(str(req, "ids"));
			boolean any = false;
			for (Iterator<Msg> it = acc.messages.iterator(); it.hasNext();) {
				if (ids.contains(String.valueOf(it.next().id))) {
					it.remove();
					any = true;
				}
			}
			return errorCode(any ? 0 : 1);
		}
		case "dataAPI/getHistoryPoints": {
			Vehicle v = vehicle(acc, str(req, "vrn"));
			if (v == null) {
				return errorCode(1);
			}
			long from;
			long to;
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				from = f.parse(str(req, "fromDate")).getTime();
				to = f.parse(str(req, "toDate")).getTime();
			} catch (ParseException e) {
				return errorCode(1);
			}
			double minSpeed = req.has("minSpeed") ? req.get("minSpeed").getAsDouble() : 0;
			List<Point> pts = new ArrayList<>(v.history);
			pts.sort(Comparator.comparingLong((Point p) -> p.ageSeconds).reversed());
			JsonArray arr = new JsonArray();
			for (Point p : pts) {
				long t = now - p.ageSeconds * 1000;
				if (t >= from && t <= to && p.speed >= minSpeed) {
					arr.add(position(v, p.latitudeBd09, p.longitudeBd09, p.speed, p.direction, t));
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("errorCode", 0);
			o.add("data", arr);
			return GSON.toJson(o);
		}
		case "dataAPI/setPassword": {
			String newPassword = str(req, "newPassword");
			if (!md5(acc.password + "{" + acc.userName + "}").equals(str(req, "password"))) {
				return errorCode(1);
			}
			acc.password = newPassword;
			return errorCode(0);
		}
		case "dataAPI/setUserInfo":
			acc.contactPhone = str(req, "contactPhone");
			return errorCode(0);
		default:
			status[0] = 404;
			return null;
		}
	}

	// ---- helpers ----

	private static JsonObject loginAck(Account acc) {
		JsonObject o = new JsonObject();
		o.addProperty("apiKey", acc.apiKey);
		o.addProperty("name", acc.userName);
		o.addProperty("account", acc.account);
		o.addProperty("contactPhone", acc.contactPhone);
		o.addProperty("address", acc.address);
		o.addProperty("expireDate", acc.expireDate);
		o.addProperty("parentGroupName", acc.parentGroupName);
		o.addProperty("userGroupName", acc.userGroupName);
		o.addProperty("parentContactPhone", acc.parentContactPhone);
		o.addProperty("parentAddress", acc.parentAddress);
		return o;
	}

	private static JsonObject position(Vehicle v, double lat, double lng, double speed, double dir, long time) {
		JsonObject o = new JsonObject();
		o.addProperty("vrn", v.vrn);
		o.addProperty("latitudeBd09", lat);
		o.addProperty("longitudeBd09", lng);
		o.addProperty("speed", speed);
		o.addProperty("direction", dir);
		o.addProperty("gpsTime", time);
		o.addProperty("receiveTime", time);
		o.addProperty("vehicleType", v.vehicleType);
		o.addProperty("description", v.description);
		return o;
	}

	private static String errorCode(int code) {
		return "{\"errorCode\":" + code + "}";
	}

	private static Account find(String userName) {
		if (userName != null && data != null) {
			for (Account a : data.accounts) {
				if (userName.equals(a.userName)) {
					return a;
				}
			}
		}
		return null;
	}

	private static Vehicle vehicle(Account acc, String vrn) {
		for (Vehicle v : acc.vehicles) {
			if (v.vrn.equals(vrn)) {
				return v;
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static Set<String> split(String list) {
		Set<String> set = new HashSet<>();
		if (list != null) {
			for (String s : Arrays.asList(list.split(","))) {
				if (!s.trim().isEmpty()) {
					set.add(s.trim());
				}
			}
		}
		return set;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
