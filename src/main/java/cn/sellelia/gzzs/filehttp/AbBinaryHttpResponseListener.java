/*
 * Binary response listener: sendSuccessMessage queues message 0 holding {statusCode, content};
 * subclasses implement onSuccess(int, byte[]).
 */
package cn.sellelia.gzzs.filehttp;

/**
 * 一个二进制数据的响应监听器
 * 
 */
public abstract class AbBinaryHttpResponseListener extends AbHttpResponseListener {

	public void sendSuccessMessage(int statusCode, byte[] content) {
		sendMessage(obtainMessage(0, new Object[] { statusCode, content }));
	}

	public abstract void onSuccess(int statusCode, byte[] content);

}
