/*
 * Immutable pair of page fragment class and arguments that TabPagerAdapter.getItem instantiates.
 */
package cn.norvavio.qing.ui.reusable;

import android.os.Bundle;

final class PageInfo {

    final Class pageClass;
    final Bundle args;

    PageInfo(Class pageClass, Bundle args) {
        this.pageClass = pageClass;
        this.args = args;
    }

}
