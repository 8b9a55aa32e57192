/*
 * A banner with a share button that asks the server to open a light link for one file and passes
 * the resulting LightlinkInfo to the host activity's openDetails. The file id comes from the
 * "key_file_id" argument on first creation and from saved state afterwards. Clicking share
 * disables the button and submits an OpenLightlinkTask named "task_open_lightlink". onTaskFailure
 * routes that task's outcome to onOpenLightlinkResult, which checks it, notifies the host on
 * success and re-enables the button. The host must implement LightLinkItemListener2, and the task
 * is cancelled on destroy unless instance state was saved first.
 */
package cn.norvavio.qing.ui.details;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.lightlink.LightLinkItemListener2;
import cn.norvavio.qing.ui.reusable.OpenLightlinkTask;

/**
 * 微光分享Fragment
 */
public class LightlinkShareFragment extends BaseFragment
        implements View.OnClickListener, TaskListener {

    private Button actionButton;
    private String fileId;
    private TextView hintView;

    private InteractTaskManager taskManager;
    private LightLinkItemListener2 shareStateListener;

    /**
     * True from onSaveInstanceState until the next onResume; while it is true, onDestroy leaves
     * the share task running so a recreated fragment can find it and show the sending state.
     */
    private boolean stateSaved = false;

    private void bindViews(View layout) {
        hintView = (TextView) layout.findViewById(R.id.wps_qing_tv_share_hint);
        actionButton = (Button) layout.findViewById(R.id.wps_qing_btn_share);

        hintView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private void refreshOpenState(String taskKey) {
        // The button changes only while taskManager still holds a task for that key, that is,
        // while a request is in flight.
        if (taskManager.getTask(taskKey) != null) {
            if ("task_open_lightlink".equals(taskKey)) {
                actionButton.setEnabled(false);
                actionButton.setText(R.string.wps_qing_sending);
            }
        }
    }

    private void restoreSendingState() {
        refreshOpenState("task_open_lightlink");
    }

    private void cancelShareUnlessSaved() {
        if (!stateSaved) {
            // taskManager is assigned only in onCreateView, so it can still be null here.
            if (taskManager != null) {
                taskManager.cancelTask("task_open_lightlink");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when the fragment is recreated.
        outState.putString("savekey_file_id", fileId);
        stateSaved = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time because notifyShareState calls the host through this interface.
        if (!(activity instanceof LightLinkItemListener2)) {
            throw new ClassCastException("activity should implements OnLightlinkShareStateListener");
        }

        shareStateListener = (LightLinkItemListener2) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle st) {
        View fragmentView = inflater.inflate(R.layout.wps_qing_frag_lightlink_share_banner,
                container, false);

        // First creation needs arguments with a non-empty file id and throws otherwise; on
        // recreation the saved id is used without that check.
        if (st == null) {
            final Bundle args = getArguments();
            if (args == null) {
                throw new IllegalArgumentException("arguments should be set");
            }
            fileId = args.getString("key_file_id");

            if (TextUtils.isEmpty(fileId)) {
                throw new IllegalArgumentException("FileId should be set");
            }
        } else {
            fileId = st.getString("savekey_file_id");
        }

        // taskManager is set before restoreSendingState, which reads it.
        taskManager = InteractTaskManager.getInstance(this, this);
        bindViews(fragmentView);

        // Only a recreated fragment can have a request still running, because stateSaved kept
        // onDestroy from cancelling it.
        if (st != null) {
            restoreSendingState();
        }

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        cancelShareUnlessSaved();
        super.onDestroy();
    }

    // TaskListener的两个回调
    @Override
    public void onTaskSuccess(String taskName, BackgroundTask task, Object data) {

    }

    @Override
    public void onTaskFailure(String taskName, BackgroundTask task, Throwable e, Object data) {
        // The open-lightlink outcome is processed only here; onTaskSuccess does nothing.
        if ("task_open_lightlink".equals(taskName)) {
            onOpenLightlinkResult((OpenLightlinkTask) task, e, (ApiResult) data);
        }
    }

    // 点击分享按钮
    @Override
    public void onClick(View view) {
        // The hint view also sends its clicks here, but they match no case.
        switch (view.getId()) {
            case R.id.wps_qing_btn_share:
                sendShareRequest();
                break;
        }

    }

    // 与服务端交互，请求微光分享
    private void sendShareRequest() {
        // The button stays disabled until onOpenLightlinkResult restores it, so a second request
        // cannot start in the meantime.
        actionButton.setEnabled(false);
        actionButton.setText(R.string.wps_qing_sending);

        OpenLightlinkTask task = new OpenLightlinkTask(fileId);
        taskManager.submit(getActivity(), "task_open_lightlink", task, true);
    }

    // 获取到返回结果之后, 成功则回调至分享状态监听者
    // 之后恢复原来的按钮状态
    private void onOpenLightlinkResult(OpenLightlinkTask task, Throwable e, ApiResult result) {
        // A "lightLinkExist" reply is accepted like success, so the host is also notified when the
        // file already has a light link; result.data must then be a LightlinkInfo.
        if (checkTaskResult(task, e, result, false, "lightLinkExist")) {
            notifyShareState((LightlinkInfo) result.data);
        }

        // Restored after every outcome, failures included.
        actionButton.setText(R.string.wps_qing_share);
        actionButton.setEnabled(true);
    }

    // 标记分享成功
    private void notifyShareState(LightlinkInfo lightlinkInfo) {
        shareStateListener.openDetails(lightlinkInfo);
    }

    // 返回结果检查
    private boolean checkTaskResult(BackgroundTask task, Throwable e, ApiResult result,
            boolean interrupt, String... allowedResults) {
        // Follows the same order as the check in PreviewActivity, with two differences. Not-exist
        // codes finish the host, which must be a LightlinkShareActivity, with code 104 and the server
        // message. If the activity is gone, the server message is shown
        // instead. Failure only returns false; no placeholder is involved.
        boolean resultOk = true;
        // A thrown exception shows its mapped message and the check returns false.
        if (e != null) {
            showCrouton(ErrorMessages.getErrorMessage(e), 0);
        } else if (result != null) {
            if (!result.isOk()) {
                String apiResult = result.result;
                // Matching ignores case: a reply of "LIGHTLINKEXIST" matches "lightLinkExist" and
                // returns true.
                for (String allowed : allowedResults) {
                    if (allowed.equalsIgnoreCase(apiResult)) {
                        return resultOk;
                    }
                }
                String msg = result.msg;
                if ("GroupNotExist".equalsIgnoreCase(apiResult)
                        || "fileNotExists".equalsIgnoreCase(apiResult)
                        || "lightLinkNotExist".equalsIgnoreCase(apiResult)
                        || "CardNotExists".equalsIgnoreCase(apiResult)
                        || "cardNotFound".equalsIgnoreCase(apiResult)
                        || "notLightlinkMember".equalsIgnoreCase(apiResult)
                        || "NotGroupMember".equalsIgnoreCase(apiResult)) {
                    final LightlinkShareActivity activity = (LightlinkShareActivity) getActivity();
                    if (activity != null) {
                        activity.finishWithMessage(104, msg);
                        return false;
                    }
                } else if (interrupt) {
                    return resultOk;
                }
                showCrouton(msg, 0);
            } else {
                return resultOk;
            }
        } else if (!task.isCancelled()) {
            showCrouton(R.string.wps_qing_request_server_failed, 0);
        }

        resultOk = false;
        return resultOk;
    }

}
