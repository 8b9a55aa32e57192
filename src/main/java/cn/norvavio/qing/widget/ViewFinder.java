/*
 * Finds a view by a string name and returns it.
 */
package cn.norvavio.qing.widget;

import android.view.View;

public interface ViewFinder {
    View findViewByName(final String name);
}
