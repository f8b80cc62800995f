/*
 * Writes one HTTP reply to the connection's stream. The public send overloads and sendFile all
 * funnel into send(code, type, data), which writes at most once, so later calls such as the
 * server's fallback 404 are ignored.
 */
package cn.sellelia.gzzs.async.http.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 服务端应答：把文本、JSON或文件写回连接
 */
public class AsyncHttpServerResponse {

	private OutputStream out;
	/**
	 * Set by the first send; every later send returns at once.
	 */
	boolean sent;

	AsyncHttpServerResponse(OutputStream out) {
		this.out = out;
	}

	public void send(String s) {
		send(200, "text/html; charset=utf-8", s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public void send(JSONObject json) {
		send(200, "application/json; charset=utf-8", json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	// 按扩展名给出内容类型
	public void sendFile(File f) {
		String n = f.getName().toLowerCase();
		// With no dot, lastIndexOf gives -1 and the whole name becomes the extension, so a file
		// named "readme" maps to application/octet-stream.
		String ext = n.substring(n.lastIndexOf('.') + 1);
		String type = ext.equals("html") || ext.equals("htm") ? "text/html" : ext.equals("js") ? "application/javascript"
				: ext.equals("css") ? "text/css" : ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
				: ext.equals("gif") ? "image/gif" : ext.equals("json") ? "application/json" : "application/octet-stream";
		try {
			FileInputStream in = new FileInputStream(f);
			// The whole file is read into memory before sending; a read error answers with an
			// empty 404.
			byte[] data = new byte[(int) f.length()];
			int n0 = 0, r;
			while (n0 < data.length && (r = in.read(data, n0, data.length - n0)) > 0) n0 += r;
			in.close();
			send(200, type, data);
		} catch (IOException e) {
			send(404, "text/plain", new byte[0]);
		}
	}

	void send(int code, String type, byte[] data) {
		if (sent) return;
		sent = true;
		try {
			// Any code other than 200 gets the reason "Not Found". Connection: close matches the
			// server closing the socket after each request.
			out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
					+ "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(data);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
