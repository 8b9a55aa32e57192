/*
 * Shows a new SortDialogFragment under the tag "fileSortDialog". QuanZiActivity implements
 * OnFileSortClickListener, and its onSortSelected applies the chosen sort on the files tab.
 */
package cn.norvavio.qing.ui.quan;

import android.view.View;

import cn.norvavio.qing.ui.filelist.SortDialogFragment;

class OpenSortDialogClickListener implements View.OnClickListener {
    final QuanZiActivity activity;

    OpenSortDialogClickListener(QuanZiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SortDialogFragment fragment = new SortDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "fileSortDialog");
    }
}
