/*
 * Handles a tap on a row of a plain or single-choice list in an alert dialog. It passes the row
 * position to the items listener held in the params, then closes the dialog unless single choice
 * is set, so a single-choice dialog stays open after the user picks a row.
 */
package cn.norvavio.qing.app.dialog;

import android.view.View;
import android.widget.AdapterView;

class AlertItemClickListener implements AdapterView.OnItemClickListener {
    
    final AlertParams params;
    final AlertController controller;
    
    AlertItemClickListener(AlertParams params, AlertController controller) {
        this.params = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        this.params.itemsClickListener.onClick(controller.dialog, position);
        if (!this.params.isSingleChoice) {
            this.controller.dialog.dismiss();
        }
    }

}
