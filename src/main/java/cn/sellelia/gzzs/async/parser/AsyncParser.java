package cn.sellelia.gzzs.async.parser;

import cn.sellelia.gzzs.async.DataEmitter;
import cn.sellelia.gzzs.async.DataSink;
import cn.sellelia.gzzs.async.callback.CompletedCallback;
import cn.sellelia.gzzs.async.future.Future;

/**
 * AsyncParser 异步分析接口<br />
 * @param <T> 分析结果类型
 */
public interface AsyncParser<T> {
    /**
     * 分析 数据输入
     * @param emitter 数据输入接口
     * @return 分析结果
     */
    public Future<T> parse(DataEmitter emitter);
    
    /**
     * 写 方法
     * @param sink 数据输出接口
     * @param value  值
     * @param completed 完成回调接口
     */
    public void write(DataSink sink, T value, CompletedCallback completed);
}
