/*
 * Stores one long value in a ".config" file under root/c/<user id>. load reads its first line, and
 * save writes the decimal value at offset 0 under an exclusive file lock. The constructor throws
 * AbortException when that directory cannot be resolved or created.
 */
package cn.norvavio.qing.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Locale;

import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.g.exception.AbortException;
import cn.norvavio.qing.g.exception.NetworkTimeoutException;
import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.net.HttpUtils;

/*
 * Version of local cache for cloud.
 * Directory: "c/<uid>"
 * Value format:  version number
 */
public class VersionStore {
	private final File dir;
	private final File configFile;
	/**
	 * Starts at 0 and keeps its previous value when load finds no file or cannot parse it.
	 */
	private long value;
	
	public VersionStore(Session sess) throws AbortException {
		dir = resolveDir(sess);
		if (dir == null) {
			throw new AbortException();
		}
		
		configFile = new File(dir, ".config");
	}

	public void load() throws NetworkTimeoutException {
		if (configFile.exists()) {
			String text = readConfigText();
			// E.g. a file holding "42" reads back as "42\n" and yields 42. An empty file gives a
			// single empty line, fails to parse and is deleted.
			String[] lines = text.split("\n");
			try {
				value = Long.parseLong(lines[0]);
			} catch (Exception e) {
				QingLog.debug("can not parse old config file, delete it: %s",
						configFile.getAbsolutePath());
				configFile.delete();
			}
		}
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	private String readConfigText() throws NetworkTimeoutException {
		String text;

		FileReader reader = null;
		BufferedReader br = null;
		try {
			reader = new FileReader(configFile);
			br = new BufferedReader(reader);

			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			text = sb.toString();
		} catch (IOException e) {
			throw new NetworkTimeoutException(e);
		} finally {
			HttpUtils.closeQuietly(reader);
			HttpUtils.closeQuietly(br);
		}

		return text;
	}
	
	public void save() throws NetworkTimeoutException {
		FileLock fileLock = null;
		FileChannel channel = null;
		FileOutputStream out = null;
		try {
			// Opening the stream truncates the file, so only the new digits remain, e.g. 7
			// replaces an earlier 120 rather than leaving "720".
			out = new FileOutputStream(configFile);
			channel = out.getChannel();
			fileLock = channel.lock();

			channel.write(ByteBuffer.wrap(String.valueOf(value).getBytes("utf-8")), 0);

		} catch (IOException e) {
			throw new NetworkTimeoutException();
		} finally {
			if (fileLock != null) {
				try {
					fileLock.release();
				} catch (IOException e) {
					throw new NetworkTimeoutException(e);
				}
			}

			HttpUtils.closeQuietly(channel);
			HttpUtils.closeQuietly(out);
		}
	}

	/**
	 * Returns null when the cache root is null or mkdirs fails; an existing directory is reused as
	 * is.
	 */
	public File resolveDir(Session sess) {
		File dir = null;
		File parentDir = CacheDirectory.getRootCacheDir();
		if (parentDir != null) {
			String parentName = String.format(Locale.US, "%s/%s", "c", sess.getUser().userId);
			dir = new File(parentDir, parentName);
			boolean r = dir.exists();
			if (!r) {
				r = dir.mkdirs();
			}
			
			dir = r ? dir : null;
		}
		
		return dir;
	}
}
