/*
 * String response listener: sendSuccessMessage queues message 0 holding {statusCode, content};
 * subclasses implement onSuccess(int, String).
 */
package cn.sellelia.gzzs.filehttp;

/**
 * 描述：字符串响应监听.
 *  
 */
public abstract class AbStringHttpResponseListener extends
		AbHttpResponseListener {

	public void sendSuccessMessage(int statusCode,String content) {
		sendMessage(obtainMessage(0, new Object[] { statusCode,content }));
	}
	
	public abstract void onSuccess(int statusCode,String content);

}
