/*
 * Runs the app's main screen: a TabHost with three tabs, opened on "second", which hosts
 * WebMainActivity, plus a bottom radio bar, a network-error banner, an arc menu and a popup menu.
 * The bottom buttons call JavaScript functions in the web view and restyle themselves through
 * OnPageChangeListener. The update, reload, clear-cache, exit and log-off actions are shared by
 * the arc menu, the popup menu and public methods. Other classes reach this screen through the
 * static `instance` and static wrappers, which pack a Message bundle and post it to a Handler.
 * onCreate must run before any static entry point, because those entry points dereference
 * `instance` and the static views it assigns.
 */
package cn.sellelia.gzzs;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sellelia.gzzs.common.ArcMenu;
import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.filehttp.AbHttpUtil;
import cn.sellelia.gzzs.upd.ManulCheckUpdateActivity;
import cn.sellelia.gzzs.upd.ManulCheckUpdateActivity2;
import cn.sellelia.gzzs.upd.ManulLoadZipActivity;
import cn.sellelia.gzzs.upd.Utils;

import java.io.File;

import org.apache.cordova.CordovaWebView;

public class MainActivity extends TabActivity {
	public NotificationManager nm = null;
	TabHost tabHost;
	/**
	 * Assigned in onCreate and read by every static entry point, so calling one before onCreate
	 * has run throws NullPointerException.
	 */
	public static MainActivity instance = null;
	public static CordovaWebView views = null;
	public static boolean isActive = false;
	private ImageView iv_add;
	private TextView app_title;
	private static ArcMenu arcMenu;

	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * True while the popup menu is treated as open; this class only ever clears it, so it becomes
	 * true only through setMenu_displaySta.
	 */
	private static boolean menu_display = false;

	public static AbHttpUtil mAbHttpUtil = null;
	
private static RelativeLayout rl_neterr;

	private static LinearLayout llbomenu;
	private static PopupWindow menuWindow;
	public static PopupWindow getMenuWindow() {
		return menuWindow;
	}

	public static boolean getMenu_displaySta() {
		return menu_display;
	}

	public static void setMenu_displaySta(boolean s) {
		menu_display = s;
	}

	/**
	 * Receives the "page" int posted by setMenuSet(int) and applies the matching tab highlight on
	 * the live instance.
	 */
	private static Handler setMenuSet = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			instance.OnPageChangeListener(msg.getData().getInt("page"));
		}
	};
	/**
	 * A "status" of true means the network is up and hides the banner; false shows it.
	 */
	private static Handler setNetError = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			boolean status = msg.getData().getBoolean("status");
			if (status) {
				rl_neterr.setVisibility(View.GONE);
			} else {
				rl_neterr.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * A "status" of true shows the bottom tab bar, which onCreate hides at start.
	 */
	private static Handler setBottomMenu = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			boolean status = msg.getData().getBoolean("status");
			if (status) {
				llbomenu.setVisibility(View.VISIBLE);
			} else {
				llbomenu.setVisibility(View.GONE);
			}
		}
	};
	//底部按钮
	private RadioButton lTab1;
	private RadioButton lTab2;
	private RadioButton lTab3;
	private RadioButton lTab4;
	private RadioButton lTab5;

	private RadioButton tabl_index;
	private RadioButton tabl_txl;
	private RadioButton tabl_wd;
	private RadioButton tabl_sz;

	private RadioButton tab_home;
	private RadioButton tab_fours;

	private RadioButton tab_second;
	private RadioButton tab_third;

	/**
	 * Registers with the application, then asks for a window with no title; requestWindowFeature
	 * has to come before setContentView, or Android throws.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication app = (DemoApplication) getApplication();
		app.addActivity(MainActivity.this);
		nm = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main_gzzs);
		//切换页面隐藏输入法
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Set before initTab and the update check so that code started from here can already reach
		// this activity statically.
		instance = this;
		initTab();
		// Records whether the zip file is present before the web tab is shown.
		Global.zipisDownload = Utils.validateFile(Global.zipname);
		tabHost.setCurrentTabByTag("second");
		if (Global.isDetectVersion) {
			if (Global.NETWORK_STATE==true) {

				// Marks this as the startup check; openUpdate clears the same flag for a check the
				// user starts.
				Global.isIndexDv=true;
				Intent update = new Intent();
				update.setClass(MainActivity.this,
						ManulCheckUpdateActivity2.class);
				startActivity(update);
			} else {
				Toast.makeText(getApplicationContext(), "你的网络已关闭，请打开！",
						Toast.LENGTH_SHORT).show();
			}

		}

		System.out.println("----------connect_STATE---------"
				+ Global.NETWORK_STATE);
		iv_add = (ImageView) findViewById(R.id.iv_more);
		app_title = (TextView) findViewById(R.id.curapp_name);
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysMorePopWindow addPopWindow = new SysMorePopWindow(
						MainActivity.this, "index");
				addPopWindow.showPopupWindow(iv_add);
			}
		});
		app_title.setText(R.string.app_name);

		tabl_index = (RadioButton) findViewById(R.id.gzzs_gbx_index);
		tabl_txl = (RadioButton) findViewById(R.id.gzzs_gbx_txl);
		tabl_wd = (RadioButton) findViewById(R.id.gzzs_gbx_wd);
		tabl_sz = (RadioButton) findViewById(R.id.gzzs_gbx_sz);
		rl_neterr=(RelativeLayout)findViewById(R.id.rl_error_item);
         // Gives the banner its initial state only; setNetError changes it later.
         if(Global.NETWORK_STATE==false){
        	 
        	 rl_neterr.setVisibility(View.VISIBLE);
         }
         // Tapping the banner opens the system settings screen.
         rl_neterr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
		 // Indexes 1 to 4 pick both the JavaScript function that MyOnClickListener calls and the
		 // tab that OnPageChangeListener highlights.
		 tabl_index.setOnClickListener(new MyOnClickListener(1));
		tabl_txl.setOnClickListener(new MyOnClickListener(2));
		tabl_wd.setOnClickListener(new MyOnClickListener(3));
		tabl_sz.setOnClickListener(new MyOnClickListener(4));
		// Hides the contacts button, the unread badge, the title and the whole bottom bar at
		// start; setBottomMenu(true) can show the bar again.
		tabl_txl.setVisibility(View.GONE);
		findViewById(R.id.main_tab_unread_tv).setVisibility(View.GONE);
		findViewById(R.id.title).setVisibility(View.GONE);
		 llbomenu=(LinearLayout)findViewById(R.id.main_tab_group);
		 llbomenu.setVisibility(View.GONE);

		arcMenu = new ArcMenu(this);
		arcMenu = (ArcMenu) findViewById(R.id.id_menu);
		// Dispatches on the tapped item's tag; a tag matching none of the four strings does
		// nothing.
		arcMenu.setOnMenuItemClickListener(new ArcMenu.onMenuItemClickListener() {
			@Override
			public void onclick(View view, int position) {
				if(view.getTag().equals("update")){
					openUpdate();	
				}
				if(view.getTag().equals("reload")){
					openReloadIndex();
				}
				if(view.getTag().equals("quit")){
					openExit();
				}
				if(view.getTag().equals("logout")){
					openLofOff();
				}
			}

		});
	}

	/**
	 * Gives the selected button its pressed icon, the tab_bg background and the selected text
	 * colour, and resets the other three to normal icons, transparent backgrounds and the
	 * unselected colour. For index 3, tabl_wd gets tab_wd_pressed and tab_bg. Values outside 1 to
	 * 4 leave every button unchanged.
	 */
	public void OnPageChangeListener(int index) {
		switch (index) {
		case 1:
			// 导航
			tabl_index.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_index_pressed),
					null, null);
			tabl_txl.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_txl_normal),
					null, null);
			tabl_wd.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_wd_normal), null,
					null);
			tabl_sz.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_sz_normal), null,
					null);
			tabl_index.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg));
			tabl_index.setTextColor(getResources().getColor(
					R.color.text_selcolor));
			tabl_txl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_txl.setTextColor(getResources().getColor(
					R.color.text_noselcolor));
			tabl_wd.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_wd.setTextColor(getResources().getColor(
					R.color.text_noselcolor));
			tabl_sz.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_sz.setTextColor(getResources().getColor(
					R.color.text_noselcolor));
			break;
		case 2:
			// 通讯录
			tabl_index.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_index_normal),
					null, null);
			tabl_txl.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_txl_pressed),
					null, null);
			tabl_wd.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_wd_normal), null,
					null);
			tabl_sz.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_sz_normal), null,
					null);
			tabl_index.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_index.setTextColor(getResources().getColor(
					R.color.text_noselcolor));
			tabl_txl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg));
			tabl_txl.setTextColor(getResources().getColor(
					R.color.text_selcolor));
			tabl_wd.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_wd.setTextColor(getResources().getColor(
					R.color.text_noselcolor));
			tabl_sz.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_sz.setTextColor(getResources().getColor(
					R.color.text_noselcolor));
			break;
		case 3:
			tabl_index.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_index_normal),
					null, null);
			tabl_txl.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_txl_normal),
					null, null);
			tabl_wd.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_wd_pressed),
					null, null);
			tabl_sz.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_sz_normal), null,
					null);
			tabl_index.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_index.setTextColor(getResources().getColor(
					R.color.text_noselcolor));
			tabl_txl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_txl.setTextColor(getResources().getColor(
					R.color.text_noselcolor));
			tabl_wd.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg));
			tabl_wd.setTextColor(getResources().getColor(
					R.color.text_selcolor));
			tabl_sz.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_sz.setTextColor(getResources().getColor(
					R.color.text_noselcolor));
			break;
		case 4:
			tabl_index.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_index_normal),
					null, null);
			tabl_txl.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_txl_normal),
					null, null);
			tabl_wd.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_wd_normal), null,
					null);
			tabl_sz.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_sz_pressed),
					null, null);
			tabl_index.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_index.setTextColor(getResources().getColor(
					R.color.text_noselcolor));
			tabl_txl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_txl.setTextColor(getResources().getColor(
					R.color.text_noselcolor));
			tabl_wd.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_wd.setTextColor(getResources().getColor(
					R.color.text_noselcolor));
			tabl_sz.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg));
			tabl_sz.setTextColor(getResources().getColor(
					R.color.text_selcolor));
			break;
		}
	}

	/**
	 * Keeps the button's index for the shared click logic below.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// Only warns while offline; the click still goes on to the check below.
			if (Global.NETWORK_STATE==false) {
				Toast.makeText(getApplicationContext(), "网络连接有误，请检查网络！",
						Toast.LENGTH_SHORT).show();
			}
			// The click takes effect only when isOutTime("openmenu") returns true; otherwise no
			// script runs and no highlight changes.
			if (cn.sellelia.gzzs.common.Utils.isOutTime("openmenu")==true) {			
			if (index == 1) {
				opJavaScript("index()");
			}
			if (index == 2) {
				opJavaScript("txl()");
			}
			if (index == 3) {
				opJavaScript("my()");
			}
			if (index == 4) {
				opJavaScript("set()");
			}
			OnPageChangeListener(index);
		}
		}
	}

	/**
	 * Wraps the code in a function that is called at once: "index()" becomes
	 * "javascript:(function(){index()})()", run in WebMainActivity's web view.
	 */
	public void opJavaScript(String content) {
		WebMainActivity.views.loadUrl("javascript:(function(){" + content
				+ "})()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first back event, not to auto-repeats while the key is held. With the
		// popup marked open it closes it; otherwise it opens the exit screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (menu_display) {
				menuWindow.dismiss();
				menu_display = false;
			}else{
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ExitActivity.class);
				startActivity(intent);
			}
		
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the popup, the same way the no-argument openMenu does.
			if (!menu_display) {
				menuWindow = new MainMenuPopupWindow(MainActivity.this,
						itemsOnClick);
				menuWindow.showAtLocation((View) MainActivity.this
						.findViewById(R.id.mainm), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				menuWindow.dismiss();
				menu_display = false;
			}
		}
		// Every branch reports the key as unhandled.
		return false;
	}

	/**
	 * Closes the popup before running the chosen action; ids not listed are ignored. menu_display
	 * is left unchanged here.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.menu_update_btn:
				openUpdate(); 
				break;
			case R.id.menu_reload_btn:
				openReloadIndex();
				break;
			case R.id.menu_clearCache_btn:
				openClearcache(); 
				break;
			case R.id.menu_close_btn:
				openExit(); 
				break;
			case R.id.menu_logoff_btn:
				openLofOff(); 
				break;

			default:
				break;
			}

		}

	};

	public void openUpdate(){
		Global.isIndexDv=false;
		startActivity(new Intent(MainActivity.this,
				ManulCheckUpdateActivity.class));
	
	}
	/**
	 * Clears history first so back navigation cannot return to the old pages. Then it shows the
	 * loading indicator and loads MainUrl with the requestkey query from Global.getConKey(). Only
	 * after that does it call initLoadJs.
	 */
	public void openReloadIndex(){
		views.clearHistory();
		WebMainActivity.mKwMain.showLoads("正在加载...", 2500);
		views.loadUrl(Global.MainUrl + "?requestkey="+Global.getConKey());
		WebMainActivity.mKwMain.initLoadJs();
		
	}
	/**
	 * The order matters: clear the shared cache and the history, delete the cache directory, then
	 * re-check the zip. MainUrl is reloaded only when the zip is still present.
	 * relValidateZip(false) then checks the zip once more and starts the zip loader when online.
	 */
	public void openClearcache(){
		
		cn.sellelia.gzzs.common.Utils.ClearCache();
		views.clearHistory();
		File file = WebMainActivity.mKwMain.getActivity().getCacheDir();
		cn.sellelia.gzzs.common.Utils.delFile(0, file);
		Toast.makeText(MainActivity.this, "清理完成", Toast.LENGTH_SHORT).show();
		Global.zipisDownload = Utils.validateFile(Global.zipname);
		if(Global.zipisDownload==true){			
			views.loadUrl(Global.MainUrl);
		}
		relValidateZip(false);
	
	}
	public void openExit(){
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, ExitActivity.class);
		startActivity(intent);
		
	}
	public void openLofOff(){
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, LogOffActivity.class);
		startActivity(intent);
		
	}
	/**
	 * Sends the whole task to the background instead of finishing the activity.
	 */
	public static void hiddenActivity() {
		instance.moveTaskToBack(true);
	}

	/**
	 * With sta false it refreshes zipisDownload before deciding; with true it keeps the current
	 * value. Either way the zip loader is started only while the network is up.
	 */
	private void relValidateZip(boolean sta) {
		if (sta == false) {
			Global.zipisDownload = Utils.validateFile(Global.zipname);
		}
		
		if(Global.NETWORK_STATE==true){
			Intent update = new Intent();
			update.setClass(MainActivity.this, ManulLoadZipActivity.class);
			startActivity(update);
		}
		
	}

	/**
	 * Static route for other classes, through `instance`.
	 */
	public static void relValidateZips(boolean sta) {
		instance.relValidateZip(sta);
	}

	/**
	 * The tag strings are what setCurrentTabByTag("second") and openapp rely on.
	 */
	private void initTab() {
		tabHost = this.getTabHost();
		System.out.println(Global.u.startsWith("guest"));
		tabHost.addTab(tabHost
				.newTabSpec("home")
				.setIndicator("home")
				.setContent(
						new Intent(this, ChatMainActivityNull.class)));
		tabHost.addTab(tabHost
				.newTabSpec("second")
				.setIndicator("second")
				.setContent(
						new Intent(this, WebMainActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("third")
				.setIndicator("third")
				.setContent(
						new Intent(this,ShowMsgActivity.class)));
	}

	/**
	 * Passes a key event to the live instance as if it had arrived directly.
	 */
	public static void openMenu(int keyCode, KeyEvent event) {
		instance.onKeyDown(keyCode, event);
	}

	public static void openMenu() {
		if (!menu_display) {
			menuWindow = new MainMenuPopupWindow(instance,
					instance.itemsOnClick);
			menuWindow.showAtLocation((View) instance.findViewById(R.id.mainm),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			menuWindow.dismiss();
			menu_display = false;
		}
	}

	/**
	 * Switches to the web tab on the Handler's thread; openApp posts to it, so callers need not be
	 * on that thread.
	 */
	private Handler openapp = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tabHost.setCurrentTabByTag("second");

		}
	};

	public void openApp() {
		openapp.sendEmptyMessage(0);

	}

	
	/**
	 * Applies the "appname" string that setAppTitle posted.
	 */
	private Handler handlertitle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			app_title.setText(bundle.getString("appname"));

		}

	};
	public void setAppTitle(String str) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("appname", str);
		msg.setData(bundle);
		handlertitle.sendMessage(msg);
	}
	
	/**
	 * Packs the page index under "page", the key setMenuSet reads.
	 */
	public static void setMenuSet(int page) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("page",page);
		msg.setData(bundle);
		setMenuSet.sendMessage(msg);
	}
	/**
	 * Packs the flag under "status", the key setNetError reads.
	 */
	public static void setNetError(Boolean status) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("status",status);
		msg.setData(bundle);
		setNetError.sendMessage(msg);
	}
	/**
	 * Packs the flag under "status", the key setBottomMenu reads.
	 */
	public static void setBottomMenu(Boolean status) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("status",status);
		msg.setData(bundle);
		setBottomMenu.sendMessage(msg);
	}
	// Goes back in the web view history, falls back to the default project, or hides the app on a second press
	private Handler pageBack = new Handler() {
		public void handleMessage(Message msg) {
			if (WebMainActivity.views.canGoBack()) {
				WebMainActivity.views.goBack();
				String url = views.getUrl();
				// Reads the URL from views after the first goBack. A local-server page ending in
				// "#!/" takes two more steps back, and one ending in "index.html" takes one more.
				if (url.startsWith("http://127.0.0.1:") && url.substring(url.length()-3,url.length()).equals("#!/")){
					WebMainActivity.views.goBack();
					WebMainActivity.views.goBack();
				}
				if (url.startsWith("http://127.0.0.1:") && url.substring(url.length()-10,url.length()).equals("index.html")){
					WebMainActivity.views.goBack();
				}
			} else {
				// With no history left, a non-default project is switched back to the default one,
				// using the pcurl and url cached for it in appcach. MainUrl is loaded only when
				// the zip is downloaded.
				if (!Global.defaultpro.equals(Global.proname)) {				
										
					Global.setConfigs(Global.defaultpro,
							Global.appcach.get(Global.defaultpro).get("pcurl"),
							Global.appcach.get(Global.defaultpro).get("url"));
					views.clearHistory();
					if(Global.zipisDownload==true){
					views.loadUrl(Global.MainUrl);
					}
				} else {
					// Two presses under 2000 ms apart hide the app. Example: a press at 10000
					// stores the time and shows the toast; one at 11500 differs by 1500 and hides;
					// one at 12500 would differ by 2500, so it shows the toast again and stores
					// the new time.
					long t1 = System.currentTimeMillis();
					if (t1 - WebMainActivity.lastKeyback < 2000) {
						hiddenActivity();
					} else {
						WebMainActivity.lastKeyback = t1;
						Toast toast = Toast.makeText(WebMainActivity.mKwMain,
								WebMainActivity.mKwMain
										.getString(R.string.reKeyBackClose),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.BOTTOM, 0, 10);
						toast.show();
					}
					
				}
			}
		};
	};
	

	/**
	 * Posts to the pageBack Handler, so any thread may call it.
	 */
	public void pageBack() {
		pageBack.sendEmptyMessage(0);
	}
}
