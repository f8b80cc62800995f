package cn.sellelia.gzzs.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.sellelia.gzzs.DemoApplication;
import cn.sellelia.gzzs.R;
import cn.sellelia.gzzs.common.Global;

/**
 * 引导页：点击翻页，看完最后一页记下当前版本并关闭。
 */
public class GuideActivity extends Activity {
	private static final int[] PAGES = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03,
			R.drawable.guide04, R.drawable.guide05 };
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		final ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(PAGES[0]);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page++;
				if (page < PAGES.length) {
					image.setImageResource(PAGES[page]);
				} else {
					// 记录已看过本版本的引导
					DemoApplication.getInstance().setConf(Global.version, "1");
					finish();
				}
			}
		});
	}
}
