/*
 * Receives a string from a history row's action button; HistoryListAdapter passes the remark
 * creator's name.
 */
package cn.norvavio.qing.ui.details;

public interface UrlSelectListener {
    void onUrlSelected(String url);
}
