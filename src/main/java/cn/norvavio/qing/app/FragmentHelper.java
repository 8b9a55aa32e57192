/*
 * Gives BaseFragment and BaseFragmentActivity one place to show croutons through the host activity
 * and to clear the options menu flag in onDestroy; it stores only the fragment and looks the host
 * up again on each call.
 */
package cn.norvavio.qing.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Lets fragments show croutons through a BaseActivity. Calls are dropped when getActivity()
 * returns null or some other type.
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
        FragmentActivity activity = fragment.getActivity();
        return activity != null && activity instanceof BaseActivity ?
                (BaseActivity) activity : null;
    }

    void detachIfActive() {
        // The flag is changed only when set, so a fragment without an options menu is left alone.
        if (fragment.hasOptionsMenu()) {
            fragment.setHasOptionsMenu(false);
        }
    }
}
