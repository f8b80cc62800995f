/*
 * Runs the sign-up screen where a user logs in with an identity document type, document number and
 * birth date. On creation it skips straight to MainActivity when a user name and password are
 * already saved; otherwise it wires the form, the document-type spinner and a status tip built
 * from Global.timeconfig. login() validates the input and calls openLoginPost(), which derives a
 * short password from the document number and passes the request parameters through the loginPost
 * Handler. The Handler posts them to the server, and on success stores the session and credentials
 * before opening MainActivity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.sellelia.gzzs.common.DateTimePickDialogUtil;
import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.Md5;
import cn.sellelia.gzzs.common.SfzhValidate;
import cn.sellelia.gzzs.filehttp.AbHttpUtil;
import cn.sellelia.gzzs.filehttp.AbRequestParams;
import cn.sellelia.gzzs.filehttp.AbStringHttpResponseListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpMbActivity extends Activity {
	private EditText zc_xhsfzjhEditText;
	private EditText xhcsrqEditText;
	private RelativeLayout rl_tips;
	private TextView tip1;
	private TextView tip2;

	private boolean islogin = false;
	private AbHttpUtil mAbHttpUtil = null;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Parallel to sfzjlxkey: spinner position i shows idTypeNames[i] and sends sfzjlxkey[i] as the
	 * type code, so both arrays must keep the same length and order.
	 */
	private static final String[] idTypeNames = new String[] {
			"居民身份证",
			"香港特区护照/身份证明",
			"澳门特区护照/身份证明",
			"台湾居民来往大陆通行证",
			"境外永久居住证",
			"护照" };
	private static String[] sfzjlxkey = { "1", "6", "7", "8", "9", "A" };

	// 时间显示
	private String initStartDateTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm")
			.format(new Date());
	/* 是否显示登录进度 */
	private boolean progressShow;
	/**
	 * Shared with the loginPost callbacks: it is shown in onStart and dismissed in onFinish of
	 * each request.
	 */
	private ProgressDialog pd = null;

	// 选择的身份证件类型，默认为居民身份证
	private static int sfzjlx = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signupmb);

		zc_xhsfzjhEditText = (EditText) findViewById(R.id.zc_xhsfzjh);
		xhcsrqEditText = (EditText) findViewById(R.id.xhcsrq);

		rl_tips = (RelativeLayout) findViewById(R.id.rl_tips_item);
		tip1 = (TextView) findViewById(R.id.tv_tips1_content);
		tip2 = (TextView) findViewById(R.id.tv_tips2_content);

		// 判断是否已登录过
		String userName = DemoApplication.getInstance().getUserName();
		// finish() does not return, so the rest of onCreate still runs after MainActivity is
		// started.
		if (userName != null && !(DemoApplication.getInstance().getPassword() == null)) {
			// 已保存用户名和密码，跳过登录过程，直接进入主页面。
			Intent intent = new Intent(SignUpMbActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		zc_xhsfzjhEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//身份证号根据数据来自动填充出生日期
				if(sfzjlx==0){
					// Only for document type index 0, and only once the whole text passes
					// validation, characters 6 to 13 are read as yyyyMMdd; a number with
					// "20100305" at that position fills "2010-03-05".
					String sfzjh = zc_xhsfzjhEditText.getText().toString();
					if (!sfzjh.equals("")) {
						if (SfzhValidate.isValidatedAllIdcard(sfzjh)) {
							xhcsrqEditText.setText(sfzjh.substring(6, 10) + "-"
									+ sfzjh.substring(10, 12) + "-"
									+ sfzjh.substring(12, 14));
						}
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Pressing Enter in the birth-date field submits the form through onKey.
		xhcsrqEditText.setOnKeyListener(onKey);
		// 等待Dialog 具体可以看ProgressDialog类
		pd = new ProgressDialog(this);
		// Touches outside do not close the progress dialog, and cancelling it runs an empty
		// listener, so the request it covers is not stopped.
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// 证件类型
		spinner = (Spinner) findViewById(R.id.sfzjh);
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, idTypeNames);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);
		// 添加事件Spinner事件监听
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);

		// Switches to LoginActivity with "islogin" false and closes this screen.
		findViewById(R.id.tv_tologin)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SignUpMbActivity.this,
								LoginActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("islogin", false);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
		//初始化出生日期，用于日期选择框的初始化
		DateTimePickDialogUtil.initDateTime(this, xhcsrqEditText,
				initStartDateTime, 0);
		// Needs rl_tips and tip1, which are bound above.
		initShowTime();
	}

	/** *
	 * 重置
	 *
	 * @param view
	 * */
	public void reset(View view) {
		zc_xhsfzjhEditText.setText("");
		xhcsrqEditText.setText("");
	}

	/** *
	 * 登录
	 *
	 * @param view
	 * */
	public void login(View view) {
		// The network flag is checked before any field, so an offline user sees only that message.
		if (!Global.NETWORK_STATE) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		String sfzjh = zc_xhsfzjhEditText.getText().toString();
		String csrq = xhcsrqEditText.getText().toString();
		// Empty fields are reported in order, number first, and focus moves to the first empty
		// one.
		if (TextUtils.isEmpty(sfzjh)) {
			Toast.makeText(this, "证件号不能为空！", Toast.LENGTH_SHORT).show();
			zc_xhsfzjhEditText.requestFocus();
		} else if (TextUtils.isEmpty(csrq)) {
			Toast.makeText(this, "出生日期不能为空！", Toast.LENGTH_SHORT).show();
			xhcsrqEditText.requestFocus();
		} else if (!TextUtils.isEmpty(sfzjh) && !TextUtils.isEmpty(csrq)) {
			// 如果是居民身份证类型则验证身份证正确性
			if(sfzjlx==0){
				if (!SfzhValidate.isValidatedAllIdcard(sfzjh)) {
					Toast.makeText(this, "身份证号码验证错误,请确认！",
							Toast.LENGTH_SHORT).show();
					zc_xhsfzjhEditText.requestFocus();
					return;
				}else{
					// For a resident ID the typed date is replaced by the one derived from the
					// number, and csrq is re-read so the range check uses the derived value.
					xhcsrqEditText.setText(sfzjh.substring(6, 10) + "-"
							+ sfzjh.substring(10, 12) + "-"
							+ sfzjh.substring(12, 14));
					csrq=xhcsrqEditText.getText().toString();
				}
				
			}
			//验证日期是否正确
			try{
				// Dashes are stripped so dates compare as integers: "2010-03-05" becomes 20100305.
				// This only orders correctly when min_age, max_age and csrq all use yyyy-MM-dd; a
				// missing key becomes "null", fails to parse and lands in the catch below.
				int minage = Integer.parseInt((Global.timeconfig.get("min_age") + "").replaceAll("-", ""));
				int maxage = Integer.parseInt((Global.timeconfig.get("max_age") + "").replaceAll("-", ""));
				int csrqs = Integer.parseInt(csrq.replaceAll("-", ""));
				if(csrqs<minage || csrqs>maxage){
					Toast.makeText(this, "出生日期只能在'" + Global.timeconfig.get("min_age") + "'至'" + Global.timeconfig.get("max_age") + "'的范围内！", Toast.LENGTH_SHORT).show();
					return;
				}
			}catch(Exception e){
				Toast.makeText(this, "出生日期验证出错", Toast.LENGTH_SHORT).show();
			}
			progressShow = true;
			openLoginPost();
		}
	}

	/**
	 * Reads both fields again, so it sends whatever they hold when called, including a birth date
	 * rewritten by login().
	 */
	public void openLoginPost() {
		String sfzjh = zc_xhsfzjhEditText.getText().toString();
		String csrq = xhcsrqEditText.getText().toString();
		String p = null;
		// The password is the last four characters of the number, so a number ending in "123X"
		// yields "123X"; a number of four characters or fewer is used whole.
		if (sfzjh.length() <= 4) {
			p = sfzjh;
		} else {
			p = sfzjh.substring(sfzjh.length() - 4, sfzjh.length());
		}
		Global.u = sfzjh;
		// Global.u and Global.p are kept here and written to DemoApplication only in onSuccess.
		Global.p = Global.isgb ? Md5.MD5(p) : p;
		// 请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("sfzjlxm", sfzjlxkey[sfzjlx]);
		params.put("sfzjh", sfzjh);
		params.put("csrq", csrq);
		params.put("pwd", "");
		params.put("sqzt", "0");
		// A quoted-string copy of the same five parameters, stored through setConf under
		// "requestkey".
		Global.requestkey = "{'sfzjlxm':'" + sfzjlxkey[sfzjlx] + "','sfzjh':'"
				+ sfzjh + "','csrq':'" + csrq + "','pwd':'','sqzt':'0'}";
		DemoApplication.getInstance().setConf("requestkey", Global.requestkey);// 保存

		Message msg1 = new Message();
		Bundle bundle = new Bundle();
		// The parameters travel inside a Bundle, so putSerializable requires AbRequestParams to be
		// Serializable.
		bundle.putSerializable("parms", params);
		msg1.setData(bundle);
		loginPost.sendMessage(msg1);
		msg1.what = 1;
	}

	public void register(View view) {

	}

	/** *
	 * 退出
	 *
	 * @param view
	 * */
	public void cancel(View view) {
		finish();

	}

	protected void onResume() {
		super.onResume();
		String userName = DemoApplication.getInstance().getUserName();
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there too; it
	 * posts to Global.fwqcenter plus "servlet/login" with a ten-second timeout.
	 */
	private Handler loginPost = new Handler() {
		public void handleMessage(Message msg) {
			String url = Global.fwqcenter + "servlet/login";
			AbRequestParams params = (AbRequestParams) msg.getData()
					.getSerializable("parms");
			mAbHttpUtil = AbHttpUtil.getInstance(SignUpMbActivity.this);
			mAbHttpUtil.setTimeout(10 * 1000);
			mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					System.out.println("---------------------"
							+ statusCode);
					Log.d("submitpost", "onSuccess");
					try {
						JSONObject json = new JSONObject(content);
						// Login counts as successful only when rcode is "200" and a sid is
						// present; the saved user name and password then make the next onCreate
						// skip this screen.
						if (json.getString("rcode").equals("200")) {
							if (json.has("sid")) {
								Global.sessionid = json.getString("sid");
								DemoApplication.getInstance()
										.setSessionid(Global.sessionid);
								DemoApplication.getInstance().setSysUname(
										Global.u);
								DemoApplication.getInstance().setUserName(
										Global.u);
								DemoApplication.getInstance().setPassword(
										Global.p);
								Intent intent = new Intent(
										SignUpMbActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(SignUpMbActivity.this.getApplicationContext(),
										"服务器返回错误！", Toast.LENGTH_SHORT).show();
							}
						} else {
							// For any other rcode the server's "msg" value is shown as it is.
							Toast.makeText(SignUpMbActivity.this.getApplicationContext(),
									json.get("msg") + "", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(SignUpMbActivity.this.getApplicationContext(),
								"服务器返回错误！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				@Override
				public void onStart() {
					Log.d("submitpost", "onStart");
					pd.setMessage("正在登录...");
					pd.show();
				}

				// 失败，调用
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {

					Log.d("submitpost", "onFinish");
					Toast.makeText(SignUpMbActivity.this.getApplicationContext(),
							"请求失败!" + error.getMessage(), Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onFinish() {
					Log.d("submitpost", "onFinish");
					pd.dismiss();
				}

			});

		}
	};

	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Both the down and up events of Enter are consumed, but login runs only on the down
			// event, so one press submits once.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) login(v);
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * 显示初始化 根据查询时间，针对网上报名初始化各项显示
	 * */
	public void initShowTime() {
		try {
			if (Global.timeconfig != null) {
				// The current time is formatted as yyyy-MM-dd HH:mm:ss and compared as a string,
				// which orders correctly only when the configured dates share that format.
				String xzsj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date());
				String wsbmks = Global.timeconfig.get("sta_bmdate") + "";
				String wsbmjs = Global.timeconfig.get("end_bmdate") + "";
				String msg = "";
				String time = "";
				rl_tips.setVisibility(View.VISIBLE);
				if (Global.isgb) {
					String kfcsks = Global.timeconfig.get("sta_csdate") + "";
					String kfcsjs = Global.timeconfig.get("end_csdate") + "";

					// Branches are checked from latest to earliest: after the sign-up end, within
					// sign-up, after testing but before sign-up, within testing, and before
					// testing.
					if (xzsj.compareTo(wsbmjs) > 0) {
						msg = "网上报名已经结束";
					} else if (xzsj.compareTo(wsbmks) >= 0
							&& xzsj.compareTo(wsbmjs) <= 0) {
						msg = "网上报名期间";
					} else if (xzsj.compareTo(wsbmks) < 0
							&& xzsj.compareTo(kfcsjs) > 0) {
						msg = wsbmks + "前网上预报名数据为测试数据,到" + wsbmks
								+ "\n正式开始网上报名前所有测试数据会被清空,敬请留意！";
					} else if (xzsj.compareTo(kfcsjs) <= 0
							&& xzsj.compareTo(kfcsks) >= 0) {
						msg = "系统测试时间：从" + kfcsks + "至" + kfcsjs;
					} else if (xzsj.compareTo(kfcsks) < 0) {
						msg = "系统测试时间：从" + kfcsks + "至" + kfcsjs;
					}
					time = "正式报名时间：从" + wsbmks + "至" + wsbmjs;
					tip1.setText("温馨提示:" + msg + "\n" + time);
				} else {
					// Without Global.isgb there is no test window; csflag "Y" marks testing, shows
					// csbz as the message and relabels the period as test time.
					String csflag = Global.timeconfig.get("csflag") + "";
					String csbz = Global.timeconfig.get("csbz") + "";
					if (xzsj.compareTo(wsbmjs) > 0) {
						msg = "网上报名已经结束";
					} else if (xzsj.compareTo(wsbmks) >= 0
							&& xzsj.compareTo(wsbmjs) <= 0
							&& !"Y".equals(csflag)) {
						msg = "网上报名期间";
					} else if ("Y".equals(csflag)) {
						msg = csbz;
					}
					String bmty = "Y".equals(csflag) ? "系统测试时间" : "正式报名时间";
					time = bmty + "：从" + wsbmks + "至" + wsbmjs;
					tip1.setText("温馨提示:" + msg + "\n" + time);
				}

			}
		} catch (Exception e) {

		}

	}

	/*
	 * Spinner事件监听类
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes both idTypeNames and sfzjlxkey; the field is static, so the
			// choice is shared by every instance of this screen in the process.
			sfzjlx = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}
