/*
 * Talks over real HTTP to the local server that WebMainActivity starts on Global.port, as a page
 * in the web view would. start signs in as 000001, can put the package zip on the device, and
 * opens Main's web tab; call then sends a GET or POST and returns the code, content type and body.
 * The tests cover serving from the package, the assets, the cache, the portal and device storage,
 * the JRPC proxy with its sessions and re-login, and the local login. Many of them change Global
 * fields the server reads on each request, such as propath, BasePath, sessionid and NETWORK_STATE.
 */
package cn.sellelia.gzzs.jrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import cn.sellelia.gzzs.AppTest;
import cn.sellelia.gzzs.LoginActivity;
import cn.sellelia.gzzs.MainActivity;
import cn.sellelia.gzzs.WebMainActivity;
import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.upd.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The local server WebMainActivity starts: package files, the JRPC proxy and the local login, over real HTTP. */
public class LocalServerTest extends AppTest {

	/** Signs in as the stand-in's 000001, puts the package on the device when asked, opens Main and its web tab. */
	private WebMainActivity start(boolean pkg) throws Exception {
		// Global.u and p are the credentials the server logs in with when it has to.
		login("000001", "123456");
		Global.uid = "000001";
		Global.token = "";
		Global.proname = "gzzs_mbc";
		Global.zipname = "gzzs_mbc.db";
		if (pkg) {
			// Downloads the package zip from the portal and stores it where the server reads the
			// package.
			Files.write(new File(Utils.getFilePath() + Global.zipname).toPath(), read(new URL(url + "version/gzzs_mbc.zip").openStream()));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening Main's second tab starts WebMainActivity and with it the local server.
		return open(shadowOf(shadowOf(main.getTabHost()).getSpecByTag("second")).getContentAsIntent());
	}

	private static void login(String u, String p) {
		Global.u = u;
		Global.p = p;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		in.close();
		return b.toByteArray();
	}

	/** GET (body null) or POST to the local server: {code, content type, body}. */
	private static String[] call(String path, String body) throws Exception {
		// Always the local address, at the port the server stored in Global.port.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Global.port + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = c.getResponseCode();
		// The body is read only on 200; for other codes it is empty and only the code is checked.
		String text = code == 200 ? new String(read(c.getInputStream()), StandardCharsets.UTF_8) : "";
		return new String[] { "" + code, c.getContentType(), text };
	}

	private static String entry(String name) throws Exception {
		// Reads the entry straight from the package zip to compare with what the server returns.
		try (ZipFile z = new ZipFile(Utils.getFilePath() + Global.zipname)) {
			return new String(read(z.getInputStream(z.getEntry(name))), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void servesPackageAssetsCacheStandInAndDeviceFiles() throws Exception {
		WebMainActivity web = start(true);
		// /gzzs_mbc/index.html is served from the package entry gzzs_mbc/www/index.html.
		assertEquals(entry("gzzs_mbc/www/index.html"), call("/gzzs_mbc/index.html", null)[2]);
		// cordova.js comes from the app's assets, even under another project's path.
		assertEquals(web.getFromAssetss("www/cordova.js"), call("/gzzs_gbx/cordova.js", null)[2]);
		// from the package, then kept in the cache and served from there
		String[] css = call("/gzzs_mbc/css/app.css", null);
		assertEquals(entry("gzzs_mbc/css/app.css"), css[2]);
		// The content type follows the .css extension.
		assertTrue(css[1].startsWith("text/css"));
		File cached = web.mCache.getFile("gzzs_mbc/css/app.css");
		// Overwriting the cached file proves the second request is served from the cache, not from
		// the package.
		Files.write(cached.toPath(), "body{}".getBytes(StandardCharsets.UTF_8));
		assertEquals("body{}", call("/gzzs_mbc/css/app.css", null)[2]);
		// not in the package: from the stand-in, then cached
		String notice = new String(Files.readAllBytes(new File("stubs/portal/data/userfiles/notice.txt").toPath()), StandardCharsets.UTF_8);
		// Compared with the file in the portal's data folder on disk.
		assertEquals(notice, call("/gzzs_mbc/userfiles/notice.txt", null)[2]);
		assertTrue(web.mCache.getFile("gzzs_mbc/userfiles/notice.txt").exists());
		// a picture on the device's storage; the app's own files are not served
		File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/pic.jpg");
		// A file in the device's DCIM folder, outside the app's own files.
		pic.getParentFile().mkdirs();
		Files.write(pic.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
		// localimg followed by an absolute path serves that file, typed by its .jpg extension.
		String[] img = call("/gzzs_mbc/localimg" + pic.getAbsolutePath(), null);
		assertEquals("jpeg", img[2]);
		assertEquals("image/jpeg", img[1]);
		// The package lies in the app's own files folder, so localimg answers 404 for it.
		assertEquals("404", call("/gzzs_mbc/localimg" + Utils.getFilePath() + Global.zipname, null)[0]);
	}

	@Test
	public void missingPackageAndFiles() throws Exception {
		WebMainActivity web = start(false);
		// Without a package, index.html is answered with the asset errload.html.
		assertEquals(web.getFromAssetss("www/errload.html"), call("/gzzs_mbc/index.html", null)[2]);
		// neither cached, packaged nor on the stand-in: an empty answer, nothing cached
		assertEquals("", call("/gzzs_mbc/userfiles/none.txt", null)[2]);
		// An empty answer from every source leaves no cache file behind.
		assertFalse(web.mCache.getFile("gzzs_mbc/userfiles/none.txt").exists());
		assertEquals("404", call("/gzzs_mbc/localimg/no/such.jpg", null)[0]);
		// a download cut short: an empty answer, nothing cached
		ServerSocket cut = new ServerSocket(0);
		// A one-shot server that promises 100 bytes, sends three and closes, cutting the download
		// short.
		new Thread(() -> {
			try (Socket s = cut.accept()) {
				// Reads the request first, so the client has sent it before the short answer
				// comes.
				s.getInputStream().read(new byte[4096]);
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nabc".getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
			}
		}).start();
		// propath sends file downloads to the cutting server.
		Global.propath = "http://127.0.0.1:" + cut.getLocalPort() + "/";
		// A truncated body gives an empty answer and leaves no partial file in the cache.
		assertEquals("", call("/gzzs_mbc/userfiles/cut.txt", null)[2]);
		assertFalse(web.mCache.getFile("gzzs_mbc/userfiles/cut.txt").exists());
		cut.close();
	}

	@Test
	public void jrpcProxyForwardsWithSessionReLogsInAndCaches() throws Exception {
		start(true);
		// the page signs in locally as 张三: the system project's calls go with that session
		login("11010519491231002X", "002X");
		// The local login stores the session of these other credentials; setting u and p back
		// afterwards shows that the next call reuses that session instead of logging in again.
		call("/servlet/login", "");
		login("000001", "123456");
		// The proxied call is echoed with the user and method the server saw.
		String body = "{\"method\":\"user.get\",\"params\":[\"2024/01/01\"]}";
		JSONObject a = new JSONObject(call("/data/gzzs_gbx/JRPC", body)[2]);
		assertEquals("张三", a.getJSONObject("data").getString("uname"));
		assertEquals("user.get", a.getJSONObject("data").getString("method"));
		// a lost session: logged in again as the stored user, and the call retried
		Global.sessionid = "LOST";
		// The unknown session makes the server log in again with Global.u and p and retry, then
		// store the new sessionid.
		JSONObject b = new JSONObject(call("/data/gzzs_gbx/JRPC", body)[2]);
		assertEquals("管理员", b.getJSONObject("data").getString("uname"));
		assertFalse("LOST".equals(Global.sessionid));
		// offline: the cached answer, else the 502 answer
		Global.NETWORK_STATE = false;
		// The same request gets b back exactly; a different method has nothing cached.
		assertEquals(b.toString(), new JSONObject(call("/data/gzzs_gbx/JRPC", body)[2]).toString());
		assertEquals("502", new JSONObject(call("/data/gzzs_gbx/JRPC", "{\"method\":\"other\"}")[2]).getString("StatusCode"));
	}

	@Test
	public void jrpcReLoginBranches() throws Exception {
		start(true);
		// another project: its own session, renewed through JRPC/login; a token the server no longer knows is renewed first
		Global.token = "STALE";
		// Each other project keeps its own session in Global.apps, under its name.
		Global.apps.getJSONObject("hngzzs_gbx").put("sessionid", "LOST");
		// A path that is not JRPC is forwarded too; the echo shows hngzzs_gbx sent on under
		// csgzzs_gbx.
		JSONObject b = new JSONObject(call("/data/hngzzs_gbx/list", "a=1")[2]);
		assertEquals("管理员", b.getJSONObject("data").getString("uname"));
		assertEquals("/csgzzs_gbx/list", b.getJSONObject("data").getString("path"));
		assertFalse("LOST".equals(Global.apps.getJSONObject("hngzzs_gbx").getString("sessionid")));
		// the password changed elsewhere: signed out and sent to sign in
		while (nextStarted() != null);
		// Empties the queue of started activities, so nextStarted below returns only what this
		// call starts.
		login("000001", "changed");
		// With the wrong stored password and a lost session, the re-login fails.
		Global.sessionid = "LOST";
		call("/data/gzzs_gbx/JRPC", "{}");
		Intent i = nextStarted();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		// The intent to the login screen carries islogin true.
		assertTrue(i.getBooleanExtra("islogin", false));
	}

	@Test
	public void localLogin() throws Exception {
		WebMainActivity web = start(true);
		// The local login uses Global.u and p; on success the session id goes to Global.sessionid
		// and to the web screen's config.
		JSONObject ok = new JSONObject(call("/servlet/login", "")[2]);
		assertEquals("200", ok.getString("StatusCode"));
		assertEquals(ok.getJSONObject("data").getString("sid"), Global.sessionid);
		assertEquals(Global.sessionid, web.getConf("sessionid"));
		login("999999", "x");
		// An unknown user gives 404 and a wrong password 405, each with its message placed in
		// Global.ViewText.
		assertEquals("404", new JSONObject(call("/servlet/login", "")[2]).getString("StatusCode"));
		assertEquals("用户为游客！", Global.ViewText);
		login("000001", "wrong");
		assertEquals("405", new JSONObject(call("/servlet/login", "")[2]).getString("StatusCode"));
		assertEquals("用户或密码错误！", Global.ViewText);
		// the server cannot be reached
		ServerSocket closed = new ServerSocket(0);
		// The port is free once closed, so a login through BasePath cannot connect.
		closed.close();
		// An unreachable server gives StatusCode 602.
		Global.BasePath = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		assertEquals("602", new JSONObject(call("/servlet/login", "")[2]).getString("StatusCode"));
	}
}
