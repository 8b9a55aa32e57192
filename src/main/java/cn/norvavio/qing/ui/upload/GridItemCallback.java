/*
 * Callback for taps and check changes on grid items, which are identified by view and position.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;

public interface GridItemCallback {

    public void onItemTap(View view, int position);

    public void onItemCheck(View view, int position);



}
