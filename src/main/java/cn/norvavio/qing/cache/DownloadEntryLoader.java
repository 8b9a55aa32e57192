/*
 * Maps a user plus a file or download task to an entry directory under <root>/d/<userId>/<scope>,
 * then loads or creates a DownloadEntry there. Loading stamps the current time as last access and
 * rewrites the config. Creating writes a fresh config built from the FileItem or DownloadTask over
 * whatever was there. Task entries sit in an h subfolder keyed by task id, while file entries sit
 * directly under the file id. Session-based lookups return null when external storage is
 * unavailable.
 */
package cn.norvavio.qing.cache;

import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.g.exception.NetworkTimeoutException;
import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.sync.model.DownloadTask;
import cn.norvavio.qing.sync.model.FileItem;

import java.io.File;
import java.util.Locale;

public class DownloadEntryLoader {

    /**
     * read entry
     */
    static public DownloadEntry loadEntry(Session owner, FileItem item) {
	// Returns null both when the directory is missing and when touchEntry finds its config
	// unreadable.
	File entryFile = getEntryFile(owner, item.scope, item.id);
	if (entryFile != null && entryFile.exists()) {
	    return touchEntry(entryFile);
	} else {
	    return null;
	}
    }

    static public DownloadEntry loadEntryForTask(Session owner, DownloadTask task) {
	File entryFile = getEntryHeaderFile(owner, task.scope, String.valueOf(task.taskId));
	if (entryFile != null && entryFile.exists()) {
	    return touchEntry(entryFile);
	} else {
	    return null;
	}
    }

    /**
     * Unlike loadEntry, this leaves the access time alone. The entry may hold a null config item
     * when .config is missing or corrupt. Read failures are thrown, not swallowed.
     */
    static public DownloadEntry loadEntryFromFile(File entryFile)
	    throws NetworkTimeoutException {
	DownloadEntry entry = null;
	if (entryFile != null && entryFile.exists()) {
	    entry = new DownloadEntry(entryFile);
	    entry.loadConfig();
	}
	return entry;
    }

    /**
     * create entry, writing a new config over any existing one
     */
    static public DownloadEntry openOrCreateEntry(Session owner, FileItem item)
	    throws NetworkTimeoutException {
	File entryFile = getEntryFile(owner, item.scope, item.id);
	if (entryFile != null) {
	    return createEntry(entryFile, item);
	} else {
	    return null;
	}
    }

    static public DownloadEntry openOrCreateEntryForTask(Session owner,
			    DownloadTask task, String name) throws NetworkTimeoutException {
	File entryFile = getEntryHeaderFile(owner, task.scope, String.valueOf(task.taskId));
	if (entryFile != null) {
	    return createEntryForTask(entryFile, task, name);
	} else {
	    return null;
	}

    }

    /**
     * @return the dLEntryFile
     */
    static private File getEntryFile(Session owner, String scope,
	    String id) {
	File rootCacheDir = CacheDirectory.getRootCacheDir();
	File dLEntryFile = null;
	if (rootCacheDir != null) {
	    // Example: user id 42, scope s and id 7 give <root>/d/42/s/7.
	    String relativePath = String.format(Locale.US, "%s/%s/%s/%s",
		    "d", owner.getUser().userId, scope, id);
	    dLEntryFile = new File(rootCacheDir, relativePath);
	}
	return dLEntryFile;
    }

    static private File getEntryHeaderFile(Session owner, String scope,
	    String id) {

	File rootCacheDir = CacheDirectory.getRootCacheDir();
	File dLEntryFile = null;

	if (rootCacheDir != null) {
	    // Same layout with an extra h segment, for example <root>/d/42/s/h/7 for task id 7.
	    String relativePath = String.format(Locale.US, "%s/%s/%s/h/%s",
		    "d", owner.getUser().userId, scope, id);
	    dLEntryFile = new File(rootCacheDir, relativePath);
	}
	return dLEntryFile;
    }

    /**
     * A missing or unparsable config, or any exception while reading or writing, becomes null.
     * Exceptions are also logged. Callers therefore see only a usable entry or null.
     */
    static private DownloadEntry touchEntry(File trashEntryFile) {
	DownloadEntry entry = null;
	try {
	    entry = new DownloadEntry(trashEntryFile);
	    entry.loadConfig();
	    // touch last access time
	    DownloadConfigItem item = entry.getConfigItem();
	    if (item != null) {
		item.setLastAccessTime(System.currentTimeMillis());
		entry.writeConfig();
		return entry;
	    }
	} catch (Exception e) {
	    QingLog
		    .error("DLEntry on path %s is corrupt", trashEntryFile.getPath());
	}
	return null;
    }

    static private DownloadEntry createEntry(File trashEntryFile,
	    FileItem item) throws NetworkTimeoutException {
	DownloadEntry entry = null;
	// The mkdirs result is ignored. If the directory cannot be made, opening the config stream
	// fails and writeConfig throws NetworkTimeoutException.
	trashEntryFile.mkdirs();
	entry = new DownloadEntry(trashEntryFile);
	// A new record starts with create time and check time 0, last access set to now, and the file
	// id as source.
	entry.setConfigItem(new DownloadConfigItem(item.name, 0, item.size,
		System.currentTimeMillis(), 0, item.id));
	entry.writeConfig();

	return entry;
    }

    static private DownloadEntry createEntryForTask(File entryFile,
			    DownloadTask task, String name) throws NetworkTimeoutException {
	DownloadEntry entry = null;
	entryFile.mkdirs();
	entry = new DownloadEntry(entryFile);
	// Same layout as createEntry, but the name comes from the caller and the source is the task's
	// file id.
	entry.setConfigItem(new DownloadConfigItem(name, 0, task.size, System
			    .currentTimeMillis(), 0, task.fileId));
	entry.writeConfig();

	return entry;
    }

}
