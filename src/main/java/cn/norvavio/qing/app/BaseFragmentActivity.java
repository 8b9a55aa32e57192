package cn.norvavio.qing.app;

import android.os.Bundle;
import android.support.v4.app.q;

public class BaseFragmentActivity extends q {
    private FragmentHelper helper;

    @Override
    public void a(Bundle savedInstanceState) {
        // The helper is created before the superclass call so it exists for any later callback.
        helper = new FragmentHelper(this);
        super.a(savedInstanceState);
    }

    @Override
    public void z() {
        helper.detachIfActive();
        super.z();
    }

    public void showCrouton(int resId, int duration) {
        helper.showCrouton(resId, duration);
    }
}
