package cn.sellelia.gzzs.async.future;

/**
 * Future 异步结果接口<br />
 * @param <T> 结果类型
 */
public interface Future<T> {
}
