/*
 * Callback that prints a JRPC result and, when StatusCode is "200", walks data.T1 and reads each
 * entry's hxuser and realname as strings. A null result skips all processing.
 */
package cn.sellelia.gzzs.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubCallApp extends CallBack{

	@Override
	public void onPreExecute() {
		
	}

	@Override
	public void onPostExecute(JSONObject result) {
		System.out.println("加载数据处理--》" + result);
		try {
			String status = null;
			if(result != null) {
				status = (String) result.get("StatusCode");
				try {
					if (status != null && status.equals("200")) {
						JSONObject body =  result.getJSONObject("data");
						JSONArray array = body.getJSONArray("T1");
						// A missing "data", "T1", "hxuser" or "realname" throws JSONException,
						// which the inner catch prints, and the rest of the loop is then skipped.
						if(array.length() > 0){
							for(int i=0;i<array.length();i++) {
								JSONObject tc = array.getJSONObject(i);
								String hxid = "" + tc.get("hxuser");
								String realname = "" + tc.get("realname");
								
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
