/*
 * Represents one download cache directory whose metadata lives in a hidden .config file inside it.
 * loadConfig reads and parses that file into a DownloadConfigItem. writeConfig serialises the
 * current item back over the file. getDataFile resolves the cached file named by the item within
 * the same directory. Read and write failures surface as NetworkTimeoutException.
 */
package cn.norvavio.qing.cache;

import cn.norvavio.qing.g.exception.NetworkTimeoutException;
import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.net.HttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class DownloadEntry {

    private final File   entryDir;
    private File         configFile;
    private DownloadConfigItem configItem;

    /**
     * Hold information about a single cache directory.
     *
     * @param dLEntryFile Directory holding cache entry components.
     */
    public DownloadEntry(File dLEntryFile) {
	if (dLEntryFile == null) {
	    throw new IllegalArgumentException("path is null!!!");
	}

	entryDir = dLEntryFile;
	configFile = new File(entryDir, ".config");
    }


    /**
     * With no config file, configItem is left untouched, so a fresh entry stays null. An
     * unparsable file is deleted and configItem becomes null.
     */
    public void loadConfig() throws NetworkTimeoutException {
	if (configFile.exists()) {
	    String configString = readConfigText();
	    configItem = DownloadConfigItem.parse(configString);
	    // 解析不正确，删除旧的配置文件
	    if (configItem == null) {
		QingLog.debug("can not parse old config file, delete it: %s",
			configFile.getAbsolutePath());
		configFile.delete();
	    }
	}

    }

    private String readConfigText() throws NetworkTimeoutException {
	// get config
	FileReader configReader = null;
	BufferedReader bufferedReader = null;
	try {
	    configReader = new FileReader(configFile);
	    bufferedReader = new BufferedReader(configReader);
	    StringBuffer entryBuffer = new StringBuffer();
	    String line = null;
	    // readLine strips terminators, so a newline is appended to each line. The split in the
	    // parser discards the final one.
	    while ((line = bufferedReader.readLine()) != null) {
		entryBuffer.append(line);
		entryBuffer.append("\n");
	    }

	    return entryBuffer.toString();
	} catch (IOException e) {
	    throw new NetworkTimeoutException(e);
	} finally {
	    HttpUtils.closeQuietly(configReader);
	    HttpUtils.closeQuietly(bufferedReader);
	}
    }

    public void writeConfig() throws NetworkTimeoutException {
	FileOutputStream op = null;
	OutputStreamWriter os = null;
	try {
	    // Opening the stream truncates any existing config file before the new text is written.
	    op = new FileOutputStream(configFile);
	    os = new OutputStreamWriter(op);
	    // Needs a config item set by setConfigItem or a successful loadConfig. Otherwise toString
	    // is called on null and a NullPointerException escapes the catch blocks.
	    os.write(getConfigItem().toString());
	    os.flush();
	} catch (FileNotFoundException e1) {
	    throw new NetworkTimeoutException(e1);
	} catch (IOException e) {
	    throw new NetworkTimeoutException(e);
	} finally {
	    HttpUtils.closeQuietly(os);
	    HttpUtils.closeQuietly(op);
	}
    }
    
    public DownloadConfigItem getConfigItem() {
		return configItem;
	}

    public void setConfigItem(DownloadConfigItem configItem) {
		this.configItem = configItem;
	}

    public File getDataFile() {
		DownloadConfigItem cfg = getConfigItem();
		// Throws NullPointerException when no config item is loaded. Returns null for a null or
		// empty file name.
		String fileName = cfg.getFileName();
		if (fileName != null && fileName.length() > 0) {
		    return new File(entryDir, fileName);
		}
		return null;
	}
    
    
}
