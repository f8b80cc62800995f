package cn.sellelia.gzzs.http;

import cn.sellelia.gzzs.common.Configuration;
import cn.sellelia.gzzs.encoder.BASE64Encoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * JRPC的HTTP传输(Apache HttpClient)：GET、表单POST和带Cookie的JRPC请求
 */
public class HttpClient {

	private String userId;
	private String password;

	public HttpClient() {
	}

	public HttpClient(String userId, String password) {
		setCredentials(userId, password);
	}

	public void setCredentials(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public void reset() {
		setCredentials(null, null);
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	// URL编码(UTF-8)
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	// name=value&...
	public static String encodeParameters(List<BasicNameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (BasicNameValuePair p : params) {
			if (sb.length() > 0) sb.append('&');
			sb.append(encode(p.getName())).append('=').append(encode(p.getValue()));
		}
		return sb.toString();
	}

	public Response get(String url) throws HttpException {
		return get(url, false);
	}

	public Response get(String url, boolean authenticated) throws HttpException {
		return execute(new HttpGet(url), authenticated);
	}

	// 表单POST
	public Response post(String url, ArrayList<BasicNameValuePair> params, boolean authenticated) throws HttpException {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new HttpException(e);
		}
		return execute(post, authenticated);
	}

	/**
	 * POST原样的请求体并带上Cookie
	 * @param type "JRPC"时按JSON调用发送
	 */
	public Response httpRequest(String url, String body, String cookie, String type) throws HttpException {
		HttpPost post = new HttpPost(url);
		StringEntity entity = new StringEntity(body, "UTF-8");
		entity.setContentType("JRPC".equals(type) ? "application/json; charset=UTF-8" : "application/x-www-form-urlencoded; charset=UTF-8");
		post.setEntity(entity);
		if (cookie != null) post.setHeader("Cookie", cookie);
		return execute(post, false);
	}

	private Response execute(HttpRequestBase req, boolean authenticated) throws HttpException {
		if (authenticated) {
			req.setHeader("Authorization", "Basic " + new BASE64Encoder().encode((userId + ":" + password).getBytes()));
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), Configuration.getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(client.getParams(), Configuration.getReadTimeout());
		try {
			HttpResponse res = client.execute(req);
			int code = res.getStatusLine().getStatusCode();
			if (code >= 400) throw new HttpException(req.getURI() + " " + res.getStatusLine(), code);
			return new Response(res);
		} catch (IOException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}
}
