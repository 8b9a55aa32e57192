/*
 * Orders download tasks by lastModified, newest first, for the finished group. For example, times
 * 300, 100 and 200 sort to 300, 200, 100.
 */
package cn.norvavio.qing.ui.transmission.download;

import java.util.Comparator;

class RequestTimeComparator implements Comparator {
	public int compare(Object lhs, Object rhs) {
		return compareByTime((DownloadTask2) lhs, (DownloadTask2) rhs);
	}

	public int compareByTime(DownloadTask2 lhs, DownloadTask2 rhs) {
		return lhs.lastModified == rhs.lastModified ? 0 : (lhs.lastModified > rhs.lastModified ? -1 : 1);
	}
}
