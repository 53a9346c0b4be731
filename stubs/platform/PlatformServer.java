// Stand-in for the platform's web servers: answers every endpoint the SDK calls, state in memory, seed data from
// stubs/platform/seed.properties. The app reaches it through http.proxyHost/http.proxyPort; it routes by path and method=.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer implements HttpHandler {

	static final String SEED = "stubs/platform/seed.properties";
	static final String SALT = "SIGNATURE_SALT_PLACEHOLDER";

	record Raw(String s) {
		public String toString() {
			return s;
		}
	}

	static class User {
		String id, name, pwd, email, state, type, repwd, session, ck, key;
	}

	static class Question {
		int id, mark;
		String uid, type, title, content, gname, time, edtime = "";
		List<String[]> answers = new ArrayList<String[]>();
	}

	private final HttpServer server;
	private final Properties seed = new Properties();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> names = new HashMap<String, User>();
	private final Map<String, User> guests = new HashMap<String, User>();
	private final Map<String, User> partners = new HashMap<String, User>();
	private final Map<String, String> lastServer = new HashMap<String, String>();
	private final Map<String, Boolean> orders = new HashMap<String, Boolean>();
	private final List<Question> questions = new ArrayList<Question>();
	private final List<String> seen = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	private int nextUser = 100001, nextQuestion = 1, nextOrder = 1;
	private Map<String, String> in;

	private PlatformServer(int port) throws IOException {
		try (Reader r = Files.newBufferedReader(Path.of(SEED))) {
			seed.load(r);
		}
		for (String[] a : list("account")) {
			user(a[0], a[1], "0", "velrito").email = a[2];
		}
		for (String[] a : list("question")) {
			Question q = ask(names.get(a[0]).id, a[1], a[2], a[3], seed("game.name"));
			if (!a[4].isEmpty()) {
				q.answers.add(new String[] { a[4], seed("cs.name"), q.time, "0" });
				q.edtime = q.time;
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static PlatformServer start(int port) {
		try {
			return new PlatformServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Overrides a seed value (keys as in seed.properties), e.g. set("version.code", "1003"). */
	public synchronized void set(String key, String value) {
		seed.setProperty(key, value);
	}

	/** The routes asked so far (path, and "?" + method= when given), oldest first. */
	public synchronized List<String> seen() {
		return new ArrayList<String>(seen);
	}

	public static void main(String[] args) {
		PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("PlatformServer on 127.0.0.1:" + s.port());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		Object out;
		try {
			in = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
				in.put(e.getKey().toLowerCase(), e.getValue().get(0));
			}
			parse(ex.getRequestURI().getRawQuery());
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String m = v("method");
			seen.add(ex.getRequestURI().getPath() + (m.isEmpty() ? "" : "?" + m));
			out = route(seen.get(seen.size() - 1));
		} catch (RuntimeException e) {
			out = e;
		}
		int status = out == null ? 404 : out instanceof Exception ? 500 : 200;
		byte[] b = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (b[0] == '<' ? "text/html" : "text/plain") + "; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private Object route(String route) {
		switch (route) {
		case "/allGame.do?anLogin": return login();
		case "/allGame.do?anRegisterAuth": return register();
		case "/guessLogin.do?touristLogin": return guestLogin();
		case "/guessLogin.do?touristBind": return bind();
		case "/login.do?anPartnerLogin": return partnerLogin();
		case "/allGame.do?anListserver": return serverList();
		case "/GameAccess/Login/forget_password_mobile.jsp": return forgetPassword();
		case "/allGame.do?anCheckSession": return checkSession();
		case "/Updol/anVerInfo.do?getAnAppVersionInfo": return version();
		case "/jsp/mobileMgLang.jsp":
			return obj("code", num(seed("lang.code")), "flag", seed("lang.flag"), "and_custom_language", seed("lang.custom"),
					"and_system_language", seed("lang.system"), "gamecode", v("gamecode"), "crtime", seed("lang.crtime"));
		case "/jsp/andMgLang.jsp": return payList();
		case "/allGame.do?getAnMobileMessage": return obj("code", users.containsKey(v("userid")) ? 1000 : 1001);
		case "/question/gameQuestion.do?js_questionMobile": return submitQuestion();
		case "/question/gameQuestion.do?js_getQuestionListMobile": return questionList();
		case "/question/gameQuestion.do?js_getQuestionMobile": return questionDetail();
		case "/question/gameQuestion.do?js_answerMobile": return reply();
		case "/question/gameQuestion.do?js_mobile_givemark": return mark();
		case "/interface/csphone/getCsPhone.jsp":
			List<Raw> phones = new ArrayList<Raw>();
			for (String[] a : list("phone")) {
				phones.add(obj("number", a[0], "name", a[1]));
			}
			return obj("code", "91000", "phoneArr", arr(phones));
		case "/mobileAdv.do?mobile_adv_saveuse": return "ok";
		case "/mebileRecord.do?touristLoginRecord": return guestRecord();
		case "/guessLogin.do?demoUserLogin": return tryPlayFindBack();
		case "/allGame.do?getNewestAndAssignServer": return assignServer();
		case "/guessLogin.do?popUp": return obj("status", "1".equals(user(v("uid")).state) ? 1 : 0);
		case "/googleplay/itemList.do": return items();
		case "/googleplay/order.do": return order();
		case "/googleplay/coin.do": return coin();
		case "/googleplay/supplement.do": return supplement();
		case "/GameAccess/mobileGoogleAuth.jsp":
			return "<html><body><script>javatojs.getIdentity('" + seed("google.id") + "');</script></body></html>";
		}
		return null;
	}

	// accounts and guests

	private Object login() {
		String auth = b64d(v("authorization").replaceFirst("^Basic ", ""));
		int c = auth.indexOf(':');
		if (c < 0) {
			return obj("code", 1007, "message", "parameter error");
		}
		User u = names.get(auth.substring(0, c));
		if (u == null) {
			return obj("code", 1005, "message", "account does not exist");
		}
		if (!u.pwd.equals(auth.substring(c + 1))) {
			return obj("code", 1004, "message", "wrong password");
		}
		return logged(1000, u);
	}

	private Object register() {
		if (names.containsKey(v("username"))) {
			return obj("code", 1004, "message", "account name already taken");
		}
		return logged(1000, user(v("username"), b64d(v("password")), "0", "velrito"));
	}

	private Object guestLogin() {
		String machine = v("machineid");
		if (machine.isEmpty()) {
			return obj("code", 1007, "message", "parameter error");
		}
		User u = guests.get(machine);
		if (u == null) {
			u = user(null, null, "1", "guest");
			guests.put(machine, u);
		}
		return logged(10000, u);
	}

	private Object guestRecord() {
		String id = v("userid");
		if (!md5(v("machineid") + id + v("gamecode") + SALT).equalsIgnoreCase(v("signature"))) {
			return obj("code", "1001", "message", "signature error");
		}
		User u = users.get(id);
		if (u == null) {
			return obj("code", "1002", "message", "user does not exist");
		}
		if (u.repwd == null) {
			u.repwd = token().substring(0, 8);
		}
		return obj("code", "1000", "id", u.id, "pwd", u.repwd, "message", "Keep this ID and recovery password to find back your guest account.");
	}

	private Object bind() {
		User u = users.get(v("uid"));
		if (u == null) {
			return obj("code", 10005, "message", "guest account not found");
		}
		if (!"1".equals(u.state)) {
			return obj("code", 10004, "message", "guest account already bound");
		}
		if (names.containsKey(v("username"))) {
			return obj("code", 10003, "message", "account name already taken");
		}
		account(u, v("username"), b64d(v("password")));
		return logged(10000, u);
	}

	private Object tryPlayFindBack() {
		User u = users.get(v("uid"));
		if (u == null || u.repwd == null || !u.repwd.equals(v("repwd"))) {
			return obj("code", "10009", "message", "wrong ID or recovery password");
		}
		if (!"1".equals(u.state)) {
			return obj("code", "10007", "message", "guest account already bound");
		}
		if (names.containsKey(v("uname"))) {
			return obj("code", "10008", "message", "account name already taken", "userName", v("uname"));
		}
		account(u, v("uname"), b64d(v("pwd")));
		return obj("code", "10000", "message", "success");
	}

	private Object partnerLogin() {
		String id = v("loginid"), from = v("regfrom");
		if (id.isEmpty()) {
			return obj("code", 1004, "message", "no partner account id");
		}
		User u = partners.get(from + ":" + id);
		if (u == null) {
			u = user(null, null, "0", from);
			partners.put(from + ":" + id, u);
		}
		return logged(1000, u);
	}

	private Object checkSession() {
		User u = user(v("uid"));
		if (u.session == null
				|| !md5(u.session + u.id + v("ts") + "GET/AllGameUserAction" + "anCheckSession").equalsIgnoreCase(v("sid"))) {
			return obj("code", 1001, "message", "session invalid");
		}
		return obj("code", 1000, "ck", u.ck, "key", u.key);
	}

	private Object forgetPassword() {
		String mail = v("email");
		boolean known = false;
		for (User u : users.values()) {
			known |= mail.equals(u.email) || mail.equals(u.name);
		}
		return "<html><body><script>var result = " + obj("code", known ? "9905" : "1001") + ";</script></body></html>";
	}

	private User user(String name, String pwd, String state, String type) {
		User u = new User();
		u.id = "" + nextUser++;
		u.name = name;
		u.pwd = pwd;
		u.state = state;
		u.type = type;
		u.ck = token();
		u.key = token();
		users.put(u.id, u);
		if (name != null) {
			names.put(name, u);
		}
		return u;
	}

	private User user(String id) {
		User u = users.get(id);
		return u != null ? u : new User();
	}

	private void account(User u, String name, String pwd) {
		u.name = name;
		u.pwd = pwd;
		u.state = "0";
		u.type = "velrito";
		names.put(name, u);
		guests.values().remove(u);
	}

	private Raw logged(int code, User u) {
		u.session = token();
		return obj("code", code, "userid", u.id, "sessionid", Base64.getEncoder().encodeToString(u.session.getBytes()),
				"state", u.state, "usertype", u.type, "ck", u.ck, "key", u.key);
	}

	// version, servers, pay list

	private Object version() {
		String code = seed("version.result");
		if (!"1000".equals(code)) {
			return obj("code", code, "message", "version check failed");
		}
		boolean current = num(v("realversionstr")) >= num(seed("version.code"));
		return obj("code", code, "update_c", seed("version.update_c"), "correct_c", seed("version.correct_c"),
				"addtime", Long.parseLong(seed("version.addtime")), "version", seed("version.name"),
				"ischeck", current ? "2" : seed("version.ischeck"), "message", seed("version.message"),
				"realVersion", seed("version.code"), "file_path", seed("version.file_path"));
	}

	private Object serverList() {
		List<Raw> l = new ArrayList<Raw>();
		for (String[] s : list("server")) {
			l.add(server(s, "name"));
		}
		return arr(l);
	}

	private Object assignServer() {
		String uid = v("userid"), code = v("servercode");
		String[] found = null;
		for (String[] s : list("server")) {
			if (code.isEmpty() ? s[0].equals(lastServer.get(uid)) || found == null && "0".equals(s[4]) : s[0].equals(code)) {
				found = s;
			}
		}
		if (found == null) {
			return obj("code", 9002, "message", "no such server");
		}
		if (!code.isEmpty()) {
			lastServer.put(uid, code);
		}
		return obj("code", 9001, "message", "ok", "server", server(found, "server_name"));
	}

	private Raw server(String[] s, String nameKey) {
		return obj("serverid", s[0], nameKey, s[1], "address", s[2], "port", s[3], "game", v("gamecode"), "type", "1",
				"iswalled", "0", "vers", seed("version.name"), "md5", "", "status", s[4], "info", s[1], "noticeAlt", s[5]);
	}

	private Object payList() {
		List<Raw> methods = new ArrayList<Raw>(), ads = new ArrayList<Raw>();
		for (String[] a : list("paymethod")) {
			methods.add(obj("goldcode", a[0], "goldname", a[1], "goldpic_url", a[2], "gold_url", a[3], "areacode", a[4]));
		}
		for (String[] a : list("payadv")) {
			ads.add(obj("pic_info", a[0], "pic_url", a[1], "adv_url", a[2]));
		}
		return obj("code", "91000", "infoArr", arr(methods), "infoAdvArr", arr(ads));
	}

	// customer service

	private Question ask(String uid, String type, String title, String content, String gname) {
		Question q = new Question();
		q.id = nextQuestion++;
		q.uid = uid;
		q.type = type;
		q.title = title;
		q.content = content;
		q.gname = gname;
		q.time = now();
		questions.add(q);
		return q;
	}

	private Question question() {
		for (Question q : questions) {
			if (String.valueOf(q.id).equals(v("gqid")) && q.uid.equals(v("userid"))) {
				return q;
			}
		}
		return null;
	}

	private Object submitQuestion() {
		if (!users.containsKey(v("userid"))) {
			return cb(obj("code", 1010, "message", "user error"));
		}
		ask(v("userid"), v("type"), v("title"), v("content"), v("gname"));
		return cb(obj("code", 4900, "message", "ok"));
	}

	private Object questionList() {
		if (!users.containsKey(v("userid"))) {
			return cb(obj("code", 1010, "message", "user error"));
		}
		List<Question> mine = new ArrayList<Question>();
		for (Question q : questions) {
			if (q.uid.equals(v("userid"))) {
				mine.add(0, q);
			}
		}
		int size = Math.max(1, num(v("pagesize"))), page = Math.max(1, num(v("pageid")));
		List<Raw> info = new ArrayList<Raw>();
		for (Question q : mine.subList(Math.min((page - 1) * size, mine.size()), Math.min(page * size, mine.size()))) {
			info.add(obj("id", q.id, "gamename", q.gname, "isanswer", q.edtime.isEmpty() ? 0 : 1, "mark", q.mark,
					"time", q.time, "edtime", q.edtime, "title", q.title));
		}
		return cb(obj("code", 4900, "total", (mine.size() + size - 1) / size, "totalRecords", mine.size(), "info", arr(info)));
	}

	private Object questionDetail() {
		Question q = question();
		if (q == null) {
			return cb(obj("code", users.containsKey(v("userid")) ? 4902 : 1010, "message", "no such question"));
		}
		List<Raw> answers = new ArrayList<Raw>();
		for (String[] a : q.answers) {
			answers.add(obj("content", a[0], "uname", a[1], "ctime", a[2], "type", a[3]));
		}
		return cb(obj("code", 4900, "totalRecord", q.answers.size(), "uname", uname(q.uid), "content", "[" + q.type + "]" + q.content,
				"ctime", q.time, "answerList", arr(answers)));
	}

	private Object reply() {
		Question q = question();
		if (q == null) {
			return cb(obj("code", users.containsKey(v("userid")) ? 4902 : 1010, "message", "no such question"));
		}
		q.answers.add(new String[] { v("content"), uname(q.uid), now(), "1" });
		return cb(obj("code", 4900, "message", "ok"));
	}

	private Object mark() {
		Question q = question();
		if (q == null) {
			return obj("code", users.containsKey(v("userid")) ? 4902 : 1010, "message", "no such question");
		}
		q.mark = num(v("mark"));
		return obj("code", 4900, "message", "ok");
	}

	private String uname(String uid) {
		User u = users.get(uid);
		return u.name != null ? u.name : "guest" + u.id;
	}

	// Google Play

	private Object items() {
		List<Raw> items = new ArrayList<Raw>();
		for (String[] p : list("product")) {
			items.add(obj("item_key", p[0], "item_title", p[1], "amount_hkd", p[2], "amount_usd", p[3]));
		}
		return obj("code", 1000, "items", arr(items));
	}

	private Object order() {
		String oid = String.format("GP%08d", nextOrder++);
		orders.put(oid, false);
		return obj("code", "2000", "oid", oid);
	}

	private Object coin() {
		String[] a = b64d(v("authorization")).split(":");
		return deliver(a[2], true, a[8]);
	}

	private Object supplement() {
		String json = b64d(b64d(v("authorization")).split(":")[10]);
		Matcher m = Pattern.compile("\"developerPayload\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return deliver(m.find() ? b64d(m.group(1).replace("\\/", "/")) : "", false, null);
	}

	private Object deliver(String oid, boolean once, String epoint) {
		Boolean paid = orders.get(oid);
		if (paid == null) {
			return obj("code", "3002", "message", "order not found");
		}
		if (paid && once) {
			return obj("code", "3003", "message", "order already delivered");
		}
		orders.put(oid, true);
		return epoint == null ? obj("code", paid ? "3001" : "3000", "message", "ok") : obj("code", "3000", "message", "ok", "epoint", epoint);
	}

	// helpers

	private void parse(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String p : s.split("&")) {
			int i = p.indexOf('=');
			in.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8).toLowerCase(),
					i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private String v(String key) {
		return in.getOrDefault(key, "");
	}

	private String seed(String key) {
		return seed.getProperty(key, "");
	}

	private List<String[]> list(String prefix) {
		List<String[]> l = new ArrayList<String[]>();
		for (int i = 1; seed.containsKey(prefix + "." + i); i++) {
			l.add(seed(prefix + "." + i).split("\\|", -1));
		}
		return l;
	}

	private String token() {
		byte[] b = new byte[15];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String b64d(String s) {
		return new String(Base64.getMimeDecoder().decode(s.replace(' ', '+')), StandardCharsets.UTF_8);
	}

	private static String cb(Raw json) {
		return "callback(" + json + ")";
	}

	private static Raw obj(Object... kv) {
		StringBuilder s = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object o = kv[i + 1];
			s.append(i == 0 ? "" : ",").append(q(kv[i])).append(':').append(o instanceof Raw || o instanceof Number ? o : q(o));
		}
		return new Raw(s.append('}').toString());
	}

	private static Raw arr(List<Raw> l) {
		StringBuilder s = new StringBuilder("[");
		for (Raw r : l) {
			s.append(s.length() > 1 ? "," : "").append(r);
		}
		return new Raw(s.append(']').toString());
	}

	private static String q(Object o) {
		StringBuilder s = new StringBuilder("\"");
		for (char c : String.valueOf(o == null ? "" : o).toCharArray()) {
			if (c == '"' || c == '\\') {
				s.append('\\').append(c);
			} else if (c < ' ') {
				s.append(String.format("\\u%04x", (int) c));
			} else {
				s.append(c);
			}
		}
		return s.append('"').toString();
	}
}
