/*
 * Stand-in for the sign-up portal server the app talks to (sign-in and sign-up, sessions, sign-up
 * times, app and package versions, JRPC calls, uploads and files), on 127.0.0.1 at a free port.
 * Every answer is computed from the request and the data files under its data folder, which are
 * read again on each request (tests may rewrite them while it runs).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The portal server stand-in: routes on the end of the path, so any context path works. */
public class PortalServer {
	public static final String DATA = "stubs/portal/data";
	private static final Pattern FILES = Pattern.compile(".*?/((?:userfiles|[sz]?attached)/.+)");
	private final File data;
	private final File uploads;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/** session id → ID number ("" for a guest) */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** applicants added by sign-up: ID number → {ID, password, name} */
	private final Map<String, String[]> signed = new ConcurrentHashMap<>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	private PortalServer(String dataDir) throws IOException {
		data = new File(dataDir);
		uploads = Files.createTempDirectory("portal-uploads").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
	}

	/** Starts a server on a free port of 127.0.0.1 serving the data folder dataDir. */
	public static PortalServer start(String dataDir) throws IOException {
		PortalServer p = new PortalServer(dataDir);
		p.server.start();
		return p;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:port/" */
	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? args[0] : DATA).base());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> f = form(ex.getRequestURI().getRawQuery());
			List<String> files = new ArrayList<>();
			if (type != null && type.startsWith("multipart/")) {
				multipart(type, body, f, files);
			} else {
				f.putAll(form(new String(body, StandardCharsets.UTF_8)));
			}
			String sid = cookie(ex);
			Matcher m = FILES.matcher(path);
			if (path.endsWith("servlet/login")) {
				json(ex, login(ex, f));
			} else if (path.endsWith("servlet/getSignupTime")) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<Object, Object> e : props("times.properties").entrySet()) {
					sb.append(sb.length() == 0 ? "" : ",").append(q("" + e.getKey())).append(':').append(q("" + e.getValue()));
				}
				json(ex, "{\"rcode\":\"200\",\"data\":{" + sb + "}}");
			} else if (path.endsWith("servlet/validateSession")) {
				String id = sid == null ? null : sessions.get(sid);
				String[] u = id == null ? null : user(id);
				json(ex, id == null ? "{\"rcode\":\"300\",\"msg\":\"会话已失效\"}"
						: "{\"rcode\":\"200\",\"data\":{\"uname\":" + q(u == null ? "" : u[2]) + ",\"sfzjh\":" + q(id) + "}}");
			} else if (path.endsWith("servlet/loginSession")) {
				send(ex, 200, "text/html;charset=UTF-8", page(ex, f.get("requestkey")).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("servlet/FileUpload/upload")) {
				json(ex, "{\"rcode\":\"200\",\"StatusCode\":\"200\",\"files\":[" + String.join(",", files) + "]}");
			} else if (path.endsWith("JRPC/login")) {
				json(ex, jrpcLogin(ex, f));
			} else if (path.endsWith("JRPC/logout")) {
				if (sid != null) {
					sessions.remove(sid);
				}
				json(ex, "{\"StatusCode\":\"200\"}");
			} else if (path.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", ("stand-in apk " + path + " " + new Date() + "\n").repeat(4).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".zip")) {
				String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
				boolean up = name.endsWith("_up");
				byte[] zip = zip(new File(data, up ? "update" : "package"), up ? name.substring(0, name.length() - 3) : name);
				send(ex, 200, "application/zip", zip);
			} else if (path.contains("/version/") && new File(data, "version/" + path.substring(path.lastIndexOf('/') + 1)).isFile()) {
				// version.xml, zip.json: {base} becomes this server's address with the request's context path
				String text = read(new File(data, "version/" + path.substring(path.lastIndexOf('/') + 1)));
				text = text.replace("{base}", base() + path.substring(1, path.lastIndexOf("version/")));
				send(ex, 200, path.endsWith(".xml") ? "text/xml;charset=UTF-8" : "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
			} else if (m.matches()) {
				String rel = m.group(1);
				File file = rel.startsWith("userfiles/upload/") ? new File(uploads, rel.substring(17)) : new File(data, rel);
				String ct = URLConnection.guessContentTypeFromName(file.getName());
				if (file.isFile()) {
					send(ex, 200, ct == null ? "application/octet-stream" : ct, Files.readAllBytes(file.toPath()));
				} else {
					send(ex, 404, "text/plain", ("not found " + rel).getBytes(StandardCharsets.UTF_8));
				}
			} else if ("POST".equals(ex.getRequestMethod())) {
				json(ex, rpc(ex, path, sid, new String(body, StandardCharsets.UTF_8)));
			} else {
				send(ex, 404, "text/plain", ("not found " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", ("" + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** servlet/login: the app's sfzjh form (rcode), or uaccount / tex_username / username (StatusCode). */
	private String login(HttpExchange ex, Map<String, String> f) throws IOException {
		String id = f.get("sfzjh");
		if (id != null) {
			String sqzt = f.get("sqzt");
			String[] u = user(id);
			if ("wsq".equals(sqzt) || "0".equals(sqzt)) {
				String why = closed(f.get("csrq"));
				if (why != null) {
					return "{\"rcode\":\"300\",\"msg\":" + q(why) + "}";
				}
				if (u == null) {
					signed.put(id, u = new String[] { id, last4(id), id });
				}
			} else if (u == null || !pass(u, f.get("pwd"))) {
				return "{\"rcode\":\"300\",\"msg\":\"证件号或密码错误\"}";
			}
			return "{\"rcode\":\"200\",\"sid\":" + q(open(ex, u[0])) + "}";
		}
		String acc = f.containsKey("uaccount") ? f.get("uaccount") : f.containsKey("tex_username") ? f.get("tex_username") : f.get("username");
		String pwd = f.containsKey("upassword") ? f.get("upassword") : f.containsKey("tex_password") ? f.get("tex_password") : f.get("password");
		String[] u = user(acc);
		if (u == null) {
			return "{\"StatusCode\":\"404\",\"data\":{\"sid\":" + q(open(ex, "")) + "}}";
		}
		if (!pass(u, pwd)) {
			return "{\"StatusCode\":\"405\",\"data\":{}}";
		}
		String s = open(ex, u[0]);
		return "{\"StatusCode\":\"200\",\"data\":{\"sid\":" + q(s) + ",\"sessionid\":" + q(s) + ",\"uname\":" + q(u[2]) + "}}";
	}

	/** JRPC/login: sessionid and token, or a message (wrong user or password, unknown token). */
	private String jrpcLogin(HttpExchange ex, Map<String, String> f) throws IOException {
		String[] u = user(f.get("username"));
		String token = f.get("token");
		if (u == null || !pass(u, f.get("password"))) {
			return "{\"message\":\"用户或密码错误\"}";
		}
		if (token != null && !token.isEmpty() && !tokens.contains(token)) {
			return "{\"message\":\"token错误\"}";
		}
		if (token == null || token.isEmpty()) {
			tokens.add(token = newId());
		}
		return "{\"sessionid\":" + q(open(ex, u[0])) + ",\"token\":" + q(token) + "}";
	}

	/** A JRPC call or /data target: the caller's user, the method and the request echoed, and a T1 user list. */
	private String rpc(HttpExchange ex, String path, String sid, String body) throws IOException {
		if (sid == null || !sessions.containsKey(sid)) {
			String c = ex.getRequestHeaders().getFirst("Cookie");
			if (c != null && c.contains("jeesite.session.id=")) {
				return "{\"StatusCode\":\"500\",\"data\":{\"sessionState\":\"0\"}}";
			}
			// Jrpc's own calls carry "_id_" and re-login on 400
			return "{\"StatusCode\":\"" + (body.contains("\"_id_\"") ? "400" : "500") + "\",\"sessionState\":\"0\"}";
		}
		String[] u = user(sessions.get(sid));
		Matcher m = Pattern.compile("\"method\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
		StringBuilder t1 = new StringBuilder();
		for (String[] x : users()) {
			t1.append(t1.length() == 0 ? "" : ",").append("{\"hxuser\":").append(q(md5(x[0]))).append(",\"realname\":").append(q(x[2])).append('}');
		}
		String b = body.trim();
		return "{\"StatusCode\":\"200\",\"data\":{\"uname\":" + q(u == null ? "" : u[2]) + ",\"path\":" + q(path)
				+ ",\"method\":" + q(m.find() ? m.group(1) : "") + ",\"request\":" + (b.startsWith("{") || b.startsWith("[") ? b : q(b))
				+ ",\"T1\":[" + t1 + "]}}";
	}

	/** servlet/loginSession: a page for the user that the DES requestkey names. */
	private String page(HttpExchange ex, String key) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf("YOUR_DES_KEY".getBytes(StandardCharsets.UTF_8), 8), "DES"));
		String text = new String(c.doFinal(HexFormat.of().parseHex(key)), StandardCharsets.UTF_8);
		String[] u = user(field(text, "sfzjh"));
		String pwd = field(text, "pwd");
		if (u == null || !(pwd == null || pwd.isEmpty() || pass(u, pwd))) {
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>登录失败</title></head><body><p>用户或密码错误</p></body></html>";
		}
		open(ex, u[0]);
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + u[2] + "</title></head><body><h1>" + u[2]
				+ "</h1><p>证件号：" + u[0] + "</p></body></html>";
	}

	/** Why sign-up is closed now (times.properties), or null when open. */
	private String closed(String csrq) throws IOException {
		Properties t = props("times.properties");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		boolean open = within(now, t.getProperty("sta_bmdate", ""), t.getProperty("end_bmdate", ""))
				|| within(now, t.getProperty("sta_csdate", ""), t.getProperty("end_csdate", "")) || "Y".equals(t.getProperty("csflag"));
		if (!open) {
			return "不在网上报名时间内";
		}
		if (csrq != null && !csrq.isEmpty() && !within(csrq, t.getProperty("min_age", ""), t.getProperty("max_age", "~"))) {
			return "出生日期不在报名范围内";
		}
		return null;
	}

	private static boolean within(String v, String from, String to) {
		return v.compareTo(from) >= 0 && v.compareTo(to) <= 0;
	}

	/** users.txt lines "ID,password,name" (an empty password is the ID's last four characters), then signed-up applicants. */
	private List<String[]> users() throws IOException {
		List<String[]> list = new ArrayList<>();
		for (String line : read(new File(data, "users.txt")).split("\r?\n")) {
			String[] a = line.split(",", 3);
			if (a.length == 3 && !line.startsWith("#")) {
				list.add(new String[] { a[0].trim(), a[1].trim().isEmpty() ? last4(a[0].trim()) : a[1].trim(), a[2].trim() });
			}
		}
		list.addAll(signed.values());
		return list;
	}

	private String[] user(String id) throws IOException {
		for (String[] u : users()) {
			if (u[0].equals(id)) {
				return u;
			}
		}
		return null;
	}

	/** A password matches as typed or as its lowercase MD5 (the GB forms send the MD5). */
	private static boolean pass(String[] u, String p) {
		return p != null && (p.equals(u[1]) || p.equalsIgnoreCase(md5(u[1])));
	}

	private static String last4(String id) {
		return id.length() <= 4 ? id : id.substring(id.length() - 4);
	}

	/** A new session for the ID number, also set as the JSESSIONID cookie. */
	private String open(HttpExchange ex, String id) {
		String s = newId();
		sessions.put(s, id);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + s + "; Path=/");
		return s;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/** The session named by the JSESSIONID or jeesite.session.id cookie. */
	private static String cookie(HttpExchange ex) {
		String c = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("(?:JSESSIONID|jeesite\\.session\\.id)=([^;\\s]+)").matcher(c == null ? "" : c);
		return m.find() ? m.group(1) : null;
	}

	private static String field(String text, String name) {
		Matcher m = Pattern.compile("'" + name + "':'([^']*)'").matcher(text);
		return m.find() ? m.group(1) : null;
	}

	private static Map<String, String> form(String s) {
		Map<String, String> f = new LinkedHashMap<>();
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			f.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return f;
	}

	/** Fields go into f; each file is stored in the uploads folder and described in files as JSON. */
	private void multipart(String type, byte[] body, Map<String, String> f, List<String> files) throws IOException {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h);
			String val = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher n = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			String name = n.find() ? n.group(1) : "";
			if (fn.find()) {
				String file = new String(new File(fn.group(1)).getName().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				Files.write(new File(uploads, file).toPath(), val.getBytes(StandardCharsets.ISO_8859_1));
				files.add("{\"field\":" + q(name) + ",\"name\":" + q(file) + ",\"size\":" + val.length() + ",\"url\":" + q("userfiles/upload/" + file) + "}");
			} else {
				f.put(name, new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/** The files under dir, as entries "proname/<path>". */
	private static byte[] zip(File dir, String proname) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bo); Stream<Path> s = Files.walk(dir.toPath())) {
			for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile).sorted()::iterator) {
				z.putNextEntry(new ZipEntry(proname + "/" + dir.toPath().relativize(p).toString().replace(File.separatorChar, '/')));
				z.write(Files.readAllBytes(p));
				z.closeEntry();
			}
		}
		return bo.toByteArray();
	}

	private Properties props(String name) throws IOException {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(new File(data, name)), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A JSON string literal. */
	private static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
		}
		return sb.append('"').toString();
	}

	private static void json(HttpExchange ex, String text) throws IOException {
		send(ex, 200, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
