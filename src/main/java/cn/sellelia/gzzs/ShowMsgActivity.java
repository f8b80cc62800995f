/*
 * Shows one string passed in the "result" extra, either as plain text with a copy button or as a
 * page loaded in an in-app WebView, depending on whether it looks like a URL or a bundled asset
 * page. In page mode, HelloWebViewClient drives a shared progress dialog, records the current URL
 * and swaps in the offline page, while the WebChromeClient keeps the title and a thin progress bar
 * in step. Pages from the app's own hosts also get a script bridge named "CallPhone", whose
 * methods show notifications, image viewers and a loading dialog, or launch or download another
 * app. The public pageBack, reFreshPage, opCopy, browserOpen, clearCache and openUpdate methods
 * act on the shared capcontent, currurl and webview fields.
 */
package cn.sellelia.gzzs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.Utils;
import cn.sellelia.gzzs.filehttp.AbFileHttpResponseListener;
import cn.sellelia.gzzs.filehttp.AbHttpUtil;
import cn.sellelia.gzzs.photoview.ShowBigImage;
import cn.sellelia.gzzs.photoview2.ImagePagerActivity;
import cn.sellelia.gzzs.upd.ManulCheckUpdateActivity;

import java.io.File;

/**
 * 信息展示页面
 */

@SuppressLint("NewApi")
public class ShowMsgActivity extends Activity {
	private WebView webview;// 网页内联框
	private TextView textv;// 文字展示
	private TextView textvcopy;// 文字复制
	private ImageView iback;
	private ImageView iclose;
	private ImageView opmore;
	/**
	 * Set once in onCreate from Utils.checkUrl; it decides whether back steps through WebView
	 * history and whether onDestroy destroys the WebView.
	 */
	private boolean isurl = false;
	/**
	 * Written by onPageFinished; reFreshPage compares it with Global.NonetWorkUrl to tell whether
	 * the offline page is showing.
	 */
	private String currurl;

	/**
	 * The original extra, reused by the home tab, refresh, copy, browserOpen and the external-link
	 * rule in HelloWebViewClient.
	 */
	private String capcontent;
	/**
	 * Assigned in onCreate, so it holds the most recently created instance.
	 */
	public static ShowMsgActivity main = null;// 当前activity
	public ProgressBar progressbar;
	private LoadingDialog mDialog = null;
	/**
	 * Static, so it is shared by every instance; it stops showLoad from stacking dialogs until
	 * hideLoad's delayed task clears it.
	 */
	private static boolean loadingVisible = false;

	private TextView urltitle;

	private RadioButton tabl_index;
	private RadioButton tabl_txl;
	private RadioButton tabl_wd;
	private RadioButton tabl_sz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((DemoApplication) getApplication()).addActivity(this);
		setContentView(R.layout.capture_msg);
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with a "result" string; missing extras throw here and a
		// missing key makes the later checks fail.
		final String content = extras.getString("result");
		capcontent = content;
		isurl = Utils.checkUrl(content);
		main = this;
		ImageView back = (ImageView) findViewById(R.id.capture_back_msg);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		textv = (TextView) findViewById(R.id.recording_content);
		opmore = (ImageView) findViewById(R.id.capture_more);
		textvcopy = (TextView) findViewById(R.id.capture_copy);
		webview = (WebView) findViewById(R.id.webview);
		iback = (ImageView) findViewById(R.id.capture_back_msg);
		iclose = (ImageView) findViewById(R.id.capture_close_msg);
		findViewById(R.id.view_temp_msg);
		iback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pageBack();
			}
		});
		// The close button stays hidden until onPageFinished finds history to go back through.
		iclose.setVisibility(View.GONE);
		iclose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Text mode is chosen only when the content is not a URL and not an asset page under www;
		// everything else goes to the WebView.
		if (!isurl && !content.startsWith("file:///android_asset/www/")) {
			webview.setVisibility(View.GONE);
			opmore.setVisibility(View.GONE);
			textv.setVisibility(View.VISIBLE);
			textvcopy.setVisibility(View.VISIBLE);
			textv.setText(content);
			textvcopy.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(View v) {
					// Build.VERSION.SDK is the release number as a string; up to API 11 the legacy
					// text ClipboardManager is used, above it the content one.
					if (Integer.valueOf(Build.VERSION.SDK) <= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						copy.setText(content);
					} else {
						android.content.ClipboardManager copy = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						copy.setText(content);
					}
					Utils.showToast(ShowMsgActivity.this, "已将内容复制于粘贴板", Toast.LENGTH_SHORT);
				}
			});
		} else {
			// This single dialog is handed to HelloWebViewClient, which shows it again on every
			// page start and dismisses it on every finish.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("加载中...");
			pd.show();
			urltitle = (TextView) findViewById(R.id.tweet_detail_head_title_msg);
			urltitle.setText(R.string.app_name);
			webview.getSettings().setJavaScriptEnabled(true);
			// The network flag is read once here; when offline the offline page is loaded instead
			// of the content, and onPageFinished keeps redirecting there.
			if (!Global.NETWORK_STATE) {
				Toast.makeText(getApplicationContext(), "网络未连接，请打开!",
						Toast.LENGTH_SHORT).show();
				webview.loadUrl(Global.NonetWorkUrl);
			} else {
				webview.loadUrl(content);
			}
			// 设置不用系统浏览器打开,直接显示在当前Webview
			webview.setWebViewClient(new HelloWebViewClient(pd));
			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// Titles whose Utils.getWordCount exceeds 11 are cut with getHZSubstr to 11
					// and given "..."; a count of 15 shows the first 11 plus "...", while 11 is
					// shown whole.
					urltitle.setText(Utils.getWordCount(title) > 11 ? Utils
							.getHZSubstr(title, 11) + "..." : title);
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 the bar is hidden; any other value makes it visible again and sets
					// its level, so each new page restarts the bar.
					if (newProgress == 100) {
						progressbar.setVisibility(View.GONE);
					} else {
						if (progressbar.getVisibility() == View.GONE)
							progressbar.setVisibility(View.VISIBLE);
						progressbar.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}
			});
			// WebView is an AbsoluteLayout, so these params pin a full-width bar, 10 pixels tall,
			// at the top-left corner over the page.
			progressbar = new ProgressBar(ShowMsgActivity.this, null,
					android.R.attr.progressBarStyleHorizontal);
			progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));
			Drawable drawable = getResources().getDrawable(
					R.drawable.progress_bar_states);
			progressbar.setProgressDrawable(drawable);
			webview.addView(progressbar);
			// The bridge is attached for the WebView's whole life, so the link rule below keeps
			// foreign pages out of this WebView when the start page is one of the app's own.
			if (isOwnUrl(content)) {// 只有本应用的页面可调用本页接口
				webview.addJavascriptInterface(
						new JavascriptInterface(getApplicationContext()),
						"CallPhone");
			}
			opmore.setOnClickListener(new OnClickListener() {
				@SuppressLint("ShowToast")
				public void onClick(View v) {
					SysMorePopWindow addPopWindow = new SysMorePopWindow(
							ShowMsgActivity.this, "browser");
					addPopWindow.showPopupWindow(opmore);
				}
			});
			webview.getSettings().setSupportZoom(true);
			// Password saving is switched off only on API 18 and lower.
			if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				webview.getSettings().setSavePassword(false);
			}
		}
		tabl_index = (RadioButton) findViewById(R.id.gzzs_gbx_index);
		tabl_txl = (RadioButton) findViewById(R.id.gzzs_gbx_txl);
		tabl_wd = (RadioButton) findViewById(R.id.gzzs_gbx_wd);
		tabl_sz = (RadioButton) findViewById(R.id.gzzs_gbx_sz);
		tabl_index.setOnClickListener(new MyOnClickListener(1));
		tabl_txl.setOnClickListener(new MyOnClickListener(2));
		tabl_wd.setOnClickListener(new MyOnClickListener(3));
		tabl_sz.setOnClickListener(new MyOnClickListener(4));
		// The tab buttons are wired first and their group is then hidden, so the page starts
		// without a visible tab bar.
		findViewById(R.id.main_tab_group).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called in both modes, since the WebView exists in the layout even when hidden for text.
		webview.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed only in URL mode.
		if (isurl) {
			webview.destroy();
		}
		super.onDestroy();
	}

	protected void onPause() {
		webview.onPause();
		super.onPause();
	}

	/**
	 * Tab index 1 reloads the original content, and 2 to 4 call the page functions txl(), my() and
	 * set(); the icons are then restyled. When offline a toast is shown but the action still runs,
	 * and nothing happens unless Utils.isOutTime("openmenu") returns true.
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			if (!Global.NETWORK_STATE) {
				Toast.makeText(getApplicationContext(), "网络连接有误，请检查网络！",
						Toast.LENGTH_SHORT).show();
			}
			if (Utils.isOutTime("openmenu")) {
				if (index == 1) {
					webview.loadUrl(capcontent);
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
	 * The chosen tab gets its pressed icon, the tab_bg background and the selected text colour;
	 * the other three get normal icons, mm_trans and the unselected colour. Indexes outside 1 to 4
	 * change nothing.
	 */
	public void OnPageChangeListener(int index) {
		switch (index) {
		case 1:
			tabl_index.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_index_pressed),
					null, null);
			tabl_txl.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.tab_txl_normal), null, null);
			tabl_wd.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.tab_wd_normal), null, null);
			tabl_sz.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.tab_sz_normal), null, null);

			tabl_index.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg));
			tabl_index.setTextColor(this.getResources().getColor(
					R.color.text_selcolor));

			tabl_txl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_txl.setTextColor(this.getResources().getColor(
					R.color.text_noselcolor));

			tabl_wd.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_wd.setTextColor(this.getResources().getColor(
					R.color.text_noselcolor));

			tabl_sz.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_sz.setTextColor(this.getResources().getColor(
					R.color.text_noselcolor));
			break;
		case 2:
			tabl_index.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_index_normal),
					null, null);
			tabl_txl.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.tab_txl_pressed), null, null);
			tabl_wd.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.tab_wd_normal), null, null);
			tabl_sz.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.tab_sz_normal), null, null);

			tabl_index.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_index.setTextColor(this.getResources().getColor(
					R.color.text_noselcolor));

			tabl_txl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg));
			tabl_txl.setTextColor(this.getResources().getColor(
					R.color.text_selcolor));

			tabl_wd.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_wd.setTextColor(this.getResources().getColor(
					R.color.text_noselcolor));

			tabl_sz.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_sz.setTextColor(this.getResources().getColor(
					R.color.text_noselcolor));
			break;
		case 3:
			tabl_index.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_index_normal),
					null, null);
			tabl_txl.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.tab_txl_normal), null, null);
			tabl_wd.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.tab_wd_pressed), null, null);
			tabl_sz.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.tab_sz_normal), null, null);

			tabl_index.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_index.setTextColor(this.getResources().getColor(
					R.color.text_noselcolor));

			tabl_txl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_txl.setTextColor(this.getResources().getColor(
					R.color.text_noselcolor));

			tabl_wd.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg));
			tabl_wd.setTextColor(this.getResources().getColor(
					R.color.text_selcolor));

			tabl_sz.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_sz.setTextColor(this.getResources().getColor(
					R.color.text_noselcolor));
			break;
		case 4:
			tabl_index.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.tab_index_normal),
					null, null);
			tabl_txl.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.tab_txl_normal), null, null);
			tabl_wd.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.tab_wd_normal), null, null);
			tabl_sz.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.tab_sz_pressed), null, null);

			tabl_index.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_index.setTextColor(this.getResources().getColor(
					R.color.text_noselcolor));

			tabl_txl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_txl.setTextColor(this.getResources().getColor(
					R.color.text_noselcolor));

			tabl_wd.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mm_trans));
			tabl_wd.setTextColor(this.getResources().getColor(
					R.color.text_noselcolor));

			tabl_sz.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_bg));
			tabl_sz.setTextColor(this.getResources().getColor(
					R.color.text_selcolor));
			break;
		default:
			break;
		}
	}

	/**
	 * Back is always consumed, so pageBack alone decides between going back and finishing. Menu
	 * clicks the more button but returns false, and other keys also return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pageBack();
			isback = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			opmore.performClick();
		}
		return isback;
	}

	/**
	 * In URL mode each back press steps one page back in the WebView and finishes only when there
	 * is no history left; in text mode it finishes at once.
	 */
	public void pageBack() {
		if (isurl) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
		} else
			finish();
	}

	/**
	 * When online and the offline page is showing, reload would only reload the offline page, so
	 * the original content is loaded again instead.
	 */
	public void reFreshPage() {
		if (!Global.NETWORK_STATE) {
			Toast.makeText(getApplicationContext(), "网络未连接，请打开!",
					Toast.LENGTH_SHORT).show();
			webview.loadUrl(Global.NonetWorkUrl);
		} else {
			if (Global.NonetWorkUrl.equals(currurl)) {
				webview.loadUrl(capcontent);
			} else {
				webview.reload();
			}
		}
	}

	/**
	 * Runs script in the current page by wrapping it in a function called at once, so "txl()"
	 * becomes "javascript:(function(){txl()})()".
	 */
	public void opJavaScript(String s) {
		webview.loadUrl("javascript:(function(){" + s + "})()");
	}

	// 本应用门户或本地服务的页面
	private static boolean isOwnUrl(String url) {
		String a = Uri.parse(url).getAuthority();
		return url.startsWith("file:///android_asset/") || a != null && (a.equals("127.0.0.1:" + Global.port)
				|| a.equals(Uri.parse(Global.propath).getAuthority()) || a.equals(Uri.parse(Global.BasePath).getAuthority())
				|| a.equals(Uri.parse(Global.fwqcenter).getAuthority()));
	}

	@SuppressWarnings("deprecation")
	public void opCopy() {
		if (Integer.valueOf(Build.VERSION.SDK) <= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			copy.setText(capcontent);
		} else {
			android.content.ClipboardManager copy = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			copy.setText(capcontent);
		}
		Utils.showToast(this, "已将内容复制于粘贴板", Toast.LENGTH_SHORT);
	}

	public void browserOpen() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(capcontent);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * Passing true also removes disk-cached files; history and form data are cleared along with
	 * the cache.
	 */
	public void clearCache() {
		webview.clearCache(true);
		webview.clearHistory();
		webview.clearFormData();
		Utils.showToast(this, "清理完成", Toast.LENGTH_SHORT);
	}

	public void openUpdate() {
		Intent i = new Intent(this, ManulCheckUpdateActivity.class);
		startActivity(i);

	}

	private class HelloWebViewClient extends WebViewClient {
		ProgressDialog pds = null;

		public HelloWebViewClient(ProgressDialog pd) {
			pds = pd;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// When the start page is one of the app's own and the target is not, the link goes to
			// an outside viewer through ACTION_VIEW, and a missing viewer is silently ignored.
			// Every other link loads in this WebView; true is returned in both cases.
			if (isOwnUrl(capcontent) && !isOwnUrl(url)) {// 站外链接不带本页接口，交给系统浏览器
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pds.setMessage("加载中...");
			pds.show();
			// Script is switched on again for every page load.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pds.dismiss();
			currurl = url;
			// Comparing with the offline URL stops a loop, since the offline page's own finish
			// does not match and so does not redirect again.
			if (!Global.NETWORK_STATE && !currurl.equals(Global.NonetWorkUrl)) {
				webview.loadUrl(Global.NonetWorkUrl);
			}
			// The close button appears once there is history, giving a way to leave in one tap
			// instead of stepping back page by page.
			if (webview.canGoBack()) {
				iclose.setVisibility(View.VISIBLE);
			} else {
				iclose.setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling means a page with a certificate error is not loaded.
			handler.cancel();
		}
	}

	/**
	 * Its methods are called by page script as CallPhone.name(...); they act through the outer
	 * activity rather than the stored context.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		public void addNotification(String title, String contitle,
				String content, String call) {
			final NotificationManager nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			final String title1 = title;
			final String contitle1 = contitle;
			final String content1 = content;
			final String call1 = call;
			Handler mHandler = new Handler();
			// The parameters are copied to finals so the posted task can pass them to
			// Utils.addNotification with false as the last argument.
			mHandler.post(new Runnable() {
				public void run() {
					Utils.addNotification(nm, ShowMsgActivity.this, title1,
							contitle1, content1, call1, false);
				}
			});
		}

		public void openImage(String url) {
			// Paths that start with neither "http" nor "/" get a leading slash, so "img/a.png"
			// becomes "/img/a.png" before the cache lookup in WebMainActivity.mKwMain.mCache.
			if (!url.subSequence(0, 4).equals("http")
					&& !url.substring(0, 1).equals("/")) {
				url = "/" + url;
			}
			File f = WebMainActivity.mKwMain.mCache.getFile(url);
			// A missing cached file is an error only for non-http paths; http URLs still open
			// ShowBigImage, which gets both the file URI and the URL.
			if (!f.exists() && !url.subSequence(0, 4).equals("http")) {
				Toast.makeText(getApplicationContext(), "查看失败，图片读取出错！",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						ShowBigImage.class);
				Uri uri = Uri.fromFile(f);
				intent.putExtra("uri", uri);
				intent.putExtra("httpurl", url);
				startActivity(intent);
			}
		}

		public void imageBrower(int position, String[] urls) {
			// The page sends a 1-based position, which is made 0-based and clamped to the array,
			// so 3 with two URLs becomes 2 and then 1.
			position--;
			if (Utils.isOutTime("imageBrower")) {
				System.out.println(position + "position--------------urls"
						+ urls.toString());
				if (position <= 0)
					position = 0;
				if (position > urls.length - 1)
					position = urls.length - 1;
				if (urls != null && urls.length > 0) {
					// Rewriting happens only when the first URL is relative, and then every entry
					// is mapped. "images/x.png" becomes propath plus "static/mobile/images/x.png",
					// and "/gzzs_gbx/userfiles/a.jpg" loses "/gzzs_gbx/", then matches
					// "userfiles/" and becomes propath plus "userfiles/a.jpg". Unmatched entries
					// keep an empty prefix.
					if (!urls[0].startsWith("http")
							&& !urls[0].startsWith("https")) {
						String keyurl = "";
						for (int i = 0; i < urls.length; i++) {
							keyurl = "";
							if (urls[i].startsWith("images/")) {
								keyurl = Global.propath + "static/mobile/";
							}
							if (urls[i].startsWith("/gzzs_gbx/userfiles/")) {
								keyurl = Global.propath;
								urls[i] = urls[i].replace("/gzzs_gbx/", "");
							}
							if (urls[i].startsWith("gzzs_gbx/userfiles/")) {
								keyurl = Global.propath;
								urls[i] = urls[i].replace("gzzs_gbx/", "");
							}
							if (urls[i].startsWith("/userfiles/")) {
								keyurl = Global.propath;
								urls[i] = urls[i].replace("/userfiles/",
												"userfiles/");
							}
							if (urls[i].startsWith("userfiles/")) {
								keyurl = Global.propath;
							}
							urls[i] = keyurl + urls[i];
						}
					}
					Intent intent = new Intent(getApplicationContext(),
							ImagePagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", position);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "查看失败，图片读取出错！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		public void showLoad() {
			if (!loadingVisible) {
				// The flag is set before posting, so a second call made before the dialog appears
				// does not create another one.
				loadingVisible = true;
				runOnUiThread(new Runnable() {// 页面接口不在界面线程上调用
					public void run() {
						mDialog = new LoadingDialog(ShowMsgActivity.this);
						mDialog.show();
					}
				});
			}
		}

		public void hideLoad() {
			Handler mHandler = new Handler(Looper.getMainLooper());
			// After 200 ms on the main thread, the latest dialog is dismissed and the flag is
			// cleared so showLoad works again.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (mDialog != null)
						mDialog.dismiss();
					loadingVisible = false;
				}
			}, 200);
		}

		/**
		 * The token is not used; the fixed package is launched if installed, otherwise a toast
		 * says the feature is not available.
		 */
		public void openHxl(String token) {
			
			PackageManager packageManager  = getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage("jyeoo.app.ystudy");
			if(intent != null){
			    startActivity(intent);
			}else{
				Toast.makeText(getApplicationContext(), "该功能未开放，敬请期待！", Toast.LENGTH_SHORT)
				.show();
			}

		}

		public void openHxl(String token, String city) {
			Intent intents =getPackageManager().getLaunchIntentForPackage("jyeoo.app.ystudy");

			if (intents != null) {
				startActivity(intents);
			} else {
				System.out.println("该功能未开放，敬请期待");
				// When the package is missing, its installer is downloaded through the shared
				// AbHttpUtil kept in WebMainActivity, with a 10-second timeout.
				WebMainActivity.mAbHttpUtil = AbHttpUtil.getInstance(ShowMsgActivity.this);
				WebMainActivity.mAbHttpUtil.setTimeout(10000);
				final ProgressDialog pd = new ProgressDialog(ShowMsgActivity.this);
				pd.setCanceledOnTouchOutside(false);
				WebMainActivity.mAbHttpUtil.get(
						"http://m.apps.example/m/version/ystudy.apk",
						new AbFileHttpResponseListener(
								"http://m.apps.example/m/version/ystudy.apk") {

							@Override
							public void onStart() {
								Log.d("loadfile", "onStart-文件开始下载");
							}

							@Override
							public void onFailure(int statusCode, String content,
									Throwable error) {
								Log.d("loadfile", "onFailure-文件保存失败!");
							}

							@Override
							public void onProgress(int bytesWritten, int totalSize) {
								// The percentage is computed in long, so bytesWritten times 100
								// cannot overflow int on large files; 512 of 2048 bytes shows 25.
								Log.d("loadfile", "onProgress-文件下载中("
										+ bytesWritten * 100L / totalSize + "/100)");
								pd.setMessage("准备打开慧训练..."
										+ "(" + bytesWritten * 100L / totalSize
										+ "/100)");
								pd.show();
							}

							@Override
							public void onFinish() {
								Log.d("loadfile", "onFinish-文件下载完成");
								pd.dismiss();
							}

							@Override
							public void onSuccess(int statusCode, File file) {
								Log.d("loadfile", "onSuccess" + file.getPath());
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// The install view is started with the package-archive MIME type
								// on the downloaded file, in a new task.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(Uri.fromFile(file),
										"application/vnd.android.package-archive");
								startActivity(intent);
							}
						});
			}

		}
	}
}
