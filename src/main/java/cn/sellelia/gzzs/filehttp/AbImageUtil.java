package cn.sellelia.gzzs.filehttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 描述：图片工具.
 */
public class AbImageUtil {

	// 字节数组转位图，无法解码时为null
	public static Bitmap bytes2Bimap(byte[] b) {
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
