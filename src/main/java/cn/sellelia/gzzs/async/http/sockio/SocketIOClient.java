package cn.sellelia.gzzs.async.http.sockio;

/**
 * SocketIOClient 套接字客户端<br />
 */
public interface SocketIOClient {
}
