/*
 * Splash screen that checks the network, records the app version and posts a loading notification,
 * then after 100 ms picks the next screen. A WAP or unknown APN on a 3g link sends the user to
 * network settings. Otherwise it builds the shared Jrpc client and opens MainActivity when a
 * username and password are saved, or LoginActivity when not. getSession and openLoginPost post to
 * two Handlers that call the server through AbHttpUtil and route by the JSON rcode. State is
 * shared through static Global fields and the DemoApplication preferences.
 */
package cn.sellelia.gzzs;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.Jrpc;
import cn.sellelia.gzzs.common.Utils;
import cn.sellelia.gzzs.filehttp.AbHttpUtil;
import cn.sellelia.gzzs.filehttp.AbRequestParams;
import cn.sellelia.gzzs.filehttp.AbStringHttpResponseListener;
import cn.sellelia.gzzs.welcome.GuideActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Appstart extends Activity {
	// 网络请求工具类
	private AbHttpUtil mAbHttpUtil = null;
	public static Jrpc mApi;
	private DemoApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appstart);
		Utils.isNetWorkConnected(Appstart.this);
		try {
			// If the package lookup fails, the exception is ignored and Global keeps its previous
			// version value.
			Global.setVersion(getPackageManager().getPackageInfo(Global.PGK, 0).versionName);
		} catch (PackageManager.NameNotFoundException e1) {
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String appanme = getString(R.string.app_name);
		Utils.addNotification(nm, Appstart.this, appanme + "载入", appanme, appanme + "," + appanme + "!", null, true);
		if (!Global.NETWORK_STATE) {
			Toast.makeText(getApplicationContext(), "你的网络已关闭，请打开！", Toast.LENGTH_SHORT).show();
		}
		Handler mHandler = new Handler();
		// The routing runs on the main thread 100 ms after the layout is set, so the splash layout
		// is shown first.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// 判断登录，跳转
				boolean status = true;
				if (Global.NETWORK_STATE) {
					String state = Utils.getInterState(Appstart.this);
					if (state.equals("3g")) {
						String apn = Utils.getNetApn(Appstart.this);
						// The APN name decides the case: for example "cmwap" ends with "wap", so
						// settings open and status becomes false, which skips all navigation
						// below.
						if (apn.endsWith("wap") || apn.equals("unkwon")) {
							Utils.openNetworkSettings(Appstart.this, "net");
							status = false;
						}
					}
				}

				if (status) {
					// A saved "newurl" entry replaces the "gzzs_gbx" config before the Jrpc client
					// is created.
					if (Utils.getConf("newurl", Appstart.this) != null) {
						Global.setConfig("gzzs_gbx", Utils.getConf("newurl", Appstart.this));
					}
					mApi = new Jrpc();
					mApi.setBaseURL(Global.BasePath);
					// Both username and password must be saved; uid and requestkey are copied as
					// read, even when null.
					if (DemoApplication.getInstance().getUserName() != null && DemoApplication.getInstance().getPassword() != null) {
						Global.u = DemoApplication.getInstance().getUserName();
						Global.p = DemoApplication.getInstance().getPassword();
						Global.uid = DemoApplication.getInstance().getSysUid();
						Global.requestkey = DemoApplication.getInstance().getConf("requestkey");
						Intent intent = new Intent(Appstart.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(Appstart.this, LoginActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("islogin", false);
						bundle.putBoolean("isreg", true);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				}
				// Runs whatever branch ran above. GuideActivity opens only when nothing is stored
				// under the current version string, so it is launched after the Main or Login
				// launch.
				if (Global.isguide) {
					if (DemoApplication.getInstance().getConf(Global.version) == null) {
						Intent intent = new Intent(Appstart.this, GuideActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}, 100);
	}

	/**
	 * Handler created with the activity on the main thread, so the request and its callbacks are
	 * set up there. It copies the saved session id into Global, then GETs servlet/validateSession.
	 */
	private Handler getSession = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Global.sessionid = DemoApplication.getInstance().getConf("sessionid"); 
			String url = Global.fwqcenter + "servlet/validateSession";
			mAbHttpUtil = AbHttpUtil.getInstance(Appstart.this);
			mAbHttpUtil.setTimeout(10000);
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d("getSession", "onSuccess--" + content);
					try {
						JSONObject jsons = new JSONObject(content);
						String rcode = jsons.getString("rcode");
						// Only rcode "200" with a usable uname counts as a live session. For
						// {"rcode":"200","data":{"uname":null}}, json.get gives JSON null, and
						// concatenation turns it into "null", so the code falls back to
						// openLoginPost.
						if(rcode.equals("200")){
							JSONObject json = jsons.getJSONObject("data");
							String uname = "" + json.get("uname");
							if (uname.equals("") || uname.equals(null) || uname.equals("null")) {
								openLoginPost();
							} else {
								Intent intent = new Intent(Appstart.this, MainActivity.class);
								startActivity(intent);
								finish();
							}														
						}else{
							openLoginPost();
							System.out.println("获取初始化时间失败！");
						}
					} catch (Exception e) {
						openLoginPost();
						e.printStackTrace();
					}
				}

				@Override
				public void onStart() {
					Log.d("getSession", "onStart");
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					Log.d("getSession", "onFailure");
					Toast toast = Toast.makeText(getApplicationContext(), "加载失败!" + error.getMessage(), Toast.LENGTH_SHORT);
					toast.show();
				}

				@Override
				public void onFinish() {
					Log.d("getSession", "onFinish");
				}
			});
		}
	};

	private Handler loginPost = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String url = Global.fwqcenter + "servlet/login";
			Bundle bundle = msg.getData();
			// Key "parms" must match the key openLoginPost stores the parameters under.
			AbRequestParams params = (AbRequestParams) bundle.getSerializable("parms");
			// 获取AbHttpUtil 的实例单例模式
			mAbHttpUtil = AbHttpUtil.getInstance(Appstart.this);
			// 设置请求超时时间
			mAbHttpUtil.setTimeout(10000);
			mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					System.out.println("---------------------" + statusCode);
					Log.d("submitpost", "onSuccess");
					try {
						JSONObject json = new JSONObject(content);
						if (json.getString("rcode").equals("200")) {
							// Success needs rcode "200" and a "sid". The sid goes to Global and to
							// the preferences before MainActivity opens; without it, only a toast
							// is shown.
							if (json.has("sid")) {
								Global.sessionid = json.getString("sid");								
								DemoApplication.getInstance().setSessionid(Global.sessionid);
								Intent intent = new Intent(Appstart.this, MainActivity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "服务器返回错误！", Toast.LENGTH_SHORT).show();
							}
						} else {
							// A non-200 reply logs out only when msg contains "错误" (for example
							// "密码错误"); any other message leaves the screen unchanged.
							if (("" + json.get("msg")).indexOf("错误") > -1) {
								DemoApplication.getInstance().logout();
								Intent intent = new Intent(Appstart.this, LoginActivity.class);
								Bundle bundle = new Bundle();
								bundle.putBoolean("islogin", false);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
						}
					} catch (JSONException e) {
						DemoApplication.getInstance().logout();
						Intent intent = new Intent(Appstart.this, LoginActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("islogin", false);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						e.printStackTrace();
					}
				}

				@Override
				public void onStart() {
					Log.d("submitpost", "onStart");
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					Log.d("submitpost", "onFinish");
					Toast toast = Toast.makeText(getApplicationContext(), "请求失败!" + error.getMessage(), Toast.LENGTH_SHORT);
					toast.show();
				}

				@Override
				public void onFinish() {
					Log.d("submitpost", "onFinish");
				}
			});
		}
	};

	public void getSession() {
		// Sends an empty message so the request is started from the getSession Handler.
		getSession.sendEmptyMessage(0);
	}

	/**
	 * Logs in again with the saved credentials. Global.isgb chooses the parameter set, and
	 * Global.requestkey gets a quoted text copy of the same fields. For example, u "abc" and p "x"
	 * with isgb true give {'sfzjh':'abc','pwd':'x','sqzt':'ysq'}.
	 */
	public void openLoginPost() {
		AbRequestParams params = new AbRequestParams();
		Global.u = DemoApplication.getInstance().getUserName();
		Global.p = DemoApplication.getInstance().getPassword();

		if (Global.isgb) {
			params.put("sfzjh", Global.u);
			params.put("pwd", Global.p);
			params.put("sqzt", "ysq");
			Global.requestkey = "{'sfzjh':'" + Global.u + "','pwd':'" + Global.p + "','sqzt':'ysq'}";
		} else {
			// The other set sends sfzjlxm and csrq as empty strings and sqzt as "1" instead of
			// "ysq".
			params.put("sfzjlxm", "");
			params.put("sfzjh", Global.u);
			params.put("csrq", "");
			params.put("pwd", Global.p);
			params.put("sqzt", "1");
			Global.requestkey = "{'sfzjlxm':'','sfzjh':'" + Global.u + "','csrq':'','pwd':'" + Global.p + "','sqzt':'1'}";
		}
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("parms", params);
		message.setData(bundle);
		loginPost.sendMessage(message);
		message.what = 1;
	}

}
