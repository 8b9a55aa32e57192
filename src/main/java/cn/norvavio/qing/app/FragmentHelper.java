package cn.norvavio.qing.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.u;

/**
 * Lets fragments show croutons through a BaseActivity. Calls are dropped when k() returns null or
 * some other type.
 */
class FragmentHelper {
    private final Fragment fragment;

    FragmentHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    void showCrouton(int resId, int duration) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showCrouton(resId, duration);
        }
    }

    void showCrouton(CharSequence text, int duration) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showCrouton(text, duration);
        }
    }

    private BaseActivity getBaseActivity() {
        u activity = fragment.k();
        return activity != null && activity instanceof BaseActivity ?
                (BaseActivity) activity : null;
    }

    void detachIfActive() {
        if (fragment.u()) {
            fragment.e(false);
        }
    }
}
