/*
 * Lets a user sign in with an identity-document number, and forwards straight to MainActivity when
 * DemoApplication already holds a username and password. Three spinners write static selection
 * state: rxlb, sfzjtype and sfzjtype1. That state decides which document-type row is visible,
 * whether SfzhValidate checks the number, and which sfzjlxkey entry is sent. gblogin validates the
 * input, openLoginPost builds the request parameters and a requestkey string, and the loginPost
 * Handler posts them to the login servlet behind a progress dialog. A reply with rcode "200" and a
 * sid stores the session and credentials, and initShowTime fills a tip from Global.timeconfig.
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

public class SignUpGbActivity extends Activity{
private TextView tip1,tip2;
/**
 * Has a single entry, so the first spinner can only report position 0 and rxlb only ever becomes
 * 1.
 */
private static final String[] rxtype = { "户籍生"};
private static final String[] sfztype = { "居民身份证"};
private static final String[] sfztype2 ={"居民身份证", "护照", "香港特区护照/身份证明", "澳门特区护照/身份证明",
	"台湾居民来往大陆通行证", "境外永久居住证"};
/**
 * Index-aligned with sfztype2: position n of either document-type spinner sends sfzjlxkey[n] as
 * sfzjlxm, and sfztype's single entry lines up with index 0.
 */
private static String[] sfzjlxkey={"1","A","6","7","8","9"};
private ArrayAdapter<String> adapter, adapter2,adapter3;
private ProgressDialog pd = null;
private EditText zc_xhsfzjhEditText;
private Spinner spinner,spinner2,spinner3;
private RelativeLayout rl_tips;
private RelativeLayout rl_sfzjhtype,rl_sfzjhtype1;
/**
 * Static, so the values outlive one activity instance. rxlb is the first spinner's position plus
 * one, and the other two are positions in spinner2 and spinner3; each of those listeners zeroes
 * the other's value.
 */
private static int rxlb = 0,sfzjtype = 0,sfzjtype1 = 0;
private AbHttpUtil mAbHttpUtil = null;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_signupgb);
	this.zc_xhsfzjhEditText = (EditText) findViewById(R.id.zc_xhsfzjh);
	rl_sfzjhtype=(RelativeLayout)findViewById(R.id.rl_sfzjhtype);
	rl_sfzjhtype1=(RelativeLayout)findViewById(R.id.rl_sfzjhtype1);
	rl_tips=(RelativeLayout) findViewById(R.id.rl_tips_item);
	tip1=(TextView)findViewById(R.id.tv_tips1_content);
	tip2=(TextView)findViewById(R.id.tv_tips2_content);
	String un = DemoApplication.getInstance().getUserName();
	// finish() does not end onCreate, so the rest of the setup below still runs before the
	// activity closes.
	if (un != null && DemoApplication.getInstance().getPassword() != null ) {
		
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	// All three callbacks are empty, so typing triggers no checks; the number is validated only in
	// gblogin.
	zc_xhsfzjhEditText.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	});
	zc_xhsfzjhEditText.setOnKeyListener(onKey);
	// 创建一个 ProgressDialog
	pd = new ProgressDialog(this);
	// 设置点击外部不可取消
	pd.setCanceledOnTouchOutside(false);
	// 设置取消监听事件
	pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
		}
	});
	// 定义下拉列表框
	spinner = (Spinner) findViewById(R.id.rxtype);
	adapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, rxtype);
	// 为适配器设置下拉列表下拉时的菜单样式。
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinner.setAdapter(adapter);
	// Android reports the initial selection as well, so rxlb is set to 1 and rl_sfzjhtype is shown
	// once the layout is done.
	spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
	spinner.setVisibility(View.VISIBLE);
	spinner2 = (Spinner) findViewById(R.id.sfzjhtype);
	adapter2 = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, sfztype);
	adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinner2.setAdapter(adapter2);
	spinner2.setOnItemSelectedListener(new SpinnerSelectedListener2());
	spinner2.setVisibility(View.VISIBLE);
	spinner3 = (Spinner) findViewById(R.id.sfzjhtype1);
	adapter3 = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, sfztype2);
	adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinner3.setAdapter(adapter3);
	spinner3.setOnItemSelectedListener(new SpinnerSelectedListener3());
	spinner3.setVisibility(View.VISIBLE);
	View tv = findViewById(R.id.tv_tologin);
	// Switches to LoginActivity with islogin set to false and finishes this screen, so Back does
	// not return here.
	tv.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(SignUpGbActivity.this,LoginActivity.class);
			Bundle b=new Bundle();
			b.putBoolean("islogin", false);
			intent.putExtras(b);
			startActivity(intent);
			finish();
		}
	});
	// Runs last, because it writes to rl_tips and tip1, which are looked up earlier in this
	// method.
	initShowTime();
}
/**
 * Consumes both the down and the up event of Enter so the EditText sees neither, but only
 * ACTION_DOWN calls gblogin, so one key press submits once.
 */
View.OnKeyListener onKey = new View.OnKeyListener() {
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean done = false;
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// 处理事件
			if (event.getAction() == KeyEvent.ACTION_DOWN) gblogin(v);
			done = true;
		}
		return done;
	}
};
public void gbreset(View view){
	zc_xhsfzjhEditText.setText("");
}
/**
 * Checks in order: the network flag, a non-empty number, then the ID-card format. Each failure
 * shows a toast and stops before any request is sent.
 */
public void gblogin(View view) {
	if (!Global.NETWORK_STATE) {
		Toast.makeText(this, R.string.network_isnot_available,
				Toast.LENGTH_SHORT).show();
		return;
	}
	String sfzjh = zc_xhsfzjhEditText.getText().toString();
	if(TextUtils.isEmpty(sfzjh)){
		Toast toast = Toast.makeText(SignUpGbActivity.this, "证件号不能为空！",
				Toast.LENGTH_SHORT);
		toast.show();
		zc_xhsfzjhEditText.requestFocus();
	}else if(!TextUtils.isEmpty(sfzjh)){
		// The format check applies only when the visible type spinner is at position 0. For
		// example, rl_sfzjhtype1 visible with sfzjtype1 at 3 skips SfzhValidate and posts the
		// number as typed.
		if((rl_sfzjhtype.getVisibility()==View.VISIBLE&&sfzjtype==0)||(rl_sfzjhtype1.getVisibility()==View.VISIBLE&&sfzjtype1==0)){
			//验证身份证
			if(!SfzhValidate.isValidatedAllIdcard(sfzjh)){
				Toast toast = Toast.makeText(SignUpGbActivity.this, "身份证号码验证错误,请确认！",
						Toast.LENGTH_SHORT);
				toast.show();
				zc_xhsfzjhEditText.requestFocus();
				return;
			}
		}
		openLoginPost();
	}
}
/**
 * The password is derived from the number itself: a number ending in "002X" gives "002X", and a
 * number of four characters or fewer is used whole.
 */
public void openLoginPost(){
	String sfzjh = zc_xhsfzjhEditText.getText().toString();
	String pwd = sfzjh;
	if(sfzjh.length()<=4){
		pwd=sfzjh;
	}else{
		pwd = sfzjh.substring(sfzjh.length()-4,sfzjh.length());
	}
	Global.u = sfzjh;
	// Md5.MD5 is applied only when Global.isgb is true. Whatever lands here is what onSuccess
	// later passes to setPassword.
	Global.p = Global.isgb==true?Md5.MD5(pwd):pwd;
	AbRequestParams parms = new AbRequestParams();
	// Each listener zeroes the other value, so at most one of sfzjtype and sfzjtype1 is nonzero.
	// When both are 0, index 0 is used.
	parms.put("sfzjlxm", sfzjlxkey[sfzjtype>0?sfzjtype:sfzjtype1]);
	parms.put("sfzjh", sfzjh);
	parms.put("rxlb", ""+rxlb);
	parms.put("pwd", "");
	parms.put("sqzt", "wsq");
	parms.put("quid", "");
	
	// Repeats the same values as parms, joined as single-quoted text, and is persisted through
	// setConf under "requestkey".
	Global.requestkey="{'sfzjlxm':'"+sfzjlxkey[sfzjtype>0?sfzjtype:sfzjtype1]+"',"
			+ "'sfzjh':'"+sfzjh+"',"
			+ "'rxlb':'"+rxlb+"',"
			+ "'pwd':'',"
			+ "'sqzt':'wsq',"
			+ "'quid':''}";
	DemoApplication.getInstance().setConf(
			"requestkey", Global.requestkey);
	System.out.println(parms.getParamString()+"-----------");
	// The params travel in a Bundle via putSerializable. loginPost was built on the main thread
	// with the no-argument Handler, so the post starts from the UI looper.
	Message msg = new Message();
	Bundle b = new Bundle();
	b.putSerializable("parms", parms);
	msg.setData(b); 
	loginPost.sendMessage(msg);
	msg.what=1;
}
/**
 * Unpacks the params and posts them to Global.fwqcenter + "servlet/login". The dialog is shown in
 * onStart and dismissed in onFinish, so it closes on both success and failure.
 */
private Handler loginPost = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		String url = Global.fwqcenter + "servlet" + "/" + "login";
		AbRequestParams parms = (AbRequestParams) msg.getData().getSerializable("parms");
		mAbHttpUtil = AbHttpUtil.getInstance(SignUpGbActivity.this);
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.post(url, parms, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				Log.d("submitpost", "onStart");
				pd.setMessage("正在登录...");
				pd.show();
			}
			@Override
			public void onFinish() {
				Log.d("submitpost", "onFinish");
				pd.dismiss();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content+"---------------------"+statusCode);
				Log.d("submitpost", "onSuccess");
				try {
					JSONObject jb = new JSONObject(content);
					// getString throws JSONException when rcode is missing, and non-JSON content
					// throws too; both end in the catch block's generic toast.
					if (jb.getString("rcode").equals("200")) {
						if (jb.has("sid")) {
							Global.sessionid = jb.getString("sid");
							DemoApplication.getInstance().setSessionid(Global.sessionid);
						    DemoApplication.getInstance().setSysUname(Global.u);
						    DemoApplication.getInstance().setUserName(Global.u);
						    DemoApplication.getInstance().setPassword(Global.p);
							Intent intent = new Intent(SignUpGbActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							Toast toast = Toast.makeText(getApplicationContext(),
									"服务器返回错误！", Toast.LENGTH_SHORT);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								"" + jb.get("msg"), Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "服务器返回错误！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Log.d("submitpost", "onFinish");
				Toast toast = Toast.makeText(getApplicationContext(),
						"请求失败!" + error.getMessage(), Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
};
/**
 * Toggles which document-type row is visible. Only the row left visible counts in gblogin's
 * ID-card check; rxlb 1 shows rl_sfzjhtype and rxlb 2 shows rl_sfzjhtype1.
 */
class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		rxlb = position+1;
		if(rxlb==1){
			rl_sfzjhtype.setVisibility(View.VISIBLE);
			rl_sfzjhtype1.setVisibility(View.GONE);
		}
		if(rxlb==2){
			rl_sfzjhtype.setVisibility(View.GONE);
			rl_sfzjhtype1.setVisibility(View.VISIBLE);
		}
	}
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
/**
 * Zeroing sfzjtype1 makes openLoginPost read sfzjtype.
 */
class SpinnerSelectedListener2 implements AdapterView.OnItemSelectedListener {
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		sfzjtype = position;
		sfzjtype1=0;
	}
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
/**
 * Zeroing sfzjtype makes openLoginPost read sfzjtype1; position 0 here yields sfzjlxkey[0], the
 * same as spinner2.
 */
class SpinnerSelectedListener3 implements AdapterView.OnItemSelectedListener {
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		sfzjtype1 = position;
		sfzjtype=0;
	}
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
public void register(View view) {
	
}
public void cancel(View view) {
	finish();
}
@Override
protected void onResume() {
	super.onResume();
	DemoApplication.getInstance().getUserName();
}
/**
 * Compares the current time, formatted as "yyyy-MM-dd HH:mm:ss", against the timeconfig strings
 * with String.compareTo. That ordering matches time order only while the config values use the
 * same fixed-width format.
 */
public void initShowTime(){
	try{
		if (Global.timeconfig != null) {
			String xzsj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// The + "" concatenation turns a missing key into the text "null", which sorts after
			// any digit-led date string.
			String wsbmks = Global.timeconfig.get("sta_bmdate") + "";
			String wsbmjs = Global.timeconfig.get("end_bmdate") + "";
			rl_tips.setVisibility(View.VISIBLE);
			if (Global.isgb) {
				String kfcsks = Global.timeconfig.get("sta_csdate") + "";
				String kfcsjs = Global.timeconfig.get("end_csdate") + "";
				String xzjstime ="";
				// Branches are tried in order: past the end, inside the window, before the start
				// but after the test window, inside the test window, and before the test start. If
				// none matches, xzjstime stays empty and only the period line carries information.
				if(xzsj.compareTo(wsbmjs)>0){
					xzjstime="网上报名已经结束";
				}else if(xzsj.compareTo(wsbmks)>=0&&xzsj.compareTo(wsbmjs)<=0){
					xzjstime="网上报名期间";
				}else if(xzsj.compareTo(wsbmks)<0&&xzsj.compareTo(kfcsjs)>0){
					xzjstime=wsbmks+"前网上预报名数据为测试数据,到"
							+ wsbmks
							+ "\n正式开始网上报名前所有测试数据会被清空,敬请留意！";
				}else if(xzsj.compareTo(kfcsjs)<=0&&xzsj.compareTo(kfcsks)>=0){
					xzjstime="系统测试时间：从" + kfcsks + "至" + kfcsjs;
				}else if(xzsj.compareTo(kfcsks)<0){
					xzjstime="系统测试时间：从" + kfcsks + "至" + kfcsjs + "";
				}
				String reportTime="正式报名时间：从" + wsbmks + "至" + wsbmjs;
				tip1.setText("温馨提示:"+xzjstime+"\n"+reportTime);
			}else{
				// csflag "Y" switches the tip to test mode: the status text becomes csbz and the
				// period line is labelled as the test period.
				String ykc = Global.timeconfig.get("csflag") + "";
				String csbz= Global.timeconfig.get("csbz") + "";
				String xzjstime ="";
				// Being past the end wins even when ykc is "Y", because this branch is checked
				// first.
				if(xzsj.compareTo(wsbmjs)>0){
					xzjstime="网上报名已经结束";
				}else if(xzsj.compareTo(wsbmks)>=0&&xzsj.compareTo(wsbmjs)<=0&&!"Y".equals(ykc)){
					xzjstime="网上报名期间";
				}else if("Y".equals(ykc)){
					xzjstime=csbz;
				}
				String reportTime="";
				if("Y".equals(ykc)){
					reportTime="系统测试时间：从" + wsbmks + "至" + wsbmjs;
				}else{
					reportTime="正式报名时间：从" + wsbmks + "至" + wsbmjs;
				}
				tip1.setText("温馨提示:"+xzjstime+"\n"+reportTime);
			}
		}
	}catch(Exception e){
		
	}
}
}
