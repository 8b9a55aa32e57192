/*
 * Resolves per-user cache folders under a hidden .Qing folder on external storage. Both methods
 * return null when storage is not mounted. getCacheDir builds on getRootCacheDir and creates the
 * folder the first time it is asked for.
 */
package cn.norvavio.qing.cache;

import android.os.Environment;

import cn.norvavio.qing.auth.Session;

import java.io.File;
import java.util.Locale;

public class CacheDirectory {

	public static File getRootCacheDir() {
		boolean isSDCardExisted = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());

		if (isSDCardExisted) {
			return new File(Environment.getExternalStorageDirectory(),
					".Qing");
		} else {
			return null;
		}
	}

	public static File getCacheDir(Session owner) {
		if (owner != null && Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {

			// For a user id of 42 this is <root>/c/42. A null owner, or a failed mkdirs, falls
			// through to null.
			File cacheDir = new File(getRootCacheDir(), String.format(
					Locale.US, "%s/%s", "c", owner.getUser().userId));
			if (cacheDir.exists()) {
				return cacheDir;
			} else {
				if (cacheDir.mkdirs()) {
					return cacheDir;
				}
			}
		}
		return null;
	}


}
