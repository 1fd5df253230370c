// The server replacement in stubs/ (not the app): answers http://api.example:8080/service/<name> on
// the JDK alone, as shared/spec/api.md says. Accounts and tokens live in memory; every reply is the
// {"code","desc","data"} envelope computed from the request and what the server holds.
// Start it alone with: java -cp target/classes stubserver.ApiServer [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ApiServer {
	public static final int PORT = 8080;

	/** One user: a device's guest account, or a registered one. Money is in cents. */
	static class Account {
		String userId, token, userType, userName, device;
		long money, gold;
		/** Income records: {time in ms, cents}. */
		final List<long[]> incomes = new ArrayList<long[]>();
	}

	/** Ends a request with code "1" and this text as desc. */
	static class Refusal extends Exception {
		Refusal(String desc) {
			super(desc);
		}
	}

	interface Endpoint {
		/** The reply's data; user is the signer, already checked, or null for unsigned calls. */
		Object answer(Map<String, String> p, Account user) throws Refusal;
	}

	private final HttpServer http;
	private final Map<String, Endpoint> signed = new HashMap<String, Endpoint>();
	private final Map<String, Endpoint> unsigned = new HashMap<String, Endpoint>();
	final Map<String, Account> accounts = new HashMap<String, Account>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 10001;
	/** The newest release of the app: its version name, update method ("0" may be skipped, "1" not), date, notes and package. */
	private String releaseVersion = "1.0", releaseMethod = "0", releaseTime = "2015-08-01", releasePrompt = "";
	private byte[] releaseFile = new byte[0];

	public ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/service/", this::handle);
		unsigned.put("loginAuto", this::loginAuto);
		unsigned.put("checkVersion", this::checkVersion);
		signed.put("userIncome", this::userIncome);
		signed.put("dynamicIncomes", this::dynamicIncomes);
	}

	public static ApiServer start(int port) throws IOException {
		ApiServer server = new ApiServer(port);
		server.http.start();
		return server;
	}

	/** Makes this the newest release that checkVersion reports and download serves. */
	public synchronized void publish(String versionNum, String method, String updateTime, String prompt, byte[] file) {
		releaseVersion = versionNum;
		releaseMethod = method;
		releaseTime = updateTime;
		releasePrompt = prompt;
		releaseFile = file;
	}

	/** Pays a user cents: the cash balance grows and an income record is kept. */
	public synchronized void credit(String userId, long cents) {
		Account a = accounts.get(userId);
		a.money += cents;
		a.incomes.add(new long[] { System.currentTimeMillis(), cents });
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("server replacement listening on 127.0.0.1:" + port + "/service");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/service/".length());
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		int status = 200;
		try {
			Map<String, String> p = params(ex);
			if (name.equals("download")) {
				status = 404;
				need(accounts.get(p.get("userId")));
				send(ex, 200, "application/vnd.android.package-archive", releaseFile);
				return;
			}
			Endpoint e = unsigned.get(name);
			Account user = null;
			if (e == null && (e = signed.get(name)) != null) {
				user = checkSign(p);
			}
			if (e == null) {
				status = 404;
				throw new Refusal("未知接口：" + name);
			}
			Object data = e.answer(p, user);
			reply.put("code", "0");
			reply.put("desc", "成功");
			reply.put("data", data);
		} catch (Refusal r) {
			reply.put("code", "1");
			reply.put("desc", r.getMessage());
			reply.put("data", new HashMap<String, Object>());
		} catch (RuntimeException bad) {
			reply.put("code", "1");
			reply.put("desc", "请求有误");
			reply.put("data", new HashMap<String, Object>());
		}
		send(ex, status, "application/json; charset=utf-8", Json.write(reply).getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The request's parameters: a jsondata field holding JSON (URL-encoded or not), plain form
	 * fields, a raw JSON body, and query parameters.
	 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) form(query, p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
		String body = buf.toString("UTF-8").trim();
		if (body.startsWith("jsondata={")) {
			json(body.substring("jsondata=".length()), p);
		} else if (body.startsWith("{")) {
			json(body, p);
		} else if (!body.isEmpty()) {
			form(body, p);
			String data = p.remove("jsondata");
			if (data != null) json(data, p);
		}
		return p;
	}

	private static void form(String text, Map<String, String> p) throws IOException {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void json(String text, Map<String, String> p) {
		for (Map.Entry<?, ?> e : ((Map<?, ?>) Json.parse(text)).entrySet()) {
			if (e.getValue() != null) p.put((String) e.getKey(), e.getValue().toString());
		}
	}

	/** The signer of a signed call: the sign must be the one its userId's token gives. */
	private Account checkSign(Map<String, String> p) throws Refusal {
		Account user = accounts.get(p.get("userId"));
		String sign = p.remove("sign");
		if (sign == null || !sign.equals(sign(p, user == null ? "null" : user.token))) {
			throw new Refusal("签名错误");
		}
		return user;
	}

	/** Sorted non-null k=v pairs joined with "&", then "&key=" and the token, as lower-case hex MD5. */
	static String sign(Map<String, String> p, String token) {
		StringBuilder base = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
			base.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		base.append("key=").append(token);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(base.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Account need(Account user) throws Refusal {
		if (user == null) throw new Refusal("用户不存在");
		return user;
	}

	/** Finds the device's account by its ids, or opens a guest account for it. */
	private Object loginAuto(Map<String, String> p, Account unused) throws Refusal {
		String device = p.get("imei") + "|" + p.get("imsi") + "|" + p.get("iccid");
		if (device.equals("null|null|null")) throw new Refusal("设备信息缺失");
		Account a = null;
		for (Account each : accounts.values()) {
			if (device.equals(each.device)) a = each;
		}
		if (a == null) {
			a = new Account();
			a.userId = String.valueOf(nextUserId++);
			a.userType = "0";
			a.userName = "游客" + a.userId;
			a.device = device;
			accounts.put(a.userId, a);
		}
		a.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("userId", a.userId);
		data.put("userToken", a.token);
		data.put("userType", a.userType);
		data.put("userName", a.userName);
		return data;
	}

	/** The newest release; its prompt says so when the installed versionNum is already that one. */
	private Object checkVersion(Map<String, String> p, Account unused) throws Refusal {
		need(accounts.get(p.get("userId")));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("versionNum", releaseVersion);
		data.put("method", releaseMethod);
		data.put("apkSize", String.format("%.1fM", releaseFile.length / 1048576.0));
		data.put("updateTime", releaseTime);
		data.put("prompt", releaseVersion.equals(p.get("versionNum")) ? "已是最新版本" : releasePrompt);
		return data;
	}

	/** Balances, and today's, this week's and all income, in cents as digits. */
	private Object userIncome(Map<String, String> p, Account user) throws Refusal {
		Account a = need(user);
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long today = day.getTimeInMillis();
		day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
		long week = day.getTimeInMillis();
		long todaySum = 0, weekSum = 0, total = 0;
		for (long[] income : a.incomes) {
			total += income[1];
			if (income[0] >= week) weekSum += income[1];
			if (income[0] >= today) todaySum += income[1];
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("todayProfit", String.valueOf(todaySum));
		data.put("weekProfit", String.valueOf(weekSum));
		data.put("totalProfit", String.valueOf(total));
		data.put("nowGold", String.valueOf(a.gold));
		data.put("nowMoney", String.valueOf(a.money));
		return data;
	}

	/**
	 * Announcement lines for the newest income records of all users after refreshTime (the time of
	 * the newest record an earlier answer held, in ms), ten at most, with the new refreshTime.
	 */
	private Object dynamicIncomes(Map<String, String> p, Account user) throws Refusal {
		need(user);
		String since = p.get("refreshTime");
		long after = since == null || since.isEmpty() ? 0 : Long.parseLong(since), newest = after;
		List<long[]> records = new ArrayList<long[]>();
		Map<long[], String> names = new HashMap<long[], String>();
		for (Account a : accounts.values()) {
			for (long[] income : a.incomes) {
				if (income[0] > after) {
					records.add(income);
					names.put(income, a.userName);
					newest = Math.max(newest, income[0]);
				}
			}
		}
		if (records.isEmpty()) throw new Refusal("暂时没有公告");
		records.sort((x, y) -> Long.compare(y[0], x[0]));
		List<String> lines = new ArrayList<String>();
		for (long[] income : records.subList(0, Math.min(10, records.size()))) {
			lines.add(names.get(income) + " 获得现金" + String.format(Locale.ROOT, "%.2f", income[1] / 100.0) + "元");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("refreshTime", String.valueOf(newest));
		data.put("incomeList", lines);
		return data;
	}
}
