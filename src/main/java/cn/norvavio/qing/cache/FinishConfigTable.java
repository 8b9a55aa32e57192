/*
 * Holds a table of FinishItem records and converts it to and from text. The text is a fixed first
 * line, then version, table name, status, last update time and revision, then one item per line.
 * Lookups scan the item list linearly and pick the newest item by update time for a task id or
 * key. serializeItems passes the item lines, without the header, through HttpUtils.sha1Hex.
 */
package cn.norvavio.qing.cache;

import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.net.HttpUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class FinishConfigTable {
	private int version;
	private String tableName;
	private int status;
	private long lastUpdateTime;
	private int revision;

	/**
	 * Raw list that must hold only FinishItem objects, because every reader casts each element.
	 * Anything else causes ClassCastException. The constructor stores the caller's list itself, so
	 * later changes through either reference are shared.
	 */
	public ArrayList items = new ArrayList();

	public FinishConfigTable(int version, String tableName, int status,
			long lastUpdateTime, int revision, ArrayList items) {
		this.version = version;
		this.tableName = tableName;
		this.status = status;
		this.lastUpdateTime = lastUpdateTime;
		this.revision = revision;
		this.items = items;
	}

	/**
	 * Returns null when fewer than six lines are present or a header number fails to parse; the
	 * first line is not checked. Item lines that are empty, or that FinishItem.parse rejects, are
	 * skipped without failing the table.
	 */
	static public FinishConfigTable parse(String content) {
		FinishConfigTable configTable = null;

		String[] args = content.split("\n");
		if (args.length < 6) {
			QingLog
					.debug(
							"FinishConfigTable.parse() : line number not match args.length: %d",
							args.length);
			return configTable;
		}
		try {
			ArrayList newItems = new ArrayList();
			// Items start at index 6, after the fixed line at 0 and the five header values at
			// indices 1 to 5.
			for (int i = 6; i < args.length; i++) {
				if (args[i].length() > 0) {
					FinishItem item = FinishItem.parse(args[i]);
					if (item != null) {
						newItems.add(item);
					}
				}
			}

			// Example: lines header, 2, name, 1, -1, 1 give version 2, table name name, status 1,
			// last update -1 and revision 1.
			configTable = new FinishConfigTable(Integer.parseInt(args[1]),
					args[2], Integer.parseInt(args[3]), Long.parseLong(args[4]),
					Integer.parseInt(args[5]), newItems);

		} catch (Exception e) {
			QingLog
					.debug(
							"FinishConfigTable.parse() : parse content fail : %s",
							content);
			configTable = null;
		}

		return configTable;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		// Every header and item line ends with a newline. This keeps the line positions that parse
		// expects.
		buffer.append("qing.wps.cn.complete.cache").append("\n").append(version)
				.append("\n").append(tableName).append("\n").append(status)
				.append("\n").append(lastUpdateTime).append("\n")
				.append(revision).append("\n");

		for (Iterator it = items.iterator(); it.hasNext();) {
			FinishItem item = (FinishItem) it.next();
			buffer.append(item.toString()).append("\n");
		}

		return buffer.toString();
	}

	/**
	 * Collects the items with this task id and keeps the one with the greatest update time. On
	 * ties the earlier item in list order wins, since the comparison is strict. Returns null when
	 * nothing matches.
	 */
	public FinishItem getLatestByTaskId(long taskId) {
		ArrayList itemsFilter = new ArrayList();
		for (Iterator it = items.iterator(); it.hasNext();) {
			FinishItem item = (FinishItem) it.next();
			if (taskId == item.getTaskId()) {
				itemsFilter.add(item);
			}
		}

		FinishItem item = null;
		if (itemsFilter.size() > 0) {
			item = (FinishItem) itemsFilter.get(0);
		}
		for (int i = 1; i < itemsFilter.size(); i++) {
			if (item.getUpdateTime() < ((FinishItem) itemsFilter.get(i))
					.getUpdateTime()) {
				item = ((FinishItem) itemsFilter.get(i));
			}
		}

		return item;
	}

	/**
	 * Returns the first item whose update time matches exactly, so duplicate times resolve to the
	 * earliest in list order.
	 */
	public FinishItem findItemByUpdateTime(long updateTime) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			FinishItem item = (FinishItem) it.next();
			if (updateTime == item.getUpdateTime()) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Same selection as getLatestByTaskId but matched on key. An item with a null key would throw
	 * NullPointerException here.
	 */
	public FinishItem getLatestByKey(String key) {
		ArrayList itemsFilter = new ArrayList();
		for (Iterator it = items.iterator(); it.hasNext();) {
			FinishItem item = (FinishItem) it.next();
			if (item.getKey().equals(key)) {
				itemsFilter.add(item);
			}
		}

		FinishItem item = null;
		if (itemsFilter.size() > 0) {
			item = (FinishItem) itemsFilter.get(0);
		}
		for (int i = 1; i < itemsFilter.size(); i++) {
			if (item.getUpdateTime() < ((FinishItem) itemsFilter.get(i))
					.getUpdateTime()) {
				item = ((FinishItem) itemsFilter.get(i));
			}
		}

		return item;
	}

	/**
	 * Produces the same item lines as toString, without the header, before hashing.
	 */
	public String serializeItems() {
		StringBuffer buffer = new StringBuffer();
		for (Iterator it = items.iterator(); it.hasNext();) {
			FinishItem item = (FinishItem) it.next();
			buffer.append(item.toString());
			buffer.append("\n");
		}
		return HttpUtils.sha1Hex(buffer.toString());
	}

	public void addItem(FinishItem item) {
		items.add(item);
	}

	/**
	 * remove uses equals, which FinishItem does not override. Only the identical instance is
	 * removed, not an item with equal fields.
	 */
	public void removeItem(FinishItem item) {
		items.remove(item);
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName
	 *            the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the lastUpdateTime
	 */
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * @param lastUpdateTime
	 *            the lastUpdateTime to set
	 */
	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public ArrayList getItems() {
		return items;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}
}
