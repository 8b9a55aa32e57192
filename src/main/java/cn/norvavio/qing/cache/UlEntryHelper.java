/*
 * Finds, loads and creates upload cache entries under the cache root. Each entry lives in a
 * directory named by hashing the source file's path, its last-modified time and two tags.
 * findEntry opens an existing entry and records its access time, while getOrCreateEntry always
 * writes a fresh config.
 */
package cn.norvavio.qing.cache;

import java.io.File;
import java.util.Locale;

import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.net.HttpUtils;

public class UlEntryHelper {

	public static UlEntry findEntry(Session sess, File file, String tagC,
			String tagD) {
		File parentDir = entryDir(sess, file, tagC, tagD);
		// Returns null when the root is unavailable, the directory is missing or its config does
		// not parse.
		if (parentDir != null && parentDir.exists()) {
			return touchEntry(parentDir);
		}

		return null;
	}

	public static UlEntry loadEntry(File parentDir) {
		if (parentDir != null && parentDir.exists()) {
			try {
				UlEntry entry = new UlEntry(parentDir);
				entry.load();
				return entry;
			} catch (Exception e) {
				QingLog.verbose("ULEntry on path %s is corrupt",
						parentDir.getPath());
			}
		}

		return null;
	}

	public static UlEntry getOrCreateEntry(Session sess, File file,
			String tagC, String tagD) {
		File parentDir = entryDir(sess, file, tagC, tagD);
		if (parentDir != null) {
			// Any existing config in that directory is overwritten by a new item.
			return createEntry(parentDir, file, tagC, tagD);
		}

		return null;
	}

	/*
	 * <cache root>/u/<user id>/<digest>
	 */
	private static File entryDir(Session sess, File file, String tagC,
			String tagD) {
		File dir = CacheDirectory.getRootCacheDir();
		if (dir == null) {
			return null;
		}
		// Because the last-modified time is part of the key, changing the file gives a new
		// directory, and the old entry is no longer found. Null tags take part as the text "null".
		String keys = file.getPath() + file.lastModified() + tagC + tagD;
		String digest = HttpUtils.sha1Hex(keys);
		String parentDir = String.format(Locale.US, "%s/%s/%s",
				"u", sess.getUser().userId, digest);

		return new File(dir, parentDir);
	}

	private static UlEntry touchEntry(File parentDir) {
		try {
			UlEntry entry = new UlEntry(parentDir);
			entry.load();
			UlConfigItem entryItem = entry.getItem();
			if (entryItem != null) {
				long now = System.currentTimeMillis();
				entryItem.setLastAccessTime(now);
				// Finding an entry rewrites its config with the current time as the last access
				// time.
				entry.writeConfig();
				return entry;
			} else {
				return null;
			}
		} catch (Exception e) {
			QingLog.verbose("ULEntry on path %s is corrupt",
					parentDir.getPath());
		}

		return null;
	}

	private static UlEntry createEntry(File parentDir, File file, String tagC,
			String tagD) {
		parentDir.mkdirs();

		UlEntry entry;
		try {
			entry = new UlEntry(parentDir);
			long size = file.length();
			long now = System.currentTimeMillis();
			long lastModified = file.lastModified();
			entry.setItem(new UlConfigItem(file.getName(), 0, size, now,
					lastModified, null, null, null, file.getPath(), null, tagC,
					tagD, -1));
			entry.writeConfig();
		} catch (Exception e) {
			entry = null;
		}

		return entry;
	}
}
