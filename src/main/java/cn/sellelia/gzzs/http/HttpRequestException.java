/*
 * Signals a failed HTTP request. Each constructor passes its message, cause and optional status
 * code unchanged to the matching HttpException constructor.
 */
package cn.sellelia.gzzs.http;

public class HttpRequestException extends HttpException {

    public HttpRequestException(Exception cause) {
        super(cause);
    }

    public HttpRequestException(String msg, Exception cause, int statusCode) {
        super(msg, cause, statusCode);
    }

    public HttpRequestException(String msg, Exception cause) {
        super(msg, cause);
    }

    public HttpRequestException(String msg, int statusCode) {
        super(msg, statusCode);
    }

    public HttpRequestException(String msg) {
        super(msg);
    }


}
