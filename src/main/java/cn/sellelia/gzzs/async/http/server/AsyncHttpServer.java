/*
 * Serves HTTP on a free local port. listen starts a daemon accept thread, and each connection gets
 * its own thread that parses the request. The first registered route whose method and path regex
 * match answers it, and anything left unanswered gets an empty 404.
 */
package cn.sellelia.gzzs.async.http.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 本地HTTP服务：按方法和路径正则把请求交给回调，每个请求一个后台线程
 */
public class AsyncHttpServer {

	/**
	 * Each entry is {method, compiled Pattern, callback}. Connection threads read the list without
	 * locking, so routes belong before listen.
	 */
	private ArrayList<Object[]> routes = new ArrayList<Object[]>();

	public void get(String regex, HttpServerRequestCallback callback) {
		routes.add(new Object[] { "GET", Pattern.compile(regex), callback });
	}

	public void post(String regex, HttpServerRequestCallback callback) {
		routes.add(new Object[] { "POST", Pattern.compile(regex), callback });
	}

	/**
	 * 在host上监听一个空闲端口
	 * @return 端口号，失败为-1
	 */
	public int listen(String host) {
		try {
			// Port 0 lets the system pick a free port, which is returned below; the backlog is 50.
			final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName(host));
			Thread t = new Thread("AsyncHttpServer") {
				public void run() {
					while (true) {
						try {
							final Socket s = ss.accept();
							new Thread() {
								public void run() {
									handle(s);
								}
							}.start();
						} catch (IOException e) {
							// An accept failure, such as the socket closing, ends the accept loop
							// for good.
							return;
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
			return ss.getLocalPort();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private void handle(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] line = readLine(in).split(" ");
			int len = 0;
			// Headers end at the first empty line, or at end of stream, where readLine returns an
			// empty string. Only Content-Length is kept: its 15-character name is cut off before
			// parsing, and a missing header leaves the body empty.
			for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
				if (h.toLowerCase().startsWith("content-length:")) len = Integer.parseInt(h.substring(15).trim());
			}
			byte[] body = new byte[len];
			// Reads until len bytes have arrived or the stream ends early, in which case the rest
			// stays zero.
			for (int n = 0, r; n < len && (r = in.read(body, n, len - n)) > 0; n += r);
			int q = line[1].indexOf('?');
			// Plus signs are escaped first because URLDecoder turns '+' into a space, so "/a+b"
			// stays "/a+b". Only the path is decoded; the query string is appended raw.
			String path = URLDecoder.decode((q > -1 ? line[1].substring(0, q) : line[1]).replace("+", "%2B"), "UTF-8");
			String full = q > -1 ? path + line[1].substring(q) : path;
			AsyncHttpServerResponse rep = new AsyncHttpServerResponse(s.getOutputStream());
			for (Object[] r : routes) {
				if (r[0].equals(line[0]) && ((Pattern) r[1]).matcher(path).matches()) {
					((HttpServerRequestCallback) r[2]).onRequest(new AsyncHttpServerRequest(full, line[0].equals("POST") ? body : null), rep);
					break;
				}
			}
			// Writes nothing if a callback has already sent, since send acts only once per
			// response.
			rep.send(404, "text/plain", new byte[0]);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Reads byte by byte up to '\n' or end of stream and drops '\r'. Decoding as UTF-8 only at
		// the end keeps multibyte characters whole.
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') b.write(c);
		}
		return b.toString("UTF-8");
	}
}
