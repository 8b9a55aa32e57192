package cn.norvavio.qing.ui.details;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.task.TransferTaskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared parts of the details, history and light link tests: files uploaded through the app's own
 * cache, the user's presses, dialogs, and screen results handed back as the system would.
 */
public abstract class DetailsTestBase extends AppTestBase {

    protected GroupInfo group;
    private final List<Activity> created = new ArrayList<Activity>();

    @Before
    public void watchScreens() {
        host.app().registerActivityLifecycleCallbacks(new ScreenWatcher(created));
    }

    /** The newest screen of this class that the app opened. */
    protected <T extends Activity> T opened(Class<T> cls) {
        for (int i = created.size() - 1; i >= 0; i--) {
            if (cls.isInstance(created.get(i))) {
                return cls.cast(created.get(i));
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not opened");
    }

    protected FileItem upload(String name, String content) throws Exception {
        if (group == null) {
            group = (GroupInfo) QingApi.getPrivateGroup(session).data;
        }
        File local = new File(Environment.getExternalStorageDirectory(), "src/" + name);
        local.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(local);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return CloudFileCache.saveCloudFile(session, group.groupId, "0", local, null);
    }

    /**
     * host.settle(), again while one of the app's task threads is still at work (the first run of
     * a code path loads its classes slowly under Robolectric) or a queued download waits for the
     * transfer monitor's next round.
     */
    protected void settle() {
        for (int round = 0; round < 50; round++) {
            host.settle();
            if (!workersBusy() && !TransferTaskManager.getInstance().getDownloadList().hasUnfinishedTasks()) {
                return;
            }
        }
    }

    /**
     * An app thread other than this one that is not parked in its pool, and not the transfer
     * monitor between two rounds. (Tasks that ask for a minimum duration sleep out the rest.)
     */
    private static boolean workersBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(e.getValue());
            if (e.getKey() != Thread.currentThread() && stack.contains("cn.norvavio.qing.")
                    && !stack.contains("ThreadPoolExecutor.getTask") && !stack.contains("TransmissionMonitor.run")) {
                return true;
            }
        }
        return false;
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    protected void deliverResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    /**
     * Presses the visible view under root that shows this text, as the user would, and settles: the
     * nearest clickable view around the label, or else the list row that holds it.
     */
    protected void press(View root, String text) {
        View label = find(root, text);
        if (label == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts(root));
        }
        View view = label;
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)
                && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            label.performClick();
        }
        settle();
    }

    /** The window of the dialog shown last. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The visible texts of a window (a dialog's, say), in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static final class ScreenWatcher implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> created;

        ScreenWatcher(List<Activity> created) {
            this.created = created;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            created.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
