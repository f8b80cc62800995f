/*
 * A download listener whose target file in the public Downloads directory is fixed at
 * construction. AbHttpUtil writes the response stream into getFile and then calls
 * sendSuccessMessage.
 */
package cn.sellelia.gzzs.filehttp;

import android.os.Environment;

import java.io.File;

/**
 * 描述：文件下载的响应监听，文件按url中的文件名存在下载目录.
 */
public abstract class AbFileHttpResponseListener extends AbHttpResponseListener {

	private File file;

	public AbFileHttpResponseListener(String url) {
		// The query is dropped and the last path segment kept, so ".../a/b.apk?x=1" gives "b.apk".
		// A URL ending in '/' gives an empty name, which makes the file the directory itself.
		String name = url.indexOf('?') > -1 ? url.substring(0, url.indexOf('?')) : url;
		name = name.substring(name.lastIndexOf('/') + 1);
		file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
	}

	public File getFile() {
		return file;
	}

	/**
	 * Sends what 0 with {statusCode, file}.
	 */
	public void sendSuccessMessage(int statusCode, File file) {
		sendMessage(obtainMessage(0, new Object[] { statusCode, file }));
	}

	public abstract void onSuccess(int statusCode, File file);

}
