package cn.sellelia.gzzs.async;

/**
 * DataSink 数据输出接口<br />
 */
public interface DataSink {
}
