package cn.norvavio.qing.ui.reusable;

import java.io.Serializable;

/**
 * Implemented by the parent fragment, or by the activity when there is none.
 */
public interface ItemCheckListener {

    /**
     * Handler and dispatch list item "check" event
     *
     * @param itemPos position of changed list item
     * @param checked changed status of list item
     * @param data    custom attached data (null if not).
     */
    public void onItemCheck(int itemPos, boolean checked, Serializable data);
}
