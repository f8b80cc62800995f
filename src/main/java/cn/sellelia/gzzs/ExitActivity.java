/*
 * Shows the exit prompt layout and closes it on any touch that reaches the activity. exitBtn1
 * closes only the prompt, while exitBtn0 closes the prompt and then calls the application's
 * finishActivity.
 */
package cn.sellelia.gzzs;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dialog-style exit prompt: yes closes the app, no or a touch outside the layout closes the prompt.
 */
public class ExitActivity extends Activity {
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		layout = (LinearLayout) findViewById(R.id.exit_layout);
		// 拦截点击，点在对话框内不关闭
		layout.setOnClickListener(new View.OnClickListener() {
			// The empty handler still makes the layout clickable, so taps inside it are consumed
			// there and never reach onTouchEvent.
			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.exitBtn0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				DemoApplication.getInstance().finishActivity();
			}
		});
		findViewById(R.id.exitBtn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed arrive here, which means those outside the layout;
		// returning true marks them as handled.
		finish();
		return true;
	}
}
