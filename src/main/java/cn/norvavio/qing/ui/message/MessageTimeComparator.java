/*
 * Orders Comment objects newest first by ctime for MessageFragment.sortMessages.
 */
package cn.norvavio.qing.ui.message;

import cn.norvavio.qing.sync.model.Comment;

import java.util.Comparator;

public class MessageTimeComparator implements Comparator {
    final MessageFragment owner;
    public MessageTimeComparator(MessageFragment owner){
        this.owner = owner;
    }
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByTime((Comment)lhs, (Comment)rhs);
    }

    // Newest first.
    public int compareByTime(Comment lhs, Comment rhs){
        // Uses explicit comparison rather than subtraction; for ctime 200 against 100 it returns
        // -1, putting 200 first.
        return lhs.ctime == rhs.ctime ? 0 : lhs.ctime > rhs.ctime ? -1 : 1;
    }
}
