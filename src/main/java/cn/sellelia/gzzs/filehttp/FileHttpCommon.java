/*
 * Wraps one shared AbHttpUtil in helpers for file download, multipart upload, GET, POST and byte
 * download, each reporting through a progress dialog and toasts. getInstance must run before any
 * helper, because it stores the http helper, the Context and a fresh ProgressDialog in static
 * fields. Every callback reads those fields when it fires, not when the request starts. Each
 * helper hands a listener to AbHttpUtil: onStart shows the dialog, onProgress rewrites its text
 * where the listener overrides it, and onFinish dismisses it. The test methods build fixed
 * requests against ImagePagerActivity.instance and route them through getInstance to the matching
 * helper.
 */
package cn.sellelia.gzzs.filehttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.sellelia.gzzs.photoview2.ImagePagerActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 
 * 
 * @Description：public工具类
 */
public class FileHttpCommon {

	/** Http操作类. */
	private static AbHttpUtil mAbHttpUtil = null;
	
	/**
	 * Scale for the progress text: transferred bytes are mapped onto 0..max, so the dialog reads
	 * as a count out of 100.
	 */
	private final int max = 100;

	private final int progress = 0;
	
	/** 进度框. */
	private static ProgressDialog progressDialog = null;

	/**
	 * Rebuilt by getInstance whenever the caller passes a different Context, so all callers from
	 * one screen share it.
	 */
	private static FileHttpCommon instance = null;

	/**
	 * Compared by reference in getInstance and used by every toast. Because it is static, a
	 * request still running when another screen calls getInstance will toast on, and update the
	 * dialog of, that newer screen.
	 */
	private static Context context = null;
	
    /**
     * 构造函数. 
     */
    public FileHttpCommon() {
        
    }

	/**
	 * Returns the shared instance. On first use, or when the Context differs, it replaces the http
	 * helper, Context and dialog together. Passing the same Context with a different AbHttpUtil
	 * keeps the old helper, since only the Context is compared.
	 */
	public static FileHttpCommon getInstance(AbHttpUtil mAbHttpUtils,Context contexts) {
		if (instance == null || context != contexts) {// 换了界面时用新界面的context和进度框
			instance = new FileHttpCommon();
			context = contexts;
			mAbHttpUtil = mAbHttpUtils;
			// 设置进度框
			progressDialog = new ProgressDialog(contexts);
			// Touches outside the dialog do not close it; onFinish is what removes it.
			progressDialog.setCanceledOnTouchOutside(false);
			// The listener is empty, so cancelling with the back key only hides the dialog: the
			// request keeps running and its callbacks still fire.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    @Override
			    public void onCancel(DialogInterface dialog) { 
			    	
			    }
			});
		}
		return instance;
	}
    
   
    /**
     * 测试文件下载.
     */
    public void testFileDownload() {
    	// Uses a 10 second timeout. The helper obtained here reaches getInstance, which keeps it
    	// only when the instance is rebuilt for a new Context.
    	AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(ImagePagerActivity.instance);
    	mAbHttpUtil.setTimeout(10000);
    	String url ="http://203.0.113.10/qgddm/images/gzzs_gbx.png";
    	FileHttpCommon mSampleOper = FileHttpCommon.getInstance(mAbHttpUtil,ImagePagerActivity.instance);
    	mSampleOper.fileDownload(url);
    }
    
    /**
     *测试文件上传. 
     */
    public void testFileUpload() {
    	AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(ImagePagerActivity.instance);
    	mAbHttpUtil.setTimeout(10000);
    	String url = "http://203.0.113.10/qgddm/servlet/FileUploadServlet";
    	// The parameters are filled inside try, so a failure there still lets the upload go out
    	// with whatever entries were added before it.
    	AbRequestParams params = new AbRequestParams(); 
    	try {
			   File pathRoot = Environment.getExternalStorageDirectory();
			   String path = pathRoot.getAbsolutePath();
			  
			   
			   //上传的字符串参数
			   params.put("param1", URLEncoder.encode("中文的处理", "UTF-8"));
			   params.put("param2", "2fileupload");
			   params.put("param3", "100");
			   params.put("type", "upload");
		  
			   //上传的文件
			   File file1 = new File(path+"/1.jpg");
			   File file2 = new File(path+"/1.txt");
			   // Each file is keyed by its own name, 1.jpg and 1.txt, both taken from the root of
			   // external storage; no existence check is made here.
			   params.put(file1.getName(), file1);
			   params.put(file2.getName(), file2);	
		} catch (Exception e) {
			   e.printStackTrace();
		}
    	FileHttpCommon mSampleOper = FileHttpCommon.getInstance(mAbHttpUtil,ImagePagerActivity.instance);
    	mSampleOper.fileUpload(url, params);
    }
    
    
    /**
     * 测试表单提交Post和返回.
     */
    public void testSubmitPost() {
    	AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(ImagePagerActivity.instance);
    	mAbHttpUtil.setTimeout(10000);
    	String url = "http://203.0.113.10/qgddm/servlet/FileUploadServlet";
    	AbRequestParams params = new AbRequestParams(); 
    	try {
			   // The value becomes the digit 1 followed by the percent-encoded UTF-8 bytes of the
			   // text.
			   params.put("param1", "1"+URLEncoder.encode("测试", "UTF-8"));
		
			   params.put("param2", "2post");
			   params.put("param3", "10");
			   params.put("type", "post");
		} catch (Exception e) {
			   e.printStackTrace();
		}
    	FileHttpCommon mSampleOper = FileHttpCommon.getInstance(mAbHttpUtil,ImagePagerActivity.instance);
    	mSampleOper.submitPost(url, params);
    }
    	
    
    /**
     * 测试表单提交Get和返回.
     */
    public void testSubmitGet() {
    	AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(ImagePagerActivity.instance);
    	mAbHttpUtil.setTimeout(10000);
    	String info = "测试";
    	try {
    		info =  URLEncoder.encode(info, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	// info is already percent-encoded, so it is appended straight into the query string; if
    	// encoding had thrown, the raw text would be appended instead.
    	String url = "http://203.0.113.10/qgddm/servlet/FileUploadServlet?param1=1"+info+"&param2=2get&param3=10&type=get";
    	
    	FileHttpCommon mSampleOper = FileHttpCommon.getInstance(mAbHttpUtil,ImagePagerActivity.instance);
    	mSampleOper.submitGet(url);
    } 
   
    
    /**
     * 测试byte文件下载.
     */
    public void testByteDownload() {
    	AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(ImagePagerActivity.instance);
    	mAbHttpUtil.setTimeout(10000);
    	String url = "http://203.0.113.10/qgddm/images/gzzs_gbx.png";
    	FileHttpCommon mSampleOper = FileHttpCommon.getInstance(mAbHttpUtil,ImagePagerActivity.instance);
    	mSampleOper.byteDownload(url);
    }

    
    
    /**
     * fileDownload(文件下载方法，也可以下载图片).
     * @param url 下载的url
     */
    public void fileDownload(String url){
    	
    	// The url is passed both to get and to the listener's constructor; onSuccess receives the
    	// saved File.
    	mAbHttpUtil.get(url, new AbFileHttpResponseListener(url) {
    		
    		@Override
    		public void onSuccess(int statusCode, File file) {
    			Toast.makeText(context, "文件上传成功,code="+statusCode+" 保存位置："+file.getPath()+"!", Toast.LENGTH_SHORT).show();
    			Log.d("downloadimg", "onSuccess");
    		}
    		
    		@Override
    		public void onStart() {
    			Log.d("downloadimg", "onStart");
    			// Starts the text at 0 of max before any onProgress call arrives.
    			progressDialog.setMessage("正在保存图片...,0/"+String.valueOf(max));
    			progressDialog.show();
    		}

    		@Override
    		public void onFailure(int statusCode, String content, Throwable error) {
                Toast.makeText(context,"图片保存失败!"+error.getMessage(), Toast.LENGTH_SHORT).show();
            }
    		
    		@Override
    		public void onProgress(int bytesWritten, int totalSize) {
    			// Widening to long before multiplying keeps large files from overflowing int:
    			// 30,000,000 bytes times 100 is 3,000,000,000, past Integer.MAX_VALUE. For 51200
    			// of 204800 bytes the text reads (25/100), because integer division rounds down.
    			progressDialog.setMessage("正在保存图片...("+bytesWritten*(long)max/totalSize+"/"+max+")");
    		}
    		
    		@Override
    		public void onFinish() {
    			// Closes the dialog opened in onStart.
    			progressDialog.dismiss();
    			Toast.makeText(context, "图片保存成功!", Toast.LENGTH_SHORT).show();
    		}

    	});
    }	
    
    /**
     * fileUpload(文件上传方法，也可以上传).
     * @param url 上传的url
     * @param params 上传的参数，用法会用就可以
     */
    public void fileUpload(String url,AbRequestParams params){
    	// Sends params as a POST through the shared helper; the success toast shows the status
    	// code and the reply string.
    	mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
    		@Override
    		public void onSuccess(int statusCode, String content) {
    			Toast.makeText(context,
                        "文件上传成功："+"code="+statusCode+" return="+content+"!", Toast.LENGTH_SHORT).show();
    			Log.d("uploadimg", "onSuccess");
    		}
    		
    		@Override
    		public void onStart() {
    			Log.d("uploadimg", "onStart");
    			progressDialog.setMessage("正在上传文件...,0/"+String.valueOf(max));
    			progressDialog.show();
    		}
    		
    		@Override
    		public void onFailure(int statusCode, String content, Throwable error) {
    			Toast.makeText(context,"文件上传失败!"+error.getMessage(), Toast.LENGTH_SHORT).show();
    		}
    		
    		@Override
    		public void onProgress(int bytesWritten, int totalSize) {
    			// Same 0..100 mapping as for downloads, here over bytes sent.
    			progressDialog.setMessage("正在上传文件...("+bytesWritten*(long)max/totalSize+"/"+max+")");
    		}
    		
    		@Override
    		public void onFinish() {
    			progressDialog.dismiss();
    			Toast.makeText(context, "文件上传成功!", Toast.LENGTH_SHORT).show();
    		}

    	});
    }
    
    
    
    /**
     * submitGet(提交查询Get方法).
     * @param url 上传的url
     */
    public void submitGet(String url){
    	// Issues a GET with the url exactly as given, so the caller must already have encoded any
    	// query, as testSubmitGet does. The dialog shows no count because there is no onProgress
    	// override.
    	mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
    		
    		@Override
    		public void onSuccess(int statusCode, String content) {
    			Toast.makeText(context,"get请求成功："+"code="+statusCode+" return="+content+"!", Toast.LENGTH_SHORT).show();
    			Log.d("submitget", "onSuccess");
    		}
    		
    		@Override
    		public void onStart() {
    			Log.d("submitget", "onStart");
    			progressDialog.setMessage("正在查询...");
    			progressDialog.show();
    		}
    		
    		@Override
    		public void onFailure(int statusCode, String content, Throwable error) {
    			Log.d("submitget", "onFailure");
    			Toast.makeText(context,"请求失败!"+error.getMessage(), Toast.LENGTH_SHORT).show();
    		}
    		
    		@Override
    		public void onFinish() {
    			Log.d("submitget", "onFinish");
    			progressDialog.dismiss();
    			Toast.makeText(context, "get请求成功!", Toast.LENGTH_SHORT).show();
    		}
    	});
    }

    
    
    /**
     * submitPost(提交查询post方法).
     * @param url 上传的url
     * @param params 上传的参数，用法会用就可以
     */
    public void submitPost(String url,AbRequestParams params){
    	// Same flow as submitGet, but posts params in the request body.
    	mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
    		
    		@Override
    		public void onSuccess(int statusCode, String content) {
    			Toast.makeText(context,"post请求成功："+"code="+statusCode+" return="+content+"!", Toast.LENGTH_SHORT).show();
    			Log.d("submitpost", "onSuccess");
    		}
    		
    		@Override
    		public void onStart() {
    			Log.d("submitpost", "onStart");
    			progressDialog.setMessage("正在查询...");
    			progressDialog.show();
    		}
    		
    		@Override
    		public void onFailure(int statusCode, String content, Throwable error) { 
    			Log.d("submitpost", "onFinish");
    			Toast.makeText(context,"请求失败!"+error.getMessage(), Toast.LENGTH_SHORT).show();
    		}
    		
    		@Override
    		public void onFinish() {
    			Log.d("submitpost", "onFinish");
    			progressDialog.dismiss();
    			Toast.makeText(context, "post请求成功!", Toast.LENGTH_SHORT).show();
    		}

    	});
    }
    
    
    /**
     * byteDownload(byte下载方法).
     * @param url 下载的url
     */
    public void byteDownload(String url){
    	// The binary listener hands the whole body to onSuccess as a byte array; there is no
    	// progress text.
    	mAbHttpUtil.get(url,  new AbBinaryHttpResponseListener() {
    		
    		@Override
    		public void onSuccess(int statusCode, byte[] content) {
    			Log.d("byteupload", "onSuccess");
				AbImageUtil.bytes2Bimap(content); 
    		}
    		
    		@Override
    		public void onStart() {
    			Log.d("byteupload", "onStart");
    			progressDialog.setMessage("正在查询...");
    			progressDialog.show();
    		}
    		
    		@Override
    		public void onFailure(int statusCode, String content, Throwable error) {
    			Log.d("byteupload", "onFailure");
    			Toast.makeText(context,"请求失败!"+error.getMessage(), Toast.LENGTH_SHORT).show();
    		}
    		
    		@Override
    		public void onFinish() {
    			Log.d("byteupload", "onFinish");
    			progressDialog.dismiss();
    			Toast.makeText(context, "byteupload请求成功!", Toast.LENGTH_SHORT).show();
    		}

    	});
    }
    
    
}
