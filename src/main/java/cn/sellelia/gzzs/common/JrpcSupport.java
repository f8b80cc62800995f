/*
 * Base for Jrpc that holds the user's credentials, an HttpClient and the server's baseURL. It
 * builds synchronous GET and POST requests against that URL. Every GET URL gets a source parameter
 * (CONSUMER_KEY) and format=html, and every POST gets format=html added to its parameters.
 */
package cn.sellelia.gzzs.common;

import android.text.TextUtils;

import cn.sellelia.gzzs.http.HttpClient;
import cn.sellelia.gzzs.http.HttpException;
import cn.sellelia.gzzs.http.Response;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;

public class JrpcSupport  implements Serializable {
    /**
     * Comes from the same Configuration.getSource() call as source. It is what getRes appends as
     * the source parameter.
     */
    public static final String CONSUMER_KEY = Configuration.getSource(); 
    public static final String CONSUMER_SECRET =  "";
    public static final String TAG = "JrpcSupport";
	private static final long serialVersionUID = -1486360080128882436L;
	/**
	 * Kept apart from the HttpClient's own credentials. setCredentials updates both, but Jrpc's
	 * login and the one-argument constructors update these fields only.
	 */
	protected String mUserId;
	protected String mPassword;
	protected HttpClient http = null;
	protected String source = Configuration.getSource();
	/**
	 * Paths such as "servlet/login" and "JRPC" are appended straight to this value, with no
	 * separator added.
	 */
	protected String baseURL = Global.BasePath;
    /**
     * Set to GMT in every constructor. In this class it is used only by equals, hashCode and
     * toString.
     */
    private SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
	protected final boolean USE_SSL = Configuration.useSSL();
    
	public  JrpcSupport(){
		http = new HttpClient();
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	public  JrpcSupport(String userId, String password){
		http = new HttpClient(userId,password);
		mUserId = userId;
		mPassword = password;
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	/**
	 * Delegates first so that http gets the credentials, then replaces the default baseURL.
	 */
	public  JrpcSupport(String userId, String password, String baseURL){
		this(userId, password);
		this.baseURL = baseURL;
	}
	
	public HttpClient getHttpClient() {
		return http;
	}
	
	public void setCredentials(String username, String password) {
		mUserId = username;
		mPassword = password;
        this.http.setCredentials(username, password);
    }
	
	public static boolean isValidCredentials(String username, String password) {
		return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
	}
	
	public void reset() {
        http.reset();
    }
	
	/**
	 * Checks only that the HttpClient holds non-empty credentials, not that a session exists.
	 */
	public boolean isLoggedIn () {
		return isValidCredentials(http.getUserId(), http.getPassword());
    }
	
	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}
	
	public String getBaseURL() {
		return baseURL;
	}
	
	public String getUserId() {
		return this.http.getUserId();
    }
	
	public String getPassword(){
		return this.http.getPassword();
	}
	
	/**
	 * A blocking GET to servlet/login with the tex_ field names and the stored credentials. It
	 * throws HttpException on failure.
	 */
	public Response login() throws HttpException {
		final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("timeout",HttpClient.encode("true")));
        params.add(new BasicNameValuePair("tex_username", HttpClient.encode(mUserId)));
        params.add(new BasicNameValuePair("tex_password", HttpClient.encode(mPassword)));
		return getRes(baseURL + "servlet/login", params, false);
	}

	protected Response getRes(String url, boolean authenticate) throws HttpException {
        return getRes(url, null, authenticate);
    }


	protected Response getRes(String url, String name1, String value1, boolean authenticate) throws HttpException {
		final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(name1, HttpClient.encode(value1)));
		return getRes(url, params, authenticate);
	}

	protected Response getRes(String url, String name1, String value1, String name2, String value2, boolean authenticate) throws HttpException {
		final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(name1, HttpClient.encode(value1)));
		params.add(new BasicNameValuePair(name2, HttpClient.encode(value2)));
		return getRes(url, params, authenticate);
	}

	protected Response getRes(String url,ArrayList<BasicNameValuePair> params, boolean authenticated) throws HttpException {
		if (url.indexOf("?") == -1)
			url += "?source=" + CONSUMER_KEY;
		else {
			if (url.indexOf("source") == -1)
				url += "&source=" + CONSUMER_KEY;
		}
		url = url + "&format=html";
		if (params != null && params.size() > 0)
			url = url + "&" + HttpClient.encodeParameters(params);
		return http.get(url, authenticated);
	}
    
	/**
	 * Adds format to the caller's own list, so params must be non-null and mutable, and reusing
	 * the same list adds format again.
	 */
	protected Response postRes(String url,ArrayList<BasicNameValuePair> params, boolean authenticated) throws HttpException {
		params.add(new BasicNameValuePair("format", HttpClient.encode("html")));
		return http.post(url, params, authenticated);
	}
    
	/**
	 * Copies the pairs into a new growable list, which is what postRes needs because it appends to
	 * its list.
	 */
	public ArrayList<BasicNameValuePair> createParams(final BasicNameValuePair... nameValuePair){
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for(BasicNameValuePair param : nameValuePair){
			params.add(param);
		}
		return params;
	}
	
	 /**
	  * Compares only baseURL, format, http and source. Credentials and any subclass state are
	  * ignored.
	  */
	 @Override
	 public boolean equals(Object o) {
	        if (this == o) return true;
	        if (o == null || getClass() != o.getClass()) return false;

	        JrpcSupport jrpcSupport = (JrpcSupport) o;

	        if (!baseURL.equals(jrpcSupport.baseURL)) return false;
	        if (!format.equals(jrpcSupport.format)) return false;
	        if (!http.equals(jrpcSupport.http)) return false;
	        if (!source.equals(jrpcSupport.source)) return false;

	        return true;
	 }
	 
	 /**
	  * Uses the same four fields as equals, so equal objects hash alike.
	  */
	 @Override
	 public int hashCode() {
	        int result = http.hashCode();
	        result = 31 * result + baseURL.hashCode();
	        result = 31 * result + source.hashCode();
	        result = 31 * result + format.hashCode();
	        return result;
	 }

	 @Override
	 public String toString() {
	        return "Jrpc{" +
	                "http=" + http +
	                ", baseURL='" + baseURL + '\'' +
	                ", source='" + source + '\'' +
	                ", format=" + format +
	                '}';
	 }

}
