/*
 * Shows the login screen, and jumps straight to MainActivity when DemoApplication already holds
 * both a username and a password; otherwise it pre-fills the fields from that cache and from the
 * launching intent's extras. A login starts from the button or the Enter key in login(), which
 * validates the input, then openLoginPost() stores the credentials in Global, builds the request
 * parameters and passes them to the loginPost handler. That handler posts to the server; on rcode
 * "200" with a sid it caches the session and credentials and opens MainActivity. At startup
 * getTimeDownload fetches the signup time window, which decides the tip text, whether the signup
 * link is shown, and whether a pending isreg request opens the signup screen at once. Global.isgb
 * selects between two variants of password hashing, request fields and time rules throughout.
 */
package cn.sellelia.gzzs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.Md5;
import cn.sellelia.gzzs.filehttp.AbHttpUtil;
import cn.sellelia.gzzs.filehttp.AbRequestParams;
import cn.sellelia.gzzs.filehttp.AbStringHttpResponseListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 *
 */
public class LoginActivity extends Activity {
	//控件
	private EditText dl_xhsfzjhEditText;
	private EditText xhdlmmEditText;
	private LinearLayout tosignup=null;
	private RelativeLayout rl_tips;
	private TextView tip1;
	private TextView tip2;
	//标志
	private boolean islogin = false;
	/**
	 * Set whenever the extras contain an "isreg" key, whatever its value; once the signup window
	 * is found open, it makes the time handler click the signup link automatically.
	 */
	private boolean isreg = false;
	/**
	 * Created in onCreate; the login request callbacks show it in onStart and dismiss it in
	 * onFinish.
	 */
	private ProgressDialog pd = null;
	/**
	 * Reassigned from AbHttpUtil.getInstance by both handlers each time they run.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private TextView txvtosignup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		//获得缓存账户
		dl_xhsfzjhEditText = (EditText) findViewById(R.id.dl_xhsfzjh);
		xhdlmmEditText = (EditText) findViewById(R.id.xhdlmm);
		tosignup = (LinearLayout) findViewById(R.id.tosignup);
		rl_tips = (RelativeLayout) findViewById(R.id.rl_tips_item);
		tip1 = (TextView) findViewById(R.id.tv_tips1_content);
		tip2 = (TextView) findViewById(R.id.tv_tips2_content);
		
		String userName = DemoApplication.getInstance().getUserName();
		// finish() only marks the activity for closing, so the rest of onCreate still runs after
		// this redirect.
		if (userName != null && DemoApplication.getInstance().getPassword() != null) {
			this.startActivity(new Intent(this, MainActivity.class));
			this.finish();
		}
		// Cached name first; an "username" extra, applied further down, overrides it.
		if (userName != null) {
			dl_xhsfzjhEditText.setText(userName);
		}
		
		//登录证件号文本输入框事件
		dl_xhsfzjhEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//登录密码文本输入框事件
		xhdlmmEditText.setOnKeyListener(onKey);
		
		//提示框
		pd = new ProgressDialog(LoginActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		//获取传过来的数据
		Bundle bundle = this.getIntent().getExtras();
		// getBoolean yields false when the key is missing.
		islogin = bundle.getBoolean("islogin");
		if (bundle.containsKey("username")) {
			String username = bundle.getString("username");
			dl_xhsfzjhEditText.setText(username);
		}
		if (bundle.containsKey("password")) {
			String password = bundle.getString("password");
			xhdlmmEditText.setText(password);
		}
		if (bundle.containsKey("isreg")) {
			isreg = true;
		}
		
		//报名文本事件
		txvtosignup = (TextView) findViewById(R.id.tv_tosignup);
		txvtosignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent;
				// Finishing here means Back from the signup screen does not return to this login
				// screen.
				if (Global.isgb) {
					intent=new Intent(LoginActivity.this,SignUpGbActivity.class);
				} else {
					intent=new Intent(LoginActivity.this,SignUpMbActivity.class);
				}
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			}
		});
		
		this.getTimeDownload();
	}
	
	/**
	 * 登录密码文本输入框回车事件
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			// Every Enter event, down or up, is reported as handled so the field never acts on
			// Enter itself, but login runs only on ACTION_DOWN, so one press triggers one attempt.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) login(v);
				flag = true;
			}
			return flag;
		}
	};
	
	/**
	 * 重置按钮事件
	 */
	public void reset(View view) {
		dl_xhsfzjhEditText.setText("");
		xhdlmmEditText.setText("");
	}
	
	/**
	 * 登录按钮事件
	 */
	public void login(View view) {
		// Without network nothing else happens, not even field validation.
		if (!Global.NETWORK_STATE) {// 判断是否有网络
			Toast.makeText(this, R.string.network_isnot_available,Toast.LENGTH_SHORT).show();
			return;
		}
		
		String username = dl_xhsfzjhEditText.getText().toString();
		String password = xhdlmmEditText.getText().toString();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "证件号不能为空！", Toast.LENGTH_SHORT).show();
			dl_xhsfzjhEditText.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			xhdlmmEditText.requestFocus();
		} else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			if (username.trim().length()<4) {
				Toast.makeText(this, "证件号长度必须大于等于4位！", Toast.LENGTH_SHORT).show();
				dl_xhsfzjhEditText.requestFocus();
			} else {
				this.openLoginPost();
			}
		}
	}
	
	/**
     * 登录接口
     */
    private Handler loginPost=new Handler(){
    	// Reads the "parms" entry that openLoginPost put in the message bundle; the handler
    	// belongs to the thread that built this activity, so it runs on the UI thread.
    	public void handleMessage(Message msg) {
    		String url = Global.fwqcenter + "servlet/login";
    		AbRequestParams params=(AbRequestParams)msg.getData().getSerializable("parms");
    		// 创建HttpClient并初始化
    		mAbHttpUtil = AbHttpUtil.getInstance(LoginActivity.this);
    		// Timeout in milliseconds, 10 seconds.
    		mAbHttpUtil.setTimeout(10000);
    		// 进行Post请求上传
    		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
    			@Override
    			public void onSuccess(int statusCode,String content) {
    				System.out.println(content+"---------------------"+statusCode);
    				Log.d("submitpost", "onSuccess");
    				try {
    					JSONObject json=new JSONObject(content);
    					// A missing "rcode" throws JSONException, which ends in the same error
    					// toast as a missing sid.
    					if(json.getString("rcode").equals("200")){
    						if (json.has("sid")) {
    							// Global.u and Global.p come from openLoginPost, so under
    							// Global.isgb the cached password is the MD5 value; caching both
    							// makes the next onCreate skip straight to MainActivity.
    							Global.sessionid=json.getString("sid");
    							
    							//缓存sessionid
    							DemoApplication.getInstance().setSessionid(Global.sessionid);
    							//缓存当前用户
    							DemoApplication.getInstance().setSysUname(Global.u);
								DemoApplication.getInstance().setUserName(Global.u);
								DemoApplication.getInstance().setPassword(Global.p);
								
    							startActivity(new Intent(LoginActivity.this, MainActivity.class));
    							finish();
							} else {
								Toast.makeText(getApplicationContext(), "服务器返回错误！", Toast.LENGTH_SHORT).show();
							}
    					} else {
        					// A missing "msg" also throws JSONException and falls to the catch
        					// below.
        					Toast.makeText(getApplicationContext(), "" + json.get("msg"), Toast.LENGTH_SHORT).show();
						}
    				} catch (JSONException e) {
						Toast.makeText(getApplicationContext(), "服务器返回错误！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
    			}
    			@Override
    			public void onStart() {
    				Log.d("submitpost", "onStart");
    				// onFinish dismisses this dialog, so it closes after both success and failure.
    				pd.setMessage("正在登录...");
    				pd.show();
    			}
    			@Override
    			public void onFailure(int statusCode, String content,Throwable error) {
    				Log.d("submitpost", "onFinish");
    				// When the throwable carries no message, string concatenation shows "null".
    				Toast.makeText(getApplicationContext(), "请求失败!"+error.getMessage(), Toast.LENGTH_SHORT).show();
    			}
    			@Override
    			public void onFinish() {
    				Log.d("submitpost", "onFinish");
    				pd.dismiss();
    			}
    		});
    	};
    };
    
	/**
     * 登录请求
     */
	public void openLoginPost() {
		// 获取文本框输入内容
		String username = dl_xhsfzjhEditText.getText().toString().trim();
		// Both values are trimmed here, whereas login() tested the raw text for emptiness.
		String password = xhdlmmEditText.getText().toString().trim();
		
		Global.u=username;
		if (Global.isgb) {
			// Global.p always holds exactly the value sent as "pwd": hashed under isgb, plain
			// otherwise.
			password=Md5.MD5(password);
		}
		Global.p=password;
		
		AbRequestParams params = new AbRequestParams();
		// The isgb variant sends sfzjh, pwd and sqzt "ysq"; the other adds empty sfzjlxm and csrq
		// and sends sqzt "1". requestkey mirrors the same fields; for example, u "1234" and p "x"
		// in the second variant give {'sfzjlxm':'','sfzjh':'1234','csrq':'','pwd':'x','sqzt':'1'}.
		if (Global.isgb) {
			params.put("sfzjh", Global.u);
			params.put("pwd", Global.p);
			params.put("sqzt", "ysq");
			Global.requestkey = "{'sfzjh':'" + Global.u+"','pwd':'"+ Global.p+"','sqzt':'ysq'" + "}";
		} else {
			params.put("sfzjlxm", "");
			params.put("sfzjh", Global.u);
			params.put("csrq", "");
			params.put("pwd", Global.p);
			params.put("sqzt", "1");
			Global.requestkey = "{'sfzjlxm':'','sfzjh':'" + Global.u + "','csrq':'','pwd':'"+ Global.p+"','sqzt':'1'" + "}";
		}
		
		//缓存
		DemoApplication.getInstance().setConf("requestkey",Global.requestkey);
		
		// The parameters travel as a Serializable under "parms", the key the handler reads;
		// sendMessage only queues the message, so the post begins after the current click handling
		// returns.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("parms", params);
		message.setData(bundle);
		loginPost.sendMessage(message);
		
		message.what = 1;
	}
	
	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {
	}

	/**
	 * 取消登录
	 * 
	 * @param view
	 */
	public void cancel(View view) {
		// Closes the screen without touching cached credentials.
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen returns to the foreground, replacing typed text or an
		// "username" extra with the cached name.
		if (DemoApplication.getInstance().getUserName() != null) {
			dl_xhsfzjhEditText.setText(DemoApplication.getInstance().getUserName());
		}
	}

    /**
     * 获取报名时间
     */
    public void getTimeDownload(){
    	// The handler ignores the what value and only issues the request.
    	getTimeDownload.sendEmptyMessage(0);
    }
	
	private Handler getTimeDownload=new Handler(){
		public void handleMessage(Message msg) {
			// A plain GET with no parameters; the response's "data" object holds the date fields
			// read below.
			String url=Global.fwqcenter+"servlet/getSignupTime";
			mAbHttpUtil=AbHttpUtil.getInstance(LoginActivity.this);
			mAbHttpUtil.setTimeout(10000);
			// 进行Get请求下载
			mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d("bytedownload","onSuccess--"+content);

					try {
						JSONObject jsons=new JSONObject(content);
						if(jsons.getString("rcode").equals("200")){
							Global.timeconfig=jsons.getJSONObject("data");
							// Times are compared as strings, which follows chronological order
							// only when the server dates use this same zero-padded pattern; a
							// missing date key throws and is swallowed by the catch below.
							SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String xzsj = dfs.format(new Date());
							String wsbmks = Global.timeconfig.get("sta_bmdate")+"";//网上报名开始时间
							String wsbmjs = Global.timeconfig.get("end_bmdate")+"";//网上报名结束时间
							
							// The tips row appears only after a successful rcode "200" reply.
							rl_tips.setVisibility(View.VISIBLE);
							
							String msg="";//温馨提示--主
							String time="";//温馨提示--次
							if (Global.isgb) {
								String kfcsks = Global.timeconfig.get("sta_csdate")+"";//开放测试开始时间
								String kfcsjs = Global.timeconfig.get("end_csdate")+"";//开放测试结束时间
								
								// Both ranges are inclusive at each end; inside either one the
								// signup link is shown.
								if ((xzsj.compareTo(wsbmks)>=0&&xzsj.compareTo(wsbmjs)<=0)||(xzsj.compareTo(kfcsks)>=0&&xzsj.compareTo(kfcsjs)<=0)) {
									tosignup.setVisibility(View.VISIBLE);//可见
									if (isreg) {
										txvtosignup.performClick();
									}
								} else {
									tosignup.setVisibility(View.GONE);//不可见
								}
								
								// The first matching branch wins; if none matches, msg stays
								// empty. The time values set in these branches are always replaced
								// at the formal-window line after them.
								if (xzsj.compareTo(wsbmjs)>0) {//正式报名结束
									msg="网上报名已经结束";
									time="";
								} else if (xzsj.compareTo(wsbmks)>=0&&xzsj.compareTo(wsbmjs)<=0) {//正式报名中
									msg="网上报名期间";
									time="";
								} else if (xzsj.compareTo(wsbmks)<0&&xzsj.compareTo(kfcsjs)>0) {//系统测试后
									msg=(wsbmks)+"前网上预报名数据为测试数据,到"+(wsbmks)+"\n正式开始网上报名前所有测试数据会被清空,敬请留意！";
								} else if (xzsj.compareTo(kfcsjs)<=0&&xzsj.compareTo(kfcsks)>=0) {//系统测试中
									msg="系统测试时间："+"从"+kfcsks+"至"+kfcsjs;
								} else if (xzsj.compareTo(kfcsks)<0) {//系统测试前
									msg="系统测试时间："+"从"+kfcsks+"至"+kfcsjs;
								}
								
								time="正式报名时间："+"从"+wsbmks+"至"+wsbmjs;
								
								tip1.setText("温馨提示:"+msg+"\n"+time);
							} else {
								// With csflag "Y" the link is shown regardless of the current
								// time.
								String csflag = Global.timeconfig.get("csflag")+"";//测试标识.Y为测试.N为正式
								String csbz = Global.timeconfig.get("csbz")+"";//测试标注
								
								if ((xzsj.compareTo(wsbmks)>=0&&xzsj.compareTo(wsbmjs)<=0)||"Y".equals(csflag)) {
									tosignup.setVisibility(View.VISIBLE);//可见
									if (isreg) {
										txvtosignup.performClick();
									}
								} else {
									tosignup.setVisibility(View.GONE);//不可见
								}
								
								if (xzsj.compareTo(wsbmjs)>0) {//正式报名结束
									msg="网上报名已经结束";
									time="";
								} else if (xzsj.compareTo(wsbmks)>=0&&xzsj.compareTo(wsbmjs)<=0&&(!"Y".equals(csflag))) {//正式报名中
									msg="网上报名期间";
									time="";
								} else if ("Y".equals(csflag)) {//系统测试
									msg=csbz;
								}
								
								// Only the label depends on csflag; both labels show the same
								// sta_bmdate to end_bmdate range.
								time=("Y".equals(csflag)?"系统测试时间":"正式报名时间")+"："+"从"+wsbmks+"至"+wsbmjs;
								
								tip1.setText("温馨提示:"+msg+"\n"+time);
							}
						} else {
							// A non-200 reply only prints to stdout, leaving the tips row hidden.
							System.out.println("获取初始化时间失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onStart() {
					Log.d("bytedownload","onStart");
				}
				@Override
				public void onFailure(int statusCode, String content,Throwable error) {
					Log.d("bytedownload","onFailure");
					// A request failure is shown to the user, while parse errors above are only
					// printed.
					Toast.makeText(getApplicationContext(), "加载失败!"+error.getMessage(),Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onFinish() {
					Log.d("bytedownload","onFinish");
				}
			});
		}
	};
}
