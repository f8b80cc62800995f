package cn.sellelia.gzzs.async.http.sockio;

/**
 * StringCallback 字符串回调处理接口<br />
 */
public interface StringCallback {
    /**
     * 字符串 回调方法
     * @param string 字符串
     * @param ack 动作应答
     */
    public void onString(String string, Acknowledge ack);
}
