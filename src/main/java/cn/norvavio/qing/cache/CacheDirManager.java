/*
 * Keeps the cache root's ".config" table in memory and on disk. load parses and checks it,
 * writeConfig and incrementVersion rewrite the whole file under an exclusive file lock, and the
 * query methods map its items to files under the root. load or setConfig must run before any
 * method that calls getConfig, because the table starts out null.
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
import java.util.ArrayList;
import java.util.TreeMap;

import cn.norvavio.qing.g.exception.NetworkTimeoutException;
import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.net.HttpUtils;

/**
 * A wrapper class for the root directory of cache holding cache items. 
 * Each item is stored as a file in a sub directory of the root directory.
 */
public class CacheDirManager {
	private File rootDir;
	private File configFile;
	private FinishConfigTable config;

	public CacheDirManager(File path) {
		if (path == null) {
			throw new IllegalArgumentException("path is null!!!");
		}

		this.rootDir = path;
		this.configFile = new File(rootDir, ".config");
	}

	/**
	 * When the file cannot be parsed, load deletes it and then throws, so the next load finds no
	 * file and leaves the table null.
	 */
	public void load() throws NetworkTimeoutException {
		if (configFile.exists()) {
			String text = readConfigText();
			config = FinishConfigTable.parse(text);
			if (config == null) {
				QingLog.debug("can not parse old config file, delete it: %s",
						configFile.getAbsolutePath());
				configFile.delete();
				throw new NetworkTimeoutException(
						"can not parse config file.");
			}
			
			this.upgradeConfig();
			
			// For a version 2 table, the stored table name must equal serializeItems of the
			// current items. Right after upgradeConfig both values come from the same call, so an
			// upgraded file always passes this check.
			if (config.getTableName() != null) {
				// check consistency
				String tmpName = config.serializeItems();
				if (!tmpName.equals(config.getTableName())) {
					// delete all file cause config files conflicts
					FileUtils.deleteRecursively(rootDir.getParent());
					throw new NetworkTimeoutException();
				}
			}
		}
	}
	
	private void upgradeConfig() throws NetworkTimeoutException {
		// A table below version 2 gets a table name derived from its items and is rewritten at
		// once, so a version 1 file is stored as version 2.
		if (config.getVersion() < 2) {
			String newTableName = config.serializeItems();
			config.setTableName(newTableName);
			config.setVersion(2);
			writeConfig();
		}
	}
	
	public int incrementVersion() throws NetworkTimeoutException {
		int newRevision;
		FileOutputStream out = null;
		FileChannel channel = null;
		FileLock fileLock = null;
		try {
			// Opening the stream truncates the file, so the full table is serialized again from
			// memory and written at position 0. The revision comes from the in-memory table, not
			// from the file, e.g. 4 in memory becomes 5, is written and returned.
			out = new FileOutputStream(configFile);
			channel = out.getChannel();
			fileLock = channel.lock();

			FinishConfigTable config = getConfig();
			int revision = config.getRevision() + 1;
			config.setRevision(revision);
			channel.write(ByteBuffer.wrap(config.toString().getBytes("utf-8")), 0);
			newRevision = revision;

		} catch (IOException e) {
			throw new NetworkTimeoutException();
		} finally {
			if (fileLock != null) {
				try {
					fileLock.release();
				} catch (IOException e1) {
					throw new NetworkTimeoutException(e1);
				}
			}

			HttpUtils.closeQuietly(channel);
			HttpUtils.closeQuietly(out);
		}
		
		return newRevision;
	}

	public String readConfigText() throws NetworkTimeoutException {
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
			HttpUtils.closeQuietly(br);
			HttpUtils.closeQuietly(reader);
		}

		return text;
	}

	public void writeConfig() throws NetworkTimeoutException {

		FileLock fileLock = null;
		FileChannel channel = null;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(configFile);
			channel = out.getChannel();
			fileLock = channel.lock();

			channel.write(ByteBuffer.wrap(getConfig().toString().getBytes("utf-8")), 0);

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

	public FinishConfigTable getConfig() {
		return config;
	}

	public void setConfig(FinishConfigTable config) {
		this.config = config;
	}

	/*
	 * Query interface.
	 */

	public File fileForItem(FinishItem item) {
		File file = null;

		if (item != null) {
			String groupId = item.getGroupId();
			String path = String.valueOf(item.getPath());
			if (groupId != null && path != null) {
				file = fileAt(groupId, path);
			}
		}

		return file;
	}

	/**
	 * Keys are update times, so the map iterates oldest first. Of two items with the same time,
	 * only the one later in the list is kept. Items whose file cannot be resolved are skipped.
	 */
	public TreeMap getAllFiles() {
		TreeMap<Long, File> map = new TreeMap<Long, File>();

		ArrayList<FinishItem> items = getConfig().getItems();
		for (FinishItem item : items) {
			File file = fileForItem(item);
			if (file != null) {
				map.put(item.getUpdateTime(), file);
			}
		}

		return map;
	}

	/*
	 * Caller should guarantee path/name are valid.
	 */
	public File fileAt(String path, String name) {
		// Creates the directory even when only looking a file up; the file itself is not created.
		File dir = new File(rootDir.getPath() + File.separator + path);
		dir.mkdirs();

		File file = new File(dir, name);
		return file;
	}
}
