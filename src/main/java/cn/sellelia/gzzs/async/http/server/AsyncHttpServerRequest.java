/*
 * Carries the request target, query string included, and for POST the body wrapped in
 * UrlEncodedFormBody; any other method has a null body.
 */
package cn.sellelia.gzzs.async.http.server;

import cn.sellelia.gzzs.async.http.UrlEncodedFormBody;

/**
 * 服务端收到的一个请求：路径(含查询串)和请求体
 */
public class AsyncHttpServerRequest {

	private String fullPath;
	private Object body;

	AsyncHttpServerRequest(String fullPath, byte[] body) {
		this.fullPath = fullPath;
		this.body = body == null ? null : new UrlEncodedFormBody(body);
	}

	// 路径及其查询串
	public String getFullPath() {
		return fullPath;
	}

	// POST时为UrlEncodedFormBody
	public Object getBody() {
		return body;
	}
}
