/*
 * Builds an untitled dialog from the loading layout that a tap outside cannot dismiss; setLoadMsg
 * replaces its text.
 */
package cn.sellelia.gzzs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * Loading dialog: a spinner and a message (layout commom_loading_layout).
 */
public class LoadingDialog extends Dialog {
	private TextView tvLoad;

	public LoadingDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView adds content, so these two calls
		// must stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commom_loading_layout);
		setCanceledOnTouchOutside(false);
		tvLoad = (TextView) findViewById(R.id.tv_load);
	}

	/** 设置提示文字 */
	public void setLoadMsg(String msg) {
		tvLoad.setText(msg);
	}
}
