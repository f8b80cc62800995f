package cn.sellelia.gzzs.async.http.sockio;

/**
 * ErrorCallback 错误回调处理接口<br />
 */
public interface ErrorCallback {
    /**
     * 错误 回调方法
     * @param error 错误消息名称
     */
    public void onError(String error);
}
