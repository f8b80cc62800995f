package cn.sellelia.gzzs.async.wrapper;

import cn.sellelia.gzzs.async.AsyncSocket;

/**
 * AsyncSocketWrapper 异步套接字包装接口<br />
 */
public interface AsyncSocketWrapper extends AsyncSocket, DataEmitterWrapper {
    /**
     * 获得 套接字对象
     * @return 套接字对象
     */
    public AsyncSocket getSocket();
}
