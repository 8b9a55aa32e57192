/*
 * Collects a check code for a light link and reports the outcome to the calling screen through
 * setResult. The caller starts it with buildIntent or buildIntentWithFileId, and at least one of
 * sid and file id must be non-empty. After the result comes back, the static getters read the card
 * info, light link info or message from the returned intent. Requests run through
 * InteractTaskManager under fixed string keys, and all three keys are handled in onTaskFailure,
 * which sends each result through checkTaskResult before the matching handler acts on it. A
 * successful receive with a sid chains a card-info load, and the exit link closes the light link;
 * success on either path ends in finishWithResult.
 */
package cn.norvavio.qing.ui.details;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.c.model.OfflineFlag;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.reusable.CloseLightLinkTask;
import cn.norvavio.qing.ui.reusable.GetCardInfoTask;
import cn.norvavio.qing.ui.reusable.MimeIcons;
import cn.norvavio.qing.ui.reusable.ReceiveLightlinkTask;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

public class InputChkcodeActivity extends BaseActivity implements View.OnClickListener, TaskListener {
    private final static String TASK_RECEIVE_LIGHTLINK = "task_receive_lightlink";
    private final static String TASK_GET_CARDINFO = "task_get_cardinfo";
    private final static String TASK_EXIT_LIGHTLINK = "task_exit_lightlink";
    /**
     * Result codes passed to setResult. RESULT_CARDINFO_LOADED, RESULT_LOADCARD_SUCCESS and
     * RESULT_CARDINFO_RESTORED come with loaded data. RESULT_SKIP_EXIST, RESULT_EXIT_SUCCESS and
     * RESULT_LIGHTLINK_NOT_EXIST come with a "msg" extra, which may be null.
     */
    public final static int RESULT_CARDINFO_LOADED = 0;
    public final static int RESULT_SKIP_EXIST = 100;
    public final static int RESULT_EXIT_SUCCESS = 114;
    public final static int RESULT_CARDINFO_RESTORED = 104;
    public final static int RESULT_LIGHTLINK_NOT_EXIST = 112;
    public final static int RESULT_LOADCARD_SUCCESS = 116;
    public final static String KEY_SID = "key_sid";
    public final static String KEY_FILE_ID = "key_file_id";
    /**
     * Holds the hasReceived flag given to the builders. It decides whether the exit link is shown
     * and is passed on to ReceiveLightlinkTask.
     */
    public final static String KEY_HAS_CHILDREN = "key_has_received";
    private static final String KEY_FILE_NAME = "key_file_name";
    private static final String KEY_CARD_INFO = "key_card_info";
    /**
     * Key for saved state. SAVEKEY_LIGHTLINK_INFO is also used in the result intent, so
     * getLightlinkInfo reads the same key that finishWithResult writes.
     */
    private static final String SAVEKEY_CARD_INFO = "savekey_card_info";
    private static final String SAVEKEY_LIGHTLINK_INFO = "key_lightlink_info";

    private InteractTaskManager taskManager;
    private ActivityEntry cardInfo;
    private EditText chkcodeInput;
    private String sid;
    private String fileId;
    private ImageView fileIcon;
    private TextView fileNameView;
    Button confirmButton;
    private TextView exitView;
    private LightlinkInfo lightlinkInfo;

    public static Intent buildIntent(Context context, String sid, String fileName, boolean hasReceived) {
        Intent intent = new Intent(context, InputChkcodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SID, sid);
        bundle.putString(KEY_FILE_NAME, fileName);
        bundle.putBoolean(KEY_HAS_CHILDREN, hasReceived);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent buildIntentWithFileId(Context context, String sid, String fileId, String fileName, boolean hasReceived) {
        Intent intent = new Intent(context, InputChkcodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SID, sid);
        bundle.putString(KEY_FILE_ID, fileId);
        bundle.putString(KEY_FILE_NAME, fileName);
        bundle.putBoolean(KEY_HAS_CHILDREN, hasReceived);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Returns null when the intent or its extras are missing, or when the result carried no card
     * info, as on every non-success path of finishWithResult.
     */
    public static ActivityEntry getCardInfo(Intent intent) {
        ActivityEntry cardInfo = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                cardInfo = (ActivityEntry) bundle.getSerializable(KEY_CARD_INFO);
            }
        }
        return cardInfo;
    }

    /**
     * Present only when finishWithResult ran with success and this screen had a non-empty file id;
     * otherwise null.
     */
    public static LightlinkInfo getLightlinkInfo(Intent intent) {
        LightlinkInfo lightlinkInfo = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                lightlinkInfo = (LightlinkInfo) bundle.getSerializable(SAVEKEY_LIGHTLINK_INFO);
            }
        }
        return lightlinkInfo;
    }

    /**
     * Reads the "msg" extra that finishWithResult writes on non-success paths; it may be null, as
     * after the back key.
     */
    public static String getMessage(Intent intent) {
        String msg = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                msg = bundle.getString("msg");
            }
        }
        return msg;
    }

    /**
     * Sets the result and always finishes. On success the card info is attached only when sid is
     * non-empty, and the light link info only when file id is non-empty, so an intent built with
     * both carries both. Otherwise only the message goes in, under "msg".
     */
    private void finishWithResult(boolean loadSuccess, String message, int resultCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (loadSuccess) {
            if (!TextUtils.isEmpty(sid)) {
                bundle.putSerializable(KEY_CARD_INFO, cardInfo);
            }
            if (!TextUtils.isEmpty(fileId)) {
                bundle.putSerializable(SAVEKEY_LIGHTLINK_INFO, lightlinkInfo);
            }
            intent.putExtras(bundle);
            setResult(resultCode, intent);
        } else {
            bundle.putString("msg", message);
            intent.putExtras(bundle);
            setResult(resultCode, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key leaves with RESULT_SKIP_EXIST and a null message, the same as the
        // action bar back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false, null, RESULT_SKIP_EXIST);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the typed code with sid, file id and the hasReceived flag from the launch extras. The
     * result arrives under TASK_RECEIVE_LIGHTLINK and goes to handleReceiveResult.
     */
    final void sendReceiveRequest() {
        ReceiveLightlinkTask task = new ReceiveLightlinkTask(sid, fileId, chkcodeInput.getText().toString(), getIntent().getExtras().getBoolean(KEY_HAS_CHILDREN));
        taskManager.submit(InputChkcodeActivity.this, TASK_RECEIVE_LIGHTLINK, task, false);
    }

    /**
     * Loads the card for the file id returned by the receive call, with type "file". The result
     * goes to handleCardInfoResult.
     */
    private void loadCardInfo(String fileId) {
        GetCardInfoTask task = new GetCardInfoTask(fileId, "file");
        taskManager.submit(this, TASK_GET_CARDINFO, task, false);
    }

    /**
     * The exit link is disabled and relabelled before submitting, so it cannot be pressed twice.
     * handleExitResult restores it on any outcome.
     */
    final void exitLightlink() {
        exitView.setText(R.string.exiting);
        exitView.setEnabled(false);

        CloseLightLinkTask task = new CloseLightLinkTask(fileId, sid, true);
        taskManager.submit(InputChkcodeActivity.this, TASK_EXIT_LIGHTLINK, task, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputchkcode);

        chkcodeInput = (EditText) findViewById(R.id.check_code_input);
        fileIcon = (ImageView) findViewById(R.id.ic_file);
        fileNameView = (TextView) findViewById(R.id.file_name);
        confirmButton = (Button) findViewById(R.id.button_confirm);
        exitView = (TextView) findViewById(R.id.text_exit);
        // The exit link appears only for callers that passed hasReceived true; otherwise it is
        // removed from the layout.
        if (getIntent().getExtras().getBoolean(KEY_HAS_CHILDREN)) {
            exitView.setOnClickListener(new ChkcodeSubmitClickListener(this));
        } else {
            exitView.setVisibility(View.GONE);
        }

        // Replaces the default action bar with a custom view that has its own back arrow and
        // title.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View titleView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        getSupportActionBar().setCustomView(titleView,
                new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View backView = titleView.findViewById(R.id.action_back);
        backView.setOnClickListener(this);

        ReEllipsizeTextView textView = (ReEllipsizeTextView) titleView.findViewById(R.id.action_title);
        textView.setText(R.string.input_chkcode_title);
        // The file icon chosen below is derived from this text, so the text must be set first.
        fileNameView.setText(getIntent().getExtras().getString(KEY_FILE_NAME));

        sid = getIntent().getExtras().getString(KEY_SID);
        fileId = getIntent().getExtras().getString(KEY_FILE_ID);
        // After recreation, saved card info means a card load had already completed, so the screen
        // returns it at once with RESULT_CARDINFO_RESTORED instead of asking again. This returns
        // before taskManager is assigned, which is why onDestroy checks it for null.
        if (savedInstanceState != null) {
            cardInfo = (ActivityEntry) savedInstanceState.getSerializable(SAVEKEY_CARD_INFO);
            if (cardInfo != null) {
                finishWithResult(true, "", RESULT_CARDINFO_RESTORED);
                return;
            }
            lightlinkInfo = (LightlinkInfo) savedInstanceState.getSerializable(SAVEKEY_LIGHTLINK_INFO);
        }
        fileIcon.setImageResource(MimeIcons.getIconRes(fileNameView.getText().toString()));
        // This check comes after the restore shortcut, so a launch with neither sid nor file id
        // fails here.
        if (TextUtils.isEmpty(sid) && TextUtils.isEmpty(fileId)) {
            throw new IllegalArgumentException("id must be set!");
        }

        confirmButton.setOnClickListener(new ChkcodeResendClickListener(this));
        chkcodeInput.setOnEditorActionListener(new ChkcodeEditorActionListener(this));
        chkcodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        taskManager = InteractTaskManager.getInstance(this, this);

        // A task still registered under one of these keys means a request is in flight. The
        // confirm button is therefore shown as loading and disabled; checkTaskResult re-enables
        // it.
        if (taskManager.getTask(TASK_GET_CARDINFO) != null || taskManager.getTask(TASK_RECEIVE_LIGHTLINK) != null) {
            confirmButton.setText(R.string.loading_input_chkcode);
            confirmButton.setEnabled(false);
        }
        if (taskManager.getTask(TASK_EXIT_LIGHTLINK) != null) {
            exitView.setEnabled(false);
            exitView.setText(R.string.exiting);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values may be null. onCreate treats saved card info as a finished load.
        outState.putSerializable(SAVEKEY_CARD_INFO, cardInfo);
        outState.putSerializable(SAVEKEY_LIGHTLINK_INFO, lightlinkInfo);
    }

    @Override
    protected void onDestroy() {
        // Tasks are cancelled only when the activity is really finishing, so a recreation does not
        // drop in-flight requests that onCreate looks up again by key.
        if (isFinishing() && taskManager != null) {
            taskManager.cancelAll();
        }
        super.onDestroy();
    }

    /**
     * Does nothing; all three task keys are handled in onTaskFailure.
     */
    @Override
    public void onTaskSuccess(String key, BackgroundTask task, Object arg) {
    }

    @Override
    public void onTaskFailure(String key, BackgroundTask task, Throwable err, Object arg) {
        if (TASK_RECEIVE_LIGHTLINK.equals(key)) {
            handleReceiveResult((ReceiveLightlinkTask) task, err, (ApiResult) arg);
        } else if (TASK_GET_CARDINFO.equals(key)) {
            handleCardInfoResult((GetCardInfoTask) task, err, (ApiResult) arg);
        } else if (TASK_EXIT_LIGHTLINK.equals(key)) {
            handleExitResult((CloseLightLinkTask) task, err, (ApiResult) arg);
        }
    }

    /**
     * lightlinkChkcodeWrong is passed as accepted, so checkTaskResult returns true without showing
     * its own message. The non-ok branch below then shows the server message and keeps the screen
     * open for another try.
     */
    private void handleReceiveResult(ReceiveLightlinkTask task, Throwable err, ApiResult result) {
        if (checkTaskResult(task, err, result, false,
                "lightlinkChkcodeWrong")) {
            if (result.isOk()) {
                // With a sid, the card is loaded next, and the screen finishes from
                // handleCardInfoResult with RESULT_CARDINFO_LOADED. With no sid, it finishes now
                // with RESULT_LOADCARD_SUCCESS.
                EventBus.getDefault().post(new OfflineFlag(true));
                lightlinkInfo = (LightlinkInfo) result.data;
                if (!TextUtils.isEmpty(sid)) {
                    loadCardInfo(lightlinkInfo.fileId);
                } else {
                    finishWithResult(true, "", RESULT_LOADCARD_SUCCESS);
                }
            } else {
                if ("lightlinkChkcodeWrong".equalsIgnoreCase(result.result)) {
                    showCrouton(result.msg, 0);
                }
            }
        }
    }

    private void handleCardInfoResult(GetCardInfoTask task, Throwable err, ApiResult result) {
        if (checkTaskResult(task, err, result, false)) {
            cardInfo = (ActivityEntry) result.data;
            finishWithResult(true, "", RESULT_CARDINFO_LOADED);
        }
    }

    /**
     * The exit link is restored before the check, so it is usable again after an error.
     */
    private void handleExitResult(CloseLightLinkTask task, Throwable err, ApiResult result) {
        exitView.setEnabled(true);
        exitView.setText(R.string.exit);

        if (checkTaskResult(task, err, result, false)) {
            EventBus.getDefault().post(new OfflineFlag(true));
            // Passed as a non-success so that the string goes into "msg" for the caller.
            finishWithResult(false, getString(R.string.exit_lightlink), RESULT_EXIT_SUCCESS);
        }
    }

    /**
     * Shared result gate for all three tasks. It re-enables the confirm button first, then returns
     * true for an ok result or for a code in accepted (compared case-insensitively), so callers
     * must check isOk again. Example: code "fileNotExists" finishes the screen with
     * RESULT_LIGHTLINK_NOT_EXIST and returns false. An unlisted code shows its message and returns
     * false, unless ignoreError is true, in which case it returns true.
     */
    private boolean checkTaskResult(BackgroundTask task, Throwable err, ApiResult result,
                                    boolean ignoreError, String... accepted) {
        confirmButton.setEnabled(true);
        confirmButton.setText(R.string.ok);

        if (err != null) {
            showCrouton(ErrorMessages.getErrorMessage(err), 0);
            return false;
        }

        if (result != null) {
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
            if ("GroupNotExist".equalsIgnoreCase(code) || "fileNotExists".equalsIgnoreCase(code)
                    || "lightLinkNotExist".equalsIgnoreCase(code) || "CardNotExists".equalsIgnoreCase(code)
                    || "cardNotFound".equalsIgnoreCase(code)) {
                finishWithResult(false, message, RESULT_LIGHTLINK_NOT_EXIST);
                return false;
            } else if (!ignoreError) {
                showCrouton(message, 0);
                return false;
            }

        } else {
            // A null result with no error is shown as a network error, unless the task was
            // cancelled.
            if (!task.isCancelled()) {
                showCrouton(R.string.network_error, 0);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the action bar back arrow uses this listener; the other clickables have their own.
        switch (v.getId()) {
            case R.id.action_back:
                finishWithResult(false, null, RESULT_SKIP_EXIST);
                break;
        }
    }
}
