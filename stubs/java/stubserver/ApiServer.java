// The server replacement in stubs/ (not the app): answers https://api.example:8080/service/<name> on
// the JDK alone, as shared/spec/api.md says, with the certificate in stubs/server.p12. Accounts and tokens live in memory; every reply is the
// {"code","desc","data"} envelope computed from the request and what the server holds.
// Tasks, listings, coupons, adverts, goods and fixed pages come from stubs/data.json, images from
// stubs/images.
// Start it alone with: java -cp target/classes stubserver.ApiServer [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
	public static final int PORT = 8080;

	/** One user: a device's guest account, or a registered one. Money is in cents. */
	static class Account {
		String userId, token, userType, userName, device;
		/** A registered user's phone number, password and profile. */
		String phone, password, nickName = "", birthday = "", sex = "";
		long money, gold;
		/** Whose invite code this user gave, or null. */
		String invitedBy;
		/** The red envelope drawn for each advert ("userId|advertId" to the envelope's id), and the adverts praised. */
		final Map<String, String> hongbaos = new HashMap<String, String>();
		final Set<String> praised = new HashSet<String>();
		/** Where the next batch of "guess you like" adverts starts. */
		int likes;
		/** The bound withdrawal accounts: Alipay {number, realName}, bank card {number, realName, bankName, fenHangName}. */
		String[] alipay, bank;
		/** Income records: {time in ms, amount, kind}; kind 0 is cash in cents, 1 gold, 2 phone credit in cents. */
		final List<long[]> incomes = new ArrayList<long[]>();
		/** Spending records: {time in ms, source, value in yuan as shown}. */
		final List<String[]> trades = new ArrayList<String[]>();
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
	/** Server pages shown in the app's web views: name to its HTML for the signer (null if none); the data file's pages are fixed. */
	private final Map<String, Endpoint> pages = new HashMap<String, Endpoint>();
	/** What stubs/data.json holds: tasks, categories, listings, coupons, adverts, goods and pages. */
	private final Map<?, ?> data;
	private final File images;
	final Map<String, Account> accounts = new HashMap<String, Account>();
	/** The red envelopes: id to {owner userId, moneyOrGold, money, claimed "0" or "1"}. */
	private final Map<String, String[]> envelopes = new HashMap<String, String[]>();
	private int nextEnvelope = 5001;
	/** Where the images the server serves are reached, as the app knows the server. */
	private final String imageBase;
	/** The verification codes not used yet, by phone number or userId and codeType. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** The feedback users sent: {userId, content, contact}, oldest first. */
	public final List<String[]> feedback = new CopyOnWriteArrayList<String[]>();
	/** The names of the requests the server was sent, oldest first. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** What an SMS gateway would have sent: "<phone number or userId> <codeType> <code>", oldest first. */
	public final List<String> sms = new CopyOnWriteArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 10001;
	/** The newest release of the app: its version name, update method ("0" may be skipped, "1" not), date, notes and package. */
	private String releaseVersion = "1.0", releaseMethod = "0", releaseTime = "2015-08-01", releasePrompt = "";
	private byte[] releaseFile = new byte[0];

	public ApiServer(int port) throws IOException {
		File file = new File(System.getProperty("stubserver.data", "stubs/data.json"));
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls(new File(file.getAbsoluteFile().getParentFile(), "server.p12"))));
		http = https;
		imageBase = "https://api.example:" + port + "/service/image/";
		http.createContext("/service/", this::handle);
		data = (Map<?, ?>) Json.parse(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		images = new File(file.getAbsoluteFile().getParentFile(), "images");
		unsigned.put("loginAuto", this::loginAuto);
		unsigned.put("checkVersion", this::checkVersion);
		unsigned.put("getVersionCode", this::getVersionCode);
		unsigned.put("loginManual", this::loginManual);
		unsigned.put("registManual", this::registManual);
		unsigned.put("findPersonalPassword", this::findPersonalPassword);
		signed.put("personalMessage", this::personalMessage);
		signed.put("updatePersonalMessage", this::updatePersonalMessage);
		signed.put("updatePersonalPassword", this::updatePersonalPassword);
		signed.put("addFeedback", this::addFeedback);
		signed.put("advertScreenList", this::advertScreenList);
		signed.put("scapeScreenList", this::scapeScreenList);
		signed.put("unlockIncome", this::unlockIncome);
		signed.put("userIncome", this::userIncome);
		signed.put("dynamicIncomes", this::dynamicIncomes);
		signed.put("taskList", this::taskList);
		signed.put("typecode", this::typecode);
		signed.put("tradeDetails", this::tradeDetails);
		signed.put("getChildCategory", this::getChildCategory);
		signed.put("particularAdverts", this::particularAdverts);
		signed.put("incomeDetails", this::incomeDetails);
		signed.put("couponDetails", this::couponDetails);
		signed.put("userSdrInfo", this::userSdrInfo);
		signed.put("userSdr", this::userSdr);
		signed.put("alipayBinding", (p, user) -> bind(p, user, "2", new String[] { p.get("alipayId"), p.get("alipayName") }));
		signed.put("bankBinding", (p, user) -> bind(p, user, "3",
				new String[] { p.get("number"), p.get("realName"), p.get("bankName"), p.get("fenhangName") }));
		pages.put("invitefriends", this::invitePage);
		pages.put("advertDetail", this::advertPage);
		signed.put("advertMarqueeList", (p, user) -> adverts("advertMarquees", "marquee", user));
		signed.put("advertFeaturedList", (p, user) -> adverts("advertFeatureds", "featured", user));
		signed.put("pictureList", (p, user) -> adverts("advertPictrues", "picture", user));
		signed.put("userLikeList", this::userLikeList);
		signed.put("hugeCategoryAdverts", this::hugeCategoryAdverts);
		signed.put("raffleHongbao", this::raffleHongbao);
		signed.put("openHbAction", this::openHbAction);
		signed.put("advertPraise", this::advertPraise);
		signed.put("shangpinMarqueeList", this::shangpinMarqueeList);
		signed.put("shangpinList", (p, user) -> shangpins("shangpinList", page(list("goods"), p), user));
		signed.put("shangpinDetail", (p, user) -> {
			need(user);
			return shangpin(goods(p.get("shangPinId")));
		});
		signed.put("shangpinBuy", this::shangpinBuy);
	}

	/** TLS with the key for api.example that a keystore holds; its password is "stubserver". */
	private static SSLContext tls(File keystore) throws IOException {
		try (FileInputStream in = new FileInputStream(keystore)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "stubserver".toCharArray());
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, "stubserver".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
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

	/** Pays a user cash in cents (kind 0), gold (1) or phone credit in cents (2), and keeps the income record. */
	public synchronized void credit(String userId, int kind, long amount) {
		Account a = accounts.get(userId);
		if (kind == 0) a.money += amount;
		if (kind == 1) a.gold += amount;
		a.incomes.add(new long[] { System.currentTimeMillis(), amount, kind });
	}

	/** Keeps a spending record of cents for what a user bought or withdrew. */
	public synchronized void spend(String userId, String source, long cents) {
		spend(userId, source, String.format(Locale.ROOT, "-%.2f", cents / 100.0));
	}

	private void spend(String userId, String source, String value) {
		accounts.get(userId).trades.add(new String[] { String.valueOf(System.currentTimeMillis()), source, value });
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
		requests.add(name);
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
			if (name.startsWith("image/")) {
				File image = new File(images, name.substring("image/".length()));
				status = 404;
				if (!image.getParentFile().equals(images) || !image.isFile()) throw new Refusal("图片不存在");
				send(ex, 200, "image/png", Files.readAllBytes(image.toPath()));
				return;
			}
			Map<?, ?> fixed = (Map<?, ?>) data.get("pages");
			if (pages.containsKey(name) || fixed.containsKey(name)) {
				Account signer = null;
				try {
					if (p.containsKey("sign")) signer = checkSign(p);
				} catch (Refusal unsigned) {
				}
				Object page = pages.containsKey(name) ? pages.get(name).answer(p, signer) : fixed.get(name);
				send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + page
						+ "</body></html>").getBytes("UTF-8"));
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
		String device = device(p);
		if (device.equals("null|null|null")) throw new Refusal("设备信息缺失");
		Account a = device(device, null);
		if (a == null) {
			a = open(device);
			a.userType = "0";
			a.userName = "游客" + a.userId;
		}
		return session(a);
	}

	private static String device(Map<String, String> p) {
		return p.get("imei") + "|" + p.get("imsi") + "|" + p.get("iccid");
	}

	/** The account of a device (of a userType, or any when null), or null. */
	private Account device(String device, String userType) {
		for (Account a : accounts.values()) {
			if (device.equals(a.device) && (userType == null || userType.equals(a.userType))) return a;
		}
		return null;
	}

	/** A new account of a device, with the next userId. */
	private Account open(String device) {
		Account a = new Account();
		a.userId = String.valueOf(nextUserId++);
		a.device = device;
		accounts.put(a.userId, a);
		return a;
	}

	/** A new token for an account, and the session the app keeps. */
	private Object session(Account a) {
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
			if (income[2] != 0) continue;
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
			lines.add(names.get(income) + (income[2] == 1 ? " 获得金币" + income[1] + "个"
					: (income[2] == 0 ? " 获得现金" : " 获得话费") + String.format(Locale.ROOT, "%.2f", income[1] / 100.0) + "元"));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("refreshTime", String.valueOf(newest));
		data.put("incomeList", lines);
		return data;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) data.get(name);
	}

	/** The page of rows that pageNum (from 1; 0 counts as 1) and pageSize (10 by default) ask for. */
	private static <T> List<T> page(List<T> rows, Map<String, String> p) {
		int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : 10;
		int from = Math.max(1, Integer.parseInt(p.get("pageNum"))) * size - size;
		return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	private static Map<String, Object> paged(String key, List<?> rows) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("refreshTime", String.valueOf(System.currentTimeMillis()));
		data.put(key, rows);
		return data;
	}

	/** The tasks of the data file; one marked done "invite" is done once the user gave an invite code. */
	private Object taskList(Map<String, String> p, Account user) throws Refusal {
		Account a = need(user);
		List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> task : list("tasks")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(task);
			row.put("status", "invite".equals(task.get("done")) && a.invitedBy != null ? "1" : "0");
			row.put("count", "0");
			tasks.add(row);
		}
		return Collections.singletonMap("list", tasks);
	}

	/** An invite code, given once. */
	private Object typecode(Map<String, String> p, Account user) throws Refusal {
		Account a = need(user);
		if (a.invitedBy != null) throw new Refusal("已填写过邀请码");
		invite(a, inviter(a, p.get("inviteCode")));
		return new HashMap<String, Object>();
	}

	/** An invite code is another user's id or phone number. */
	private Account inviter(Account a, String code) throws Refusal {
		Account inviter = accounts.containsKey(code) ? accounts.get(code) : phone(code);
		if (inviter == null || inviter == a) throw new Refusal("邀请码无效");
		return inviter;
	}

	/** Both users are paid 1 yuan. */
	private void invite(Account a, Account inviter) {
		a.invitedBy = inviter.userId;
		credit(a.userId, 0, 100);
		credit(inviter.userId, 0, 100);
	}

	/** The invite page of the H5 task: the user's own invite code. */
	private Object invitePage(Map<String, String> p, Account user) {
		if (user == null) return "<p>请先登录</p>";
		return "<h3>邀请好友</h3><p>我的邀请码：" + user.userId + "</p><p>好友注册时填写邀请码，双方各得1元现金奖励。</p>";
	}

	/** The user's spending records, newest first, a page at a time. */
	private Object tradeDetails(Map<String, String> p, Account user) throws Refusal {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String[] trade : need(user).trades) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("source", trade[1]);
			row.put("time", String.format(Locale.ROOT, "%tF %<tR", Long.parseLong(trade[0])));
			row.put("value", trade[2]);
			rows.add(0, row);
		}
		return paged("detailList", page(rows, p));
	}

	/** The child categories of the local services (category 26). */
	private Object getChildCategory(Map<String, String> p, Account user) throws Refusal {
		need(user);
		if (!"26".equals(p.get("categoryId"))) throw new Refusal("没有子分类");
		return Collections.singletonMap("childCategorys", list("categories"));
	}

	/** The listings of a child category, or of all of them for 26, a page at a time. */
	private Object particularAdverts(Map<String, String> p, Account user) throws Refusal {
		need(user);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> listing : list("listings")) {
			if ("26".equals(p.get("categoryId")) || listing.get("categoryId").equals(p.get("categoryId"))) rows.add(listing);
		}
		return paged("padverts", page(rows, p));
	}

	/** A month's income of one kind (queryTime 0 this month, 1 the last, 2 the one before), by day, with the daily average. */
	private Object incomeDetails(Map<String, String> p, Account user) throws Refusal {
		Account a = need(user);
		int kind = Integer.parseInt(p.get("incomeType"));
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -Integer.parseInt(p.get("queryTime")));
		Map<String, Long> days = new TreeMap<String, Long>();
		long total = 0;
		for (long[] income : a.incomes) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(income[0]);
			if (income[2] == kind && at.get(Calendar.YEAR) == month.get(Calendar.YEAR) && at.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
				String day = String.format(Locale.ROOT, "%tm-%<td", at);
				days.put(day, (days.containsKey(day) ? days.get(day) : 0) + income[1]);
				total += income[1];
			}
		}
		double unit = kind == 1 ? 1 : 100;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Long> day : days.entrySet()) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("time", day.getKey());
			row.put("value", String.format(Locale.ROOT, "%.2f", day.getValue() / unit));
			rows.add(row);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("monthAvg", String.format(Locale.ROOT, "%.2f", days.isEmpty() ? 0 : total / unit / days.size()));
		data.put("detailList", rows);
		return data;
	}

	/** The data file's coupons of one couponType, a page at a time. */
	private Object couponDetails(Map<String, String> p, Account user) throws Refusal {
		need(user);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> coupon : list("coupons")) {
			if (coupon.get("couponType").equals(p.get("couponType"))) rows.add(coupon);
		}
		return paged("detailList", page(rows, p));
	}

	/** Sends a verification code of a codeType to a phone number, or to a user's own phone for codes that name the userId. */
	private Object getVersionCode(Map<String, String> p, Account unused) throws Refusal {
		String to = p.get("phoneNum") != null ? p.get("phoneNum") : need(accounts.get(p.get("userId"))).userId;
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		codes.put(to + "|" + p.get("codeType"), code);
		sms.add(to + " " + p.get("codeType") + " " + code);
		System.out.println("sms to " + to + ": 验证码 " + code + " (codeType " + p.get("codeType") + ")");
		return new HashMap<String, Object>();
	}

	/** Uses up the code last sent to a phone number or user for a codeType; refuses any other. */
	private void check(String to, String codeType, String code) throws Refusal {
		if (code == null || !code.equals(codes.get(to + "|" + codeType))) throw new Refusal("验证码错误");
		codes.remove(to + "|" + codeType);
	}

	/** The Alipay account (sdrType 1) or bank card (2) bound to the user: code "00", or "01" for none. */
	private Object userSdrInfo(Map<String, String> p, Account user) throws Refusal {
		String[] bound = "1".equals(p.get("sdrType")) ? need(user).alipay : need(user).bank;
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("code", bound == null ? "01" : "00");
		String[] keys = { "number", "realName", "bankName", "fenHangName" };
		for (int i = 0; bound != null && i < bound.length; i++) data.put(keys[i], bound[i]);
		return data;
	}

	/** Withdraws whole yuan to the bound account of sdrType: the balance drops and a spending record is kept. */
	private Object userSdr(Map<String, String> p, Account user) throws Refusal {
		Account a = need(user);
		boolean alipay = "1".equals(p.get("sdrType"));
		if ((alipay ? a.alipay : a.bank) == null) throw new Refusal("请先绑定账户");
		long cents = Long.parseLong(p.get("money")) * 100;
		if (cents <= 0) throw new Refusal("提现金额有误");
		if (cents > a.money) throw new Refusal("余额不足");
		a.money -= cents;
		spend(a.userId, alipay ? "提现到支付宝" : "提现到银行卡", cents);
		return new HashMap<String, Object>();
	}

	/** Binds (type 0) or changes (type 1) the Alipay account (codeType 2) or bank card (3) with the code sent for it. */
	private Object bind(Map<String, String> p, Account user, String codeType, String[] account) throws Refusal {
		Account a = need(user);
		boolean bound = ("2".equals(codeType) ? a.alipay : a.bank) != null;
		if (bound != "1".equals(p.get("type"))) throw new Refusal(bound ? "已绑定账户，请修改" : "尚未绑定账户");
		check(a.userId, codeType, p.get("checkCode"));
		if ("2".equals(codeType)) a.alipay = account;
		else a.bank = account;
		return new HashMap<String, Object>();
	}

	/** The data file's advert of an advertId. */
	private Map<String, Object> advert(String advertId) throws Refusal {
		for (Map<String, Object> a : list("adverts")) {
			if (a.get("advertId").equals(advertId)) return a;
		}
		throw new Refusal("广告不存在");
	}

	/** An advert as the app reads it, with its images and counts. */
	private Map<String, Object> shown(Map<String, Object> a) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "advertId", "advertTitle", "littleTitle", "productPrice", "clickCount", "praiseCount" }) {
			row.put(key, a.get(key));
		}
		row.put("smallPicUrl", imageBase + "advert.png");
		row.put("bnnerUrl", imageBase + "banner.png");
		row.put("pictureUrl", imageBase + "picture.png");
		row.put("screenUrl", imageBase + "screen.png");
		row.put("descTxt", a.get("descTxt"));
		return row;
	}

	/** The adverts that the data file shows in a place (marquee, featured, picture, like, screen), under key. */
	private Object adverts(String key, String place, Account user) throws Refusal {
		return Collections.singletonMap(key, adverts(place, user));
	}

	private List<Map<String, Object>> adverts(String place, Account user) throws Refusal {
		need(user);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : list("adverts")) {
			if (((String) a.get("show")).contains(place)) rows.add(shown(a));
		}
		return rows;
	}

	/** The next four adverts of the "guess you like" pool, a new batch each time. */
	private Object userLikeList(Map<String, String> p, Account user) throws Refusal {
		List<Map<String, Object>> pool = adverts("like", user);
		List<Map<String, Object>> batch = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 4; i++) batch.add(pool.get((user.likes + i) % pool.size()));
		user.likes = (user.likes + 4) % pool.size();
		return Collections.singletonMap("advertlikes", batch);
	}

	/** The red envelope an advert holds for a user, made the first time; null when it has none or it was claimed. */
	private String envelope(Account user, Map<String, Object> a) {
		if (user == null || a.get("money") == null) return null;
		String key = user.userId + "|" + a.get("advertId");
		if (!user.hongbaos.containsKey(key)) {
			String id = String.valueOf(nextEnvelope++);
			envelopes.put(id, new String[] { user.userId, (String) a.get("moneyOrGold"), (String) a.get("money"), "0" });
			user.hongbaos.put(key, id);
		}
		String id = user.hongbaos.get(key);
		return envelopes.get(id)[3].equals("0") ? id : null;
	}

	/** A page of eight adverts of a category; the first whose red envelope the user has not claimed carries it. */
	private Object hugeCategoryAdverts(Map<String, String> p, Account user) throws Refusal {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : list("adverts")) {
			if (a.get("categoryId").equals(p.get("categoryId"))) all.add(a);
		}
		List<Map<String, Object>> page = page(all, p);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : page) {
			String id = data.isEmpty() ? envelope(user, a) : null;
			if (id != null) {
				Map<String, Object> hongbao = new LinkedHashMap<String, Object>();
				hongbao.put("hongbaoId", id);
				hongbao.put("hongbaoSeat", String.valueOf(rows.size() + 1));
				data.put("hongbao", hongbao);
			}
			rows.add(shown(a));
		}
		data.put("adverts", rows);
		return data;
	}

	/** Whether viewing an advert holds a red envelope, and after how many seconds it shows; {} when not. */
	private Object raffleHongbao(Map<String, String> p, Account user) throws Refusal {
		Map<String, Object> a = advert(p.get("advertId"));
		String id = envelope(need(user), a);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (id != null) {
			data.put("hongbaoId", id);
			data.put("browseTime", a.get("browseTime"));
		}
		return data;
	}

	/** Claims one of the user's red envelopes once: its cash (cents) or gold is paid to the user. */
	private Object openHbAction(Map<String, String> p, Account user) throws Refusal {
		String[] e = envelopes.get(p.get("hbId"));
		if (e == null || !e[0].equals(need(user).userId) || e[3].equals("1")) throw new Refusal("红包已收取，不能再次获取哦");
		e[3] = "1";
		credit(user.userId, Integer.parseInt(e[1]), Long.parseLong(e[2]));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("moneyOrGold", e[1]);
		data.put("money", e[2]);
		return data;
	}

	/** A user praises an advert once; answers its counts. */
	private Object advertPraise(Map<String, String> p, Account user) throws Refusal {
		Map<String, Object> a = advert(p.get("advertId"));
		if (!need(user).praised.add((String) a.get("advertId"))) throw new Refusal("您已经赞过了");
		a.put("praiseCount", String.valueOf(Integer.parseInt((String) a.get("praiseCount")) + 1));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("clickCount", a.get("clickCount"));
		data.put("praiseCount", a.get("praiseCount"));
		return data;
	}

	/** An advert's page; each view counts as a click. */
	private Object advertPage(Map<String, String> p, Account user) throws Refusal {
		Map<String, Object> a = advert(p.get("advertId"));
		a.put("clickCount", String.valueOf(Integer.parseInt((String) a.get("clickCount")) + 1));
		return "<h3>" + a.get("advertTitle") + "</h3><p>" + a.get("littleTitle") + "</p><p>" + a.get("descTxt") + "</p>";
	}

	/** The data file's goods of an id. */
	private Map<String, Object> goods(String id) throws Refusal {
		for (Map<String, Object> g : list("goods")) {
			if (g.get("id").equals(id)) return g;
		}
		throw new Refusal("商品不存在");
	}

	/** Goods as the app reads them, with their images. */
	private Map<String, Object> shangpin(Map<String, Object> g) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(g);
		row.remove("marquee");
		row.put("smallPicUrl", imageBase + "goods.png");
		row.put("largePicUrl", imageBase + "goods.png");
		return row;
	}

	private Object shangpins(String key, List<Map<String, Object>> goods, Account user) throws Refusal {
		need(user);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : goods) rows.add(shangpin(g));
		return Collections.singletonMap(key, rows);
	}

	/** The goods of the banner: id, title and picture. */
	private Object shangpinMarqueeList(Map<String, String> p, Account user) throws Refusal {
		List<Map<String, Object>> marquee = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : list("goods")) {
			if (g.containsKey("marquee")) marquee.add(g);
		}
		return shangpins("shangpinMarquees", marquee, user);
	}

	/**
	 * An order: the total of amount at the current price, in cash (moneyOrGold 0, yuan) or gold (1),
	 * as the goods allow, is taken from the balance; the stock falls, the sales rise and the
	 * purchase is kept as a spending record. Answers the text the app shows.
	 */
	private Object shangpinBuy(Map<String, String> p, Account user) throws Refusal {
		Account a = need(user);
		Map<String, Object> g = goods(p.get("shangpinId"));
		int amount = Integer.parseInt(p.get("amount")), stock = Integer.parseInt((String) g.get("inventory"));
		boolean cash = "0".equals(p.get("moneyOrGold"));
		String allowed = (String) g.get("moneyOrGold");
		if (!allowed.equals("2") && !allowed.equals(cash ? "0" : "1")) throw new Refusal("不支持该支付方式");
		if (amount < 1 || amount > stock) throw new Refusal("库存不足");
		long total = cash ? Math.round(Double.parseDouble((String) g.get("moneyCurrentPrice")) * 100) * amount
				: Long.parseLong((String) g.get("goldCurrentPrice")) * amount;
		if (total > (cash ? a.money : a.gold)) throw new Refusal("余额不足");
		if (cash) a.money -= total;
		else a.gold -= total;
		g.put("inventory", String.valueOf(stock - amount));
		g.put("salesVolume", String.valueOf(Integer.parseInt((String) g.get("salesVolume")) + amount));
		String paid = cash ? String.format(Locale.ROOT, "%.2f元", total / 100.0) : total + "金币";
		spend(a.userId, g.get("title") + " ×" + amount, "-" + paid);
		return "购买成功，共支付" + paid;
	}

	/** The registered account of a phone number, or null. */
	private Account phone(String phone) {
		for (Account a : accounts.values()) {
			if (phone != null && phone.equals(a.phone)) return a;
		}
		return null;
	}

	/** Logs a registered user in with phone number, password and the login code sent to the phone. */
	private Object loginManual(Map<String, String> p, Account unused) throws Refusal {
		Account a = phone(p.get("phoneNum"));
		if (a == null || !a.password.equals(p.get("password"))) throw new Refusal("账号或密码错误");
		check(a.phone, "4", p.get("checkCode"));
		return session(a);
	}

	/**
	 * Registers a phone number once, with the code sent to it: the device's guest account becomes
	 * the registered one, or a new account is opened. An invite code pays the inviter and the new user.
	 */
	private Object registManual(Map<String, String> p, Account unused) throws Refusal {
		String phoneNum = p.get("phoneNum");
		if (phone(phoneNum) != null) throw new Refusal("该手机号已注册");
		Account a = device(device(p), "0");
		String code = p.get("inviteMark");
		Account inviter = code == null || code.isEmpty() ? null : inviter(a, code);
		check(phoneNum, "0", p.get("checkCode"));
		if (a == null) a = open(device(p));
		a.userType = "1";
		a.phone = phoneNum;
		a.password = p.get("password");
		String name = p.get("userName");
		a.userName = name == null || name.isEmpty() ? phoneNum : name;
		if (inviter != null) invite(a, inviter);
		return session(a);
	}

	/** Sets a new password for a registered phone number with the code sent to it. */
	private Object findPersonalPassword(Map<String, String> p, Account unused) throws Refusal {
		Account a = phone(p.get("phoneNum"));
		if (a == null) throw new Refusal("该手机号未注册");
		check(a.phone, "1", p.get("checkCode"));
		a.password = p.get("newPassword");
		return new HashMap<String, Object>();
	}

	/** The user's profile. */
	private Object personalMessage(Map<String, String> p, Account user) throws Refusal {
		Account a = need(user);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("phoneNum", a.phone == null ? "" : a.phone);
		data.put("userName", a.userName);
		data.put("nickName", a.nickName);
		data.put("birthday", a.birthday);
		data.put("sex", a.sex);
		return data;
	}

	private Object updatePersonalMessage(Map<String, String> p, Account user) throws Refusal {
		Account a = need(user);
		a.userName = p.get("userName");
		a.nickName = p.get("nickName");
		a.birthday = p.get("birthday");
		a.sex = p.get("sex");
		return new HashMap<String, Object>();
	}

	/** Changes a registered user's password; the old one must match. */
	private Object updatePersonalPassword(Map<String, String> p, Account user) throws Refusal {
		Account a = need(user);
		if (a.password == null || !a.password.equals(p.get("oldPassword"))) throw new Refusal("原密码错误");
		a.password = p.get("newPassword");
		return new HashMap<String, Object>();
	}

	/** Keeps the feedback a user sends. */
	private Object addFeedback(Map<String, String> p, Account user) throws Refusal {
		if (p.get("feedbackContent") == null || p.get("feedbackContent").isEmpty()) throw new Refusal("内容为空");
		feedback.add(new String[] { p.get("userId"), p.get("feedbackContent"), p.get("contactInfo") });
		return new HashMap<String, Object>();
	}

	/** The lock screen's adverts, for a known user; a device without an account gets none. */
	private Object advertScreenList(Map<String, String> p, Account user) throws Refusal {
		if (user == null) throw new Refusal("暂无锁屏广告");
		return adverts("adverts", "screen", user);
	}

	/** The scenic lock screen image, for anyone. */
	private Object scapeScreenList(Map<String, String> p, Account user) {
		return Collections.singletonMap("scapes", Collections.singletonList(Collections.singletonMap("screenUrl", imageBase + "scape.png")));
	}

	/** Draws the reward of the user's next unlock: cash of 10 to 200 cents or 1 to 20 gold, held until claimed. */
	private Object unlockIncome(Map<String, String> p, Account user) throws Refusal {
		need(user);
		boolean cash = random.nextBoolean();
		String id = String.valueOf(nextEnvelope++);
		String money = String.valueOf(cash ? 10 + random.nextInt(191) : 1 + random.nextInt(20));
		envelopes.put(id, new String[] { user.userId, cash ? "0" : "1", money, "0" });
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("hongbaoId", id);
		data.put("moneyOrGold", cash ? "0" : "1");
		data.put("money", money);
		return data;
	}
}
