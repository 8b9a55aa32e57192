package cn.norvavio.qing.ui.filelist;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import cn.norvavio.qing.sync.model.FileItem;

class ItemComparator implements Comparator {

	private boolean descending;
	private int sortType;
	private Collator collator;

	@Override
	public int compare(Object obj, Object obj1) {

		return compareItems((FileItem) obj, (FileItem) obj1);
	}

	public ItemComparator(boolean descending, int sortType) {
		super();
		this.descending = descending;
		collator = Collator.getInstance(Locale.CHINESE);
		this.sortType = sortType;
	}

	public int compareItems(FileItem item1, FileItem item2) {

		int cmp;
		switch (sortType) {
		case 0: // sort by name
			// In every sort type, when exactly one item's isFolder() is true, that item comes first,
			// before the flip at the end.
			if (item1.isFolder() ^ item2.isFolder()) {
				if (item1.isFolder()) {
					cmp = -1;
				} else {
					cmp = 1;
				}
				break;
			}
			cmp = collator.compare(item1.name, item2.name);
			break;
		case 1:
			if (item1.isFolder() ^ item2.isFolder()) {
				if (item1.isFolder()) {
					cmp = -1;
				} else {
					cmp = 1;
				}
				break;
			}
			// Before the flip, larger modifyTime sorts first; case 2 does the same with size.
			if (item1.modifyTime == item2.modifyTime) {
				cmp = 0;
			} else if (item1.modifyTime > item2.modifyTime) {
				cmp = -1;
			} else {
				cmp = 1;
			}
			break;
		case 2:
			if (item1.isFolder() ^ item2.isFolder()) {
				if (item1.isFolder()) {
					cmp = -1;
				} else {
					cmp = 1;
				}
				break;
			}
			if (item1.size == item2.size) {
				cmp = 0;
			} else if (item1.size > item2.size) {
				cmp = -1;
			} else {
				cmp = 1;
			}
			break;
		default:
			cmp = 0;
		}
		// Ascending order negates the result, which also moves the isFolder() group last. An unknown
		// sortType treats all items as equal.
		if (!descending) {
			cmp = -cmp;
		}
		return cmp;
	}
}
