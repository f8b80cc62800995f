/*
 * Downloads either the full web content package or, when that package is already on disk, an
 * upgrade package, then refreshes the main web view. onCreate reads the "zipUrl" and "upzipUrl"
 * extras, picks the label from Global.zipisDownload, stops the tray service and starts runnable on
 * a worker thread. downloadZip chooses its branch by whether appPath + Global.zipname exists and
 * posts a DOWNLOAD message for each chunk. Success posts INSTALL so installZip runs on the main
 * thread; failure goes through handlertoast. Both methods use the static WebMainActivity.mKwMain
 * and WebMainActivity.views, which must be non-null while this activity runs.
 */
package cn.sellelia.gzzs.upd;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sellelia.gzzs.R;
import cn.sellelia.gzzs.WebMainActivity;
import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.ZipOper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class UpdateZipActivity extends Activity {
	private String zipUrl = "";
	private String zipUpUrl = "";
	private TextView tv;// 显示下载状态
	private final int DOWNLOAD = 1;
	private final int INSTALL = 2;
	private UpdateHandler handler = null;
	private Message message = null;
	/**
	 * Set on every completed path of downloadZip: true after a branch finishes, false after an
	 * exception.
	 */
	private boolean flag = true;
	private int hasRead = 0;
	private int len = 0;
	private int size = 1;
	private int index = 0;
	private DownloadProgressBar progressBar;
	private byte[] buffer = new byte[1024 * 4];

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		Intent intent = getIntent();
		zipUrl = intent.getStringExtra("zipUrl");
		zipUpUrl = intent.getStringExtra("upzipUrl");
		tv = (TextView) findViewById(R.id.tv_update_text);
		// installZip sets this flag to true, so later runs show the upgrade-package text instead
		// of the full-package text.
		if (Global.zipisDownload == false) {
			tv.setText("正在下载应用程序包....");
		} else {
			tv.setText("正在下载应用程序升级包....");
		}
		progressBar = (DownloadProgressBar) findViewById(R.id.pb_update_bar);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name);
		Intent i = new Intent();
		i.setAction("TrayService");
		i.setPackage(getPackageName());
		stopService(i);
		// Created on the main thread before the worker starts, so the worker's messages are
		// handled on the UI thread.
		handler = new UpdateHandler();
		// 开启新线程
		new Thread(runnable).start();
	}

	// 匿名内部类Runnable方式开启新的线程
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// On false, the failure toast is shown via handlertoast and the activity closes; on
			// true, INSTALL is posted.
			if (downloadZip(zipUrl, zipUpUrl) == false) {
				handlertoast.sendEmptyMessage(0);
				finish();
			} else {
				message = new Message();
				message.what = INSTALL;
				handler.sendMessage(message);
			}
		}
	};
	// 在主线程中提示下载失败
	private Handler handlertoast = new Handler() {
		public void handleMessage(Message msg) {
			Utils.showToast(UpdateZipActivity.this, "下载应用程序包失败！", Toast.LENGTH_SHORT);
		}
	};

	// 内部Handler类
	class UpdateHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INSTALL:
				installZip();
				finish();
				break;
			case DOWNLOAD:
				progressBar.setProgress(index);
				if (index >= 99) {
					progressBar.setVisibility(View.GONE);
				}
				break;
			default:
				// Any other message code hides the bar and interrupts the thread that is handling
				// the message.
				progressBar.setVisibility(View.GONE);
				Thread.currentThread().interrupt();
				break;
			}
			super.handleMessage(msg);
		}
	}

	public boolean downloadZip(String url, String upurl) {
		String appPath = Utils.getFilePath();
		try {
			// Whether this file exists decides the branch. If it is absent, the full package is
			// fetched from url; if it is present, the upgrade package is fetched from upurl.
			String zipfilea = appPath + Global.zipname;
			File appFile = new File(zipfilea);
			if (appFile.exists() == false) {
				// Posts a progress notification through the main activity's NotificationManager
				// before connecting.
				cn.sellelia.gzzs.common.Utils.addNotification(WebMainActivity.mKwMain.nm, this, "准备下载更新包..", null, null, null,
						true);
				URL urls = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
				conn.setRequestProperty("Accept-Encoding", "identity");
				size = conn.getContentLength();
				InputStream inSt = null;
				// A failed connection returns false at once, bypassing flag and the outer catch.
				try {
					inSt = conn.getInputStream();
				} catch (Exception e1) {
					System.out.println(url + " is Not found");
					return false;
				}
				File fileOut = new File(zipfilea);
				File tempFile = fileOut.getParentFile();
				if (!tempFile.exists()) {
					tempFile.mkdirs();
				}
				if (fileOut.exists()) {
					fileOut.delete();
				}
				fileOut.createNewFile();
				FileOutputStream fos = new FileOutputStream(fileOut);
				while ((len = inSt.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					hasRead += len;
					// For example, 8,192 bytes read of 16,384 gives 819,200 / 16,384 = 50; the
					// 100L keeps the product in long so large packages do not overflow.
					index = (int) (hasRead * 100L / size);// 进度
					// 通知界面更新进度
					message = new Message();
					message.what = DOWNLOAD;// 将DOWNLOAD作为Message的参数
					handler.sendMessage(message);
				}
				inSt.close();
				fos.close();
				System.out.println(zipfilea + "---->文件下载成功");
			} else {
				// Upgrade branch; its notice differs from the full-package one only by the number
				// of trailing dots.
				cn.sellelia.gzzs.common.Utils.addNotification(WebMainActivity.mKwMain.nm, this, "准备下载更新包.", null, null, null,
						true);
				// The upgrade archive is saved under Global.zip_upname, next to the full package
				// rather than in place of it.
				zipfilea = appPath + Global.zip_upname;
				URL urls = new URL(upurl);
				HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
				conn.setRequestProperty("Accept-Encoding", "identity");
				size = conn.getContentLength();
				InputStream inSt = null;
				try {
					inSt = conn.getInputStream();
				} catch (Exception e1) {
					System.out.println(url + " is Not found");
					return false;
				}
				File fileOut = new File(zipfilea);
				File tempFile = fileOut.getParentFile();
				if (!tempFile.exists()) {
					tempFile.mkdirs();
				}
				if (fileOut.exists()) {
					fileOut.delete();
				}
				fileOut.createNewFile();
				FileOutputStream fos = new FileOutputStream(fileOut);
				while ((len = inSt.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					hasRead += len;
					index = (int) (hasRead * 100L / size);// 进度
					// 通知界面更新进度
					message = new Message();
					message.what = DOWNLOAD;// 将DOWNLOAD作为Message的参数
					handler.sendMessage(message);

				}
				inSt.close();
				fos.close();
				// After the upgrade archive is written, the text downloaded from
				// Global.ZipVersionUrl is saved to the file named by Global.proname and
				// Global.configsuffix. Only then is the archive passed to ZipOper together with
				// the full-package path.
				Utils.WriterContent(appPath + Global.proname + "." + Global.configsuffix,
						Utils.downloadFile(Global.ZipVersionUrl));
				// 解压到多级目录
				ZipOper.operZipFile(zipfilea, appPath + Global.zipname);
				// 根据新版程序包，更新文件
				ZipOper.upMemoryFile(zipfilea);
				System.out.println(zipfilea + "---->文件更新成功");
			}
			// Reached only when a branch finished without an exception.
			flag = true;
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Kills every running process whose name equals Global.PGK; the local len hides the field of
	 * the same name.
	 */
	public void killProcess() {
		// 获取一个 ActivityManager 实例 来管理所有应用程序 activities
		ActivityManager activityMan = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// ActivityManager.RunningAppProcessInfo
		// 给出运行进程的信息。获取运行进程列表的方法。
		List<ActivityManager.RunningAppProcessInfo> listActivity = activityMan.getRunningAppProcesses();
		int len = listActivity.size();
		// 逐个遍历
		for (int i = 0; i < len; ++i) {
			// 如果是在指定进程的列表中的话
			if (listActivity.get(i).processName.equals(Global.PGK)) {
				// 杀掉该进程
				android.os.Process.killProcess(listActivity.get(i).pid);
				System.out.println("卸载成功:" + listActivity.get(i).processName);
			}
		}
		System.out.println("杀进程---->killProcess");
	}

	public void installZip() {
		// Runs on the main thread from UpdateHandler, which the Toast and the web view reload both
		// need.
		Toast toast = Toast.makeText(UpdateZipActivity.this, "页面载入中,请稍后...", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// Marks the full package as present, so the next update takes the upgrade branch's label.
		Global.zipisDownload = true;
		// 更新首页
		WebMainActivity.views.loadUrl(Global.MainUrl);
		cn.sellelia.gzzs.common.Utils.addNotification(WebMainActivity.mKwMain.nm, this, "更新包下载完成", null, null, null,
				true);
		WebMainActivity.mKwMain.updFirst(true);
		System.out.println("程序下载完成---->installZIP--->重载首页");
	}

	/**
	 * Launches the activity named by Global.PGK and Global.CLS explicitly.
	 */
	public void invokeAPK() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(Global.PGK, Global.CLS));
		// 此为调用activity方法。
		startActivity(intent);
	}

	/**
	 * 获取存储卡的绝对路径
	 */
	public String getSDPath() {
		File sdDir = null;
		try {
			// 判断sd卡是否存在
			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (sdCardExist) {
				sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when external storage is not mounted or its state could not be read.
		if (sdDir == null) {
			return null;
		}
		return sdDir.toString();
	}

	public boolean checkApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		intent.putExtra("com.android.settings.ApplicationPkgName", Utils.getVerName(this));
		PackageManager pm = this.getPackageManager();
		List<ResolveInfo> acts = pm.queryIntentActivities(intent, 0);
		// True when at least one activity resolves the settings intent for the InstalledAppDetails
		// screen.
		if (acts.size() > 0) {
			return true;
		}
		return false;

	}

	/**
	 * Runs the command without a shell and returns its stderr, then a newline, then its stdout,
	 * reading stderr to the end first. Returns an empty string if the process cannot be started,
	 * and the process is always destroyed in finally.
	 */
	public String exec(String[] xinstall) {
		String returnString = "";
		ProcessBuilder pBuilder = new ProcessBuilder(xinstall);
		Process process = null;
		InputStream errIs = null;
		InputStream inIs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			process = pBuilder.start();
			errIs = process.getErrorStream();
			int read = 0;
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
			baos.write('\n');
			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}
			byte[] data = baos.toByteArray();
			returnString = new String(data);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (errIs != null) {
					errIs.close();
				}
				if (inIs != null) {
					inIs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}

		}
		return returnString;
	}

}
