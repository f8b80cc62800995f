package cn.sellelia.gzzs.upd;

import java.io.Serializable;
import java.util.Map;

/**
 * 版本信息：程序版本号、apk地址和程序包版本信息
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;
	private String versionCode = "0.0.0";
	private String apkUrl;
	private Map versionInfo;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public Map getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(Map versionInfo) {
		this.versionInfo = versionInfo;
	}
}
