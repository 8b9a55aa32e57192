package cn.norvavio.qing.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.R;
import cn.norvavio.qing.ui.login.WelcomeActivity;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshListView;

import java.time.Duration;

import org.robolectric.fakes.RoboMenuItem;

/**
 * Test support for the main screen: starts the app from the launcher, opens the drawer with the
 * action bar's home button and taps its rows.
 */
public final class MainScreen {

    private MainScreen() {
    }

    /** Starts the app as the launcher does and returns the screen that shows. */
    public static android.app.Activity launch(AppHost host) {
        host.launch(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return host.current();
    }

    /**
     * Presses the home button, which opens the drawer. Robolectric draws nothing, so the drawer's
     * slide is run by the clock passing its duration and one draw of the window.
     */
    public static void openDrawer(AppHost host, MainActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888)));
        host.settle();
    }

    /** Taps a drawer section row (NavigationMenuAdapter.POSITION_*). */
    public static void tapSection(AppHost host, MainActivity activity, int position) {
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.nav_drawer);
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));
        menu.performItemClick(menu.getChildAt(flat - menu.getFirstVisiblePosition()), flat,
                menu.getItemIdAtPosition(flat));
        host.settle();
    }

    /** Taps the groups header's expand toggle in the drawer. */
    public static void toggleGroups(AppHost host, MainActivity activity) {
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.nav_drawer);
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(
                NavigationMenuAdapter.POSITION_GROUPS));
        View row = menu.getChildAt(flat - menu.getFirstVisiblePosition());
        row.findViewById(R.id.imgExpand).performClick();
        host.settle();
    }

    /** The shown file list under view: the personal space's current page. */
    public static ListView shownFileList(View view) {
        if (view instanceof PullToRefreshListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = shownFileList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
