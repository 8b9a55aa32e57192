/*
 * Blocking screen that asks the user to install a newer package or quit. The update button starts
 * ApkDownloadTask through taskHelper. Progress arrives through onTaskSuccess as Progress values,
 * and the end arrives through onTaskFailure with the downloaded File and any error. A finished
 * file goes to the package installer only if its package name and signing certificates match the
 * running app; otherwise it is deleted and a toast is shown. Back is swallowed, while the close
 * button cancels the download and calls exitApp.
 */
package cn.norvavio.qing.ui.update;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.api.QingSdk;
import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.net.HttpUtils;
import cn.norvavio.qing.transfer.FileDownloadRequest;
import cn.norvavio.qing.app.ActivityStackRootHelper;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.app.cleanup.CleanupHelper;
import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.login.LoginActivity;
import cn.norvavio.qing.ui.login.WelcomeActivity;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.reusable.UiHelper;
import cn.norvavio.qing.ui.transmission.TransmissionActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class ForceUpdateActivity extends BaseActivity implements TaskListener
{

	/**
	 * The progress bar, button and task helper are package-private so that DownloadClickListener
	 * can drive them directly.
	 */
	ProgressBar progressBar;
	Button actionButton;
	InteractTaskManager taskHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_forceupdate);

		// Created before initViews, which asks it whether the download task still exists.
		taskHelper = InteractTaskManager.getInstance(this, this);
		initViews(savedInstanceState);
	}

	private void initViews(Bundle savedInstanceState)
	{
		progressBar = (ProgressBar)findViewById(R.id.progress_update);
		progressBar.setMax(100);
		actionButton = (Button)findViewById(R.id.btn_update);
		actionButton.setOnClickListener(new DownloadClickListener(this));
		Button btn_close = (Button)findViewById(R.id.btn_ignore);
		btn_close.setOnClickListener(new CloseClickListener(this));
		// After recreation, the busy UI is restored only if the saved flag says a download was
		// running and taskHelper still holds the task.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isUpdating", false) && taskHelper.getTask("task_get_apk") != null)
		{
			progressBar.setVisibility(View.VISIBLE);
			actionButton.setEnabled(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the progress bar's visibility as the downloading flag that initViews reads back.
		outState.putBoolean("isUpdating", progressBar.getVisibility() == View.VISIBLE);
	}

	final void cancelDownload()
	{
		ApkDownloadTask downloadTask = (ApkDownloadTask)taskHelper.getTask("task_get_apk");
		if (downloadTask != null)
		{
			// doInBackground checks for cancellation before starting, and
			// DownloadProgressListener.allow checks it on each update.
			downloadTask.cancel(false);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleanup and cancellation run only when the activity is really ending, not when it is
		// recreated after a configuration change.
		if (isFinishing())
		{
			CleanupHelper.cleanUp();
			cancelDownload();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the back key so the screen can't be dismissed that way.
		if (KeyEvent.KEYCODE_BACK == keyCode)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTaskSuccess(String taskName, BackgroundTask task, Object result)
	{
		if ("task_get_apk".equals(taskName))
			onProgress(taskName, task, (Progress) result);
	}

	@Override
	public void onTaskFailure(String taskName, BackgroundTask task, Throwable error, Object result)
	{
		if ("task_get_apk".equals(taskName))
			onDownloadFinished(taskName, task, error, (File) result);
	}

	public void onProgress(String taskName, BackgroundTask task, Progress progress)
	{
		// The first progress update switches the bar from indeterminate to determinate.
		if (progressBar.isIndeterminate())
		{
			progressBar.setIndeterminate(false);
		}

		progressBar.setProgress((int) (progress.percent));
	}

	private void onDownloadFinished(String taskName, BackgroundTask task, Throwable error, File file)
	{
		// The UI is reset even after cancelling, so the button can be used again.
		resetDownloadUi();

		if (!task.isCancelled())
		{
			// Installs only when there is no error, a file exists and the signatures match. Any
			// other uncancelled outcome deletes the file, if there is one, and shows a failure
			// toast.
			if (error == null && file != null && hasMatchingSignature(file))
			{
				//open file
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				startActivity(intent);
			}
			else
			{
				if (file != null)
				{
					file.delete();
				}
				UiHelper.showToast(getString(R.string.update_apk_failure));
			}
		}
	}

	private boolean hasMatchingSignature(File file)
	{
		PackageManager pm = getPackageManager();
		// Reads the package name and signing certificates from the downloaded archive without
		// installing it. An unreadable archive, no certificates or a different package name
		// rejects it.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName))
		{
			return false;
		}
		try
		{
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0)
			{
				return false;
			}
			// Compares the certificates as sets, so order doesn't matter and duplicates collapse:
			// installed {A,B} and archive {B,A} match, while {A} and {A,B} don't.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The running app's own package wasn't found, which counts as no match.
			return false;
		}
	}

	private void resetDownloadUi()
	{
		progressBar.setVisibility(View.INVISIBLE);
		actionButton.setEnabled(true);
	}

	final void exitApp()
	{
		// Finishes this screen first, then calls startActivityAndFinishPrevious for each listed
		// activity class in turn.
		finish();
		ActivityStackRootHelper.startActivityAndFinishPrevious(this, MainActivity.class);
		ActivityStackRootHelper.startActivityAndFinishPrevious(this, LoginActivity.class);
		ActivityStackRootHelper.startActivityAndFinishPrevious(this, WelcomeActivity.class);
		ActivityStackRootHelper.startActivityAndFinishPrevious(this, TransmissionActivity.class);
		ActivityStackRootHelper.startActivityAndFinishPrevious(this, DetailsActivity.class);
	}

	/**
	 * Streams the url into localFile through FileDownloadRequest, with progressListener receiving
	 * updates. On any exception the partial file is deleted and the exception is rethrown; the
	 * stream is closed in finally.
	 */
	static void downloadFile(String url, File localFile, Throttle progressListener) throws FileNotFoundException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(localFile);
            FileDownloadRequest fileRequest = new FileDownloadRequest(0, url, fos);
            fileRequest.setProgressListener(progressListener);
            QingApi.getClient().perform(fileRequest);
        } catch (Exception localException) {
            // drop the partially written file before rethrowing
            HttpUtils.closeQuietly(fos);
            // Nulling fos keeps the finally block from closing the same stream a second time.
            fos = null;
            localFile.delete();
            throw localException;
        } finally {
            HttpUtils.closeQuietly(fos);
        }
    }
	
	//获取更新包的路由
	public static String fetchDownloadUrl()
	{
        // Sends the update query through QingApi and returns the reply's url field, or null when
        // the request yields no JSON object. A reply without url gives an empty string, which
        // ApkDownloadTask treats like null.
        String baseUrl = QingSdk.getConfig().getServerUrl();
        String request_url = baseUrl + "/update?type=android";

		VersionCheckTask versionTask = new VersionCheckTask(0, request_url);
		JSONObject dataJson = (JSONObject) QingApi.getClient().perform(versionTask);
		if (dataJson != null)
		{
			return dataJson.optString("url");
		}

		return null;
	}
}
