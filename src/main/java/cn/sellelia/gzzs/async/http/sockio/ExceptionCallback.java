package cn.sellelia.gzzs.async.http.sockio;

/**
 * ExceptionCallback 异常回调处理接口<br />
 */
public interface ExceptionCallback {
    /**
     * 异常 回调方法
     * @param e 异常
     */
    public void onException(Exception e);
}
