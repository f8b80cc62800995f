/*
 * Headless variant of the manual app update check. It sets no layout and starts the
 * "gzzs_gbxversionService" service as soon as it is created. A receiver for the same action
 * decides what to show: a toast for a failed lookup, a dialog leading to UpdateActivity when an
 * update exists, or an up-to-date dialog. Every outcome that the user confirms ends by finishing
 * the activity.
 */
package cn.sellelia.gzzs.upd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sellelia.gzzs.R;
import cn.sellelia.gzzs.common.Global;

public class ManulCheckUpdateActivity2 extends Activity {
	private ManulVersionReceiver verReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the network off, only the toast is shown and the activity stays open, since no
		// broadcast will come to finish it.
		if (Global.NETWORK_STATE) {
			Intent verIntent = new Intent();
			verIntent
					.setAction("gzzs_gbxversionService");
			verIntent.setPackage(getPackageName());
			// The receiver is registered later in onStart, so any result depends on the broadcast
			// arriving after that point.
			this.startService(verIntent);
		} else {
			Toast.makeText(this, "你的网络已关闭，请打开！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onStart() {
		if (verReceiver == null) {// 回到前台时沿用已注册的接收器，onDestroy注销
			verReceiver = new ManulVersionReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("gzzs_gbxversionService");
			this.registerReceiver(verReceiver, filter);
		}
		super.onStart();
	}



	@Override
	protected void onDestroy() {
		// Paired with the one-time registration in onStart and guarded by its null check.
		unregisterReceiver(this.verReceiver);
		Intent i = new Intent();
		i.setAction("gzzs_gbxversionService");
		i.setPackage(getPackageName());
		// Stopping here ends the check service when the activity goes away, whatever state the
		// check is in.
		this.stopService(i);
		super.onDestroy();
	}

	private class checkLisenner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (Global.NETWORK_STATE) {
				Intent verIntent = new Intent();
				verIntent
						.setAction("gzzs_gbxversionService");
				verIntent.setPackage(getPackageName());
				ManulCheckUpdateActivity2.this.startService(verIntent);
			} else {
				Toast.makeText(ManulCheckUpdateActivity2.this, "你的网络已关闭，请打开！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class ManulVersionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "n" comes from a failed fetch or parse of the version info, not from the comparison.
			if(intent.getStringExtra("suss").toString().equals("n")){
				Toast.makeText(ManulCheckUpdateActivity2.this, "暂无更新∩_∩！", Toast.LENGTH_SHORT).show();
				ManulCheckUpdateActivity2.this.finish();
			}else {
				boolean flag = intent.getBooleanExtra("flag", false);
				if (flag) {
					// The extra must hold a serialized Version whose APK URL is handed to
					// UpdateActivity.
					final Version version = (Version) intent
							.getSerializableExtra("version");
					AlertDialog.Builder builder = new AlertDialog.Builder(ManulCheckUpdateActivity2.this).setTitle(R.string.please_updatetips)
							.setMessage(R.string.please_updateinfo);
					builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialoginterface,
								int i) {
							Intent update = new Intent();
							update.putExtra("apkUrl", version.getApkUrl());
							update.setClass(ManulCheckUpdateActivity2.this,
									UpdateActivity.class);
							ManulCheckUpdateActivity2.this.startActivity(update);
							ManulCheckUpdateActivity2.this.finish();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ManulCheckUpdateActivity2.this.finish();
						}
					});
					builder.show();
				} else if (cn.sellelia.gzzs.common.Global.isIndexDv) {
					ManulCheckUpdateActivity2.this.finish();
				} else {// 對話框通知用戶已是最新版本
					AlertDialog.Builder dialog = new AlertDialog.Builder(ManulCheckUpdateActivity2.this);
					dialog.setTitle(R.string.please_tips);
					dialog.setMessage("目前已是最新版本，无须更新！");
					dialog.setCancelable(true);
					dialog.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dismissing first and then finishing makes closing the dialog also
							// close this activity.
							dialog.dismiss();
							ManulCheckUpdateActivity2.this.finish();
						}
					});
					dialog.create().show();
				}
			}
		}
	}
}
