/*
 * Sends requests to the server in the background. login posts credentials to servlet/login. rpc
 * turns an id, a method and arguments into a JSON body and posts it to baseURL + "JRPC" with the
 * stored session. Each request runs in an AsyncTask whose lifecycle hooks go to a CallBack, and
 * the task is kept in jRets under a key that is returned to the caller. A successful login fills
 * mUserId, mPassword and mSessionID, which rpc reuses; when a JRPC reply has StatusCode "400", rpc
 * logs in again with those credentials and retries once. call chooses between the two paths from
 * an app name.
 */
package cn.sellelia.gzzs.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.sellelia.gzzs.R;
import cn.sellelia.gzzs.http.HttpClient;
import cn.sellelia.gzzs.http.HttpException;
import cn.sellelia.gzzs.http.Response;
import cn.sellelia.gzzs.http.ResponseException;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Jrpc extends JrpcSupport implements Serializable{
	/**
	 * Set only by the (Context, String) constructor. When it is non-null it is sent as "userType"
	 * on login and as "tex_userType" on re-login.
	 */
	private String userType = null;
	public static final String TAG = "Jrpc";
	private static final long serialVersionUID = 4139339965883983641L;
	private Context context;
	/**
	 * Null until a login reply carries a JSESSIONID cookie. It then holds the "JSESSIONID=..."
	 * pair and is passed with every JRPC request.
	 */
	protected String mSessionID = null;
	/**
	 * Tasks by request key, in insertion order; sending the same request again overwrites the
	 * earlier entry.
	 */
	private Map<String, JrpcRet> jRets = new LinkedHashMap<String, JrpcRet>();
	public Jrpc() {
	}

	/**
	 * super() builds an HttpClient with no credentials, so mUserId and mPassword stay null until
	 * login succeeds.
	 */
	public Jrpc(Context context, String userType) {
		super();
		this.userType = userType;
		this.context = context;
	}

	public Jrpc(String userId, String password) {
		super(userId, password);
	}

	public Jrpc(String userId, String password, String baseURL) {
		super(userId, password, baseURL);
	}

	/**
	 * Reads "username" and "password" from params and passes them to the task along with the URL.
	 * cb must be non-null, because every hook calls it without a check. Always returns the key
	 * "login".
	 */
	public String login(final Map<String, Object> params, final CallBack cb) {
		final JrpcRet jRet = new JrpcRet();
		jRet.task = new AsyncTask<Object, Integer, JSONObject>() {
			protected JSONObject doInBackground(Object... params) {
				JSONObject object = null;
				try {
					ArrayList<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
					ps.add(new BasicNameValuePair("timeout", HttpClient.encode("true")));
					// Here params are the task arguments: [0] is the URL, [1] the user name and
					// [2] the password.
					ps.add(new BasicNameValuePair("uaccount", HttpClient.encode((String) params[1])));
					ps.add(new BasicNameValuePair("upassword", HttpClient.encode((String) params[2])));
					ps.add(new BasicNameValuePair("device", Global.sdkversion));
					ps.add(new BasicNameValuePair("returnUrl",HttpClient.encode("")));
					if (userType != null) {
						ps.add(new BasicNameValuePair("userType", HttpClient.encode(userType)));
					}
					final Response res = postRes((String) params[0], ps, false);
					object = res.asJSONObject();
					String status = (String) object.get("StatusCode");
					// Credentials are kept only after the server answers "200", so a failed login
					// leaves the previous ones in place for re-login.
					if (status != null && status.equals("200")){
						mUserId = (String) params[1];
						mPassword = (String) params[2];
						Header[] cookies = res.getHttpResponse().getHeaders("Set-cookie");
						if(cookies.length > 0){
							String cookie = cookies[0].getValue();
							if(cookie != null && cookie.startsWith("JSESSIONID=")){
								// Keeps the text before the first ';', so "JSESSIONID=abc; Path=/"
								// gives "JSESSIONID=abc".
								mSessionID = cookie.substring(0, cookie.indexOf(";")); 
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "login", e);
					// Any failure, including a reply that is not JSON, reaches onPostExecute as
					// null.
					object = null;
				}
				return object;
			};

			@Override
			protected void onProgressUpdate(Integer... values) {
				cb.onProgressUpdate(values);
			}

			@Override
			protected void onCancelled() {
				cb.onCancelled();
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				cb.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				cb.onPreExecute();
			}
		};
		String username = (String) params.get("username");
		String password = (String) params.get("password");
		jRet.task.execute(baseURL + "servlet/login", username, password);
		jRets.put("login", jRet);
		return "login";
	}
	
	/**
	 * A null or empty appName gives null and starts nothing. Otherwise the arguments become
	 * [appName, params] for the generic "call" method.
	 */
	public String call(String appName ,Map<String, Object> params, CallBack cb) {
		if (appName != null && !(appName.equals(""))) {
			if(appName.equals("servlet/login")){
				return login(params, cb);
			}else{
				return rpc("KwRpc", "call", cb, appName, params);
			}
		}
		return null;
	}
	/**
	 * Returns the request key. Returns null without starting a task when Global.NETWORK_STATE is
	 * false. cb may be null.
	 */
	public String rpc(final String id, final String method,final CallBack cb, final Object... ps) {
		
		if(Global.NETWORK_STATE==true){
		JrpcRet jRet = new JrpcRet();
		jRet.task = new AsyncTask<Object, Integer, JSONObject>() {
			protected JSONObject doInBackground(Object... params) {
				// The body is built by hand: id "KwRpc", method "call" and arguments ["app",
				// {a=1}] give
				// {"allPms":{},"method":"call","_id_":"KwRpc","params":["app",{"a":1}]}.
				String paramStr = "{\"allPms\":{},\"method\":\""+params[2]+"\",\"_id_\":\""+params[1]+"\",\"params\":[";
				try {
					String sep = "";
					// params[3] is the varargs array, passed as a single task argument. Maps go
					// through fastjson, Strings are quoted, and the other listed types are
					// appended as text.
					if(params.length > 3 && params[3] instanceof Object[] ){
						Object[] objs = (Object[])params[3];
						for(int i=0; i < objs.length; i++){
							paramStr += sep;
							if(objs[i] instanceof String){
								paramStr += "\""+(String)objs[i]+"\"";
							}else if(objs[i] instanceof Integer){
								paramStr += (Integer)objs[i];
							}else if(objs[i] instanceof Double){
								paramStr += (Double)objs[i];
							}else if(objs[i] instanceof Float){
								paramStr += (Float)objs[i];
							}else if(objs[i] instanceof Long){
								paramStr += (Long)objs[i];
							}else if(objs[i] instanceof Boolean){
								paramStr += (Boolean)objs[i];
							}else if(objs[i] instanceof Map){
								paramStr += JSON.toJSONString((Map) objs[i]).toString();
							}
							sep = ",";
						}
					}
					paramStr += "]}";
					paramStr = paramStr.replace("\\/", "/");
					System.out.println("params=" + params[0] + ",paramStr="+paramStr);
					final Response res = http.httpRequest((String) params[0], paramStr, mSessionID,"JRPC");
					JSONObject object = res.asJSONObject();
					String status = (String) object.get("StatusCode");
					//需要登录是登录然后重新调用
					if (status != null && status.equals("400")){
						ArrayList<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
						ps.add(new BasicNameValuePair("timeout", HttpClient.encode("true")));
						ps.add(new BasicNameValuePair("tex_username", HttpClient.encode(mUserId)));
						ps.add(new BasicNameValuePair("tex_password", HttpClient.encode(mPassword)));
						if (userType != null) {
							ps.add(new BasicNameValuePair("tex_userType", HttpClient.encode(userType)));
						}
						final Response res2 = postRes(baseURL + "servlet/login", ps, false);
						JSONObject object2 = res2.asJSONObject();
						String status2 = (String) object2.get("StatusCode");
						if (status2 != null && status2.equals("200")) {
							Header[] cookies = res2.getHttpResponse().getHeaders("Set-cookie");
							if (cookies.length > 0) {
								String cookie = cookies[0].getValue();
								if (cookie != null && cookie.startsWith("JSESSIONID=")) {
									mSessionID = cookie.substring(0, cookie.indexOf(";"));
								}
							}
							final Response res3 = http.httpRequest((String) params[0], paramStr, mSessionID,"JRPC");
							object = res3.asJSONObject();
							return object;
						}
					}
					return object;
				} catch (ResponseException e){
					Log.e(TAG, params[0]+"---"+params[1], e);
				} catch (HttpException e) {
					Log.e(TAG, params[0]+"---"+params[1], e);
				} catch (JSONException e) {
					Log.e(TAG, params[0]+"---"+params[1], e);
				} catch (RuntimeException e) {
					Log.e(TAG, params[0]+"---"+params[1], e);
				} catch (Exception e) {
					Log.e(TAG, params[0]+"---"+params[1], e);
				}
				// Every caught exception ends here, so the callback receives null.
				return null;
			};

			@Override
			protected void onProgressUpdate(Integer... values) {
				if (cb != null) {
					cb.onProgressUpdate(values);
				}
			}

			@Override
			protected void onCancelled() {
				if (cb != null) {
					cb.onCancelled();
				}
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (cb != null) {
					cb.onPostExecute(result);
				}

			}

			@Override
			protected void onPreExecute() {
				if (cb != null) {
					cb.onPreExecute();
				}

			}
		};
		// The varargs array is passed as one element so that doInBackground finds it at params[3].
		jRet.task.execute(baseURL + "JRPC", id, method, ps);
		// The key is the MD5 of id, method and each argument's string form joined together, so
		// identical calls share one key.
		String rel = id + method;
		for (int i = 0; i < ps.length; i++) {
			rel += ps[i];
		}
		String key = Utils.md5(rel);
		jRets.put(key, jRet);
		return key;}else{
			//此处可以用Toast做出提示
			if (context != null) Toast.makeText(context, R.string.network_off, Toast.LENGTH_LONG).show(); 
		}
		return null;
	}


	/**
	 * Builds a sample parameter map and sends one rpc, with no callback, through the no-argument
	 * constructor.
	 */
	public static void main(String[] args) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", "000001");
		params.put("password", Md5.MD5("123456"));
		List<String> ls = new ArrayList<String>();
		ls.add("ae594575e1efd6234ff0533de5b50494");
		ls.add("f8b0957d55f0acca2acd2f666e4cc9c7");
		ls.add("f7c40e4fa4d3eec7b6aeddbf69079427");
		params.put("hxusers", ls);
		new Jrpc().rpc("Kwrpc","m_getuserbyhxuser",null, params);
	}

}
