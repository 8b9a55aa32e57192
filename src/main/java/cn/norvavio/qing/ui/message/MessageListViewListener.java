/*
 * Callback for row taps in MessageListView; the argument is the index into the message list.
 */
package cn.norvavio.qing.ui.message;

public interface MessageListViewListener {
    public abstract void onMessageClick(int messageid);
}
