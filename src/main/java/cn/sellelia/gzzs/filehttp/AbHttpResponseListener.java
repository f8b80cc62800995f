/*
 * Moves request events from the worker thread onto this Handler's thread. The send methods post
 * messages with a what code and an Object[] payload, and handleMessage unpacks them into the
 * callbacks, routing success by subclass type. The handler binds to the creating thread's Looper,
 * so it must be created on such a thread.
 */
package cn.sellelia.gzzs.filehttp;

import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 描述：Http响应监听器，在创建它的(UI)线程上回调.
 * what: 0 成功 {statusCode, content}，1 失败，2 开始，3 完成，4 进度.
 */
public abstract class AbHttpResponseListener extends Handler {

	//开始回调
	public void onStart() {
	}

	//完成回调
	public void onFinish() {
	}

	//失败回调
	public abstract void onFailure(int statusCode, String content, Throwable error);

	//进度回调
	public void onProgress(int bytesWritten, int totalSize) {
	}

	public void sendFailureMessage(int statusCode, String content, Throwable error) {
		sendMessage(obtainMessage(1, new Object[] { statusCode, content, error }));
	}

	public void sendStartMessage() {
		sendEmptyMessage(2);
	}

	public void sendFinishMessage() {
		sendEmptyMessage(3);
	}

	public void sendProgressMessage(int bytesWritten, int totalSize) {
		sendMessage(obtainMessage(4, new Object[] { bytesWritten, totalSize }));
	}

	@Override
	public void handleMessage(Message msg) {
		// Start and finish messages carry no obj, so o is null for them and is not read.
		Object[] o = (Object[]) msg.obj;
		switch (msg.what) {
		case 0:
			// Success has no general callback; a subclass other than these three gets no success
			// call.
			if (this instanceof AbStringHttpResponseListener) {
				((AbStringHttpResponseListener) this).onSuccess((Integer) o[0], (String) o[1]);
			} else if (this instanceof AbBinaryHttpResponseListener) {
				((AbBinaryHttpResponseListener) this).onSuccess((Integer) o[0], (byte[]) o[1]);
			} else if (this instanceof AbFileHttpResponseListener) {
				((AbFileHttpResponseListener) this).onSuccess((Integer) o[0], (File) o[1]);
			}
			break;
		case 1:
			// The payload order matches sendFailureMessage: status, text, cause.
			onFailure((Integer) o[0], (String) o[1], (Throwable) o[2]);
			break;
		case 2:
			onStart();
			break;
		case 3:
			onFinish();
			break;
		case 4:
			onProgress((Integer) o[0], (Integer) o[1]);
			break;
		}
	}
}
