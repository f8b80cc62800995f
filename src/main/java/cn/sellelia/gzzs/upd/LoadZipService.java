/*
 * Checks the remote zip resource version in the background and broadcasts the result under the
 * action "gzzs_gbxZipLoadService". Each start command spawns a thread that fetches the server's
 * version info into the shared version field. It compares that info's upCode with the locally
 * stored config, then sends "suss" ("y" or "n"), "flag" and the version map as text. Binding
 * returns a binder that exposes this service instance.
 */
package cn.sellelia.gzzs.upd;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.sellelia.gzzs.common.Global;

import java.util.Map;

public class LoadZipService extends Service{

	
	 private final IBinder iBinder=new VersionBinder();

	 private Version version=new Version();
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		doJob();
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return iBinder;
	}
	class VersionBinder extends Binder  {
         //开放访问对象给外部的接口
         public LoadZipService getService(){
              return LoadZipService.this;
         }
    }
	public void doJob(){
		new Thread(){
			public void run() {
				// The worker thread reassigns the shared field, and getUrlZipVersion fills and
				// returns that same object, so checkNewVersion sees the fresh info.
				version=getUrlZipVersion();
				Intent intent = new Intent();
				intent.setAction("gzzs_gbxZipLoadService");
					// Info is null only when the fetch or JSON parse failed, so "suss" is "n" and
					// no flag is sent.
					if(version.getVersionInfo()!=null){
						if(checkNewVersion()){
							intent.putExtra("version", Utils.getStrForMap(version.getVersionInfo()));
							intent.putExtra("flag", true);
						}else{
							intent.putExtra("flag", false);
						}
						intent.putExtra("suss", "y");
					}else{
						intent.putExtra("suss", "n");
					}
					sendBroadcast(intent);
			};
		}.start();
	}
	/**
	 * 根據版本號判斷是否需要更新
	 * @return
	 */
	public boolean checkNewVersion() {
		// Stays 0 when the local map is missing or unparsable, so any positive server code then
		// counts as newer.
		double currVsCode=0d;
		try {
			Map cMap=getLocalZipVersion();
			currVsCode=Double.parseDouble(cMap.get("upCode")+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean flag=false;
		if(version!=null){
			Map vMap= version.getVersionInfo();
			double vcode=Double.parseDouble(vMap.get("upCode")+"");
			// Example: server 1.2 and local 1.0 is true, and server 1.0 and local 1.0 is false.
			// Either way the result is true while Global.zipisDownload is false.
			if((vcode!=0d&&!(vcode>0d&&vcode<=currVsCode))||Global.zipisDownload==false){
				flag=true;
			}
		}
		return flag;
	}
	
	/**
	 * 得到服務器升級信息
	 * @return
	 */
	public Version getUrlZipVersion(){
		try {
			String resultStr=Utils.downloadFile(Global.ZipVersionUrl);
			version.setVersionInfo(Utils.getMapForJson(resultStr));
		} catch (Exception e) {
			version.setVersionInfo(null);
			e.printStackTrace();
		}
		return version;
	}
	
	public Map getLocalZipVersion(){
		Map lversion=null;
		try {
			String path=Utils.getFilePath();
			if(Utils.validateFile(Global.proname+"."+Global.configsuffix)){
				lversion=Utils.getMapForJson(Utils.ReaderContent(path+Global.proname+"."+Global.configsuffix));
			}else{
				String resultStr=Utils.downloadFile(Global.ZipVersionUrl);
				Utils.WriterContent(path+Global.proname+"."+Global.configsuffix, resultStr);
				lversion=Utils.getMapForJson(resultStr);
				// On first run the server copy is saved as the local config, but the returned
				// upCode is lowered by 0.1, for example 2.0 to 1.9. The comparison then sees the
				// server as newer and the zip is fetched.
				lversion.put("upCode", Double.parseDouble(lversion.get("upCode")+"")-0.1d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lversion;
	}
}
