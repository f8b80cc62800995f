package cn.sellelia.gzzs.photoselector;

import java.util.ArrayList;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sellelia.gzzs.R;
import cn.sellelia.gzzs.WebMainActivity;

/**
 * 本地图片预览：上一张/下一张；isdel 时可从已选列表删除当前图片。
 */
public class PhotoPreviewActivity extends Activity implements View.OnClickListener {
	private ArrayList<PhotoModel> photos;
	private int index;
	private ImageView image;
	private TextView percent;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photopreview);
		Bundle extras = getIntent().getExtras();
		photos = new ArrayList<PhotoModel>((ArrayList<PhotoModel>) extras.getSerializable("photos"));
		index = extras.getInt("position", 0);
		image = (ImageView) findViewById(R.id.iv_content_vpp);
		percent = (TextView) findViewById(R.id.tv_percent_app);
		View del = findViewById(R.id.gallery_del);
		del.setVisibility(extras.getBoolean("isdel", false) ? View.VISIBLE : View.GONE);
		del.setOnClickListener(this);
		findViewById(R.id.iv_back_vb).setOnClickListener(this);
		findViewById(R.id.left_button).setOnClickListener(this);
		findViewById(R.id.right_button).setOnClickListener(this);
		show();
	}

	private void show() {
		if (photos.isEmpty()) {
			finish();
			return;
		}
		percent.setText(getString(R.string.viewpager_indicator, index + 1, photos.size()));
		ImageLoader.getInstance().displayImage("file://" + photos.get(index).getOriginalPath(), image);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back_vb) {
			finish();
		} else if (id == R.id.left_button && index > 0) {
			index--;
			show();
		} else if (id == R.id.right_button && index < photos.size() - 1) {
			index++;
			show();
		} else if (id == R.id.gallery_del) {
			// 从已选列表删除当前图片并刷新页面的图片框
			String path = photos.remove(index).getOriginalPath();
			for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
				if (path.equals(Bimp.tempSelectBitmap.get(i).getOriginalPath())) {
					Bimp.tempSelectBitmap.remove(i);
					break;
				}
			}
			WebMainActivity.mKwMain.refreshImgList();
			index = Math.min(index, photos.size() - 1);
			show();
		}
	}
}
