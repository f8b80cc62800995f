package cn.sellelia.gzzs.async.http.sockio;

import org.json.JSONArray;

/**
 * EventCallback 事件回调处理接口<br />
 */
public interface EventCallback {
    /**
     * 事件 回调方法
     * @param argument 回调参数数组对象
     * @param acknowledge 应答动作
     */
    public void onEvent(JSONArray argument, Acknowledge acknowledge);
}
