/*
 * Logs the user out from a dialog that cannot be cancelled. onCreateDialog builds the view and
 * wires its button to LogoutClickListener, and onActivityCreated gets the task manager. logout
 * then submits a LogoutTask and swaps the message for a progress bar. Results arrive through
 * TaskListener: onTaskFailure for the logout task name runs onLogoutDone, which dismisses the
 * dialog, starts MainActivity and posts a TransferState event. show and onDismiss set and clear
 * the static loggingOut flag.
 */
package cn.norvavio.qing.ui.logout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.c.model.TransferState;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.main.MainActivity;

/**
 * <p>Dialog for logout a user.</p>
 *
 */
public class LogoutDialog extends BaseFragmentActivity implements TaskListener {

	private InteractTaskManager logoutTask;
	private ProgressBar progressBar;
	private View messageView;

	/**
	 * Static, so it is shared by all instances. It is set after show runs and
	 * cleared in onDismiss.
	 */
	public static boolean loggingOut = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back presses and outside touches cannot close the dialog while the logout may be
		// running.
		setCancelable(false);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		loggingOut = true;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		loggingOut = false;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		// The manager is obtained only here, so logout does nothing if the button is clicked
		// before this callback.
		logoutTask = InteractTaskManager.getInstance(this, this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.layout_logout, null, false);

		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		messageView = view.findViewById(R.id.textView);

		Button button = (Button) view.findViewById(R.id.button1);
		button.setOnClickListener(new LogoutClickListener(this));

		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
		builder.setMessageResource(R.string.switch_not_allow);
		builder.setView(view);
		return builder.create();
	}

	final void logout() {
		if (logoutTask != null) {
			// The task is submitted under TASK_LOGOUT so the listener callbacks can match it by
			// name.
			logoutTask.submit(getActivity(), TASK_LOGOUT, new LogoutTask(), true);
			progressBar.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTaskSuccess(String taskName, BackgroundTask task,
			Object result) {

	}

	@Override
	public void onTaskFailure(String taskName, BackgroundTask task,
			Throwable exp, Object retValue) {
		if (TASK_LOGOUT.equals(taskName)) {
			onLogoutDone(taskName, (LogoutTask) task, exp, retValue);
		}
	}

	private void onLogoutDone(String taskName, LogoutTask task, Throwable exp, Object retValue) {

		dismiss();

		MainActivity.start(getActivity());
		EventBus.getDefault().post(new TransferState());
	}

    private static final String TASK_LOGOUT = "task_logout";
}
