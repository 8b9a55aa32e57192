/*
 * Shows the settings screen and runs cache clearing and logout as background tasks keyed by tag. A
 * confirmed dialog reaches onResult, which calls clearCache or logout. Each of these shows a
 * loading dialog tagged with the task key and then submits the task to InteractTaskManager. After
 * the fragment is recreated, a loading dialog still found under a task key marks that task as in
 * flight, so restoreState resubmits it only if the manager no longer holds it. When a task reports
 * failure, the dialog with the same tag is dismissed, and for logout MainActivity is started and a
 * TransferState event is posted.
 */
package cn.norvavio.qing.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.net.HttpUtils;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.c.model.TransferState;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.reusable.DialogResultListener;
import cn.norvavio.qing.ui.reusable.LoadingDialog;
import cn.norvavio.qing.util.AppPreferences;

import com.umeng.fb.c_2;

public class SettingFragment extends BaseFragment implements TaskListener, DialogResultListener{

    /**
     * Each task key is also the tag of its loading dialog, which is how restoreState and
     * dismissDialog find it.
     */
    private static final String TASK_KEY_LOG_OUT = "logout";
    private static final String TASK_KEY_CLEAR_CACHE = "clear_cache";

    private InteractTaskManager taskManager;

    /**
     * Set from the host in onAttach and cleared in onDetach; SettingClickListener reads it
     * directly.
     */
    SettingFragmentListener listener = null;
    com.umeng.fb.d.e feedbackListener = new FeedbackListener(this);

    /**
     * The host is the parent fragment when this fragment is nested, otherwise the activity. If the
     * host does not implement SettingFragmentListener, attaching fails with a ClassCastException
     * that names the candidates.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parentFragment = getParentFragment();
        Object host = (parentFragment != null) ? parentFragment : activity;

        try {
            listener = (SettingFragmentListener) host;
        } catch (ClassCastException e) {
            String errorMessage = activity.toString();
            if (parentFragment != null) {
                errorMessage += " or " + parentFragment.toString();
            }
            errorMessage += " must implement SettingFragment.SettingFragmentListener";

            throw new ClassCastException(errorMessage);
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);

        // The nickname is read from stored preferences once, when the view is created.
        AppPreferences prefs = new AppPreferences(getActivity());
        ((TextView)view.findViewById(R.id.setting_user_info_tv)).setText(
                prefs.getNickName());

        ((TextView)view.findViewById(R.id.fr_setting_rl_clear_cache)).setOnClickListener(new SettingClickListener(this));
        ((TextView)view.findViewById(R.id.fr_setting_rl_logout)).setOnClickListener(new SettingClickListener(this));
        ((TextView)view.findViewById(R.id.fr_setting_rl_handle_suggestion)).setOnClickListener(new SettingClickListener(this));
        ((TextView)view.findViewById(R.id.fr_setting_rl_check_update)).setOnClickListener(new SettingClickListener(this));
        ((TextView)view.findViewById(R.id.fr_setting_tv_version_number)).setText(
                HttpUtils.getAppVersionName(getActivity()) + " " + getString(R.string.qing_version_name)
        );

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Obtained after the activity exists and before restoreState needs it.
        taskManager = InteractTaskManager.getInstance(this, this);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    private void restoreState(Bundle savedInstanceState){

        // Each key is checked on its own, so if both dialogs were saved, both tasks may be
        // resubmitted.
        if (hasDialog(TASK_KEY_LOG_OUT)) {
            startLogout(false);
        }
        if (hasDialog(TASK_KEY_CLEAR_CACHE)) {
            startClearCache(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void clearCache(){
        // The dialog is shown before the task is submitted, so its tag is already present if the
        // fragment is recreated while the task runs.
        showDialog(TASK_KEY_CLEAR_CACHE, false);
        startClearCache(true);
    }

    private void logout(){
        showDialog(TASK_KEY_LOG_OUT, false);
        startLogout(true);
    }

    /**
     * Reached from the suggestion row. A new agent is built on each call, and feedbackListener is
     * registered on it before f() runs.
     */
    final void openFeedback(){
        c_2 agent = new c_2(getActivity());
        agent.b().a(feedbackListener);
        agent.f();
    }

    @Override
    public void onResult(int dialogType) {
        // 1: clear cache confirmed, 2: log out confirmed
        if (1 == dialogType) {
            clearCache();
        } else if (2 == dialogType) {
            logout();
        }
    }

    private void startLogout(boolean force) {
        // A fresh user request passes force=true and always submits; a restore passes false and
        // submits only when the manager holds no task under this key.
        if (force || taskManager.getTask(TASK_KEY_LOG_OUT) == null) {
            taskManager.submit(getActivity(), TASK_KEY_LOG_OUT, new LogoutTask(),
                    true);
        }
    }

    private void startClearCache(boolean force){
        if (force || taskManager.getTask(TASK_KEY_CLEAR_CACHE) == null){
            taskManager.submit(getActivity(), TASK_KEY_CLEAR_CACHE, new ClearCacheTask(),
                    true);
        }
    }

    private void showDialog(String dialogKey, boolean restored) {
        LoadingDialog dialog = LoadingDialog.newInstance(getString(R.string.qing_dialog_message_logoout));
        // The restored flag becomes the dialog's cancelability; both callers pass false, so the
        // user cannot dismiss the loading dialog.
        dialog.setCancelable(restored);
        dialog.show(getFragmentManager(), dialogKey);
    }

    private void dismissDialog(String dialogKey) {
        LoadingDialog dialog = (LoadingDialog) getFragmentManager()
                .findFragmentByTag(dialogKey);
        // If no dialog exists under the tag, for example because it was already dismissed, nothing
        // happens.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private boolean hasDialog(String dialogKey) {
        // Searches the same fragment manager that showDialog uses, not the child manager that
        // holds the confirmation dialogs.
        return getFragmentManager().findFragmentByTag(dialogKey) != null;
    }

    @Override
    public void onTaskSuccess(String tag, BackgroundTask task, Object result) {

    }

    /**
     * Routes by the tag the task was submitted under, and the cast follows from that tag; a tag
     * that matches neither key is ignored.
     */
    @Override
    public void onTaskFailure(String tag, BackgroundTask task, Throwable ex, Object xresult) {
        if (TASK_KEY_LOG_OUT.equals(tag)) {
            onLogoutFinished(tag, (LogoutTask) task, ex, xresult);
        } else if (TASK_KEY_CLEAR_CACHE.equals(tag)){
            onClearCacheFinished(tag, (ClearCacheTask)task, ex, xresult);
        }
    }

    private void onLogoutFinished(String tag, LogoutTask task, Throwable ex, Object xresult) {
        dismissDialog(tag);

        // Runs after the loading dialog is dismissed, using the fragment's current activity.
        MainActivity.start(getActivity());
        EventBus.getDefault().post(new TransferState());
    }

    private void onClearCacheFinished(String tag, ClearCacheTask task, Throwable ex, Object xresult){
        dismissDialog(tag);
    }
}
