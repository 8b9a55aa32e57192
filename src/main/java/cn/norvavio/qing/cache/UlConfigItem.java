/*
 * Holds one upload cache record and converts it to and from a newline-separated text block.
 * toString writes fifteen lines in a fixed order, and parse reads them back by position. parse
 * also accepts shorter blocks from older layouts: it sets the fields those lines lack to null and
 * the version to -1, and returns null for any block it cannot read. Empty optional fields are
 * written as a single space and read back as null.
 */
package cn.norvavio.qing.cache;

import android.text.TextUtils;

import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.net.HttpUtils;
import cn.norvavio.qing.sync.model.BlockManifest;
import cn.norvavio.qing.sync.model.UploadTask;
import cn.norvavio.qing.transfer.UploadState;

import org.json.JSONObject;

public class UlConfigItem {
	private String name;
	private long size;
	private long modifiedTime;
	private long lastAccessTime;
	private long expireTime;
	private BlockManifest extra;
	private UploadTask json;
	private UploadState fileInfo;
	private String tagA;
	private String tagB;
	private String tagC;
	private String tagD;
	private long version;

	public static UlConfigItem parse(String content) {
		UlConfigItem item;
		// A null content throws here, outside the try, instead of returning null.
		String[] lines = content.split("\n");
		try {
			
			if (lines.length >= 15) {
				BlockManifest extra;
				if (!TextUtils.isEmpty(lines[7].trim())) {
					extra = BlockManifest.fromJson(lines[7]);
				} else {
					extra = null;
				}

				UploadTask json;
				if (!TextUtils.isEmpty(lines[8].trim())) {
					json = UploadTask.fromJson(new JSONObject(HttpUtils
							.base64DecodeString(lines[8])));
				} else {
					json = null;
				}
				
				UploadState fileInfo;
				if (!TextUtils.isEmpty(lines[9].trim())) {
					fileInfo = UploadState.fromJson(lines[9]);
				} else {
					fileInfo = null;
				}
				
				String tagA;
				// A line of only whitespace counts as empty, so a tag made of spaces does not
				// survive a round trip and comes back null.
				if (!TextUtils.isEmpty(lines[10].trim())) {
					tagA = lines[10];
				} else {
					tagA = null;
				}
				
				String tagB;
				if (!TextUtils.isEmpty(lines[11].trim())) {
					tagB = lines[11];
				} else {
					tagB = null;
				}
				
				String tagC;
				if (!TextUtils.isEmpty(lines[12].trim())) {
					tagC = lines[12];
				} else {
					tagC = null;
				}

				String tagD;
				if (!TextUtils.isEmpty(lines[13].trim())) {
					tagD = lines[13];
				} else {
					tagD = null;
				}
				
				item = new UlConfigItem(lines[2], Long.parseLong(lines[3]),
						Long.parseLong(lines[4]), Long.parseLong(lines[5]),
						Long.parseLong(lines[6]), extra, json, fileInfo, tagA, tagB, tagC, tagD, Long.parseLong(lines[14]));
				
			} else if (lines.length >= 10) {
				BlockManifest extra;
				if (!TextUtils.isEmpty(lines[7].trim())) {
					extra = BlockManifest.fromJson(lines[7]);
				} else {
					extra = null;
				}

				UploadTask json;
				if (!TextUtils.isEmpty(lines[8].trim())) {
					json = UploadTask.fromJson(new JSONObject(HttpUtils
							.base64DecodeString(lines[8])));
				} else {
					json = null;
				}
				
				UploadState fileInfo;
				if (!TextUtils.isEmpty(lines[9].trim())) {
					fileInfo = UploadState.fromJson(lines[9]);
				} else {
					fileInfo = null;
				}
				
				item = new UlConfigItem(lines[2], Long.parseLong(lines[3]),
						Long.parseLong(lines[4]), Long.parseLong(lines[5]),
						Long.parseLong(lines[6]), extra, json, fileInfo, null, null, null, null, -1);
				
			} else if (lines.length >= 7) {
				item = new UlConfigItem(lines[2], Long.parseLong(lines[3]),
						Long.parseLong(lines[4]), Long.parseLong(lines[5]),
						Long.parseLong(lines[6]), null, null, null, null, null, null, null, -1);
				
			} else {
				item = null;
			}
		} catch (Exception e) {
			QingLog.debug("ULConfigItem.parse() : parse content fail : %s",
					content);
			item = null;
		}
		return item;
	}

	public UlConfigItem(String name, long size, long modifiedTime, long lastAccessTime, long expireTime,
			BlockManifest extra, UploadTask json, UploadState fileInfo, String tagA, String tagB, String tagC, String tagD,
			long version) {
		this.name = name;
		this.size = size;
		this.modifiedTime = modifiedTime;
		this.lastAccessTime = lastAccessTime;
		this.expireTime = expireTime;
		this.extra = extra;
		this.json = json;
		this.fileInfo = fileInfo;
		this.tagA = tagA;
		this.tagB = tagB;
		this.tagC = tagC;
		this.tagD = tagD;
		this.version = version;
	}

	@Override
	public String toString() {
		String tagA = getTagA();
		String tagB = getTagB();
		String tagC = getTagC();
		String tagD = getTagD();
		
		// The space placeholder keeps each line non-empty, so split in parse does not drop
		// trailing blank fields and later lines keep their positions. parse trims it back to null.
		String extra = " ";
		if (getExtraInfo() != null) {
			extra = this.extra.toJson();
		}
		
		String json = " ";
		// getExtra returns the UploadTask kept in json, so this check guards the Base64 JSON line.
		if (getExtra() != null) {
			json = HttpUtils.base64EncodeString(this.json.toJson().toString());
		}
		
		String fileInfo = " ";
		if (getFileInfo() != null) {
			fileInfo = this.fileInfo.toJson();
		}
		
		if (tagA == null) {
			tagA = " ";
		}
		if (tagB == null) {
			tagB = " ";
		}
		if (tagC == null) {
			tagC = " ";
		}
		if (tagD == null) {
			tagD = " ";
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append("cloud.example.ul.cache").append("\n");
		builder.append("1").append("\n");
		builder.append(this.name).append("\n");
		builder.append(this.size).append("\n");
		builder.append(this.modifiedTime).append("\n");
		builder.append(this.lastAccessTime).append("\n");
		builder.append(this.expireTime).append("\n");
		builder.append(extra).append("\n");
		builder.append(json).append("\n");
		builder.append(fileInfo).append("\n");
		builder.append(tagA).append("\n");
		builder.append(tagB).append("\n");
		builder.append(tagC).append("\n");
		builder.append(tagD).append("\n");
		// The version is the last line, with no newline after it.
		builder.append(this.version);
		return builder.toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * Returns the UploadTask field json, not the BlockManifest field extra, which getExtraInfo
	 * returns.
	 */
	public UploadTask getExtra() {
		return json;
	}

	public void setJson(UploadTask json) {
		this.json = json;
	}
	
	public BlockManifest getExtraInfo() {
		return extra;
	}
	
	public void setExtraInfo(BlockManifest extra) {
		this.extra = extra;
	}
	
	public UploadState getFileInfo() {
		return fileInfo;
	}
	
	public void setFileInfo(UploadState fileInfo) {
		this.fileInfo = fileInfo;
	}
	
	public String getTagA() {
		return tagA;
	}

	public String getTagB() {
		return tagB;
	}
	
	public void setTagB(String tagB) {
		this.tagB = tagB;
	}
	
	public String getTagC() {
		return tagC;
	}

	public String getTagD() {
		return tagD;
	}
	
	public long getVersion() {
		return version;
	}
}
