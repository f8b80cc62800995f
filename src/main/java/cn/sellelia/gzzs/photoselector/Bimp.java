package cn.sellelia.gzzs.photoselector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sellelia.gzzs.WebMainActivity;
import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.filehttp.AbHttpUtil;
import cn.sellelia.gzzs.filehttp.AbRequestParams;
import cn.sellelia.gzzs.filehttp.AbStringHttpResponseListener;

/**
 * 已选图片列表、图片压缩保存与上传。
 */
public class Bimp {
	public static ArrayList<PhotoModel> tempSelectBitmap = new ArrayList<PhotoModel>();
	public static String imgpath = "";

	/** 文件大小（KB） */
	public static long getFileSize(File file) {
		return file.length() / 1024;
	}

	/** 把 src 缩到不超过 maxWidth 宽，存为 JPEG 到 dst */
	public static void compressBitmap(String src, String dst, int maxWidth) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= maxWidth) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(src, opts);
		if (bm.getWidth() > maxWidth) {
			bm = Bitmap.createScaledBitmap(bm, maxWidth, bm.getHeight() * maxWidth / bm.getWidth(), true);
		}
		saveBitmapFile(bm, dst);
	}

	/** 保存为 JPEG */
	public static void saveBitmapFile(Bitmap bm, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 上传图片到当前项目的上传地址，结果交给页面 */
	public static void openUploadImg(String path) {
		String url = Global.BasePath + Global.appcach.get(Global.proname).get("upload");
		AbHttpUtil http = AbHttpUtil.getInstance(WebMainActivity.mKwMain);
		http.setTimeout(Global.timeout);
		AbRequestParams params = new AbRequestParams();
		params.put("file", new File(path));
		http.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				WebMainActivity.mKwMain.wscallback("upload", content.trim().replace("\\", "\\\\").replace("\"", "\\\""));
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WebMainActivity.mKwMain.wscallback("uploaderr", String.valueOf(statusCode));
			}

			@Override
			public void onFinish() {
				WebMainActivity.mKwMain.hideLoad();
			}
		});
	}
}
