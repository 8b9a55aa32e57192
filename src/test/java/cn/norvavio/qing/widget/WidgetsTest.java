/*
 * Tests two widgets that lists use, under Robolectric. The first builds a ReEllipsizeTextView
 * limited to two lines with an end ellipsis and measures it at an exact width of 200. It checks
 * that the shown text is cut while getRawText keeps the whole string, and that short text is left
 * whole. The second signs in, launches the main screen and drives the pull-to-refresh container
 * with synthetic touches. It checks the header text at each stage, that a newly made group appears
 * after release, and that a later refresh ends as failed.
 */
package cn.norvavio.qing.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.main.MainScreen;
import cn.norvavio.qing.widget.pulltorefresh.PullToRefreshContainer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The widgets that lists rest on. */
public class WidgetsTest extends AppTestBase {

    /**
     * Resolves a string resource through the app, so expected header texts match whatever the
     * resources hold.
     */
    private String text(int resId) {
        return host.app().getString(resId);
    }

    @Test
    public void reEllipsizeTextViewCutsAtItsMaxLinesAndKeepsTheWholeText() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxLines, "2")
                .addAttribute(android.R.attr.ellipsize, "end")
                .build();
        ReEllipsizeTextView view = new ReEllipsizeTextView(host.app(), attrs);
        view.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An exact width of 200 fixes where lines wrap; the height is unspecified, so only
        // maxLines limits the line count.
        int width = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.setText("Plans\nBudget\nTimeline\nRisks");
        view.measure(width, height);
        // The second line loses its last three characters to "...".
        assertEquals("Plans\nBudg...", view.getText().toString());
        assertEquals("Plans\nBudget\nTimeline\nRisks", view.getRawText().toString());
        // Measuring again leaves the already cut text unchanged rather than cutting it further.
        view.measure(width, height);
        assertEquals("Plans\nBudg...", view.getText().toString());

        // New text replaces the raw text too; two lines fit within maxLines, so nothing is cut.
        view.setText("Notes\nIdeas");
        view.measure(width, height);
        assertEquals("Notes\nIdeas", view.getText().toString());
        assertEquals("Notes\nIdeas", view.getRawText().toString());
    }

    @Test
    public void pullToRefreshShowsPullReleaseRefreshingAndTheOutcome() throws Exception {
        login("alice");
        MainActivity main = (MainActivity) MainScreen.launch(host);
        PullToRefreshContainer container = (PullToRefreshContainer) main.findViewById(R.id.refresh_container);
        // The group list refreshed itself at start.
        assertTrue(AppHost.visibleTexts(main).containsAll(java.util.Arrays.asList(
                text(R.string.pull_to_refresh_done), text(R.string.last_refresh_time_just_now))));
        // The outcome shows for a moment, then the header goes back to its idle state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppHost.visibleTexts(main).contains(text(R.string.pull_to_refresh_pull)));

        // The group is made on the server before the pull, so its name can only appear if the
        // refresh reloads the list.
        QingApi.createGroup(session, "Weekend hikes", "normal");
        // The pull starts with a press at y 10; moving to 60 is a 50-pixel drag, which still shows
        // the pull text.
        touch(container, MotionEvent.ACTION_DOWN, 10);
        touch(container, MotionEvent.ACTION_MOVE, 60);
        assertTrue(AppHost.visibleTexts(main).contains(text(R.string.pull_to_refresh_pull)));
        // Dragging on to y 1000 passes the point where the header switches to asking the user to
        // release.
        touch(container, MotionEvent.ACTION_MOVE, 1000);
        assertTrue(AppHost.visibleTexts(main).contains(text(R.string.pull_to_refresh_release)));
        touch(container, MotionEvent.ACTION_UP, 1000);
        // Checked before settle, while the refresh request is still pending.
        assertTrue(container.isRefreshing());
        assertTrue(AppHost.visibleTexts(main).contains(text(R.string.pull_to_refresh_refreshing)));
        host.settle();
        List<String> texts = AppHost.visibleTexts(main);
        // The list of visible texts is the failure message, so a failing run shows what was on
        // screen.
        assertTrue(texts.toString(), texts.contains("Weekend hikes"));
        assertTrue(texts.contains(text(R.string.pull_to_refresh_done)));

        // A refresh that cannot reach the server ends as failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A refresh made after the saved login name changes is expected to end as failed, while
        // the list keeps the group it loaded before.
        QingApp.getInstance().saveLoginName("http://127.0.0.1:1");
        touch(container, MotionEvent.ACTION_DOWN, 10);
        touch(container, MotionEvent.ACTION_MOVE, 60);
        touch(container, MotionEvent.ACTION_MOVE, 1000);
        touch(container, MotionEvent.ACTION_UP, 1000);
        host.settle();
        assertTrue(AppHost.visibleTexts(main).contains(text(R.string.pull_to_refresh_failed)));
        assertTrue(AppHost.visibleTexts(main).contains("Weekend hikes"));
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x is fixed at 100 and meta state is 0; only the
        // action and y differ between calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        // The event came from MotionEvent.obtain, so it is recycled back to the pool once dispatch
        // returns.
        event.recycle();
    }
}
