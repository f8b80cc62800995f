package cn.sellelia.gzzs.async.http.sockio;

/**
 * DisconnectCallback 断开连接处理接口<br />
 */
public interface DisconnectCallback {
    /**
     * 断开 回调方法
     * @param e 异常
     */
    public void onDisconnect(Exception e);
}
