/*
 * Adapter for ICallBack: subclasses must implement onPostExecute, while the pre-execute, cancel
 * and progress hooks default to doing nothing.
 */
package cn.sellelia.gzzs.common;

import org.json.JSONObject;

/**
 * CallBack 回调抽象类<br />
 */
public abstract class  CallBack implements ICallBack{

	@Override
	public void onPreExecute() {
	}

	@Override
	public abstract void onPostExecute(JSONObject jsonObject) ;

	@Override
	public void onCancelled() {
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
	}
}
