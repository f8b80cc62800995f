/*
 * Runs FileHttpCommon's download, upload, GET, POST and byte download against the test portal and
 * checks the files written and the toasts shown. Each call works in the background behind a
 * progress dialog and ends with a fixed finish toast, which await polls for; a second toast with
 * the code and answer, or the error, is checked afterwards. FileHttpCommon is a singleton bound to
 * one activity, so common() resets it by reflection to give each test a fresh one.
 */
package cn.sellelia.gzzs.filehttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.os.Environment;

import cn.sellelia.gzzs.AppTest;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** FileHttpCommon's download, upload, get, post and byte download against the portal stand-in. */
public class FileHttpCommonTest extends AppTest {

	/** A fresh FileHttpCommon on a new activity (the singleton is shared by the tests). */
	private static FileHttpCommon common() throws Exception {
		// Clears the private static instance, so getInstance builds a new object for this
		// activity.
		Field f = FileHttpCommon.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		return FileHttpCommon.getInstance(AbHttpUtil.getInstance(a), a);
	}

	/** Runs the main looper until the call's finish toast shows; its progress dialog is closed by then. */
	private static void await(String finish) {
		// Up to 100 polls of 100 ms; the finish toast shows even when the request failed, as the
		// failure test relies on.
		for (int i = 0; i < 100 && !ShadowToast.showedToast(finish); i++) {
			settle(100);
		}
		assertTrue(finish, ShadowToast.showedToast(finish));
		// The latest dialog is the call's progress dialog, which must be dismissed by then.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Reads the address directly, outside FileHttpCommon, to get the expected content.
	 */
	private static String read(String u) throws Exception {
		try (InputStream in = new URL(u).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void downloadUploadGetPostAndBytes() throws Exception {
		FileHttpCommon c = common();
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notice.txt");
		// Deleted first, so the comparison below sees this download's file and not a leftover.
		saved.delete();
		c.fileDownload(url + "userfiles/notice.txt");
		await("图片保存成功!");
		assertEquals(read(url + "userfiles/notice.txt"), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		// The detail toast names the saved path in the public Downloads folder.
		assertTrue(ShadowToast.showedToast("文件上传成功,code=200 保存位置：" + saved.getPath() + "!"));
		// The last progress message reads 100/100, so progress reached the end.
		assertEquals("正在保存图片...(100/100)", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

		File up = File.createTempFile("upload", ".txt");
		Files.write(up.toPath(), "上传的文件".getBytes(StandardCharsets.UTF_8));
		AbRequestParams ps = new AbRequestParams();
		ps.put("type", "upload");
		// A File value goes out as a file field named photo.
		ps.put("photo", up);
		c.fileUpload(url + "servlet/FileUpload/upload", ps);
		await("文件上传成功!");
		// The server echoes the stored name, the size of 15 bytes (five characters of three UTF-8
		// bytes each) and the file's address.
		assertTrue(ShadowToast.showedToast("文件上传成功：code=200 return={\"rcode\":\"200\",\"StatusCode\":\"200\",\"files\":[{\"field\":\"photo\",\"name\":\""
				+ up.getName() + "\",\"size\":15,\"url\":\"userfiles/upload/" + up.getName() + "\"}]}!"));
		// The upload is then served back at the address the server reported.
		assertEquals("上传的文件", read(url + "userfiles/upload/" + up.getName()));

		// a sign-up with a birth date out of range: the server's answer depends on all three fields
		ps = new AbRequestParams();
		ps.put("sfzjh", "440106200001011234");
		ps.put("sqzt", "wsq");
		ps.put("csrq", "2000-01-01");
		// The server answers with rcode 300 inside an HTTP 200, and the toast shows that body as
		// it came.
		c.submitPost(url + "servlet/login", ps);
		await("post请求成功!");
		assertTrue(ShadowToast.showedToast("post请求成功：code=200 return={\"rcode\":\"300\",\"msg\":\"出生日期不在报名范围内\"}!"));

		c.submitGet(url + "attached/readme.txt?type=get");
		await("get请求成功!");
		assertTrue(ShadowToast.showedToast("get请求成功：code=200 return=" + read(url + "attached/readme.txt") + "!"));

		c.byteDownload(url + "userfiles/photo1.png");
		await("byteupload请求成功!");
		// Nine toasts in all across the five calls; an extra or a lost toast in any call changes
		// this count.
		assertEquals(9, ShadowToast.shownToastCount());
	}

	@Test
	public void aLaterScreenShowsTheDialogOnItself() throws Exception {
		common();
		// A later getInstance with another activity must show its progress dialog on that
		// activity, not on the first one.
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		FileHttpCommon.getInstance(AbHttpUtil.getInstance(next), next).submitGet(url + "attached/readme.txt");
		await("get请求成功!");
		// The dialog's context wraps the activity, so its base context is compared.
		assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	@Test
	public void failuresToastTheError() throws Exception {
		FileHttpCommon c = common();
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "none.png");
		c.fileDownload(url + "userfiles/none.png");
		// The finish toast shows even for a 404; the detail toast carries the status and no file
		// is saved.
		await("图片保存成功!");
		assertTrue(ShadowToast.showedToast("图片保存失败!HTTP 404"));
		assertFalse(saved.exists());

		// a port nothing listens on
		ServerSocket free = new ServerSocket(0);
		free.close();
		// The portal's address with only the port swapped.
		c.submitGet(portal.base().replace(":" + portal.port() + "/", ":" + free.getLocalPort() + "/") + "x");
		await("get请求成功!");
		assertTrue(ShadowToast.showedToast("请求失败!Connection refused"));
	}
}
