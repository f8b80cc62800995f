package cn.sellelia.gzzs.photoselector;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sellelia.gzzs.R;

/**
 * 选择本机图片（MediaStore），最多 max 张；确定后返回 photos（max 为 1 时结果码 -2，走裁剪上传）。
 */
public class PhotoSelectorActivity extends Activity implements View.OnClickListener {
	private final ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
	private final ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();
	private int max;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		max = getIntent().getIntExtra("max", 1);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				PhotoModel pm = new PhotoModel();
				pm.setOriginalPath(c.getString(0));
				photos.add(pm);
			}
			c.close();
		}
		adapter = new BaseAdapter() {
			public int getCount() {
				return photos.size();
			}

			public Object getItem(int position) {
				return photos.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.layout_photoitem, parent, false);
				}
				PhotoModel pm = photos.get(position);
				ImageLoader.getInstance().displayImage("file://" + pm.getOriginalPath(),
						(ImageView) view.findViewById(R.id.iv_photo_lpsi));
				((CheckBox) view.findViewById(R.id.cb_photo_lpsi)).setChecked(selected.contains(pm));
				return view;
			}
		};
		GridView grid = (GridView) findViewById(R.id.gv_photos_ar);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoModel pm = photos.get(position);
				if (selected.contains(pm)) {
					selected.remove(pm);
				} else if (selected.size() < max) {
					selected.add(pm);
				} else {
					Toast.makeText(PhotoSelectorActivity.this, getString(R.string.max_img_limit_reached), Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_back_app).setOnClickListener(this);
		findViewById(R.id.btn_right_lh).setOnClickListener(this);
		findViewById(R.id.tv_preview_ar).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back_app) {
			finish();
		} else if (id == R.id.tv_preview_ar && !selected.isEmpty()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("photos", selected);
			bundle.putInt("position", 0);
			CommonUtils.launchActivity(this, PhotoPreviewActivity.class, bundle);
		} else if (id == R.id.btn_right_lh && !selected.isEmpty()) {
			Intent data = new Intent();
			data.putExtra("photos", selected);
			setResult(max == 1 ? -2 : RESULT_OK, data);
			finish();
		}
	}
}
