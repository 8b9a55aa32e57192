/*
 * Represents one finished-task record and converts it to and from a single slash-separated line.
 * toString writes eleven fields in order: task id, update time, group id, path, md5, tag, file
 * key, size, key, extra and the finished flag. parse reads them back by position and also accepts
 * nine-field lines without extra and flag.
 */
package cn.norvavio.qing.cache;

import android.text.TextUtils;

import cn.norvavio.qing.log.QingLog;

public class FinishItem {
	private long taskId;
	private long updateTime;
	private String path;
	private String groupId;
	private String key;
	private boolean finished;
	private String extra;

	private String tag;
	private String fileKey;
	private String md5;
	private long size;

	static public FinishItem parse(String content) {
		FinishItem item;

		// Dropping one leading slash stops a line that starts with a slash from producing an empty
		// first field.
		if (!TextUtils.isEmpty(content) && content.charAt(0) == '/') {
			content = content.substring(1);
		}

		String[] args = content.split("/");
		try {

			if (args.length >= 11) {
				String extra = args[9];
				// toString writes a null extra as a single space, which maps back to null here.
				if (TextUtils.isEmpty(extra.trim())) {
					extra = null;
				}

				// Positions are reordered into constructor order: md5 is 4, tag 5, file key 6,
				// path 3, size 7, group id 2 and key 8. Only the exact text true at position 10
				// sets the flag.
				item = new FinishItem(Long.parseLong(args[0]),
						Long.parseLong(args[1]), args[4], args[5], args[6],
						args[3], Long.parseLong(args[7]), args[2], args[8],
						extra, "true".equals(args[10]));
			} else if (args.length >= 9) {
				// shorter line without extra and flag fields
				item = new FinishItem(Long.parseLong(args[0]),
						Long.parseLong(args[1]), args[4], args[5], args[6],
						args[3], Long.parseLong(args[7]), args[2], args[8], null, false);
			} else {
				item = null;
			}
		} catch (Exception e) {
			QingLog.debug("DLConfigItem.parse() : parse content fail : %s",
					content);
			item = null;
		}

		return item;
	}

	/**
	 * The isCrypt argument is stored as the finished flag.
	 */
	public FinishItem(long taskId, long updateTime, String md5, String tag,
			String fileKey, String path, long size, String groupId, String key,
			String extra, boolean isCrypt) {
		super();
		this.taskId = taskId;
		this.updateTime = updateTime;
		this.md5 = md5;
		this.tag = tag;
		this.fileKey = fileKey;
		this.path = path;
		this.size = size;
		this.groupId = groupId;
		this.key = key;
		this.extra = extra;
		this.finished = isCrypt;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		// Writing a null extra as a space keeps the line at eleven fields for parse.
		String extra = this.extra == null ? " " : this.extra;
		builder.append(taskId).append("/").append(updateTime).append("/")
				.append(groupId).append("/").append(path).append("/")
				.append(md5).append("/").append(tag).append("/")
				.append(fileKey).append("/").append(size).append("/")
				.append(key).append("/").append(extra).append("/")
				.append(finished);

		return builder.toString();
	}

	/**
	 * @return the taskId
	 */
	public long getTaskId() {
		return taskId;
	}

	/**
	 * @return the updateTime
	 */
	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the extra
	 */
	public String getExtra() {
		return extra;
	}
}
