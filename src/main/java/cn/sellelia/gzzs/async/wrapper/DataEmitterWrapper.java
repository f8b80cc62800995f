package cn.sellelia.gzzs.async.wrapper;

import cn.sellelia.gzzs.async.DataEmitter;

/**
 * DataEmitterWrapper 数据输入包装接口<br />
 */
public interface DataEmitterWrapper extends DataEmitter {
    /**
     * 获得 数据输入
     * @return 数据输入
     */
    public DataEmitter getDataEmitter();
}
