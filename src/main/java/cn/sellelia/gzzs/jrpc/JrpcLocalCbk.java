/*
 * Handles a local login request by posting the stored account and password to Global.BasePath's
 * "/servlet/login" and sending back the server's JSON. Codes "200" and "404" both mark the network
 * as up and store the returned "sid" as the global session, saving it through setConf. "404" also
 * sets the guest message in Global.ViewText, and "405" sets the wrong-password message. Any
 * exception yields a fixed "602" reply instead.
 */
package cn.sellelia.gzzs.jrpc;

import android.util.Log;

import cn.sellelia.gzzs.WebMainActivity;
import cn.sellelia.gzzs.async.http.server.AsyncHttpServerRequest;
import cn.sellelia.gzzs.async.http.server.AsyncHttpServerResponse;
import cn.sellelia.gzzs.async.http.server.HttpServerRequestCallback;
import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.JrpcSupport;
import cn.sellelia.gzzs.http.HttpClient;
import cn.sellelia.gzzs.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 处理jrpc local请求
 */
public class JrpcLocalCbk extends JrpcSupport implements HttpServerRequestCallback{
	private static int running = 0;
	private static String runnum = "0";
	public JrpcLocalCbk(){
	}
	/**
	 * Any status other than 200 or 404 leaves Global.NETWORK_STATE and Global.sessionid unchanged,
	 * but the server's JSON is still sent back.
	 */
	@Override
	public void onRequest(AsyncHttpServerRequest req,AsyncHttpServerResponse rep) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uaccount", Global.u);
		params.put("upassword", Global.p);
		try {
			String BasePath = Global.BasePath;
			if(BasePath.endsWith("/")){
				BasePath = BasePath.substring(0, BasePath.length() - 1);
			}
			ArrayList<BasicNameValuePair> item = new ArrayList<BasicNameValuePair>();
			// Unlike the device field, timeout, account and password are each passed through
			// HttpClient.encode.
			item.add(new BasicNameValuePair("timeout", HttpClient.encode("true")));
			item.add(new BasicNameValuePair("uaccount", HttpClient.encode(Global.u)));
			item.add(new BasicNameValuePair("upassword", HttpClient.encode(Global.p)));
			item.add(new BasicNameValuePair("device", Global.sdkversion));
			Response res = postRes(BasePath + "/servlet/login", item, false);
			JSONObject json = res.asJSONObject();
			//error code
			String scode = json.getString("StatusCode");
			android.util.Log.d("/servlet/login", scode);
			if(scode.equals("200")){
				Global.NETWORK_STATE = true;
				// The session id is read from data.sid here, while retLoginSys in the HTTP
				// callback reads data.sessionid from its login reply.
				Global.sessionid = json.getJSONObject("data").getString("sid");
				WebMainActivity.mKwMain.setConf("sessionid", Global.sessionid);
			}else if(scode.equals("404")){
				Global.ViewText = "用户为游客！";
				Global.NETWORK_STATE = true;
				Global.sessionid = json.getJSONObject("data").getString("sid");
				WebMainActivity.mKwMain.setConf("sessionid", Global.sessionid);
			}else if(scode.equals("405")){
				
				Global.ViewText = "用户或密码错误！";
				// For 405, the reply is sent and the method returns early, skipping the shared
				// send below.
				rep.send(json);
				System.out.println("Global.NETWORK_STATE==========" + Global.NETWORK_STATE + "---------405405405405405405405405405405405405405405405405405405405405405405405405405405404054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054054055405405405-");
				android.util.Log.d("JrpcLocalCbk", Global.ViewText);
				return;
			}
			// The return stops the code from falling through to the 602 reply after a normal send.
			rep.send(json);
			return;
		} catch (Exception e) {
			// A failed post, a reply that is not JSON or a missing field such as data.sid all land
			// here, so the client gets the fixed 602 reply.
			android.util.Log.d("JrpcLocalCbk","" + e.getMessage());
		}
		//系统错误
		rep.send("{'StatusCode':'602','data':{}}");
	}
}
