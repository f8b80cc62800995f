package cn.sellelia.gzzs.photoview2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sellelia.gzzs.R;
import cn.sellelia.gzzs.filehttp.AbHttpUtil;
import cn.sellelia.gzzs.filehttp.FileHttpCommon;

/**
 * 图片浏览：上一张/下一张，显示 n/N，可保存当前图片。
 */
public class ImagePagerActivity extends Activity implements View.OnClickListener {
	public static ImagePagerActivity instance = null;

	private String[] urls;
	private int index;
	private ImageView image;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.image_detail_pager);
		urls = getIntent().getStringArrayExtra("image_urls");
		index = Math.min(getIntent().getIntExtra("image_index", 0), urls.length - 1);
		image = (ImageView) findViewById(R.id.image);
		indicator = (TextView) findViewById(R.id.indicator);
		findViewById(R.id.left_button).setOnClickListener(this);
		findViewById(R.id.right_button).setOnClickListener(this);
		findViewById(R.id.btn_right_lh).setOnClickListener(this);
		show();
	}

	private void show() {
		indicator.setText(getString(R.string.viewpager_indicator, index + 1, urls.length));
		ImageLoader.getInstance().displayImage(urls[index], image);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left_button && index > 0) {
			index--;
			show();
		} else if (id == R.id.right_button && index < urls.length - 1) {
			index++;
			show();
		} else if (id == R.id.btn_right_lh) {
			// 保存图片
			AbHttpUtil http = AbHttpUtil.getInstance(this);
			http.setTimeout(10000);
			FileHttpCommon.getInstance(http, this).fileDownload(urls[index]);
		}
	}
}
