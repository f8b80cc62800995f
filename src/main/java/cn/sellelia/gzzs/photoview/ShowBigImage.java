package cn.sellelia.gzzs.photoview;

import java.io.File;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sellelia.gzzs.R;

/**
 * 查看大图：本地缓存文件存在时显示它，否则显示网络地址；点击关闭。
 */
public class ShowBigImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		ImageView image = (ImageView) findViewById(R.id.image);
		Uri uri = getIntent().getParcelableExtra("uri");
		String url = getIntent().getStringExtra("httpurl");
		if (uri != null && new File(uri.getPath()).exists()) {
			url = uri.toString();
		}
		ImageLoader.getInstance().displayImage(url, image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
