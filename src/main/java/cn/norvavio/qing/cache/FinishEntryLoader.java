/*
 * Locates, loads and creates finish-table directories at <root>/c/<userId>/<rootPath>, each
 * handled through a CacheDirManager holding a FinishConfigTable. Loading reads the table and
 * writes it straight back. Creating writes an empty table with version 2, status 1, last update -1
 * and revision 1. Failures come back as null rather than as thrown exceptions.
 */
package cn.norvavio.qing.cache;

import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.g.exception.NetworkTimeoutException;
import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.net.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FinishEntryLoader {

    static public CacheDirManager loadFinishEntry(Session owner,
            String rootPath) {
        File entryFile = getFinishEntryFile(owner, rootPath);
        if (entryFile != null && entryFile.exists()) {
            return touchFinishEntry(entryFile);
        } else {
            return null;
        }
    }

    static public CacheDirManager loadFinishEntryFromFile(File entryFile) {
        if (entryFile != null && entryFile.exists()) {
            return touchFinishEntry(entryFile);
        } else {
            return null;
        }
    }

    static public CacheDirManager openOrCreateFinishEntry(Session owner,
            String rootPath) {
        File entryFile = getFinishEntryFile(owner, rootPath);
        if (entryFile != null) {
            return createFinishEntry(entryFile);
        } else {
            return null;
        }
    }

    /**
     * @return the dLEntryFile
     */
    static public File getFinishEntryFile(Session owner, String rootPath) {
        File rootCacheDir = CacheDirectory.getRootCacheDir();
        File dLEntryFile = null;

        if (rootCacheDir != null) {
            // Same c/<userId> prefix as CacheDirectory.getCacheDir. This method only builds the
            // path and never creates folders.
            String relativePath = String.format(Locale.US, "%s/%s/%s", "c",
                     owner.getUser().userId, rootPath);
            dLEntryFile = new File(rootCacheDir, relativePath);
        }
        return dLEntryFile;
    }

    /**
     * Returns null when load yields no table or anything throws. The exception itself is not
     * logged, only the path as corrupt.
     */
    static private CacheDirManager touchFinishEntry(File E2EEntryFile) {
        CacheDirManager cacheDir = null;
        try {
            cacheDir = new CacheDirManager(E2EEntryFile);
            cacheDir.load();
            // rewrite the loaded config
            FinishConfigTable table = cacheDir.getConfig();
            if (table != null) {
                // Setting the just-loaded table again and writing it means every successful load
                // rewrites the config on disk.
                cacheDir.setConfig(table);
                cacheDir.writeConfig();
                return cacheDir;
            }
        } catch (Exception e) {
            QingLog.error("FEntry on path %s is corrupt", E2EEntryFile.getPath());
        }
        return null;
    }

    static private CacheDirManager createFinishEntry(File cacheDirFile) {
        CacheDirManager cacheDir;
        // The mkdirs result is not checked. A NetworkTimeoutException from constructing or writing
        // yields null.
        cacheDirFile.mkdirs();
        try {
            cacheDir = new CacheDirManager(cacheDirFile);
            FinishConfigTable configTable = new FinishConfigTable(2,
                    HttpUtils.sha1Hex(""), 1, -1, 1,
                    new ArrayList());
            cacheDir.setConfig(configTable);
            cacheDir.writeConfig();

            return cacheDir;
        } catch (NetworkTimeoutException e) {
            return null;
        }
    }
}
