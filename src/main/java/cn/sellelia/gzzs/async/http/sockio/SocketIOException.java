/*
 * Checked exception whose only content is the error text given to the constructor.
 */
package cn.sellelia.gzzs.async.http.sockio;

/**
 * SocketIOException Socket 异常<br />
 */
public class SocketIOException extends Exception {
    /**
     * Socket异常 构造方法
     * @param error 异常
     */
    public SocketIOException(String error) {
        super(error);
    }
}
