/*
 * Holds the AsyncTask that Jrpc starts for one request, stored under that request's key.
 */
package cn.sellelia.gzzs.common;

import android.os.AsyncTask;

import org.json.JSONObject;

public class JrpcRet {
	
	private int id;
	
	private String appName;
	
	private JSONObject oJson = null;
	
	public AsyncTask<Object, Integer, JSONObject> task;
}
