/*
 * Callback receiving the folder stack chosen in the upload dialog.
 */
package cn.norvavio.qing.ui.upload;

import java.util.Stack;

public interface NavigationListener {
	void onParentStackChanged(Stack stack);
}
