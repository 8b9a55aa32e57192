/*
 * Callback that receives the clicked row view and that row's position in the list.
 */
package cn.norvavio.qing.ui.quan;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
