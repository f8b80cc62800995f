/*
 * File-backed string cache in the app's files/TinyCache directory. Each key maps to a file named
 * Global.proname + key.hashCode() + extension. Values are written whole, and reads return the
 * file's full content.
 */
package cn.sellelia.gzzs.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class TinyCache {
	protected File cacheDir;
	/**
	 * Each call builds a new instance, but all of them share the same directory.
	 */
	public static TinyCache get(Context ctx){
		String target = ctx.getFilesDir().getAbsolutePath();
		Log.d("TinyCache", target);
		target += "/TinyCache";
		File dir = new File(target);
		return new TinyCache(dir);
	}
	
	private TinyCache(File cacheDir) {
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		this.cacheDir = cacheDir;
	}
	
	/**
	 * For the key "/img/a.png?x=1", the leading "/" is dropped, path becomes "img/a.png" and ext
	 * ".png". The name then uses the hash of the whole key, query included, so keys with the same
	 * hashCode share one file.
	 */
	private File newFile(String key){
		if (key.startsWith("/")) key = key.substring(1);
		String path = key.split("\\?")[0];
		int index = path.lastIndexOf(".");
		String ext = "";
		if(index!=-1){
			ext = path.substring(index);
		}
		// only a file's extension: a JRPC key ends in the request body, which may hold '/' after its last dot
		if (!ext.matches("\\.\\w+")) ext = "";
		return new File(cacheDir,Global.proname+key.hashCode()+ext);
	}
	
	public File getFile(String key){
		return newFile(key);
	}
	
	public String getFilepath(String key){
		return newFile(key).getAbsolutePath();
	}
	
	public void put(String key, String value) {
		File file = newFile(key);
		put(file, value);
	}
	
	/**
	 * FileWriter replaces any earlier content. IO errors are printed, not thrown.
	 */
	public void put(File file, String value) {
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(file), 1024);
			bw.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.flush();
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads available() bytes in a single read and decodes them as UTF-8. Returns "" when anything
	 * fails.
	 */
	private String getFromFile(File file){
		String result = "";
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			int lenght = is.available();  
			byte[] buffer = new byte[lenght];  
			is.read(buffer); 
			result = new String(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns null when no file exists for the key, and "" when reading fails.
	 */
	public String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()){
			return null;
		}
		return getFromFile(file);
	}
	
	public File file(String key) {
		File f = newFile(key);
		if(!f.exists()) f = null;
		return f;
	}
	
	/**
	 * Returns false when no file exists for the key or it cannot be deleted.
	 */
	public boolean remove(String key) {
		File image = newFile(key);
		return image.delete();
	}
	
	/**
	 * Deletes only the directory's direct entries. listFiles gives null when the directory is
	 * missing, and then nothing happens.
	 */
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
