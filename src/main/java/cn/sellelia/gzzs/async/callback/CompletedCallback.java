package cn.sellelia.gzzs.async.callback;

/**
 * CompletedCallback 完成回调接口<br />
 */
public interface CompletedCallback {
}
