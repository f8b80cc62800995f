package cn.sellelia.gzzs.async;

/**
 * DataEmitter 数据输入接口<br />
 */
public interface DataEmitter {
}
