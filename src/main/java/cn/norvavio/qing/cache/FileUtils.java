/*
 * File copy and recursive delete helpers used by the cache. Copy failures are mapped onto SDK
 * exceptions, with a full disk reported as cancellation.
 */
package cn.norvavio.qing.cache;

import cn.norvavio.qing.g.exception.CancelledException;
import cn.norvavio.qing.g.exception.NetworkTimeoutException;
import cn.norvavio.qing.net.HttpUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * copy file from src to path
     */
    public static void copyFile(File src, File path)
	    throws NetworkTimeoutException, CancelledException {

	FileInputStream fileInputStream = null;
	BufferedInputStream bufferedInputStream = null;
	FileOutputStream fileOutputStream = null;
	BufferedOutputStream bufferedOutputStream = null;
	try {
	    fileInputStream = new FileInputStream(src);
	    bufferedInputStream = new BufferedInputStream(fileInputStream);
	    fileOutputStream = new FileOutputStream(path);
	    bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

	    // Copies in 5 KB (5120-byte) chunks. Writing only length bytes keeps the final short chunk
	    // from being padded with stale data.
	    byte data[] = new byte[5 * 1024];
	    int length = -1;
	    while ((length = bufferedInputStream.read(data)) != -1) {
			bufferedOutputStream.write(data, 0, length);
	    }
	    bufferedOutputStream.flush();
	    fileOutputStream.flush();
	} catch (IOException e) {
		// A disk-full error, as judged by HttpUtils.isNoSpaceError, becomes CancelledException.
		// Any other IOException, including a missing source file, becomes NetworkTimeoutException.
		if (HttpUtils.isNoSpaceError(e)) {
			throw new CancelledException();
		} else {
			throw new NetworkTimeoutException(e);
		}
	} finally {
	    HttpUtils.closeQuietly(fileInputStream);
	    HttpUtils.closeQuietly(bufferedInputStream);
	    HttpUtils.closeQuietly(fileOutputStream);
	    HttpUtils.closeQuietly(bufferedOutputStream);
	}
    }

    /**
     * Deletes depth first, so each directory is emptied before its own delete. A missing path is a
     * no-op, and individual delete failures are ignored.
     */
    public static void deleteRecursively(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            if (file.isDirectory()) {
                File [] files = file.listFiles();
                // listFiles returns null when the directory cannot be listed. Treating that as
                // empty still lets the directory itself be tried.
                if (files == null) files = new File[0];
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteRecursively(f.getAbsolutePath());
                    } else if (f.isFile()) {
                        f.delete();
                    }
                }
                file.delete();
            } else if (file.isFile()) {
                file.delete();
            }
        }
    }

}
