/*
 * Logout confirmation shown as a dialog-style activity. Taps inside the dialog layout are consumed
 * by its empty click listener, and touches elsewhere close it. Confirming clears the web view's
 * cache, history and cookies, closes WebMainActivity, logs out and opens LoginActivity with
 * islogin true.
 */
package cn.sellelia.gzzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.sellelia.gzzs.common.DataCleanManager;

public class LogOffActivity extends Activity {
private LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.logoff_dialog);
		layout = (LinearLayout) findViewById(R.id.logoff_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拦截点击，点在对话框内不关闭
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed arrive here, so this fires for taps outside the
		// dialog layout.
		finish();
		return true;
	}

	public void logoffCancel(View v) {
		finish();
	}

	public void logoffOk(View v) {
		// Needs WebMainActivity.views and mKwMain to be non-null. The cache and history are
		// cleared before views is set to null.
		finish();
		WebMainActivity.views.clearCache(true);
		WebMainActivity.views.clearHistory();
		DataCleanManager.removeCookie(WebMainActivity.mKwMain);
		WebMainActivity.views=null;
		WebMainActivity.mKwMain.finish();		
		DemoApplication.getInstance().logout();
		Intent intent=new Intent(this,LoginActivity.class);
		Bundle bundle=new Bundle();
		bundle.putBoolean("islogin", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
