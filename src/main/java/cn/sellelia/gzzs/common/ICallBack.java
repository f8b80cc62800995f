package cn.sellelia.gzzs.common;

import org.json.JSONObject;

/**
 * ICallBack 回调接口<br />
 * <p>
 * 该接口提供一种处理异步操作的一种框架。
 */
public interface ICallBack {
	/**
	 * 预处理方法
	 */
	public void onPreExecute();
	
	/**
	 * 后处理方法
	 * @param jsonObject 返回的jsonObject数据
	 */
	public void onPostExecute(JSONObject jsonObject);
	
	/**
	 * 取消后处理方法
	 */
	public void onCancelled();
	
	/**
	 * 进度 更新 方法
	 * @param progress 进度
	 */
	public void onProgressUpdate(Integer... progress);
}
