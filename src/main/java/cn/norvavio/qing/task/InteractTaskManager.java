/*
 * Headless fragment that tracks keyed background tasks for one activity or fragment and routes
 * their events to a single TaskListener. Tasks are started through InteractTaskService and kept in
 * listenerMap as InteractTaskCallback entries. Across recreation, onSaveInstanceState parks the
 * map in a retained ResultHoldFragment under this instance's toString key and saves that key in
 * the bundle; the new instance reads it in onCreate and reclaims the map in init. Task listeners
 * are unhooked while the view or saved state is gone and rehooked in init or onResume.
 */
package cn.norvavio.qing.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InteractTaskManager extends Fragment {
    /**
     * Receiver of all task events; replaced on every init and cleared in onDestroy.
     */
    TaskListener listener;
    private Map listenerMap = Collections.synchronizedMap(new HashMap());
    /**
     * True from onSaveInstanceState until the next onResume.
     */
    private boolean restoring = false;
    private ResultHoldFragment resultFragment;
    /**
     * Key of the map parked in resultFragment; read in onCreate and consumed once by init.
     */
    private String pendingKey;

    /**
     * Both fragments are added to the activity's own fragment manager.
     */
    public static InteractTaskManager getInstance(FragmentActivity activity, TaskListener listener) {
        assert activity != null;
        return getOrCreate(activity.getSupportFragmentManager(), activity.getSupportFragmentManager(), listener);
    }

    public static InteractTaskManager getInstance(Fragment fragment, TaskListener listener) {
        assert fragment != null;
        assert fragment.getActivity() != null;
        // The result fragment always goes to the activity's manager, while the task manager
        // fragment goes to the fragment's child manager.
        return getOrCreate(fragment.getActivity().getSupportFragmentManager(), fragment.getChildFragmentManager(), listener);
    }

    /**
     * Finds each fragment by tag and adds any that is missing; commit only schedules the add. init
     * runs on every call, so the latest listener replaces the previous one.
     */
    private static InteractTaskManager getOrCreate(FragmentManager resultManager, FragmentManager taskManager, TaskListener listener) {
        // The result fragment keeps the listener map while the manager fragment is recreated
        ResultHoldFragment resultFragment = (ResultHoldFragment) resultManager.findFragmentByTag("::__InteractTaskManagerV2.GlobalPoolFragment__::");
        if (resultFragment == null) {
            resultFragment = new ResultHoldFragment();
            resultManager.beginTransaction().add(resultFragment, "::__InteractTaskManagerV2.GlobalPoolFragment__::").commit();
        }
        InteractTaskManager manager = (InteractTaskManager) taskManager.findFragmentByTag("::__InteractTaskManagerV2__::");
        if (manager == null) {
            manager = new InteractTaskManager();
            taskManager.beginTransaction().add(manager, "::__InteractTaskManagerV2__::").commit();
        }
        manager.init(listener, resultFragment);
        return manager;
    }

    /**
     * Unhooks any task already under key, cancelling it only when override is true, then registers
     * and starts the new one; returns the replaced task or null. The service key is prefixed with
     * this manager's toString, so equal keys from different managers stay apart.
     */
    public BackgroundTask submit(Context context, String key, BackgroundTask task, boolean override) {
        BackgroundTask oldTask = this.removeTask(key, override);
        InteractTaskCallback callback = new InteractTaskCallback(key, task);
        this.attachTask(callback);
        this.listenerMap.put(key, callback);
        InteractTaskService.startTask(context, buildKey(key), task);
        return oldTask;
    }

    private String buildKey(String key) {
        return toString() + ":" + key;
    }

    /**
     * Null when nothing is registered under key.
     */
    public BackgroundTask getTask(String key) {
        InteractTaskCallback callback = (InteractTaskCallback) this.listenerMap.get(key);
        return callback != null ? callback.task : null;
    }

    /**
     * Returns null for an unknown key; otherwise the task is unhooked from this manager and from
     * its callback before the optional cancel(false).
     */
    public BackgroundTask removeTask(String key, boolean cancel) {
        InteractTaskCallback callback = (InteractTaskCallback) this.listenerMap.remove(key);
        this.detachTask(callback, cancel);
        return callback == null ? null : callback.task;
    }

    private void detachTask(InteractTaskCallback callback, boolean cancel) {
        if (callback != null) {
            callback.setManager(null);
            callback.task.setListener(null);
            if (cancel) {
                callback.task.cancel(false);
            }
        }
    }

    private void attachTask(InteractTaskCallback callback) {
        if (callback != null) {
            callback.setManager(this);
            callback.task.setListener(callback);
        }
    }

    /**
     * Cancels without removing the entry; false when no task is registered under key.
     */
    public boolean cancelTask(String key) {
        BackgroundTask task = this.getTask(key);
        return task != null ? task.cancel(false) : false;
    }

    /**
     * Cancels every registered task but leaves all entries in the map.
     */
    public void cancelAll() {
        for (Iterator<String> i = this.listenerMap.keySet().iterator(); i.hasNext(); ) {
            String key = i.next();
            InteractTaskCallback callback = (InteractTaskCallback) this.listenerMap.get(key);
            callback.task.cancel(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("InteractTaskManagerV2", "onCreate- " + toString());
        super.onCreate(savedInstanceState);
        // Only a restored instance finds a parked map key; a fresh one keeps pendingKey null.
        if (savedInstanceState != null) {
            this.pendingKey = savedInstanceState.getString("LISTENER_MAP");
        }
    }

    private void init(TaskListener listener, ResultHoldFragment resultFragment) {
        Log.d("InteractTaskManagerV2", "init- " + toString());
        this.listener = listener;
        this.resultFragment = resultFragment;
        // takeResult removes the parked map, so it is reclaimed once; pendingKey is cleared even
        // when nothing was found.
        if (this.pendingKey != null) {
            Object result = this.resultFragment.takeResult(this.pendingKey);
            if (result != null) {
                this.listenerMap.putAll((Map) result);
            }
            this.pendingKey = null;
        }
        // Callbacks get this manager before task listeners are rehooked, so an event fired at once
        // is not dropped by a callback whose manager is still null.
        this.bindCallbacks();
        this.attachListeners();
    }

    @Override
    public void onDestroyView() {
        Log.d("InteractTaskManagerV2", "onDestroyView- " + toString());
        super.onDestroyView();
        // Stops events while the view is gone; the callbacks stay in the map.
        this.clearListeners();
    }

    @Override
    public void onDestroy() {
        Log.d("InteractTaskManagerV2", "onDestroy- " + toString());
        super.onDestroy();
        // Callbacks lose their manager, so any later event is ignored.
        this.detachAll();
        this.listener = null;
        boolean removing = this.isRemoving();
        boolean finishing = this.getActivity().isFinishing();
        // When the fragment leaves for good after a state save, the parked map is dropped from the
        // retained fragment so no later instance reclaims it.
        if ((removing || finishing) && this.restoring && this.resultFragment != null) {
            this.resultFragment.takeResult(this.getKey());
        }
    }

    private void detachAll() {
        for (Iterator<String> i = this.listenerMap.keySet().iterator(); i.hasNext(); ) {
            String key = i.next();
            InteractTaskCallback callback = (InteractTaskCallback) this.listenerMap.get(key);
            callback.setManager(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("InteractTaskManagerV2", "onSaveInstanceState- " + toString());
        super.onSaveInstanceState(outState);
        // resultFragment is null until init has run; then nothing is parked and the bundle gets no
        // key.
        if (this.resultFragment != null) {
            String key = this.getKey();
            outState.putString("LISTENER_MAP", key);
            this.resultFragment.storeResult(key, this.listenerMap);
        }
        // Events stay paused until onResume or a new instance's init.
        this.clearListeners();
        this.restoring = true;
    }

    private String getKey() {
        return toString();
    }

    private void clearListeners() {
        for (Iterator<String> i = this.listenerMap.keySet().iterator(); i.hasNext(); ) {
            String key = i.next();
            InteractTaskCallback callback = (InteractTaskCallback) this.listenerMap.get(key);
            callback.task.setListener(null);
        }
    }

    @Override
    public void onResume() {
        Log.d("InteractTaskManagerV2", "onResume- " + toString());
        super.onResume();
        // Reached when this same instance resumes after saving state; it still holds the map, so
        // the parked copy is discarded.
        if (this.restoring) {
            if (this.resultFragment != null) {
                this.resultFragment.takeResult(this.getKey());
            }
            this.attachListeners();
            this.restoring = false;
        }
    }

    private void attachListeners() {
        for (Iterator<String> i = this.listenerMap.keySet().iterator(); i.hasNext(); ) {
            String key = i.next();
            InteractTaskCallback callback = (InteractTaskCallback) this.listenerMap.get(key);
            callback.task.setListener(callback);
        }
    }

    private void bindCallbacks() {
        for (Iterator<String> i = this.listenerMap.keySet().iterator(); i.hasNext(); ) {
            String key = i.next();
            InteractTaskCallback callback = (InteractTaskCallback) this.listenerMap.get(key);
            callback.setManager(this);
        }
    }
}
