/*
 * Checks the server for a newer version of the app and broadcasts the answer. Each start command
 * makes doJob spawn a thread. That thread calls get to download and SAX-parse the version XML into
 * the shared version field, and checkNewVersion then compares it with the installed versionName.
 * The result goes out as a broadcast with action "gzzs_gbxversionService", and bound clients reach
 * the service through VersionBinder.
 */
package cn.sellelia.gzzs.upd;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import cn.sellelia.gzzs.common.Global;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class VersionService extends Service {

	private final IBinder iBinder = new VersionBinder();
	private Version version = new Version();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new check thread starts on every startService call; the return value is the framework
		// default.
		doJob();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return iBinder;
	}

	public void doJob() {
		new Thread() {
			@Override
			public void run() {
				version = get();
				Intent intent = new Intent();
				intent.setAction("gzzs_gbxversionService");
				if (version != null) {
					if (checkNewVersion()) {// 有新版
						intent.putExtra("version", version);
						intent.putExtra("flag", true);
					} else {
						intent.putExtra("flag", false);
					}
					// "suss" is "y" whenever parsing succeeded and "n" when get failed. "flag" is
					// sent only in the "y" case, and "version" only when a newer one exists.
					intent.putExtra("suss", "y");
				} else {// 获取程序包版本号出错，无法比较
					intent.putExtra("suss", "n");
				}
				sendBroadcast(intent);
			}
		}.start();
	}

	// 比较版本
	public boolean checkNewVersion() {
		// Stays "0.0.0" if no package named Global.PGK is installed.
		String currVsCode = "0.0.0";
		try {
			currVsCode = this.getPackageManager().getPackageInfo(Global.PGK, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (version != null) {
			String serverCode = version.getVersionCode();
			if (serverCode == "0.0.0") {
				return false;
			} else {
				// Utils.validateNum makes the comparison from the installed and server version
				// strings.
				if (Utils.validateNum(currVsCode, serverCode)) {
					return true; // 有新版
				} else {
					return false;
				}
			}

		}
		return false;
	}

	// 下载并解析服务器上的版本信息
	public Version get() {
		version = new Version();// 每次检查从新实体开始，上次失败留下的null不影响本次
		try {
			String resultStr = Utils.downloadFile(Global.VersionUrl);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which startElement stores and
			// characters compares.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// 解析器不支持时沿用默认设置
			}
			DefaultHandler defaultHandler = new DefaultHandler() {
				String tagname;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
					// tagname keeps the last opened element even after its end tag, so whitespace
					// between elements is reported under that name; the empty checks below drop
					// those trimmed blanks.
					this.tagname = localName;
				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException {
					if (this.tagname.equals("serverCode")) {
						String ver = new String(ch, start, length).trim();
						if (ver != null && !ver.equals("")) {
							version.setVersionCode(ver); // 把版本写入到实体
						}
					} else if (this.tagname.equals("apkUrl")) {
						String apkurl = new String(ch, start, length).trim();
						if (apkurl != null && !apkurl.equals("")) {
							version.setApkUrl(apkurl); // url下载路径
						}
					}
				}
			};
			reader.setContentHandler(defaultHandler);
			reader.parse(new InputSource(new StringReader(resultStr)));// 解析xml
		} catch (Exception e) {
			// Any download or parse error leaves null, which doJob reports as "suss" = "n".
			version = null;
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Gives bound clients in the same process a direct reference to this service.
	 */
	class VersionBinder extends Binder {
		public VersionService getService() {
			return VersionService.this;
		}
	}
}
