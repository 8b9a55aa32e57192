/*
 * Handles a tap on a row of a multi-choice list in an alert dialog. When a checkedItems array was
 * supplied, it first copies the row's new checked state from the ListView into it. It then reports
 * the position and that state to the multi-choice listener.
 */
package cn.norvavio.qing.app.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class CheckedItemClickListener implements AdapterView.OnItemClickListener {
    
    final AlertParams params;
    final ListView listView;
    final AlertController controller;
    
    CheckedItemClickListener(AlertParams params, ListView listView,
            AlertController controller) {
        this.params = params;
        this.listView = listView;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // By the time this runs the ListView has already toggled the row, so isItemChecked returns
        // the new state. The position must be within the bounds of checkedItems.
        if (this.params.checkedItems != null) {
            this.params.checkedItems[position] = this.listView.isItemChecked(position);
        }
        this.params.multiChoiceListener.onClick(this.controller.dialog,
                position, this.listView.isItemChecked(position));
    }

}
