package cn.sellelia.gzzs.async.http.sockio;

import org.json.JSONObject;

/**
 * JSONCallback JSON回调处理接口<br />
 */
public interface JSONCallback {
    /**
     * JSON 回调方法
     * @param json JSON对象
     * @param ack 动作应答
     */
    public void onJSON(JSONObject json, Acknowledge ack);
}
