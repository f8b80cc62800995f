/*
 * Drives the app-update and package-update screens end to end. Each check screen asks for a
 * service by intent; check builds the screen, starts that service by hand, and lets the service's
 * broadcast reach the screen, after which the test reads the dialog or toast and follows the next
 * started activity. Version data comes from the test portal or from small servers made by
 * versionServer, and a server started and then stopped gives an address nothing answers. The
 * package tests follow check, download or merge, and check the package, the version file and the
 * cache.
 */
package cn.sellelia.gzzs.upd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;

import cn.sellelia.gzzs.AppTest;
import cn.sellelia.gzzs.MainActivity;
import cn.sellelia.gzzs.R;
import cn.sellelia.gzzs.WebMainActivity;
import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.ZipOper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** App update (ManulCheckUpdateActivity/2, VersionService, UpdateActivity) and the package (ManulLoadZipActivity, LoadZipService, UpdateZipActivity). */
public class UpdateTest extends AppTest {

	/** Builds the screen, starts the service it asks for as the host would, and lets the service's broadcast reach it. */
	private static ActivityController<? extends Activity> check(Intent screen) throws Exception {
		// The screen class is read from the intent, so intents the app started itself can be
		// passed as they are.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
		// Robolectric only records started services, so the one asked for is taken from the queue
		// and run here.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service class is resolved through the package manager from the intent.
		String cls = RuntimeEnvironment.getApplication().getPackageManager().resolveService(i, 0).serviceInfo.name;
		// startCommand runs the service's work; the settle of one second lets its broadcast be
		// delivered.
		Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), i).create().startCommand(0, 1);
		settle(1000);
		return c;
	}

	/** A stand-in serving only a version.xml with this serverCode. */
	private static PortalServer versionServer(String code) throws Exception {
		// A fresh folder holding only version/version.xml.
		File dir = Files.createTempDirectory("ver").toFile();
		new File(dir, "version").mkdir();
		// The checks below expect {base} in apkUrl to become this server's base plus p/.
		Files.writeString(new File(dir, "version/version.xml").toPath(),
				"<update><serverCode>" + code + "</serverCode><apkUrl>{base}version/a.apk</apkUrl></update>");
		PortalServer p = PortalServer.start(dir.getPath());
		// The version file is reached under p/ on this server.
		Global.VersionUrl = p.base() + "p/version/version.xml";
		return p;
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static Intent screen(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** Ends a screen as the host does once it finished or is left. */
	private static void close(ActivityController<?> c) {
		// Pause, stop and destroy in that order, as the host ends a screen, so its receivers are
		// unregistered.
		c.pause().stop().destroy();
	}

	@Test
	public void newerAppIsDownloadedAndInstalled() throws Exception {
		// isIndexDv false marks the manual check, which tells the user the result.
		Global.isIndexDv = false;
		ActivityController<?> check = check(screen(ManulCheckUpdateActivity.class));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The portal's version is newer, so the update prompt is shown.
		assertEquals(check.get().getString(R.string.please_updateinfo), message(d));
		// Accepting starts the update screen with the apk address.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		Intent up = nextStarted();
		assertEquals(url + "version/gzzs_gbx.apk", up.getStringExtra("apkUrl"));
		// The check screen is closed before the update screen opens.
		close(check);
		open(up);
		settle(1000);
		// The update screen downloads the apk and then starts an install intent for the saved
		// file.
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file holds what the portal serves at that path.
		assertTrue(Files.readString(apk.toPath()).startsWith("stand-in apk /gzgbzsjz/version/gzzs_gbx.apk"));
		apk.delete();
	}

	@Test
	public void sameVersionUnreachableServerAndStartUpCheck() throws Exception {
		// Same version as the app's, so nothing is to be updated.
		PortalServer same = versionServer("1.0.0");
		try {
			Global.isIndexDv = false;
			close(check(screen(ManulCheckUpdateActivity.class)));
			assertEquals("目前已是最新版本，无须更新！", message(ShadowAlertDialog.getLatestAlertDialog()));
			// the start-up check (MainActivity sets isIndexDv) closes silently
			Global.isIndexDv = true;
			ShadowAlertDialog.reset();
			ActivityController<?> start = check(screen(ManulCheckUpdateActivity2.class));
			// The start-up check just finishes, with no dialog.
			assertTrue(start.get().isFinishing());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			close(start);
		} finally {
			same.stop();
		}
		// the stopped server is unreachable
		ActivityController<?> check = check(screen(ManulCheckUpdateActivity.class));
		// The stopped server refuses connections, so the check shows a toast and finishes.
		assertEquals("暂无更新∩_∩！", ShadowToast.getTextOfLatestToast());
		assertTrue(check.get().isFinishing());
		close(check);
		// a newer version at the start-up check asks
		PortalServer newer = versionServer("1.0.10");
		try {
			// 1.0.10 is compared part by part, so its last part counts as 10 and is newer.
			check(screen(ManulCheckUpdateActivity2.class));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle(100);
			// The apk address comes from this server's version.xml, with {base} resolved.
			assertEquals(newer.base() + "p/version/a.apk", nextStarted().getStringExtra("apkUrl"));
		} finally {
			newer.stop();
		}
	}

	@Test
	public void packageIsInstalledThenUpdated() throws Exception {
		Global.proname = "gzzs_mbc";
		Global.zipname = "gzzs_mbc.db";
		Global.zip_upname = "gzzs_mbc_up.db";
		Global.isDetectVersion = false;
		String pkg = Utils.getFilePath() + Global.zipname;
		// The device's version file, which keeps the installed upCode as JSON.
		String ver = Utils.getFilePath() + "gzzs_mbc.bat";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebMainActivity web = open(shadowOf(shadowOf(main.getTabHost()).getSpecByTag("second")).getContentAsIntent());
		settle(500);
		// no package on the device: the menu's clear cache checks the package and downloads it whole
		main.openClearcache();
		// check handles the check screen; the next started intent is the download screen, opened
		// here.
		close(check(nextStarted()));
		open(nextStarted());
		settle(1000);
		// Once the package is in place, zipisDownload is set and the web view is sent back to
		// MainUrl.
		assertTrue(Global.zipisDownload);
		assertEquals(Global.MainUrl, shadowOf(WebMainActivity.views).getLastLoadedUrl());
		assertTrue(ZipOper.readZipFileCotent(pkg, "www/index.html").contains("package 1.0"));
		// a newer upCode at the stand-in than the device's version file: the update zip is merged in
		Utils.WriterContent(ver, "{\"upCode\":1.0}");
		// Lowering the stored upCode to 1.0 makes the portal's upCode newer; it reads 1.1
		// afterwards.
		File css = web.mCache.getFile("gzzs_mbc/css/app.css");
		File js = web.mCache.getFile("gzzs_mbc/js/app.js");
		// Both cached files start as old; after the update only the css one is refreshed and the
		// js one keeps its text.
		Files.writeString(css.toPath(), "old css");
		Files.writeString(js.toPath(), "old js");
		main.openClearcache();
		close(check(nextStarted()));
		open(nextStarted());
		settle(1000);
		assertTrue(ZipOper.readZipFileCotent(pkg, "www/index.html").contains("package 1.1"));
		assertTrue(ZipOper.readZipFileCotent(pkg, "css/app.css").contains("color: #333"));
		assertTrue(ZipOper.readZipFileCotent(pkg, "js/app.js").contains("wscallback"));
		assertTrue(Files.readString(css.toPath()).contains("color: #333"));
		assertEquals("old js", Files.readString(js.toPath()));
		// The version file now holds the portal's upCode, read back as the double 1.1.
		assertEquals(1.1, Utils.getMapForJson(Utils.ReaderContent(ver)).get("upCode"));
		// the same upCode changes nothing
		long at = new File(pkg).lastModified();
		// The package's modification time shows it was not rewritten.
		main.openClearcache();
		ActivityController<?> same = check(nextStarted());
		// With equal upCodes the check screen finishes and starts nothing.
		assertTrue(same.get().isFinishing());
		assertNull(nextStarted());
		assertEquals(at, new File(pkg).lastModified());
		assertFalse(new File(Utils.getFilePath() + "gzzs_mbc_temp.db").exists());
	}

	@Test
	public void packageConfigAndDownloadFailures() throws Exception {
		// Started and stopped at once, giving a base address nothing answers.
		PortalServer gone = PortalServer.start(PortalServer.DATA);
		gone.stop();
		Global.ZipVersionUrl = gone.base() + "p/version/zip.json";
		// A failed zip.json fetch finishes the screen with the package-config error toast.
		assertTrue(check(screen(ManulLoadZipActivity.class)).get().isFinishing());
		assertEquals("应用程序包配置文件异常，程序初始化失败！", ShadowToast.getTextOfLatestToast());
		// no package and its download fails
		Global.zipname = "gzzs_mbc.db";
		// No package and the download flag off; a web screen is built before UpdateZipActivity
		// opens with an address nothing answers.
		Global.zipisDownload = false;
		Robolectric.buildActivity(WebMainActivity.class).setup();
		open(screen(UpdateZipActivity.class).putExtra("zipUrl", gone.base() + "p/version/gzzs_mbc.zip"));
		settle(500);
		assertEquals("下载应用程序包失败！", ShadowToast.getTextOfLatestToast());
		// The flag stays false and no package file is left.
		assertFalse(Global.zipisDownload);
		assertFalse(Utils.validateFile(Global.zipname));
	}

	@Test
	public void aFailedCheckLeavesLaterChecksWorking() throws Exception {
		PortalServer gone = PortalServer.start(PortalServer.DATA);
		gone.stop();
		Global.VersionUrl = gone.base() + "p/version/version.xml";
		// setupService only creates the service, so get can be called directly.
		VersionService service = Robolectric.setupService(VersionService.class);
		// get returns null when the version file cannot be fetched.
		assertNull(service.get());
		PortalServer newer = versionServer("1.0.10");
		try {
			// The same instance works afterwards: a failed fetch does not block the next get.
			assertEquals("1.0.10", service.get().getVersionCode());
		} finally {
			newer.stop();
		}
	}

	@Test
	public void aScreenBackFromTheBackgroundLeavesNoReceiverAfterDestroy() {
		for (Class<?> cls : new Class<?>[] { ManulCheckUpdateActivity.class, ManulCheckUpdateActivity2.class, ManulLoadZipActivity.class }) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup();
			// Goes to the background and back before closing, so a receiver registered again on
			// resume must also be gone after destroy.
			close(c.pause().stop().restart().resume());
			// The broadcast actions of both services; none may keep a receiver.
			for (String action : new String[] { "gzzs_gbxversionService", "gzzs_gbxZipLoadService" }) {
				assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).isEmpty());
			}
		}
	}

	@Test
	public void serverVersionNewerByNumberPerPart() {
		// validateNum is true only when the second version is newer, comparing each dot-separated
		// part as a number: 1.2.9 against 1.2.10 compares 9 with 10.
		assertTrue(Utils.validateNum("1.0.0", "1.0.1"));
		assertTrue(Utils.validateNum("1.2.9", "1.2.10"));
		assertFalse(Utils.validateNum("1.2.10", "1.2.9"));
		// 1.1 wins at the second part, so later parts are not compared.
		assertTrue(Utils.validateNum("1.0.9", "1.1"));
		assertFalse(Utils.validateNum("2.0", "1.9.9"));
		assertFalse(Utils.validateNum("1.0", "1.0.0"));
		assertTrue(Utils.validateNum("1.0", "1.0.0.1"));
		assertFalse(Utils.validateNum("1.0.0", "1.0.0"));
	}
}
