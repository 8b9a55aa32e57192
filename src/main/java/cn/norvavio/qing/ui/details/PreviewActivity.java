/*
 * Shows a server-generated preview of a file or light link in a PreviewWebFragment. newIntent
 * stores the preview id, file name and light link flag as extras. onCreate finishes at once when
 * the id or name is empty; otherwise it builds a custom action bar titled with the file name and,
 * on a fresh start, submits a FindPreviewUrlTask named "task_find_preview_url". onTaskFailure
 * handles the outcome: it hides the spinner, checks the reply, and either adds the web fragment
 * for the returned URL or shows a placeholder with a retry button. Each exit through
 * finishWithResult sets a result code and a "msg" extra: 116 for back or up, 120 for a missing id
 * or preview URL, 104 for not-exist replies.
 */
package cn.norvavio.qing.ui.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.reusable.FindPreviewUrlTask;
import cn.norvavio.qing.widget.ReEllipsizeTextView;

import com.umeng.analytics.MobclickAgent;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, TaskListener, PreviewListener {

    private String previewId;
    private String fileName;
    private ProgressBar progressBar;
    private View placeholderView;
    private InteractTaskManager taskManager;

	/**
	 * @param previewId lightlink的id等
	 * @param fileName 文件名
	 * @param isLightlink 是否微光链接预览
	 */
	public static Intent newIntent(Context context, final String previewId, final String fileName,
	                               boolean isLightlink) {
		// The extras use the same keys that onCreate reads back, through putArguments.
		final Intent intent = new Intent(context, PreviewActivity.class);

		final Bundle extras = new Bundle();
		putArguments(extras, previewId, fileName, isLightlink);
		intent.putExtras(extras);
		return intent;
	}

	@Override
	public void finish() {
		// Every finish plays the slide animation, including those from finishWithResult and
		// onSessionChanged.
		super.finish();
		overridePendingTransition(R.anim.wps_qing_slide_in_from_left, R.anim.wps_qing_slide_out_to_right);
	}

	private void showProgress() {
		// Progress and placeholder are kept apart: showing either one hides the other.
		hidePlaceholder();

		if ((progressBar.getVisibility()) != View.VISIBLE) progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		if ((progressBar.getVisibility()) != View.GONE) progressBar.setVisibility(View.GONE);
	}

    private void showPlaceholder() {
        hideProgress();
        if ((placeholderView.getVisibility()) != View.VISIBLE) placeholderView.setVisibility(View.VISIBLE);
    }

    private void hidePlaceholder() {
        if ((View.GONE) != placeholderView.getVisibility()) placeholderView.setVisibility(View.GONE);
    }

    private void showPreviewFragment(String url) {
        // An empty URL in an OK reply falls back to the placeholder.
        if (TextUtils.isEmpty(url)) {
            showPlaceholder();
        } else {
            hidePlaceholder();
            // The tag check means neither a retry nor a restored activity adds a second preview
            // fragment.
            if (getSupportFragmentManager().findFragmentByTag("tag_fragment_preview") == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                final Bundle args = new Bundle();
                final PreviewWebFragment fragment = new PreviewWebFragment();
                args.putString("key_preview_url", url);

                fragment.setArguments(args);

                ft.add(R.id.wps_qing_container, fragment, "tag_fragment_preview");
                ft.commit();
            }
        }
    }

    private static void putArguments(final Bundle args, final String previewId, final String fileName,
            boolean isLightlinkPreview) {
        args.putString("key_preview_id", previewId);
        args.putString("key_file_name", fileName);
		args.putBoolean("key_is_lightlink", isLightlinkPreview);
    }

    private void requestPreviewUrl() {
        showProgress();

        // The flag picks the constructor slot: a light link id goes in the second argument and any
        // other id in the first, with null in the unused one.
        if (getIntent().getExtras().getBoolean("key_is_lightlink")) {
            FindPreviewUrlTask task = new FindPreviewUrlTask(null, previewId);
            taskManager.submit(this, "task_find_preview_url", task, true);
		} else {
			FindPreviewUrlTask task = new FindPreviewUrlTask(previewId, null);
            taskManager.submit(this, "task_find_preview_url", task, true);
        }
	}

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		previewId = getIntent().getExtras().getString("key_preview_id");
        fileName = getIntent().getExtras().getString("key_file_name");
		// Returning here skips setContentView, so no view field is set when the activity finishes
		// for lack of an id or name.
		if (TextUtils.isEmpty(previewId) || TextUtils.isEmpty(fileName)) {
			finishWithResult(120, getString(R.string.wps_qing_no_preview_id));
			return;
		}

		setContentView(R.layout.wps_qing_activity_preview);

		getSupportActionBar().setDisplayOptions(16);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		View customHeader = getLayoutInflater().inflate(R.layout.wps_qing_actionbar_openlightlink, null);
		getSupportActionBar().setCustomView(customHeader, new ActionBar.LayoutParams(-1, -1));

		View upButton = customHeader.findViewById(R.id.wps_qing_action_up);
		upButton.setOnClickListener(this);

		ReEllipsizeTextView title = (ReEllipsizeTextView) customHeader.findViewById(R.id.wps_qing_action_title);
		title.setText(fileName);

        progressBar = (ProgressBar) findViewById(R.id.wps_qing_progress);
        placeholderView = findViewById(R.id.wps_qing_placeholder);
		Button retryBtn = (Button) findViewById(R.id.wps_qing_retry);
		retryBtn.setOnClickListener(this);

        // Obtained before the restore check, which asks it for a running task.
        taskManager = InteractTaskManager.getInstance(this, this);

		// After recreation no new request is made: a running task shows the spinner, a missing
		// preview fragment shows the placeholder, and an existing fragment is left for the
		// fragment manager to restore.
		if (savedInstanceState != null) {
            if (taskManager.getTask("task_find_preview_url") != null) {
				showProgress();
            } else if (getSupportFragmentManager().findFragmentByTag("tag_fragment_preview") == null) {
                showPlaceholder();
            }
        } else {
            requestPreviewUrl();
        }
    }

    @Override
    protected void onDestroy() {
        // Tasks are cancelled only when the activity is really finishing, so a configuration
        // change keeps the request alive for the recreated activity.
        if (isFinishing() && taskManager != null) {
            taskManager.cancelAll();
        }

        super.onDestroy();
    }

    @Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume are reported in pairs with the activity's own pause and
		// resume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

    @Override
    public void onBackPressed() {
        // Back behaves like the up button: result 116 with a null message.
        finishWithResult(116, null);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wps_qing_action_up:
            finishWithResult(116, null);
			break;
        case R.id.wps_qing_retry:
            requestPreviewUrl();
			break;
		}
	}

    @Override
    public void onPreviewUrlMissing() {
        finishWithResult(120, getString(R.string.wps_qing_preview_fail));
    }

    @Override
    protected void onSessionChanged() {
        finish();
    }

    @Override
    public void onTaskSuccess(String taskName, BackgroundTask task, Object result) {
    }

    @Override
    public void onTaskFailure(String taskName, BackgroundTask task, Throwable e,
            Object result) {
        if ("task_find_preview_url".equals(taskName)) {
            onFindPreviewUrlResult((FindPreviewUrlTask) task, e, (ApiResult) result);
        }
    }

    private void onFindPreviewUrlResult(FindPreviewUrlTask task, Throwable e, ApiResult result) {
        // The spinner is hidden before the check, which shows the placeholder itself on failure.
        hideProgress();
        // result.data is read only after a true check and must be the preview URL string; no
        // allowed codes are passed, so only OK replies succeed.
        if (checkTaskResult(task, e, result, false)) {
            showPreviewFragment((String) result.data);
        }
    }

    /**
     * Same reply handling as LightlinkShareFragment's check, except that not-exist replies always
     * finish this activity with code 104 and the server message. Every other false outcome also
     * shows the placeholder so the retry button is reachable. Example: a "fileNotExists" reply
     * finishes with 104, while an unlisted error code shows msg as a crouton, shows the
     * placeholder and returns false.
     */
    private boolean checkTaskResult(BackgroundTask task, Throwable e, ApiResult result,
                                    boolean interrupt, String... allowedResults) {
        boolean resultOk = true;
        if (e != null) {
            showCrouton(ErrorMessages.getErrorMessage(e), 0);
        } else if (result != null) {
            if (result.isOk()) {
                return resultOk;
            }
            String apiResult = result.result;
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
                // Returns before the placeholder code, since the activity is finishing.
                finishWithResult(104, msg);
                return false;
            } else if (interrupt) {
                return resultOk;
            }

            showCrouton(msg, 0);
        } else if (!task.isCancelled()) {
            showCrouton(R.string.wps_qing_request_server_failed, 0);
        }

        resultOk = false;
        showPlaceholder();
        return resultOk;
    }

    /**
     * msg may be null; it is stored under "msg", and the result is set before finish so the caller
     * receives it.
     */
    public void finishWithResult(final int resultCode, final String msg) {
        final Intent intent = new Intent();
        final Bundle extras = new Bundle();
        extras.putString("msg", msg);
        intent.putExtras(extras);
        setResult(resultCode, intent);

        finish();
    }

	@Override
	public void onSidRequestFailed() {
		// Removing the fragment lets a later retry add a fresh one, because showPreviewFragment
		// adds one only when no fragment has the preview tag.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(getSupportFragmentManager().findFragmentByTag("tag_fragment_preview"));

		ft.commit();
		showPlaceholder();
	}
}
