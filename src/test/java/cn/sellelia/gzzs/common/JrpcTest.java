/*
 * Drives Jrpc clients against the test portal and checks what the server echoes back: the JRPC
 * body built from call and rpc arguments, the session cookie kept after a login, the retry with a
 * fresh login after a 400 answer, the offline case that sends nothing, and the request that main
 * prints. Calls finish on AsyncTasks, so every result arrives through the shared field got and
 * await polls the looper until it is set. await then clears got, so each call must be awaited
 * before the next one starts.
 */
package cn.sellelia.gzzs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sellelia.gzzs.AppTest;
import cn.sellelia.gzzs.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The JRPC client against the portal stand-in: login, calls, re-login, offline, PubCallApp and main. */
public class JrpcTest extends AppTest {
	/**
	 * Last result handed to a callback; null means no callback has fired yet, which both await and
	 * the offline check rely on.
	 */
	private JSONObject got;
	private final CallBack cb = new CallBack() {
		@Override
		public void onPostExecute(JSONObject result) {
			got = result;
		}
	};

	/** Runs the call's AsyncTask to its end and returns what the callback got. */
	private JSONObject await(String key) {
		// The key only guards against a call that returned null, as an offline call does; its
		// value is not used otherwise.
		assertTrue(key != null);
		// At most 100 polls of 100 ms, about ten seconds, ending as soon as the callback has
		// fired.
		for (int i = 0; i < 100 && got == null; i++) {
			settle(100);
		}
		JSONObject r = got;
		// Cleared so the next await waits for its own result instead of returning this one again.
		got = null;
		return r;
	}

	private static Map<String, Object> user(String u, String p) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("username", u);
		m.put("password", p);
		return m;
	}

	@Test
	public void loginThenCallsSendTheJrpcBody() throws Exception {
		Jrpc j = new Jrpc(RuntimeEnvironment.getApplication(), null);
		// A servlet path sends the map as the login form; StatusCode 200 and a stored JSESSIONID
		// cookie show the session was kept for the calls below.
		assertEquals("200", await(j.call("servlet/login", user("000001", "123456"), cb)).getString("StatusCode"));
		assertTrue(j.mSessionID, j.mSessionID.matches("JSESSIONID=\\w+"));

		// LinkedHashMap keeps n before ok, so the serialized params string compared below has a
		// fixed order.
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("n", 3);
		p.put("ok", true);
		JSONObject data = await(j.call("m_list", p, cb)).getJSONObject("data");
		assertEquals("管理员", data.getString("uname"));
		assertEquals("call", data.getString("method"));
		assertEquals("KwRpc", data.getJSONObject("request").getString("_id_"));
		// call sends the method name and the map as a two-element params array, under the id
		// KwRpc.
		assertEquals("[\"m_list\",{\"n\":3,\"ok\":true}]", data.getJSONObject("request").getJSONArray("params").toString());

		final JSONObject[] read = new JSONObject[1];
		PrintStream err = System.err;
		ByteArrayOutputStream errs = new ByteArrayOutputStream();
		// System.err is captured so the test can assert that PubCallApp's own onPostExecute
		// printed nothing while reading T1.
		System.setErr(new PrintStream(errs, true));
		try {
			j.rpc("KwRpc", "m_get", new PubCallApp() {
				@Override
				public void onPostExecute(JSONObject result) {
					super.onPostExecute(result);
					// Also sets got so that await returns; read keeps the result after await has
					// cleared got.
					read[0] = got = result;
				}
			}, "a", 1, 2.5d, 1.5f, 7L, false, p);
			await("m_get");
		} finally {
			System.setErr(err);
		}
		JSONArray params = read[0].getJSONObject("data").getJSONObject("request").getJSONArray("params");
		// Each vararg keeps its JSON type: the double, float and long come out as 2.5, 1.5 and 7,
		// and the map becomes a nested object.
		assertEquals("[\"a\",1,2.5,1.5,7,false,{\"n\":3,\"ok\":true}]", params.toString());
		assertEquals(3, read[0].getJSONObject("data").getJSONArray("T1").length());
		assertEquals("PubCallApp reads T1 without errors", "", errs.toString());
	}

	@Test
	public void reloginOn400FailedLoginAndOffline() throws Exception {
		// no session yet: the stand-in answers 400, the client logs in with its credentials and calls again
		Jrpc j = new Jrpc("000001", "123456", url);
		// No session yet, so the first answer is 400; the client logs in with the credentials it
		// was built with and retries.
		JSONObject r = await(j.rpc("KwRpc", "m_who", cb, "x"));
		assertEquals("200", r.getString("StatusCode"));
		assertEquals("管理员", r.getJSONObject("data").getString("uname"));
		assertTrue(j.mSessionID.startsWith("JSESSIONID="));

		// a wrong password: the re-login fails and the 400 answer comes back; a failed login keeps no session
		Jrpc bad = new Jrpc("000001", "bad", url);
		assertEquals("400", await(bad.rpc("KwRpc", "m_who", cb, "x")).getString("StatusCode"));
		// A direct login with the wrong password answers 405, unlike the 400 of a call without a
		// session.
		assertEquals("405", await(bad.call("servlet/login", user("000001", "bad"), cb)).getString("StatusCode"));
		assertNull(bad.mSessionID);

		// offline: the network toast, nothing sent, no callback
		Global.NETWORK_STATE = false;
		// With the network flag off, call returns null instead of a key and shows the toast at
		// once.
		assertNull(new Jrpc(RuntimeEnvironment.getApplication(), null).call("m_list", new HashMap<String, Object>(), cb));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_off), ShadowToast.getTextOfLatestToast());
		// Waits 300 ms so a late callback would have been seen.
		settle(300);
		assertNull(got);
	}

	@Test
	public void mainCallsTheStandIn() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream outs = new ByteArrayOutputStream();
		// main prints its request to System.out; capturing it is the only way the test sees what
		// was sent.
		System.setOut(new PrintStream(outs, true));
		try {
			Jrpc.main(new String[0]);
			// Up to 50 polls of 100 ms, until the printed line with paramStr= has appeared.
			for (int i = 0; i < 50 && !outs.toString().contains("paramStr="); i++) {
				settle(100);
			}
		} finally {
			System.setOut(out);
		}
		String sent = outs.toString();
		// main's body uses the id Kwrpc with a lower-case r, unlike the KwRpc of call, so the
		// exact string matters here.
		assertTrue(sent, sent.contains("params=" + url + "JRPC,paramStr={\"allPms\":{},\"method\":\"m_getuserbyhxuser\",\"_id_\":\"Kwrpc\",\"params\":[{"));
		assertTrue(sent, sent.contains("\"hxusers\":[\"ae594575e1efd6234ff0533de5b50494\""));
	}
}
