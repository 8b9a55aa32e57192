/*
 * Orders upload tasks by finishTime, newest first: 200 against 100 gives -1, placing 200 ahead,
 * and equal times give 0.
 */
package cn.norvavio.qing.ui.transmission.upload;

import java.util.Comparator;

class ItemComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compareItems((UploadTask)lhs, (UploadTask)rhs);
    }

    public int compareItems(UploadTask lhs, UploadTask rhs)
    {
        if (lhs.finishTime == rhs.finishTime)
        {
            return 0;
        }

        return (lhs.finishTime > rhs.finishTime) ? -1 : 1;
    }


}
