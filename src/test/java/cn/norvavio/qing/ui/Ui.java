package cn.norvavio.qing.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.norvavio.qing.AppHost;

import java.util.List;

import org.robolectric.Shadows;

/** What a user does with the group screens' dialogs: find one by tag, read it, press its buttons. */
public final class Ui {

    private Ui() {
    }

    /** The dialog fragment shown under tag, in the activity or in any fragment's child manager. */
    public static DialogFragment dialog(Activity activity, String tag) {
        return (DialogFragment) find(((FragmentActivity) activity).getSupportFragmentManager(), tag);
    }

    private static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        if (found != null) {
            return found;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                found = find(fragment.getChildFragmentManager(), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts of a view tree, in layout order. */
    public static List<String> texts(View view) {
        return AppHost.visibleTexts(view);
    }

    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the view with this id in the dialog's window. */
    public static void press(DialogFragment fragment, int id) {
        fragment.getDialog().findViewById(id).performClick();
    }

    /** Taps row `position` of the dialog's list. */
    public static void pick(DialogFragment fragment, int position) {
        ListView list = first(fragment.getDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Presses and releases the back key. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the row of the list that shows this text. */
    public static void tapRow(ListView list, String text) {
        int i = rowOf(list, text);
        list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i,
                list.getItemIdAtPosition(list.getFirstVisiblePosition() + i));
    }

    /** Presses and holds the row of the list that shows this text. */
    public static void holdRow(ListView list, String text) {
        int i = rowOf(list, text);
        int position = list.getFirstVisiblePosition() + i;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), position,
                list.getItemIdAtPosition(position));
    }

    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows \"" + text + "\" in " + texts(list));
    }

    /** Opens the toolbar's "More" popup and taps its row showing this text. */
    public static void more(Activity activity, String item) {
        click(activity, "More");
        pickInPopup(activity, item);
    }

    /** Taps the row showing this text in the popup list shown last (rows need no layout pass). */
    public static void pickInPopup(Activity activity, String item) {
        PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = first(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(item)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no \"" + item + "\" in the popup");
    }

    /** The first view of this class in the tree, depth first. */
    public static <T extends View> T first(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the visible TextView (a button, an action view, a row's label) showing this text. */
    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    public static void click(View root, String text) {
        View view = AppHost.findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        }
        // A row's label is not clickable itself: the click goes to the nearest clickable parent.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

}
