/*
 * Resolves the light link for a file and shows it in a fragment, sending the user to
 * InputChkcodeActivity when the server asks for a check code. A fresh start runs FindLightlinkTask
 * by file id. When the file was opened as a light link, a second request by sid follows, and the
 * result picks one of two fragments placed under one tag. Both task keys are handled in
 * onTaskFailure, where checkTaskResult does one of four things: it lets a handler go on, finishes
 * with a result code and "msg" extra, starts the check-code screen, or falls back to the empty
 * view with a retry button. paused and pendingShow hold back fragment commits made after state is
 * saved until onPostResume.
 */
package cn.norvavio.qing.ui.details;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.lightlink.LightLinkItemListener2;
import cn.norvavio.qing.ui.reusable.CheckLightlinkRequest;
import cn.norvavio.qing.ui.reusable.FindLightlinkTask;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import com.umeng.a.a_2;

public class LightlinkShareActivity extends BaseActivity implements View.OnClickListener, TaskListener, LightLinkItemListener2 {
    public final static String KEY_FILE_ID = "key_file_id";
    public final static String KEY_FILE_NAME = "key_file_name";
    public final static String KEY_IS_LIGHTLINK = "key_is_lightlink";
    public final static String KEY_LIGHTLINK_INFO = "key_lightlink_info";
    public final static String KEY_SID = "key_sid";
    private final static String TASK_FIND_LIGHTLINK = "task_find_lightlink_info";
    private final static String TASK_GET_LIGHTLINK_BY_SID = "task_get_lightlink_by_sid";
    /**
     * 104 and 116 are also InputChkcodeActivity result codes, and onActivityResult passes that
     * screen's code on unchanged when no light link info comes back.
     */
    public final static int RESULT_LIGHTLINK_INVALID = 104;
    public final static int RESULT_LOADCARD_SUCCESS = 116;
    public final static int RESULT_BAD_CHECK_CODE = 120;
    private final static String SAVE_KEY_LIGHTLINK_INFO = "savekey_lightlink_info";
    private String fileId;
    private String fileName;
    private boolean isLightlink;
    private String sid;
    private InteractTaskManager taskManager;
    private LightlinkInfo lightlinkInfo;
    private ProgressBar progressBar;
    private View emptyView;

    /**
     * Shows progress and hides the empty/error view. showEmptyView below shows the empty/error
     * view instead.
     */
    private void showProgress() {
        hideEmptyView();
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * checkTaskResult ends here for every failure that keeps the screen open.
     */
    private void showEmptyView() {
        hideProgress();
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (View.GONE != emptyView.getVisibility()) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSessionChanged() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Tasks are cancelled only when finishing, so after a recreation onCreate can still find
        // them by key and bring the progress bar back.
        if (isFinishing() && taskManager != null) {
            taskManager.cancelAll();
        }
    }

    @Override
    public void finish() {
        // Every exit, finishWithMessage included, plays the slide-down animation.
        super.finish();
        overridePendingTransition(R.anim.push_none, R.anim.slide_down_out);
    }

    /**
     * The from value is stored under "key_intent_from" and later forwarded to
     * LightlinkShareFragment2.
     */
    private static void putArguments(Bundle args, String sid, String fileId, String fileName, boolean isLightlink, int from) {
        args.putString(KEY_FILE_ID, fileId);
        args.putString(KEY_FILE_NAME, fileName);
        args.putBoolean(KEY_IS_LIGHTLINK, isLightlink);
        args.putString(KEY_SID, sid);
        args.putInt("key_intent_from", from);
    }

    private void putLightlinkInfo(Bundle out, LightlinkInfo lightlinkInfo) {
        out.putSerializable(SAVE_KEY_LIGHTLINK_INFO, lightlinkInfo);
    }

    /**
     * action is stored as the from value.
     */
    public static Intent buildIntent(Context context, String sid, String fileId, String fileName, boolean isLightlink, int action) {
        Bundle args = new Bundle();
        putArguments(args, sid, fileId, fileName, isLightlink, action);
        Intent intent = new Intent(context, LightlinkShareActivity.class);
        intent.putExtras(args);
        return intent;
    }

    /**
     * showProgress also hides the empty view, so the retry button can call this directly.
     */
    private void fetchLightlinkInfo() {
        showProgress();
        FindLightlinkTask task = new FindLightlinkTask(fileId);
        taskManager.submit(this, TASK_FIND_LIGHTLINK, task, true);
    }

    private void fetchLightlinkBySid(String sid) {
        showProgress();
        CheckLightlinkRequest task = new CheckLightlinkRequest(sid, null);
        taskManager.submit(this, TASK_GET_LIGHTLINK_BY_SID, task, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        fileId = extras.getString(KEY_FILE_ID);
        fileName = extras.getString(KEY_FILE_NAME);
        isLightlink = extras.getBoolean(KEY_IS_LIGHTLINK);
        sid = extras.getString(KEY_SID);

        // A missing file id finishes before any layout is set, with RESULT_BAD_CHECK_CODE and a
        // file-not-exist message. The return skips the rest of setup.
        if (TextUtils.isEmpty(fileId)) {
            finishWithMessage(RESULT_BAD_CHECK_CODE, getString(R.string.file_not_exist));
            return;
        }

        setContentView(R.layout.activity_lightlink_share);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View titleView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        getSupportActionBar().setCustomView(titleView, new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ReEllipsizeTextView textView = (ReEllipsizeTextView) titleView.findViewById(R.id.action_title);
        textView.setText(R.string.file_permission_title);
        View backView = titleView.findViewById(R.id.action_back);
        backView.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty_content);
        Button retryButton = (Button) findViewById(R.id.error_retry);
        retryButton.setOnClickListener(this);
        hideEmptyView();
        taskManager = InteractTaskManager.getInstance(this, this);

        // On recreation the fragment manager restores any fragment already shown under
        // "tag_fragment_lightlink". If a task is still registered, the progress bar comes back; if
        // there is neither a task nor that fragment, the empty view offers a retry.
        if (savedInstanceState != null) {
            lightlinkInfo = (LightlinkInfo) savedInstanceState.getSerializable(SAVE_KEY_LIGHTLINK_INFO);
            if (taskManager.getTask(TASK_FIND_LIGHTLINK) != null || taskManager.getTask(TASK_GET_LIGHTLINK_BY_SID) != null) {
                showProgress();
            } else if (getSupportFragmentManager().findFragmentByTag("tag_fragment_lightlink") == null) {
                showEmptyView();
            }

        } else {
            fetchLightlinkInfo();
        }
    }

    /**
     * paused is set in onSaveInstanceState and cleared in onPostResume. While it is set,
     * showLightlinkFragment only records pendingShow, because committing a fragment transaction
     * after state is saved throws IllegalStateException.
     */
    private boolean paused = false;
    private boolean pendingShow = false;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        paused = false;
        // A show requested while paused is replayed here, using whatever lightlinkInfo holds at
        // this point.
        if (pendingShow) {
            pendingShow = false;
            showLightlinkFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        putLightlinkInfo(outState, lightlinkInfo);
        paused = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        a_2.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        a_2.b(this);
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_LOADCARD_SUCCESS with a null message, the same as the action bar
        // arrow.
        finishWithMessage(RESULT_LOADCARD_SUCCESS, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10104 is the request code this class uses when starting InputChkcodeActivity. That
        // screen returns light link info only on success with a file id, which this class always
        // passes, and the info is then fetched again by file id. Otherwise its code and message
        // are passed on: pressing back there returns RESULT_SKIP_EXIST (100) with a null message,
        // so this screen finishes with 100.
        if (10104 == requestCode) {
            LightlinkInfo info = InputChkcodeActivity.getLightlinkInfo(data);
            if (info != null) {
                showProgress();
                fetchLightlinkInfo();
            } else {
                finishWithMessage(resultCode, InputChkcodeActivity.getMessage(data));
            }
        }

    }

    @Override
    public void openDetails(LightlinkInfo info) {
        lightlinkInfo = info;
        showLightlinkFragment();
    }

    private void showLightlinkFragment() {
        if (paused) {
            pendingShow = true;

        } else {
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            LightlinkShareFragment2 fragment2;
            LightlinkShareFragment fragment;
            Bundle args = new Bundle();
            // With light link info, LightlinkShareFragment2 gets the info, the isLightlink flag
            // and the from value; without it, LightlinkShareFragment gets only the file id. Both
            // use the tag that onCreate checks after recreation, and replace keeps only one of
            // them in R.id.content.
            if (lightlinkInfo != null) {
                fragment2 = new LightlinkShareFragment2();
                args.putSerializable(KEY_LIGHTLINK_INFO, lightlinkInfo);
                args.putBoolean(KEY_IS_LIGHTLINK, isLightlink);
                args.putInt("key_intent_from", getIntent().getExtras().getInt("key_intent_from"));
                fragment2.setArguments(args);
                transaction.replace(R.id.content, fragment2, "tag_fragment_lightlink");

            } else {
                fragment = new LightlinkShareFragment();
                args.putString(KEY_FILE_ID, fileId);
                fragment.setArguments(args);
                transaction.replace(R.id.content, fragment, "tag_fragment_lightlink");
            }

            transaction.commit();
        }
    }

    /**
     * Does nothing; both task keys are handled in onTaskFailure.
     */
    @Override
    public void onTaskSuccess(String key, BackgroundTask task, Object arg) {
    }

    @Override
    public void onTaskFailure(String key, BackgroundTask task, Throwable err, Object arg) {
        if (TASK_FIND_LIGHTLINK.equals(key)) {
            handleFindResult((FindLightlinkTask) task, err, (ApiResult) arg);
        } else if (TASK_GET_LIGHTLINK_BY_SID.equals(key)) {
            handleLightlinkBySidResult((CheckLightlinkRequest) task, err, (ApiResult) arg);
        }
    }

    /**
     * lightLinkNotExist is accepted, so it reaches the branches below instead of the generic
     * finish in checkTaskResult. For a light link, ok leads to a second lookup by sid, and
     * lightLinkNotExist finishes with RESULT_LIGHTLINK_INVALID. For a plain file the fragment is
     * shown at once, and if result.data is null the file-id fragment is chosen.
     */
    private void handleFindResult(FindLightlinkTask task, Throwable err, ApiResult result) {
        if (checkTaskResult(task, err, result, false,
                "lightLinkNotExist")) {
            lightlinkInfo = (LightlinkInfo) result.data;
            if (isLightlink) {
                if (result.isOk()) {
                    fetchLightlinkBySid(lightlinkInfo.sid);

                } else if ("lightLinkNotExist".equalsIgnoreCase(result.result)) {
                    finishWithMessage(RESULT_LIGHTLINK_INVALID, result.msg);
                }

            } else {
                hideProgress();
                hideEmptyView();
                showLightlinkFragment();
            }
        }
    }

    private void handleLightlinkBySidResult(CheckLightlinkRequest task, Throwable err, ApiResult result) {
        // The progress bar stays up from the find step until this second lookup succeeds.
        if (checkTaskResult(task, err, result, false)) {
            hideProgress();
            hideEmptyView();
            lightlinkInfo = (LightlinkInfo) result.data;
            showLightlinkFragment();
        }
    }

    /**
     * Returns true for ok or accepted codes. Missing or non-member codes finish with
     * RESULT_LIGHTLINK_INVALID. PermissionDenied and lightlinkChkcodeUpdated open
     * InputChkcodeActivity for request 10104 with hasReceived true, so its exit link shows, and
     * return false with the progress bar still visible; if no sid is known, the message is shown
     * instead. With ignoreError true an unlisted code returns true; other failures show a message
     * and then the empty view.
     */
    private boolean checkTaskResult(BackgroundTask task, Throwable err, ApiResult result,
                                    boolean ignoreError, String... accepted) {
        if (err != null) {
            showCrouton(ErrorMessages.getErrorMessage(err), 0);

        } else if (result != null) {
            if (result.isOk()) {
                return true;
            }

            String code = result.result;
            for (String accept : accepted) {
                if (accept.equalsIgnoreCase(code)) {
                    return true;
                }
            }

            String message = result.msg;
            if ("GroupNotExist".equalsIgnoreCase(code)
                    || "fileNotExists".equalsIgnoreCase(code)
                    || "lightLinkNotExist".equalsIgnoreCase(code)
                    || "CardNotExists".equalsIgnoreCase(code)
                    || "cardNotFound".equalsIgnoreCase(code)
                    || "notLightlinkMember".equalsIgnoreCase(code)
                    || "NotGroupMember".equalsIgnoreCase(code)) {
                finishWithMessage(RESULT_LIGHTLINK_INVALID, message);
                return false;

            } else if ("PermissionDenied".equalsIgnoreCase(code)
                    || "lightlinkChkcodeUpdated".equalsIgnoreCase(code)) {
                // The sid from the last loaded light link is preferred over the one from the
                // launch extras.
                if (lightlinkInfo != null) {
                    startActivityForResult(InputChkcodeActivity.buildIntentWithFileId(LightlinkShareActivity.this,
                            lightlinkInfo.sid, fileId, this.fileName, true), 10104);
                    return false;

                } else if (!TextUtils.isEmpty(sid)) {
                    startActivityForResult(InputChkcodeActivity.buildIntentWithFileId(LightlinkShareActivity.this,
                            sid, fileId, this.fileName, true), 10104);
                    return false;
                }
                showCrouton(message, 0);

            } else if (!ignoreError) {
                showCrouton(message, 0);
            } else {
                return true;
            }

        } else {
            // A null result with no error is shown as a network error, unless the task was
            // cancelled.
            if (!task.isCancelled()) {
                showCrouton(R.string.network_error, 0);
            }
        }
        showEmptyView();
        return false;
    }

    /**
     * The message goes in under "msg", the key that InputChkcodeActivity.getMessage also reads. It
     * may be null, as on back.
     */
    public void finishWithMessage(int resultCode, String message) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("msg", message);
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finishWithMessage(RESULT_LOADCARD_SUCCESS, null);
                break;
            case R.id.error_retry:
                // Retry starts over with the lookup by file id.
                fetchLightlinkInfo();
        }
    }
}
