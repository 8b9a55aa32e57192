/*
 * Wraps one upload cache entry directory. Its ".config" file holds a single UlConfigItem text
 * block, which load parses and writeConfig rewrites, and the data file sits beside it under the
 * item's name.
 */
package cn.norvavio.qing.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import cn.norvavio.qing.g.exception.NetworkTimeoutException;
import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.net.HttpUtils;

public class UlEntry {
	private final File dir;
	private final File configFile;
	private UlConfigItem entryItem;

	public UlEntry(File path) {
		if (path == null) {
			throw new IllegalArgumentException("path is null!!!");
		}

		dir = path;
		configFile = new File(dir, ".config");
	}

	/**
	 * An unparsable file is deleted and the item set to null without throwing; a missing file
	 * leaves the item unchanged.
	 */
	public void load() throws NetworkTimeoutException {
		if (configFile.exists()) {
			String text = readConfigText();
			entryItem = UlConfigItem.parse(text);
			if (entryItem == null) {
				QingLog.debug("can not parse old config file, delete it: %s",
						configFile.getAbsolutePath());
				configFile.delete();
			}
		}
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
			HttpUtils.closeQuietly(reader);
			HttpUtils.closeQuietly(br);
		}

		return text;
	}

	/**
	 * Requires an item set by load or setItem, since toString is called on it. The text is encoded
	 * with the platform default charset, and no file lock is taken.
	 */
	public void writeConfig() throws NetworkTimeoutException {
		OutputStream out = null;
		OutputStreamWriter rep = null;
		try {
			out = new FileOutputStream(configFile);
			rep = new OutputStreamWriter(out);
			rep.write(getItem().toString());
			rep.flush();

		} catch (FileNotFoundException e) {
			throw new NetworkTimeoutException(e);
		} catch (IOException e) {
			throw new NetworkTimeoutException(e);
		} finally {
			HttpUtils.closeQuietly(rep);
			HttpUtils.closeQuietly(out);
		}
	}

	public UlConfigItem getItem() {
		return entryItem;
	}

	public void setItem(UlConfigItem item) {
		entryItem = item;
	}

	/**
	 * Returns null for an empty or null name; the item itself must be non-null.
	 */
	public File getDataFile() {
		String name = entryItem.getName();
		return name != null && name.length() > 0 ? new File(dir,
				name) : null;
	}
}
