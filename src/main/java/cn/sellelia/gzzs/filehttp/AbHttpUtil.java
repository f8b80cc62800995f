/*
 * Runs each request on a new thread using the shared instance's timeout. It reports start, sends
 * the session cookie and any body, then reads the reply as a file, bytes or text depending on the
 * listener subclass. It always ends with finish, and failures report either the HTTP code or an
 * AbHttpStatus code.
 */
package cn.sellelia.gzzs.filehttp;

import android.content.Context;

import cn.sellelia.gzzs.common.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * 描述：Http请求工具，在后台线程请求，按监听器类型取回字符串、字节或文件.
 */
public class AbHttpUtil {

	private static AbHttpUtil instance = null;

	private int timeout = 10000;

	/**
	 * Lazily creates the one shared instance whose timeout all requests use.
	 */
	public static AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	//设置请求超时时间(毫秒)
	public void setTimeout(int timeout) {
		// Applies to requests started afterwards, for both connect and read.
		this.timeout = timeout;
	}

	public void get(String url, AbHttpResponseListener listener) {
		// null params means no body is written, so the connection stays a GET.
		request(url, null, listener);
	}

	public void post(String url, AbRequestParams params, AbHttpResponseListener listener) {
		// Non-null params turn on output, and HttpURLConnection then sends a POST.
		request(url, params, listener);
	}

	private void request(final String url, final AbRequestParams params, final AbHttpResponseListener l) {
		new Thread() {
			public void run() {
				l.sendStartMessage();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					// 带上当前会话(Appstart.getSession 先取出 Global.sessionid 再校验)
					if (Global.sessionid != null && !Global.sessionid.equals("")) {
						conn.setRequestProperty("Cookie", "JSESSIONID=" + Global.sessionid);
					}
					if (params != null) {
						write(conn, params, l);
					}
					// Reading the code completes the exchange; any code of 300 or above that
					// reaches here counts as a failure.
					int code = conn.getResponseCode();
					if (code >= 300) {
						l.sendFailureMessage(code, conn.getResponseMessage(), new IOException("HTTP " + code));
						// The return still runs the finally block, so finish follows the failure.
						return;
					}
					InputStream in = conn.getInputStream();
					if (l instanceof AbFileHttpResponseListener) {
						File f = ((AbFileHttpResponseListener) l).getFile();
						f.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(f);
						// Progress is measured against Content-Length; when that is unknown (-1),
						// no progress is reported.
						copy(in, out, l, conn.getContentLength());
						out.close();
						((AbFileHttpResponseListener) l).sendSuccessMessage(code, f);
					} else {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// Replies buffered in memory report no progress.
						copy(in, out, null, 0);
						if (l instanceof AbBinaryHttpResponseListener) {
							((AbBinaryHttpResponseListener) l).sendSuccessMessage(code, out.toByteArray());
						} else {
							((AbStringHttpResponseListener) l).sendSuccessMessage(code, out.toString("UTF-8"));
						}
					}
					in.close();
				} catch (ConnectException e) {
					l.sendFailureMessage(AbHttpStatus.CONNECT_FAILURE_CODE, e.getMessage(), e);
				} catch (SocketTimeoutException e) {
					l.sendFailureMessage(AbHttpStatus.RESPONSE_TIMEOUT_CODE, e.getMessage(), e);
				} catch (Exception e) {
					l.sendFailureMessage(AbHttpStatus.UNTREATED_CODE, e.getMessage(), e);
				} finally {
					l.sendFinishMessage();
				}
			}
		}.start();
	}

	// 写请求体：有文件时为multipart，否则为表单
	private static void write(HttpURLConnection conn, AbRequestParams params, AbHttpResponseListener l) throws IOException {
		conn.setDoOutput(true);
		// Without files, the body is the urlencoded text from getParamString.
		if (params.fileParams.isEmpty()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.getParamString().getBytes("UTF-8"));
			out.close();
			return;
		}
		// The boundary is built from the current time, and values are written unescaped inside
		// each part.
		String b = "----AbHttp" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(e.getValue());
			// Progress is counted per file against that file's length, starting again at each
			// file.
			copy(in, out, l, (int) e.getValue().length());
			in.close();
			out.write("\r\n".getBytes());
		}
		// The closing boundary ends with two dashes.
		out.write(("--" + b + "--\r\n").getBytes());
		out.close();
	}

	// 复制流，l不为空且总长已知时报告进度
	private static void copy(InputStream in, OutputStream out, AbHttpResponseListener l, int total) throws IOException {
		// Copies in 8192-byte chunks and sends one progress message per chunk read.
		byte[] buf = new byte[8192];
		int n = 0;
		for (int r; (r = in.read(buf)) != -1;) {
			out.write(buf, 0, r);
			n += r;
			if (l != null && total > 0) {
				l.sendProgressMessage(n, total);
			}
		}
	}
}
