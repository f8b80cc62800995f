/*
 * Reads and rewrites the app's zip archive of web files. readZipFileCotent returns one entry as
 * text, or as a Base64 string for jpg, png and gif entries, while readZipFileCotent2 hands back a
 * raw stream. When no archive path is given, both use Utils.getFilePath() plus Global.zipname, and
 * both look names up under a Global.proname folder. operZipFile merges an update archive into the
 * old one through a temporary rename, and upMemoryFile overwrites cached files that the update
 * also contains. getAssetsZip copies a bundled asset into the file path the first time it is
 * called.
 */
package cn.sellelia.gzzs.common;

import android.content.Context;

import cn.sellelia.gzzs.WebMainActivity;
import cn.sellelia.gzzs.encoder.BASE64Encoder;
import cn.sellelia.gzzs.upd.Utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip文件操作
 *
 */
public class ZipOper {
	private String dir_path = "attached/";
	private String down_path = "download/";
	private static String encoding = "GBK";

	/**
	 *
	 * 读取制定文件
	 *
	 * @param zippath为空的话就是当前的文件压缩包
	 * @param filess
	 */
	public static String readZipFileCotent(String zippath, final String filess) {
		// The buffer stays empty when the entry is missing or an IOException is caught, so callers
		// get "" rather than null in both cases.
		StringBuffer sb = new StringBuffer();
		try {
			if (zippath == null) {
				zippath = Utils.getFilePath() + Global.zipname;
			}
			String str = filess;
			// Entries sit under a proname folder; with proname "app", "js/a.js" becomes
			// "app/js/a.js", while "app/js/a.js" is left unchanged.
			if (!str.startsWith(Global.proname + "/")) {
				str = Global.proname + "/" + str;
			}
			ZipFile zipFile = new ZipFile(zippath);
			ZipEntry entry = zipFile.getEntry(str);
			if (entry == null) {
				zipFile.close();
				return sb.toString();
			}
			InputStream zipips = zipFile.getInputStream(entry);
			// The extension is the text after the last dot, lower-cased, so "IMG.PNG" gives "png";
			// a name without a dot yields the whole name.
			String ext = str.substring(str.lastIndexOf(".") + 1, str.length()).toLowerCase();
			System.out.println(zippath + "----------------------------------------" + str);
			if (ext.equals("jpg") || ext.equals("png") || ext.equals("gif")) {
				byte[] data = new byte[zipips.available()];
				// one read() of an inflating stream may stop short: read the whole entry
				new DataInputStream(zipips).readFully(data);
				BASE64Encoder encoder = new BASE64Encoder();
				// Line breaks from the encoder are stripped so the result is one continuous Base64
				// string.
				sb.append(encoder.encode(data).replaceAll("[\\t\\n\\r]", ""));
			} else {
				// Text is rebuilt line by line, so CRLF endings come back as "\n" and every line,
				// the last included, ends with "\n".
				BufferedReader br = new BufferedReader(new InputStreamReader(zipips));
				String tempStr = null;
				while (true) {
					tempStr = br.readLine();
					if (tempStr == null) {
						break;
					}
					sb.append(tempStr + "\n");
				}
				br.close();
			}
			zipips.close();
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Returns an open stream on the entry, or null when the entry is missing or the archive cannot
	 * be read.
	 */
	public static InputStream readZipFileCotent2(String zippath, String str) {
		InputStream zipips = null;
		try {
			if (zippath == null) {
				zippath = Utils.getFilePath() + Global.zipname;
			}
			// Request paths are normalised only when they lack the prefix: "/css/images/x.png?v=2"
			// becomes "/images/x.png" and then "app/images/x.png" when proname is "app".
			if (!str.startsWith(Global.proname + "/")) {
				if (str.startsWith("/css/images/")) {
					str = str.replace("/css/images/", "/images/");
				}
				if (str.indexOf("?") > -1) {
					str = str.substring(0, str.indexOf("?"));
				}
				if (str.startsWith("/")) {
					str = Global.proname + str;
				} else {
					str = Global.proname + "/" + str;
				}
			}
			ZipFile zipFile = new ZipFile(zippath);
			zipips = zipFile.getInputStream(zipFile.getEntry(str));
		} catch (NullPointerException e) {
			System.out.println("文件" + str + "不存在");
		} catch (IOException e) {
			System.out.println("读取文件" + str + "出错了");
		}
		return zipips;
	}

	/**
	 * 用新压缩包中的文件替换旧压缩包中的同名文件
	 *
	 * @param zipnew
	 * @param zipold
	 * @return
	 */
	public static boolean operZipFile(String zipnew, String zipold) {
		boolean status = false;
		try {
			byte[] buf = new byte[1024];

			File zipFile = new File(zipold);
			File tempFile = new File(zipold.replace(Global.proname + "." + Global.prosuffix, Global.proname + "_temp." + Global.prosuffix));
			// Clears any leftover temp file from an earlier run so the rename target is free.
			tempFile.delete();

			// The old archive is moved aside and becomes the copy source while a new archive is
			// written at the original path.
			boolean renameOk = zipFile.renameTo(tempFile);
			if (renameOk) {
				ZipInputStream zin = new ZipInputStream(new FileInputStream(tempFile));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipold));
				ZipFile zipFilenew = new ZipFile(zipnew);
				ZipEntry entry = zin.getNextEntry();
				while (entry != null) {
					String name = entry.getName();

					// 判断新文件中是否有该文件，如果有就使用新文件中的文件替换原来的文件
					boolean notInFiles = true;
					// Every old entry triggers a full scan of the new archive's entries, so the
					// cost is old count times new count.
					Enumeration<? extends ZipEntry> zipEntrys = zipFilenew.entries();
					while (zipEntrys.hasMoreElements()) {
						ZipEntry zipEntry = zipEntrys.nextElement();
						if (zipEntry.getName().equals(name) && !zipEntry.isDirectory()) {
							notInFiles = false;
							break;
						}
					}
					// Old entries are copied only when the new archive has no non-directory entry
					// of the same name; replaced entries come from the second pass.
					if (notInFiles) {
						out.putNextEntry(new ZipEntry(name));
						int len;
						while ((len = zin.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					}
					entry = zin.getNextEntry();
				}
				zin.close();
				// The second pass appends every entry of the new archive, directories included.
				Enumeration<? extends ZipEntry> zipEntrys = zipFilenew.entries();
				while (zipEntrys.hasMoreElements()) {
					ZipEntry zipEntry = zipEntrys.nextElement();
					InputStream in = zipFilenew.getInputStream(zipEntry);
					String fileName = zipEntry.getName();
					ZipEntry entryn = new ZipEntry(fileName);
					try {
						// A name already written, such as a directory entry copied from the old
						// archive, makes putNextEntry throw; that exception is ignored.
						out.putNextEntry(entryn);
					} catch (Exception e) {

					}
					byte[] buffer = new byte[512];
					int nNumber;
					while ((nNumber = in.read(buffer)) != -1) {
						out.write(buffer, 0, nNumber);
					}
					out.closeEntry();
					in.close();
				}
				out.close();
				zipFilenew.close();
				tempFile.delete();
			}
			// Returns true only if the rename succeeded and nothing threw; a failed rename leaves
			// the old archive where it was and returns false.
			status = renameOk;
		} catch (Exception e) {
			status = false;
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Strips the proname prefix from each entry name and overwrites the matching file in
	 * WebMainActivity.mKwMain.mCache. Entries that have no cached file are skipped. Returns true
	 * once all entries are processed without an exception.
	 */
	public static boolean upMemoryFile(String zippath) {
		boolean status = false;
		try {
			ZipFile zipFile = new ZipFile(zippath);
			Enumeration<? extends ZipEntry> zipEntrys = zipFile.entries();
			while (zipEntrys.hasMoreElements()) {
				ZipEntry zipEntry = zipEntrys.nextElement();
				InputStream in = zipFile.getInputStream(zipEntry);
				String servler = zipEntry.getName();
				if (servler.startsWith(Global.proname + "/")) {
					servler = servler.replaceFirst(Global.proname + "/", "");
				}
				// Names with a ".." segment, such as "a/../b", are skipped and never written to
				// the cache.
				if (hasParentSegment(servler)) {
					in.close();
					continue;
				}
				File f1 = WebMainActivity.mKwMain.mCache.getFile(Global.proname + "/" + servler);
				if (f1.exists()) {
					f1.delete();
					final int FILE_BUFFER_SIZE = 1024 * 20;
					byte[] buf = new byte[FILE_BUFFER_SIZE];
					OutputStream out = new FileOutputStream(f1);
					while (true) {
						int readSize = in.read(buf, 0, FILE_BUFFER_SIZE);
						if (readSize == -1) {
							break;
						}
						out.write(buf, 0, readSize);
					}
					out.close();
				}
			}
			zipFile.close();
			status = true;
		} catch (Exception e) {
			status = false;
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Splits on both "/" and "\", so "a\..\b" matches, while a name that merely contains dots,
	 * such as "a..b", does not.
	 */
	private static boolean hasParentSegment(String name) {
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies asset "www/" + filepath to Utils.getFilePath() + filepath only if the target is
	 * absent; an existing target returns false without copying.
	 */
	public static boolean getAssetsZip(Context ct, String filepath) {
		boolean state = false;
		String zippath = Utils.getFilePath() + filepath;
		File f1 = new File(zippath);
		if (!f1.exists()) {
			File d = f1.getParentFile();
			if (!d.exists()) {
				d.mkdirs();
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				in = ct.getResources().getAssets().open("www/" + filepath);
				if (in != null) {
					final int FILE_BUFFER_SIZE = 1024 * 20;
					byte[] buf = new byte[FILE_BUFFER_SIZE];
					out = new FileOutputStream(new File(zippath));
					while (true) {
						int readSize = in.read(buf, 0, FILE_BUFFER_SIZE);
						if (readSize == -1) {
							break;
						}
						out.write(buf, 0, readSize);
					}
					state = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
				// After any failure the partial file is removed, so a later call copies again.
				if (!state) {
					f1.delete();
				}
			}
		}
		return state;
	}



}
