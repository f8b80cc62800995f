package cn.sellelia.gzzs.async.http.sockio;

import org.json.JSONArray;

/**
 * Acknowledge 应答动作 接口<br />
 */
public interface Acknowledge {
    /**
     * 应答确认
     * @param arguments 应答参数数组对象
     */
    public void acknowledge(JSONArray arguments);
}
