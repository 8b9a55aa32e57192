package cn.norvavio.qing.ui.reusable;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.norvavio.qing.AppHost;

import java.util.List;

/**
 * Test support for dialogs, which show in windows of their own: the dialog that a dialog
 * fragment shows, its visible texts, and its buttons.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /** The dialog shown under tag in the fragment manager, or null when none is showing. */
    public static Dialog shown(FragmentManager manager, String tag) {
        DialogFragment fragment = (DialogFragment) manager.findFragmentByTag(tag);
        if (fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing()) {
            return null;
        }
        return fragment.getDialog();
    }

    /** The texts of the dialog's visible TextViews, buttons included, in layout order. */
    public static List<String> texts(Dialog dialog) {
        return AppHost.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Clicks the visible button (or other TextView) of the dialog that shows label. */
    public static void press(Dialog dialog, String label) {
        View view = AppHost.findText(dialog.getWindow().getDecorView(), label);
        if (view == null) {
            throw new AssertionError("no \"" + label + "\" in " + texts(dialog));
        }
        view.performClick();
    }

}
