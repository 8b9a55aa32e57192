/*
 * Receives taps on the history button; PathClickListener calls it, and HistoryNavigationCallback
 * implements it.
 */
package cn.norvavio.qing.ui.details;

public interface HistoryClickListener {
    void onHistoryClick();
}
