package cn.norvavio.qing.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers with its parent fragment or activity while attached, so back and up presses propagate
 * down the tree.
 */
public class BaseFragment extends Fragment {
    private FragmentHelper helper;

    /**
     * Child fragments whose parent fragment is this one. Null until the first attaches.
     */
    private HashSet children;

    /**
     * @return the children list, created lazily.
     */
    private Set getChildren() {
        if (children == null) {
            children = new HashSet();
        }
        return children;
    }

    private void addChild(BaseFragment fragment) {
        getChildren().add(fragment);
    }

    private void removeChild(BaseFragment fragment) {
        getChildren().remove(fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachToParent();
    }

    @Override
    public void onDetach() {
        // Removed before super.onDetach() along the same path attachToParent used to add it.
        detachFromParent();
        super.onDetach();
    }

    /**
     * When getParentFragment() is non-null only that fragment is used, and the activity is used
     * only otherwise. A parent that is not a Base type keeps no record.
     */
    private void attachToParent() {
        assert (getActivity() != null);

        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (parentFragment instanceof BaseFragment) {
                ((BaseFragment)parentFragment).addChild(this);
            }

        } else {
            FragmentActivity parentActivity = getActivity();
            if (parentActivity instanceof BaseActivity) {
                ((BaseActivity) parentActivity).addChild(this);
            }
        }
    }

    private void detachFromParent() {
        assert (getActivity() != null);

        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (parentFragment instanceof BaseFragment) {
                ((BaseFragment) parentFragment).removeChild(this);
            }

        } else {
            FragmentActivity parentActivity = getActivity();
            if (parentActivity instanceof BaseActivity) {
                ((BaseActivity) parentActivity).removeChild(this);
            }
        }
    }

    /**
     * Order: own early hook, then children, then own fallback. Later steps are skipped once one
     * returns true.
     */
    boolean handleBack() {
        return canHandleBack() || childrenHandleBack() || hasBackAction();
    }

    /**
     * @return true to indicate this fragment handles back before its children.
     */
    protected boolean canHandleBack() {
        return false;
    }

    /**
     * @return true to indicate this fragment handles back after its children did not.
     */
    protected boolean hasBackAction() {
        return false;
    }

    private boolean childrenHandleBack() {
        boolean handled = false;
        if (children != null) {
            for (Object c : children) {
                BaseFragment child = (BaseFragment) c;
                // All children for which getUserVisibleHint() is true are asked, and the result is
                // true if any of them handled it.
                if (child != null && child.getUserVisibleHint()) {
                    handled = handled | child.handleBack();
                }
            }
        }

        return handled;
    }

    /**
     * Same order as handleBack: own early hook, children, then own fallback.
     */
    boolean handleUp() {
        return canHandleUp() || childrenHandleUp() || hasUpAction();
    }

    /**
     * @return true to indicate this fragment handles up before its children.
     */
    protected boolean canHandleUp() {
        return false;
    }

    /**
     * @return true to indicate this fragment handles up after its children did not.
     */
    protected boolean hasUpAction() {
        return false;
    }

    private boolean childrenHandleUp() {
        boolean handled = false;
        if (children != null) {
            for (Object c : children) {
                BaseFragment child = (BaseFragment) c;
                if (child != null && child.getUserVisibleHint()) {
                    handled = handled | child.handleUp();
                }
            }
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is created before the superclass call so it exists for any later callback.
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

    public void showCrouton(CharSequence text, int duration) {
        helper.showCrouton(text, duration);
    }
}
