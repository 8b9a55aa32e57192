/*
 * Implemented by the group screen's tab fragments so that refreshGroupInfo can reload each of
 * them.
 */
package cn.norvavio.qing.ui.quan;

public interface Refreshable {
    void refresh();
}
