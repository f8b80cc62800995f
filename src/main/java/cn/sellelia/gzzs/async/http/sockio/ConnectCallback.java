package cn.sellelia.gzzs.async.http.sockio;

/**
 * ConnectCallback 连接回调处理接口<br />
 */
public interface ConnectCallback {
    /**
     * 连接 完成回调方法
     * @param e 异常
     * @param client 套接字客户端
     */
    public void onConnectCompleted(Exception e, SocketIOClient client);
}
