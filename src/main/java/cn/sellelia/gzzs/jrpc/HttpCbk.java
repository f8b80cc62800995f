/*
 * Answers requests from the embedded async HTTP server for a web view. The first path segment is
 * taken as an app name, and the rest picks a resource. A few fixed pages come from assets, with
 * index.html swapped for an error page until Global.zipisDownload is set. /localimg/ serves files
 * from external storage. Every other path is served from a per-app cache file, which is filled
 * first from the local zip package and, failing that, downloaded from the server.
 */
package cn.sellelia.gzzs.jrpc;

import android.os.Environment;
import android.util.Log;

import cn.sellelia.gzzs.WebMainActivity;
import cn.sellelia.gzzs.async.http.server.AsyncHttpServerRequest;
import cn.sellelia.gzzs.async.http.server.AsyncHttpServerResponse;
import cn.sellelia.gzzs.async.http.server.HttpServerRequestCallback;
import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.JrpcSupport;
import cn.sellelia.gzzs.common.ZipOper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpCbk extends JrpcSupport implements HttpServerRequestCallback {

	@Override
	public void onRequest(AsyncHttpServerRequest req,
			AsyncHttpServerResponse rep) {
		String servler=req.getFullPath();
		
		Log.d("HttpCbk", servler);
		// the first path segment names the app, the rest is the resource inside it
		String app=servler.substring(1,Math.max(1, servler.substring(1, servler.length()).indexOf("/")+1));
		servler=servler.substring(app.length()+1, servler.length());
		Log.d("HttpCbk", app+"__"+servler);
		if (servler.equals("/cordova.js")) {
			rep.send(WebMainActivity.mKwMain.getFromAssetss("www/cordova.js"));
		} else if (servler.equals("/index.html")) {
			String str = "";
			// Until the package is marked downloaded, index.html is replaced by the error page,
			// read through getFromAssetss rather than getFromAssets.
			if (Global.zipisDownload){
				str = WebMainActivity.mKwMain.getFromAssets("www/index.html");
			}else{
				str = WebMainActivity.mKwMain.getFromAssetss("www/errload.html");
			}
			rep.send(str);
		} else if (servler.equals("/neterr.html")) {
			String str = WebMainActivity.mKwMain.getFromAssets("www" + servler);
			rep.send(str);
		} else if (servler.equals("/userpwderr.html")) {
			String str = WebMainActivity.mKwMain.getFromAssets("www" + servler);
			rep.send(str);
		} else if (servler.equals("/blank.html")) {
			String str = WebMainActivity.mKwMain.getFromAssets("www" + servler);
			rep.send(str);
		} else {
			try {
				 if(servler.startsWith("/localimg/")){
						// Nine characters drop /localimg but keep the following slash, so
						// /localimg/sdcard/a.jpg becomes the absolute path /sdcard/a.jpg.
						String path = servler.substring(9, servler.length());
    				  File f=new File(path);
    				  // The file is sent only if it exists and its canonical path, with .. and
    				  // links resolved, lies inside external storage. Otherwise this branch sends
    				  // nothing.
    				  if (f.exists() && f.getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
    					Log.d(servler, f.getAbsolutePath() + " exists");
  						rep.sendFile(f);
    				  }
					}else{
						if(servler.indexOf("/static/mobile/")>-1){
							// 15 is the length of /static/mobile/, so everything through it is
							// cut: /static/mobile/js/a.js becomes js/a.js, without a leading
							// slash.
							servler = servler.substring(servler.indexOf("/static/mobile/")+15, servler.length());
						}
						if(servler.startsWith("/mobile")){
							// Drops the seven characters of /mobile, keeping the slash that
							// follows.
							servler = servler.substring(7, servler.length());
						}
						
    				  // The cache key joins app and path, so the same path under two apps gives
    				  // two keys.
    				  File f = WebMainActivity.mKwMain.mCache.getFile(app+servler);
    				  if (f.exists()) {
    						Log.d(servler, f.getAbsolutePath() + " exists");
    						rep.sendFile(f);
    					} else {
    							// try to fill the cache from the local zip package first
    							InputStream in = null;
    							OutputStream out = null;
    							try {
    								in = ZipOper.readZipFileCotent2(null,
    										servler);
    								if (in != null) {
    									Log.d(servler, f.getAbsolutePath() + " load ok");
    									// Copies in 20 KB chunks; read returns -1 at the end, and
    									// only the bytes actually read are written.
    									int FILE_BUFFER_SIZE = 20 * 1024;
    									byte buf[] = new byte[FILE_BUFFER_SIZE];
    									int readSize;
    									out = new FileOutputStream(f);
    									while ((readSize = in.read(buf, 0,
    											FILE_BUFFER_SIZE)) != -1)
    										out.write(buf, 0, readSize);
    								}
    							} catch (Exception e) {
    								e.printStackTrace();
    								// A copy that fails partway is deleted, so a truncated file is
    								// never served from the cache later.
    								f.delete();
    							}finally{
    								try {
    									if (in != null) in.close();
    									if (out != null) out.close();
    									} catch (IOException e) {}
    							}
    					
    							// Serves the zip copy if one was written; otherwise falls through
    							// to the server download.
    							if (f.exists()) {
    								
    								rep.sendFile(f);
    								
    							} else {
    								
    									// otherwise download it from the server into the cache
    									in = null;
    									out = null;
    									try {
    										String propath="";
    										// Paths under userfiles take Global.propath as their
    										// base, and paths under attached, sattached or
    										// zattached take Global.BasePath, each with its
    										// leading slash removed. For example, /userfiles/a.png
    										// is fetched as propath followed by userfiles/a.png.
    										if (servler.startsWith("/userfiles/")) {
    									  	  	propath=Global.propath;
    									  	  	servler = servler.substring(1, servler.length());
    									  	}
    									  	if (servler.startsWith("/attached/") || servler.startsWith("/sattached/") || servler.startsWith("/zattached/")) {
    									  		propath=Global.BasePath;
    									  	  	servler = servler.substring(1, servler.length());
    									  	}
    										// Repeats the base choice for paths that already lack
    										// the slash, such as those left by the /static/mobile/
    										// cut. Any other path is requested as it stands, with
    										// an empty base.
    										if (servler.startsWith("userfiles/")) {
    									  	  	propath=Global.propath;
    									  	}
    										if (servler.startsWith("attached/") || servler.startsWith("sattached/") || servler.startsWith("zattached/")) {
    									  		propath=Global.BasePath;
    									  	}
    										in = http.get(propath+servler).asStream();
    			
    										// Same 20 KB copy into the cache file as for the zip.
    										int FILE_BUFFER_SIZE = 20 * 1024;
    										byte buf[] = new byte[FILE_BUFFER_SIZE];
    										int readSize;
    										
    										out = new FileOutputStream(f);
    										while ((readSize = in.read(buf, 0,
    												FILE_BUFFER_SIZE)) != -1) out.write(buf, 0, readSize);
    									} catch (Exception e) {
    										// a download cut short is not kept: an empty reply below
    										f.delete();
    									}finally{
    				    					try {
    				    					if (in != null) in.close();
    				    					if (out != null) out.close();
    				    					} catch (IOException e) {}
    				    					// Runs in finally, so the client always gets either
    				    					// the cached file or an empty body, even when the
    				    					// download threw.
    				    					if (f.exists()) {
    											rep.sendFile(f);
    										}else{
    											rep.send("");
    										}
    					
    									}	
    							}
    					
    					}
					
					}			
			

				} catch (Exception e) {
					// Exceptions from any branch are only printed; no reply is sent for them here.
					e.printStackTrace();
				}
			
				
			
		}
		
	}

}
