/*
 * Keeps one shared map loaded from app preferences and offers static helpers for files on external
 * storage. clearCache empties the preference-backed file cache, then deletes the contents of the
 * qingCache directory. The other helpers create the Download directory, read a file's modification
 * time, existence and size, and pick an unused file name. resolveUniqueName lists the directory
 * once and hands the listing to findFreeName, which calls numberedName for each candidate after
 * the first.
 */
package cn.norvavio.qing.cache2;

import android.os.Environment;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.util.AppPreferences;
import cn.norvavio.qing.journal.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class CacheManager {

	HashMap index;
	
	private static CacheManager instance;
	
	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public synchronized static CacheManager getInstance(){
	    if(instance == null){
	    	instance = new CacheManager(); 
	    }
	    
	    return instance;
	}
	
	private CacheManager(){
		// An empty map is used when the preferences return null.
		index = new AppPreferences(QingApp.getInstance()).getFileCacheMap();
		if(index == null){
			index = new HashMap();
		}
	}

	public void clearCache() {
		new AppPreferences(QingApp.getInstance()).clearFileCache();
        //清除缓存文件
		if(!StorageUtils.isExternalStorageMounted()){
			return;
		}
		// Only direct children are deleted, and File.delete fails on a non-empty subdirectory.
		String cacheDirName = "/Android/data/" + QingApp.getInstance().getPackageName() + "/qingCache";
		File file = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirName);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				f.delete();
			}
		} else {
			file.delete();
		}
	}
	
	public static File getDownloadDir() {
		if(!StorageUtils.isExternalStorageMounted()){
			// Returns null when external storage is not mounted, so callers must check for it.
			return null;
		}
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/");
		if(!file.exists()){
			file.mkdir();
		}
		return file;
	}
	
	public static long getLastModified(String path) {
		// -1 means a null path or a missing file.
		long result = -1;
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				result = file.lastModified();
			}
		}
		return result;
	}
	
	public static boolean fileExists(String path) {
		boolean result = false;
		if (path == null) {
			return result;
		}
		File file = new File(path);
		if (file.exists()) {
			result = true;
		}
		return result;
	}
	
	// Returns a name not yet used in the directory, appending " (n)" before the extension if needed
	public synchronized static String resolveUniqueName(File parent, String name) {
		String resultName = name;
		if (parent.exists() && parent.isDirectory() == true) {
			File[] listFiles = parent.listFiles();
			if (listFiles != null && listFiles.length != 0) {
				resultName = CacheManager.findFreeName(listFiles, name, 0);
			}
		}
		return resultName;
	}
	
	/**
	 * Each recursion level rescans the whole listing with the next count, so "a.txt" beside
	 * "a.txt" and "a (1).txt" gives "a (2).txt".
	 */
	private static String findFreeName(File[] files, String name, long count) {
		String tmpName = null;
		if (count == 0) {
			tmpName = new String(name);
		} else {
			tmpName = numberedName(name, count);
		}
		String resultName = tmpName;
		for (File file : files) {
			if (file.getName().equals(resultName)) {
				resultName = findFreeName(files, name, ++count);
				break;
			}
		}
		return resultName;
	}
	
	private static String numberedName(String name, long count) {
		String resultName = new String(name);
		int lastPeriodIndex = resultName.lastIndexOf(".");
		// The split needs a period that is not the last character, so "x." gives "x. (1)" and
		// ".rc" gives " (1).rc".
		if(lastPeriodIndex > -1 && lastPeriodIndex < resultName.length() - 1){
			resultName = String.format(Locale.US, "%1$s (%2$d)%3$s", resultName.substring(0, lastPeriodIndex), count, resultName.substring(lastPeriodIndex, resultName.length()));
		}else{
			resultName = String.format(Locale.US, "%1$s (%2$d)", resultName, count);
		}
	    return resultName;
	}
	
	public static long getFileSize(String localPath){
		File file = new File(localPath);
		if(file.exists()){
			return file.length();
		}else{
			// A missing file reports size 0, the same as an empty file.
			return 0;
		}
	}
}
