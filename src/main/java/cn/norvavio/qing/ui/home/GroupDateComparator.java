/*
 * Orders GroupInfo objects by share time, newest first; equal times compare as 0. For example,
 * shareTime 200 against 100 gives -1, so 200 sorts ahead.
 */
package cn.norvavio.qing.ui.home;

import cn.norvavio.qing.sync.model.GroupInfo;

import java.util.Comparator;

class GroupDateComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareByDate((GroupInfo) o1, (GroupInfo) o2);
    }

    public int compareByDate(GroupInfo a, GroupInfo b) {
        if (a.shareTime == b.shareTime) {
            return 0;
        }

        return (a.shareTime > b.shareTime ? -1 : 1);
    }
}
