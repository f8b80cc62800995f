package cn.sellelia.gzzs.http;

/**
 * 读取或解析应答内容失败
 */
public class ResponseException extends HttpException {

	private static final long serialVersionUID = 1L;

	public ResponseException(Exception cause) {
		super(cause);
	}
}
