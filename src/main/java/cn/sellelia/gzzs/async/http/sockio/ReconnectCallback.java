package cn.sellelia.gzzs.async.http.sockio;

/**
 * ReconnectCallback 再次连接处理接口<br />
 */
public interface ReconnectCallback {
    /**
     * 再次 连接回调方法
     */
    public void onReconnect();
}
