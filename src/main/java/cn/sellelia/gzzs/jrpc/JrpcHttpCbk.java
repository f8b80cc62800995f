/*
 * Serves local web requests under "/data/<project>/..." by forwarding the form body to that
 * project's remote server and sending the reply back, using a cached copy when offline. onRequest
 * picks the server URL and session id from Global for the project, then logs in first if there is
 * no session. If the server reports an expired session, it logs in again through retLoginSys or
 * retLogin and retries once. Each successful reply is written to the cache under a key built from
 * the URI, Global.uid and the body. The login helpers share state through Global and
 * DemoApplication, and on credential failure they send the user back to LoginActivity.
 */
package cn.sellelia.gzzs.jrpc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.sellelia.gzzs.DemoApplication;
import cn.sellelia.gzzs.LoginActivity;
import cn.sellelia.gzzs.MainActivity;
import cn.sellelia.gzzs.WebMainActivity;
import cn.sellelia.gzzs.async.http.UrlEncodedFormBody;
import cn.sellelia.gzzs.async.http.server.AsyncHttpServerRequest;
import cn.sellelia.gzzs.async.http.server.AsyncHttpServerResponse;
import cn.sellelia.gzzs.async.http.server.HttpServerRequestCallback;
import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.JrpcSupport;
import cn.sellelia.gzzs.http.HttpClient;
import cn.sellelia.gzzs.http.HttpException;
import cn.sellelia.gzzs.http.Response;
import cn.sellelia.gzzs.http.ResponseException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理jrpc http请求
 */

public class JrpcHttpCbk extends JrpcSupport implements HttpServerRequestCallback{

	public void onRequest(AsyncHttpServerRequest req, AsyncHttpServerResponse rep) {
		String uri = req.getFullPath();
		byte[] bs = ((UrlEncodedFormBody)req.getBody()).getBodyByte();
		 // The cache key joins the full path, the user id and the raw body, so the same request
		 // from another user or with another body never reuses this entry.
		 File f = WebMainActivity.mKwMain.mCache.getFile(uri + Global.uid + new String(bs));
		// Takes the first path segment after "/data/", for example "/data/app1/JRPC": the trimmed
		// path "app1/JRPC" has its first slash at 4, giving substring(6, 10) = "app1". The URI is
		// expected to start with "/data/".
		String projdir = uri.substring(6, uri.replace("/data/", "").indexOf("/") + 6);
		String url = "";
		String sessionid = ""; 
		
		try {
			// With "issys" the shared system session is used; otherwise the project's own JSON in
			// Global.apps holds its session id. On a JSONException, url and sessionid keep their
			// empty defaults.
			final boolean issys = Global.appcach.get(projdir).containsKey("issys");
			if(issys){
				sessionid = Global.sessionid;
			}else{
				sessionid = "" + ((JSONObject)Global.apps.get(projdir)).get("sessionid");
			}
			url = "" + ((JSONObject)Global.apps.get(projdir)).get("url");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		android.util.Log.d(uri, new String(bs) + "  NETWORK_STATE=" + Global.NETWORK_STATE + "  sessionid=" + sessionid + " f=" + f.exists());

		
		// Keeps the path that follows the project prefix, such as "/JRPC" in the example above,
		// and appends it to the server URL.
		String reqs = uri.replace("/data/" + projdir, "");
		
		System.out.println(uri + "------------" + projdir + "----------jrpc----" + sessionid + "----------------------" + new String(bs));
		
		// Drops one trailing slash so that joining with reqs, which starts with "/", does not give
		// a double slash.
		if(url.endsWith("/")){
			url = url.substring(0, url.length() - 1);
		}
		
		// When online with no session, it logs in before forwarding. The "isjrpc" key picks the
		// servlet login, which fills Global.sessionid, over the per-project JRPC login, which
		// fills the project's entry.
		if(Global.NETWORK_STATE && "".equals(sessionid)){
			if(Global.appcach.get(projdir).containsKey("isjrpc")){
				this.retLoginSys(url, "/servlet/login");
				sessionid = Global.sessionid;
			}else{
				this.retLogin(url, "/JRPC/login", projdir, false);
				try {
					sessionid = "" + ((JSONObject)Global.apps.get(projdir)).get("sessionid");
				} catch (Exception e1) {
				}
			}
		}
		
		// If login failed and sessionid is still empty, control falls to the cache branch even
		// though the device is online.
		if(Global.NETWORK_STATE && !"".equals(sessionid)){
			try {
				String result;
				if(Global.appcach.get(projdir).containsKey("isjrpc")){
					// The session goes in as a JSESSIONID cookie value. The last argument is
					// "JRPC" only when the path ends in "/JRPC".
					result = this.http.httpRequest(url + reqs, new String(bs), "JSESSIONID=" + sessionid, uri.endsWith("/JRPC") ? "JRPC" : "").asString();
					System.out.println(result);
					// A reply starting with this status 500 / sessionState 0 prefix means the
					// session expired. There is exactly one re-login and retry; a second expiry is
					// sent back as it is.
					if(result.startsWith("{\"StatusCode\":\"500\",\"sessionState\":\"0\"")){
						if(this.retLoginSys(url, "/servlet/login")){
							sessionid = Global.sessionid;
							result = this.http.httpRequest(url + reqs, new String(bs), "JSESSIONID=" + sessionid, uri.endsWith("/JRPC") ? "JRPC" : "").asString();
							System.out.println(result);
						}
					}
				}else{
					result = this.http.httpRequest(url + reqs, new String(bs), "jeesite.session.id=" + sessionid, "").asString();
					// This branch matches the whole expired-session reply exactly, so a reply with
					// extra fields is not retried.
					if(result.equals("{\"StatusCode\":\"500\",\"data\":{\"sessionState\":\"0\"}}")){
						if(this.retLogin(url, "/JRPC/login", projdir, false)){
							try {
								sessionid = "" + ((JSONObject)Global.apps.get(projdir)).get("sessionid");
							} catch (Exception e1) {
							}
							result = this.http.httpRequest(url + reqs, new String(bs), "jeesite.session.id=" + sessionid, "").asString();
						}
					}
				}
		       	//add cache
		        WebMainActivity.mKwMain.mCache.put(f, result);
				// The reply is cached before sending, so a later offline request with the same key
				// gets this exact text.
				rep.send(result);
			} catch (ResponseException e) {
				e.printStackTrace();
				rep.send("{'StatusCode':'502','data':{}}");
			} catch (HttpException e) {
				e.printStackTrace();
				rep.send("{'StatusCode':'502','data':{}}");
			} catch (Exception e) {
				e.printStackTrace();
				rep.send("{'StatusCode':'502','data':{}}");
			}
		//网络端断开时使用
		}else if(f.exists()){
			// Reached when offline, or when no session could be obtained, and an earlier reply for
			// this exact request is cached.
			android.util.Log.d(uri, f.getAbsolutePath() + " exists");
			rep.send(WebMainActivity.mKwMain.mCache.getAsString(uri + Global.uid + new String(bs)));
		}else{
			rep.send("{'StatusCode':'502','data':{}}");
		}
	}

	//重新登录系统
	public boolean retLoginSys(String url, String uri){
		// Returns true only when the server answers StatusCode "200". A rejection or any
		// exception, including a reply that is not JSON, gives false.
		boolean returns = false;
		System.out.println(Global.u);
		try {
			System.out.println(url + "----------------" + uri + "-------------");
			ArrayList<BasicNameValuePair> item = new ArrayList<BasicNameValuePair>();
			item.add(new BasicNameValuePair("username", HttpClient.encode(Global.u)));
			item.add(new BasicNameValuePair("password", HttpClient.encode(Global.p)));
			item.add(new BasicNameValuePair("device", Global.sdkversion));
			// Credentials are encoded with HttpClient.encode before posting through the inherited
			// postRes.
			Response res = postRes(url + uri, item, false);
			JSONObject json = res.asJSONObject();
			System.out.println(json.toString());
			android.util.Log.d(uri, json.getString("StatusCode"));
			if(json.getString("StatusCode").equals("200")){
				Global.sessionid = json.getJSONObject("data").getString("sessionid");
				DemoApplication.getInstance().setSessionid(Global.sessionid);
				returns = true;
			}else{
				// A non-200 answer ends the session: it finishes MainActivity, logs out the
				// application and opens LoginActivity with islogin set to true.
				MainActivity.views = null;
				MainActivity.instance.finish();
				DemoApplication.getInstance().logout();
				Intent intent = new Intent(MainActivity.instance, LoginActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("islogin", true);
				intent.putExtras(b);
				WebMainActivity.mKwMain.startActivity(intent);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return returns;	
	}
	
	//重新登录服务端
	public boolean retLogin(String url, String uri, String appid, boolean slogin){
		// Logs out of the project server and then logs in again, storing the new session id in
		// that project's entry of Global.apps. Returns true only when a session id comes back.
		boolean returns = false;
		System.out.println(Global.u);
		try {
			System.out.println(url + "----------------" + uri + "-------------" + appid);
			ArrayList<BasicNameValuePair> item = new ArrayList<BasicNameValuePair>();
			Response res = null;
			// The logout is posted with the still-empty list. A null result means the POST threw,
			// and then no login is tried.
			res = rePwqLogin(url + "/JRPC/logout", item);
			if(res != null){
				item.add(new BasicNameValuePair("token",Global.token));
				item.add(new BasicNameValuePair("username", Global.u));
				item.add(new BasicNameValuePair("password", Global.p));
				item.add(new BasicNameValuePair("validateCode",""));
				item.add(new BasicNameValuePair("mobileLogin","true"));
				item.add(new BasicNameValuePair("device", Global.sdkversion));
				// On the first call (slogin false) the login goes through postRes; the recursive
				// retry after a token refresh uses the plain form POST instead.
				if(!slogin)
					res = postRes(url + uri, item, false);
				else
					res = rePwqLogin(url + uri, item);
				
				JSONObject json = res.asJSONObject();
				System.out.println(json.toString());
				if(json.has("sessionid")){
					JSONObject obj = (JSONObject) Global.apps.get(appid);
					obj.put("sessionid", json.getString("sessionid"));									
					Global.apps.put(appid, obj);
					// After updating the project's JSON, Global.converMap runs and the whole apps
					// map is saved to the application.
					Global.converMap();
					DemoApplication.getInstance().setAppInfo(Global.apps);
					returns = true;
				}else if(json.has("message")){
					String msg = json.getString("message");
					// A token error message causes a logout and login at Global.fwqcenter to get a
					// fresh global session and token. The project login is then repeated with
					// slogin true, and its result becomes this call's result.
					if(msg.indexOf("token错误") > -1){
						ArrayList<BasicNameValuePair> item2 = new ArrayList<BasicNameValuePair>();
						res = rePwqLogin(Global.fwqcenter + "JRPC/logout", item2);
						if(res != null){
							item2.add(new BasicNameValuePair("username", Global.u));
							item2.add(new BasicNameValuePair("password", Global.p));
							item2.add(new BasicNameValuePair("validateCode",""));
							item2.add(new BasicNameValuePair("mobileLogin","true"));
							item2.add(new BasicNameValuePair("device", Global.sdkversion));
							res = rePwqLogin(Global.fwqcenter + "JRPC/login", item2);
							json = res.asJSONObject();
							System.out.println(json.toString());
							if(json.has("sessionid")){
								Global.sessionid = json.getString("sessionid");
								Global.token = json.getString("token");
								DemoApplication.getInstance().setSessionid(Global.sessionid);
								DemoApplication.getInstance().setToken(Global.token);
								returns = this.retLogin(url, uri, appid, true);
							}
						}
					}
					// A wrong-credential message sends the user back to the login screen, the same
					// way as in retLoginSys.
					if(msg.indexOf("用户或密码错误") > -1){
						MainActivity.views = null;
						MainActivity.instance.finish();
						DemoApplication.getInstance().logout();
						Intent intent = new Intent(MainActivity.instance, LoginActivity.class);
						Bundle b = new Bundle();
						b.putBoolean("islogin", true);
						intent.putExtras(b);
						WebMainActivity.mKwMain.startActivity(intent);
					}
				}
			}
		}catch (Exception e) {
			System.out.println("重新登录出错-" + e.getMessage());
			e.printStackTrace();
		}
		return returns;	
	}
	
	//以表单方式直接POST请求
	public static Response rePwqLogin(String url, ArrayList<BasicNameValuePair> list){
		// Any I/O, encoding or protocol failure is printed and returns null, so callers must check
		// for null.
		Response res = null;
		try {
			System.out.println(url);
			// Each call makes a new DefaultHttpClient, so no cookies carry over between calls. The
			// form is sent as UTF-8 URL-encoded.
			org.apache.http.client.HttpClient client = new DefaultHttpClient();
			HttpPost      httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            HttpResponse httpresponse = client.execute(httppost);
            res = new Response(httpresponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
	
}
