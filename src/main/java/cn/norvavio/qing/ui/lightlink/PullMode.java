/*
 * Direction of a list load: UP_PULL appends a page, DOWN_PULL reloads.
 */
package cn.norvavio.qing.ui.lightlink;

public enum PullMode {
	UP_PULL, DOWN_PULL
}
