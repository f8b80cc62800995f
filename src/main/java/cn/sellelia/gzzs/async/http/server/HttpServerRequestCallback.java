package cn.sellelia.gzzs.async.http.server;

/**
 * ServerRequestCallback 服务器请求回调接口<br />
 */
public interface HttpServerRequestCallback {
    /**
     * 请求 回调方法
     * @param request 服务端请求对象
     * @param response 服务端输出对象
     */
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response);
}
