/*
 * UP_PULL appends an older page to the list; DOWN_PULL reloads the first page and replaces the
 * list.
 */
package cn.norvavio.qing.ui.message;

public enum PullMode {
    UP_PULL, DOWN_PULL
}
