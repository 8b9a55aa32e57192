package cn.norvavio.qing.ui.details;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

/**
 * Shared setup of the details tests: a signed-in user with a file of its own in its personal
 * space, uploaded through the app's own cache.
 */
public abstract class DetailsTestBase extends AppTestBase {

    protected GroupInfo group;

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

    private static boolean workersBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().startsWith("TaskExecutor thread")
                    && !java.util.Arrays.toString(e.getValue()).contains("ThreadPoolExecutor.getTask")) {
                return true;
            }
        }
        return false;
    }

    /** Presses the visible view under root that shows this text, as the user would, and settles. */
    protected void press(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        view.performClick();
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
            // A label inside a clickable row stands for the row.
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.hasOnClickListeners() ? target : view;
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
}
