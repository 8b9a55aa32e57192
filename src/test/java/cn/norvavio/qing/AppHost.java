package cn.norvavio.qing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.norvavio.qing.task.InteractTaskService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Does the host's part that Robolectric leaves out: it creates and starts each service the app
 * starts, opens each activity the app starts, destroys each activity that finishes, and idles
 * the main looper until the app's background work has posted its results.
 */
public final class AppHost {

    private final Map<Class<?>, ServiceController<? extends Service>> services =
            new HashMap<Class<?>, ServiceController<? extends Service>>();
    private final List<ActivityController<? extends Activity>> activities =
            new ArrayList<ActivityController<? extends Activity>>();
    private final List<ActivityController<? extends Activity>> notStarted =
            new ArrayList<ActivityController<? extends Activity>>();
    private int startId;
    /** Intents for another app's screen (a chooser, a share target), in the order started. */
    public final List<Intent> outside = new ArrayList<Intent>();

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as a launcher would and settles. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = open(cls, intent);
        settle();
        return controller.get();
    }

    /**
     * Creates an activity and, as on a device, starts and resumes it only when it did not finish
     * in onCreate (one that did goes straight to onDestroy).
     */
    private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        if (controller.get().isFinishing()) {
            notStarted.add(controller);
        } else {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        activities.add(controller);
        return controller;
    }

    /** The activity that is showing: the newest one that has not finished. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Closes every activity that is still open (pause, stop, destroy), as the system does when
     * the app's task ends, so that nothing of one test stays registered into the next.
     */
    public void closeAll() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (!controller.get().isDestroyed()) {
                controller.get().finish();
                close(controller);
            }
        }
    }

    private void close(ActivityController<? extends Activity> controller) {
        if (notStarted.remove(controller)) {
            controller.destroy();
        } else {
            controller.pause().stop().destroy();
        }
    }

    /** Idles the main looper and serves started services and activities until all is quiet. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = serveOnce() || tasksRunning();
            if (busy || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Whether the app's background tasks (InteractTaskService) are still running: a task leaves
     * the service's task map only after it has posted its result.
     */
    private static boolean tasksRunning() {
        try {
            java.lang.reflect.Field field = InteractTaskService.class.getDeclaredField("taskMap");
            field.setAccessible(true);
            return !((Map<?, ?>) field.get(null)).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean serveOnce() {
        boolean busy = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            busy = true;
            try {
                Class<? extends Service> cls = (Class<? extends Service>)
                        Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = services.get(cls);
                if (controller == null) {
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(cls, controller);
                }
                controller.get().onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // A finished activity goes through onPause, onStop and onDestroy, as on a device.
        for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(activities)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                busy = true;
                close(controller);
            }
        }
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            busy = true;
            if (intent.getComponent() == null) {
                // Another app's screen (a chooser, a share target): nothing of ours to open.
                outside.add(intent);
                continue;
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>)
                        Class.forName(intent.getComponent().getClassName());
                open(cls, intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return busy;
    }

    /** The texts of the visible TextViews (buttons included) of an activity, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible TextViews under a view (a window, a dialog), in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    /** The first visible TextView (a button, a row's label) under root that shows text, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
