/*
 * Stateless helpers. makeQRImage and makeValidateCode draw bitmaps, saveAsJPEG writes a bitmap to
 * a file, and the other two return the external storage root and a random hex id.
 */
package cn.sellelia.gzzs.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Picture helpers: QR image, validate-code image, saving as JPEG. */
public class ToolPicture {
	/**
	 * The pool that random codes draw their characters from.
	 */
	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz";

	/** 生成 width x height 的二维码图片（黑码白底） */
	public static Bitmap makeQRImage(String content, int width, int height) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The bitmap takes the matrix's own width and height rather than the requested ones.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels are stored row by row, at index y * w + x.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/** 外部存储根目录 */
	public static String gainSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String gainUUID() {
		// Removing the dashes leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 以 JPEG 保存到 path，先建好上级目录 */
	public static void saveAsJPEG(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		// path must include a parent directory; an existing one is fine, since the result of
		// mkdirs is ignored.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality is 100, and the stream is closed even if compression throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	/** 画出验证码图片；code 为空时随机生成 4 位 */
	public static Bitmap makeValidateCode(String code, int width, int height) {
		Random random = new Random();
		if (code == null || code.length() == 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
			}
			code = sb.toString();
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Text size fits both the height and the per-character width: 120x40 with 4 characters
		// gives min(24, 24) = 24.
		paint.setTextSize(Math.min(height * 0.6f, width * 0.8f / code.length()));
		paint.setFakeBoldText(true);
		// The width is split into length + 1 steps, so 120 wide with 4 characters gives a step of
		// 24 and the first character at x 14.4.
		float step = (float) width / (code.length() + 1);
		for (int i = 0; i < code.length(); i++) {
			// Channels stay below 160, so characters stay darker than the white background.
			paint.setColor(Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
			// The baseline sits at 65% of the height plus up to height/8 of jitter: a height of 40
			// gives 26 plus 0 to 5.
			canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.6f), height * 0.65f + random.nextInt(height / 8 + 1), paint);
		}
		// 干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < 4; i++) {
			paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
			canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
		}
		return bitmap;
	}
}
