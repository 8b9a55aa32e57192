/*
 * Forwards row taps from MessageListView to its listener as an index into the message list.
 */
package cn.norvavio.qing.ui.message;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class MessageItemClickListener implements AdapterView.OnItemClickListener {
    final MessageListView listView;
    public MessageItemClickListener(MessageListView listView){
        this.listView = listView;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // MessageAdapter reports a row's list index as its id, so the id is passed on as the
        // message position.
        long itemId = adapter.getItemId(position);

        // Header rows report a negative id.
        if(itemId >= 0){
            this.listView.listener.onMessageClick((int) itemId);
        }
    }
}
