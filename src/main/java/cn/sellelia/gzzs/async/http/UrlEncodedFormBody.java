/*
 * Holds a request body's bytes; getBodyByte returns the stored array itself, not a copy.
 */
package cn.sellelia.gzzs.async.http;

/**
 * 表单请求体：保存POST请求原样收到的字节
 */
public class UrlEncodedFormBody {

	private byte[] body;

	public UrlEncodedFormBody(byte[] body) {
		this.body = body;
	}

	// 原始请求体
	public byte[] getBodyByte() {
		return body;
	}
}
