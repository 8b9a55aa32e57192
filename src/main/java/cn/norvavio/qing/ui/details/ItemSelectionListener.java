/*
 * Callback that receives a selected item's id, its ItemKind and whether it is deleted.
 */
package cn.norvavio.qing.ui.details;

public interface ItemSelectionListener {
    void onItemSelected(String itemId, ItemKind kind, boolean isDeleted);
}
