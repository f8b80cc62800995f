/*
 * Drives the web tab's page bridge, the "CallPhone" object of WebMainActivity, through several
 * flows: photo picking, compression, preview, deletion, upload and cropping; QR and validate-code
 * images; the other-app launch or install; and the big-image and pager viewers. bridge() builds
 * MainActivity and then the web tab, drains the intents they started and registers Media as the
 * "media" provider. jpeg() writes images into DCIM and lists them in Media.paths, which the
 * selector reads back through Media.query. The bridge answers the page by loading javascript: URLs
 * into the shared static WebMainActivity.views, so most checks read the last URL loaded there.
 * Media.paths, Bimp.tempSelectBitmap and Global fields are static, so tests that pick photos clear
 * them first.
 */
package cn.sellelia.gzzs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.ToolPicture;
import cn.sellelia.gzzs.photoselector.Bimp;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Photos, image viewers, QR images and the other-app link. */
public class PhotoTest extends AppTest {
	/** The device's part: MediaStore's images, one row per path. */
	public static class Media extends ContentProvider {
		/**
		 * Rows returned by query, in the order jpeg() appended them. The list is static, so it
		 * outlives a single test and is cleared at the start of the tests that pick photos.
		 */
		static List<String> paths = new ArrayList<String>();

		/**
		 * Returning true reports the provider as loaded; there is nothing to set up.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, selection, arguments and sort order: every call returns all of paths,
		 * one row each, under the columns the caller asked for. Each row holds one value, so this
		 * matches a query for exactly one column; MatrixCursor.addRow throws when the value count
		 * differs from the column count.
		 */
		public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(cols);
			for (String p : paths) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		/**
		 * Only reads are served: the type is null, and insert, delete and update change nothing.
		 */
		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * The web tab built by the latest bridge() call; pick() and the crop test hand activity
	 * results to it, and the cache test writes into its mCache.
	 */
	private WebMainActivity web;

	/** The web tab under the main screen, as the app starts it; its page bridge. */
	private WebMainActivity.CallInterface bridge() throws Exception {
		Global.isDetectVersion = false;
		// the loading flag is static: the last test's web tab may have left it set
		Field shown = WebMainActivity.class.getDeclaredField("loadingShown");
		shown.setAccessible(true);
		shown.set(null, false);
		Robolectric.buildActivity(MainActivity.class).setup();
		web = Robolectric.buildActivity(WebMainActivity.class).setup().get();
		// Drains every intent the two setups started, so later nextStarted() calls see only what
		// the test's own bridge calls start.
		while (nextStarted() != null) {
		}
		// Registers Media under the "media" authority, so MediaStore image queries from the photo
		// selector reach it.
		Robolectric.setupContentProvider(Media.class, "media");
		// The cast fails if the object added under "CallPhone" is of another type.
		return (WebMainActivity.CallInterface) shadowOf(WebMainActivity.views).getJavascriptInterface("CallPhone");
	}

	/**
	 * The last URL loaded into the shared WebView; bridge replies to the page show up here as
	 * javascript: URLs.
	 */
	private String last() {
		return shadowOf(WebMainActivity.views).getLastLoadedUrl();
	}

	/** A JPEG of size x size pixels: noise (large file) or one colour (small). */
	private static File jpeg(String name, int size, boolean noise) throws Exception {
		// The directory is created if it is missing, and the path is added to Media.paths so the
		// selector lists the file in creation order.
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
		f.getParentFile().mkdirs();
		int[] px = new int[size * size];
		// A fixed seed gives the same noise, and so the same JPEG size, on every run. Noise pixels
		// are opaque with a random RGB below 0xffffff; the flat colour compresses to a small file.
		Random r = new Random(1);
		for (int i = 0; i < px.length; i++) {
			px[i] = noise ? 0xff000000 | r.nextInt(0xffffff) : 0xff3366cc;
		}
		Bitmap bm = Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		Media.paths.add(f.getPath());
		return f;
	}

	/** Picks the photos at the given places in the selector that addImgList(max) opens. */
	private void pick(WebMainActivity.CallInterface bridge, String max, int... at) throws Exception {
		// addImgList(max) starts the selector, which the test opens from the start queue; grid
		// positions are clicked in the order given and then the confirm button is pressed.
		bridge.addImgList(max);
		Intent ask = nextStarted();
		Activity sel = open(ask);
		GridView grid = (GridView) sel.findViewById(R.id.gv_photos_ar);
		for (int i : at) {
			// With a null view, the position and the id are both the index.
			grid.performItemClick(null, i, i);
		}
		sel.findViewById(R.id.btn_right_lh).performClick();
		// Robolectric routes no result between these activities on its own, so the selector's code
		// and data are handed back to the web tab with the original request intent.
		shadowOf(web).receiveResult(ask, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void photosPickCompressPreviewDeleteUploadClear() throws Exception {
		// Clears selection state left by earlier tests before the files are made.
		Media.paths.clear();
		Bimp.tempSelectBitmap.clear();
		Global.proname = "gzzs_gbx";
		// Two files on either side of the size threshold: the 900x900 noise image is over 400 by
		// Bimp.getFileSize and the 300x300 flat one is at most 400. The assertion checks this
		// split before anything relies on it.
		File big = jpeg("big.jpg", 900, true), small = jpeg("small.jpg", 300, false);
		assertTrue(Bimp.getFileSize(big) > 400 && Bimp.getFileSize(small) <= 400);
		WebMainActivity.CallInterface bridge = bridge();
		// Max 9 and positions 0 and 1 pick big then small. Big is replaced by a copy in the same
		// directory that is 640 wide; small keeps its own path.
		pick(bridge, "9", 0, 1);
		String shrunk = Bimp.tempSelectBitmap.get(0).getOriginalPath();
		assertEquals(big.getParent(), new File(shrunk).getParent());
		assertEquals(640, BitmapFactory.decodeFile(shrunk).getWidth());
		assertEquals(small.getPath(), Bimp.tempSelectBitmap.get(1).getOriginalPath());
		// The page gets outerImg with a comma-joined list, each path prefixed with localimg, and
		// false after picking.
		assertEquals("javascript:(function(){outerImg('localimg" + shrunk + ",localimg" + small + "',false);})()", last());

		// Opens the preview on the second photo, so the counter reads 2/2. Deleting it leaves one
		// photo: the counter turns to 1/1 and the page gets the remaining list, with a trailing
		// comma and the flag true.
		bridge.localImageBrower("2", null);
		Activity pre = open(nextStarted());
		assertEquals("2/2", text(pre, R.id.tv_percent_app));
		pre.findViewById(R.id.gallery_del).performClick();
		assertEquals(1, Bimp.tempSelectBitmap.size());
		assertEquals("1/1", text(pre, R.id.tv_percent_app));
		assertEquals("javascript:(function(){outerImg('localimg" + shrunk + ",',true);})()", last());

		bridge.uploadSelImg();
		// settle(1500) lets the asynchronous upload finish. The page is then called back through
		// KWZ.wscallback with "upload" and the file's name and byte size; the quotes arrive
		// escaped because they sit inside a quoted string in a javascript: URL.
		settle(1500);
		assertTrue(last(), last().startsWith("javascript:if(typeof KWZ != 'undefined')KWZ.wscallback(\"upload\""));
		assertTrue(last(), last().contains(new File(shrunk).getName() + "\\\",\\\"size\\\":" + new File(shrunk).length()));
		bridge.clearSelectImg();
		assertTrue(Bimp.tempSelectBitmap.isEmpty());
	}

	@Test
	public void oneAtMostCropsAndUploadsTheCrop() throws Exception {
		Media.paths.clear();
		Global.proname = "gzzs_gbx";
		File a = jpeg("a.jpg", 200, false);
		jpeg("b.jpg", 200, false);
		WebMainActivity.CallInterface bridge = bridge();
		pick(bridge, "1", 0, 1);
		assertEquals("已达到可选图片的最大数量", ShadowToast.getTextOfLatestToast());
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(a), crop.getData());
		shadowOf(web).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(250, 300, Bitmap.Config.ARGB_8888)));
		File cropped = new File(Bimp.tempSelectBitmap.get(0).getOriginalPath());
		assertEquals(a.getParent(), cropped.getParent());
		assertEquals(300, BitmapFactory.decodeFile(cropped.getPath()).getHeight());
		settle(1500);
		assertTrue(last(), last().contains("wscallback(\"upload\"") && last().contains(cropped.getName()));
	}

	@Test
	public void qrImageDecodesToItsTextAndValidateCodesDraw() throws Exception {
		WebMainActivity.CallInterface bridge = bridge();
		// getMakeQRImage saves into MyLive/QRImage under the SD card path. The count of 1 requires
		// that directory to hold no earlier image. The image's pixels are read back with ZXing's
		// QR reader, which must return the expected text.
		File dir = new File(ToolPicture.gainSDCardPath(), "MyLive/QRImage");
		bridge.getMakeQRImage();
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		Bitmap qr = BitmapFactory.decodeFile(saved[0].getPath());
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals("http://m.app-vendor.example/...........", new QRCodeReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
		bridge.getMakeValidateCode();
		// legacy graphics keeps no drawn text or lines on a bitmap: its size and white ground show
		for (String code : new String[] { "A12s", "" }) {
			// The empty code takes the same path and gives the same blank 400x400 description.
			assertEquals("Bitmap (400 x 400)draw color " + Color.WHITE, shadowOf(ToolPicture.makeValidateCode(code, 400, 400)).getDescription());
		}
	}

	@Test
	public void openHxlLaunchesTheOtherAppElseInstallsItsPackage() throws Exception {
		WebMainActivity.CallInterface bridge = bridge();
		ProxySelector was = ProxySelector.getDefault();
		// the package's host is reached through the stand-in, as a proxy
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", portal.port())));
		try {
			// With no launcher for the other package, openHxl downloads the package file through
			// the proxy that points at portal. It then starts an intent with the APK MIME type,
			// and the file's first bytes must be what portal serves for that path.
			bridge.openHxl("", "");
			settle(1500);
		} finally {
			// The default selector is restored even if the call throws, so other tests connect
			// directly.
			ProxySelector.setDefault(was);
		}
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())).startsWith("stand-in apk /m/version/ystudy.apk"));

		ComponentName other = new ComponentName("jyeoo.app.ystudy", "jyeoo.app.ystudy.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Once the package manager knows a launcher activity for that package, the same call
		// starts that activity instead of downloading.
		shadowOf(web.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(web.getPackageManager()).addIntentFilterForActivity(other, launcher);
		bridge.openHxl("", "");
		assertEquals(other, nextStarted().getComponent());
	}

	@Test
	public void bigImageAndImagePagerWithSave() throws Exception {
		WebMainActivity.CallInterface bridge = bridge();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(web.mCache.getFile("/userfiles/cached.png")));
		// An 8x8 PNG sits in the web tab's cache at /userfiles/cached.png. lookImgView, given the
		// path without its leading slash, opens the big-image screen with the cached file's URI,
		// and a tap on the image finishes it. A path with no cached file starts nothing and shows
		// the read-error toast.
		bridge.lookImgView("userfiles/cached.png");
		Activity big = open(nextStarted());
		assertEquals(Uri.fromFile(web.mCache.getFile("/userfiles/cached.png")), big.getIntent().getParcelableExtra("uri"));
		big.findViewById(R.id.image).performClick();
		assertTrue(big.isFinishing());
		bridge.lookImgView("userfiles/missing.png");
		assertNull(nextStarted());
		assertEquals("查看失败，图片读取出错！", ShadowToast.getTextOfLatestToast());

		Global.BasePath = portal.base() + "m/";
		// A path under /gzzs_gbx/ maps to url plus the rest of the path, and any other path maps
		// to BasePath plus the path without its leading slash. Index 5 is past the two images, and
		// the pager opens showing 2/2.
		bridge.imageBrower(5, new String[] { "/gzzs_gbx/userfiles/photo1.png", "/attached/photo2.png" });
		Intent show = nextStarted();
		assertArrayEquals(new String[] { url + "userfiles/photo1.png", Global.BasePath + "attached/photo2.png" },
				show.getStringArrayExtra("image_urls"));
		Activity pager = open(show);
		assertEquals("2/2", text(pager, R.id.indicator));
		pager.findViewById(R.id.right_button).performClick();
		// Right on the last image stays at 2/2; left steps back to 1/2.
		assertEquals("2/2", text(pager, R.id.indicator));
		pager.findViewById(R.id.left_button).performClick();
		assertEquals("1/2", text(pager, R.id.indicator));
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "photo1.png");
		// The earlier copy is deleted so that the byte comparison can only pass on a fresh save of
		// the shown image from portal.
		saved.delete();
		pager.findViewById(R.id.btn_right_lh).performClick();
		settle(1000);
		assertArrayEquals(Files.readAllBytes(new File(portal.DATA, "userfiles/photo1.png").toPath()), Files.readAllBytes(saved.toPath()));
		assertEquals("图片保存成功!", ShadowToast.getTextOfLatestToast());
	}
}
