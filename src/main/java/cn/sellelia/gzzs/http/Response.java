package cn.sellelia.gzzs.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次HTTP应答：内容可按文本、JSON或流读取
 */
public class Response {

	private HttpResponse response;
	private String text;

	public Response(HttpResponse response) {
		this.response = response;
	}

	public HttpResponse getHttpResponse() {
		return response;
	}

	// 内容只读一次，之后沿用
	public String asString() throws ResponseException {
		if (text == null) {
			try {
				text = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (IOException e) {
				throw new ResponseException(e);
			}
		}
		return text;
	}

	public JSONObject asJSONObject() throws ResponseException {
		try {
			return new JSONObject(asString());
		} catch (JSONException e) {
			throw new ResponseException(e);
		}
	}

	public InputStream asStream() throws ResponseException {
		try {
			return response.getEntity().getContent();
		} catch (IOException e) {
			throw new ResponseException(e);
		}
	}
}
