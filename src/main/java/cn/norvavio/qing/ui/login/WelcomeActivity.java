/*
 * Launch screen that chooses where to go by running a relogin task. Each onResume submits a
 * ReloginTask named relogin unless one is already registered. The outcome arrives in
 * onTaskFailure, which opens MainActivity when a Session comes back and LoginActivity on an error
 * or a null result, finishing this screen in both cases. onDestroy cancels all tasks.
 */
package cn.norvavio.qing.ui.login;

import android.content.Intent;
import android.os.Bundle;

import cn.norvavio.qing.R;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.app.ActivityStackRootHelper;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.reusable.UiHelper;

import com.umeng.a.a_2;

public class WelcomeActivity extends BaseActivity implements TaskListener {
    private InteractTaskManager taskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ActivityStackRootHelper.finishIfRequested(this)){
            return ;
        }
        UiHelper.finishIfLauncher(this);
        setContentView(R.layout.welcome);
        taskManager = InteractTaskManager.getInstance(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // taskManager is still null when onCreate returned early, hence the check.
        if (taskManager != null) {
            taskManager.cancelAll();
        }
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
        // The name check keeps a return to this screen from starting a second relogin while one is
        // registered.
        if (taskManager.getTask("relogin") == null) {
            taskManager.submit(this, "relogin", new ReloginTask(), false);
        }
    }

    private void openLoginAndFinish() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void openMainAndFinish() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTaskSuccess(String taskName, BackgroundTask task, Object result) {

    }

    @Override
    public void onTaskFailure(String taskName, BackgroundTask task, Throwable throwable, Object result) {
        if ("relogin".equals(taskName)) {
            handleReloginResult(taskName, task, throwable, (Session) result);
        }
    }

    /**
     * Any throwable or missing session sends the user to the login screen.
     */
    private void handleReloginResult(String taskName, BackgroundTask task, Throwable throwable, Session result) {
        if (throwable != null || result == null) {
            openLoginAndFinish();
        } else {
            openMainAndFinish();
        }
    }
}
