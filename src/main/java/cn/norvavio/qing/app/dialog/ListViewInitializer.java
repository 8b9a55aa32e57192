/*
 * Callback that receives a ListView so the caller can configure it.
 */
package cn.norvavio.qing.app.dialog;

import android.widget.ListView;

public interface ListViewInitializer {
    public void initListView(ListView listView);
}
