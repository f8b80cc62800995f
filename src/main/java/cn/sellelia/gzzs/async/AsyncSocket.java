package cn.sellelia.gzzs.async;

/**
 * AsyncSocket 异步套接字接口<br />
 */
public interface AsyncSocket extends DataEmitter, DataSink {
}
