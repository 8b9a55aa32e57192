/*
 * A DialogFragment that creates its FragmentHelper in onCreate, clears the options menu flag
 * through it in onDestroy, and sends resource-id croutons to a BaseActivity host.
 */
package cn.norvavio.qing.app;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class BaseFragmentActivity extends DialogFragment {
    private FragmentHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        helper = new FragmentHelper(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        helper.detachIfActive();
        super.onDestroy();
    }

    public void showCrouton(int resId, int duration) {
        helper.showCrouton(resId, duration);
    }
}
