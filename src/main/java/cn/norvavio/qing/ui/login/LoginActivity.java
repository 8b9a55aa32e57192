/*
 * Login screen that offers QQ, Weibo, WPS and Xiaomi sign-in and turns the result into an app
 * Session. Provider buttons start each third-party flow. Xiaomi and WPS results come back through
 * onActivityResult, which shows a loading dialog tagged logining_dialog and submits a
 * XiaomiLoginTask as LoginTask to the InteractTaskManager. The outcome comes back through
 * onTaskFailure, which dismisses the dialog, stores the user and session, and returns the session
 * as RESULT_OK; it then opens MainActivity or just finishes, depending on the jumpHome extra. A
 * sliding panel with an overlay toggles open and closed, and shaking the device opens a server
 * setting dialog.
 */
package cn.norvavio.qing.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.sync.model.UserInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.ActivityStackRootHelper;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.journal.ShakeDetector;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.reusable.LoadingDialog;
import cn.norvavio.qing.util.AppPreferences;
import cn.norvavio.qing.widget.OverlayView;

import com.tencent.tauth.Tencent;
import com.umeng.a.a_2;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;
import com.xiaomi.channel.openauth.AuthorizeActivity;

public class LoginActivity extends BaseActivity implements TaskListener {
    /**
     * Request code that onActivityResult matches to route results to handleXiaomiResult.
     */
    private static final int xiaomiAuthRequestCode = com.xiaomi.channel.openauth.c.b;
    /**
     * Request code used by startLogin; getSessionResult reads a session only when the caller's
     * request code equals it.
     */
    private static final int RESULT_FOR_LOGIN_ACTIVITY = 10086;
    // Xiaomi OpenAuth app id
    static long xiaomiAppId = 0L;
    static String xiaomiRedirectUri = "http://app.example";
    static String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    static String weiboRedirectUrl = "http://app.example";
    /**
     * Assigned in onCreate; the package's listener classes reach it directly to cancel tasks by
     * name.
     */
    InteractTaskManager taskManager;
    /**
     * Created lazily by QqLoginClickListener on the first tap and reused on later taps.
     */
    Tencent tencentApi = null;
    Weibo weiboApi = null;
    /**
     * Set by WeiboLoginClickListener; while it is null, onActivityResult drops results whose
     * request code matches neither the WPS nor the Xiaomi code.
     */
    SsoHandler ssoHandler = null;
    /**
     * Read by onResume, which then shows the login dialog once and clears the flag.
     */
    boolean showDialogOnResume = false;
    /**
     * True from onSaveInstanceState until the next onResume clears it.
     */
    boolean stateSaved = false;
    /**
     * Whether the sliding panel is expanded; toggleOverlayPanel flips it before animating, and
     * OverlayTabListener reads it so overlay taps only collapse.
     */
    boolean panelExpanded = false;
    View slidingPanel;
    OverlayView overlayView;
    private ShakeDetector shakeDetector;
    private TextView dropdownLabel;
    private Button qqLoginButton;
    private Button weiboLoginButton;
    private Button wpsLoginButton;
    private Button xiaomiLoginButton;

    /**
     * Opens the login screen for a result with jumpHome set to false, so a successful login
     * returns to the caller instead of opening MainActivity; the caller pairs it with
     * getSessionResult in its onActivityResult.
     */
    public static void startLogin(Activity activity){
        Intent intent = new Intent(activity,LoginActivity.class);
        intent.putExtra("jumpHome",false);
        activity.startActivityForResult(intent, RESULT_FOR_LOGIN_ACTIVITY);
    }

    /**
     * Returns the Session from the result extras, or null for any other request code or a non-OK
     * result, including the RESULT_CANCELED that onCreate sets as the default.
     */
    public static Session getSessionResult(int requestCode, int resultCode, Intent data){
        if(RESULT_FOR_LOGIN_ACTIVITY == requestCode && resultCode == RESULT_OK){
            return (Session)data.getSerializableExtra("session");
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the helper finishes this activity, the rest of setup, including taskManager, is
        // skipped.
        if(ActivityStackRootHelper.finishIfRequested(this)){
            return ;
        }
        setContentView(R.layout.login);
        bindViews();
        // bindViews must run first, since these listeners are set on the views it looks up.
        bindClickListeners();
        initShakeDetector();
        // The activity is passed as the task listener, so LoginTask outcomes arrive in
        // onTaskFailure below.
        taskManager = InteractTaskManager.getInstance(this, this);

        // After recreation, a surviving login dialog is either re-linked to its task or dropped.
        if (savedInstanceState != null) {
            restoreLoginDialog(savedInstanceState);
        }
        // Default result, so backing out without logging in gives startLogin callers a null
        // session from getSessionResult.
        setResult(RESULT_CANCELED);
    }

    private void initShakeDetector() {
        shakeDetector = new ShakeDetector(this);
        // The detector is started in onResume and stopped in onPause.
        shakeDetector.setListener(new ServerSettingShakeListener(this));
    }

    @Override
	protected void onPause() {
        super.onPause();
        shakeDetector.stop();
        a_2.a(this);
	}

    /**
     * Shows a non-cancelable loading dialog under the logining_dialog tag, the tag
     * handleLoginResult looks up to dismiss it.
     */
    void showLoginDialog(){
        LoadingDialog dialog = LoadingDialog.newInstance(getString(R.string.state_login));
        dialog.setOnCancelListener(new CancelLoginTaskListener(this));
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "logining_dialog");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        shakeDetector.start();
        a_2.b(this);
        stateSaved = false;
        // The flag is cleared after showing, so a single request shows the dialog once.
        if (showDialogOnResume) {
            showLoginDialog();
            showDialogOnResume = false;
        }
    }

    private void bindViews() {
        dropdownLabel = (TextView) findViewById(R.id.dropdown_label);
        qqLoginButton = (Button) findViewById(R.id.qq_login_button);
        weiboLoginButton = (Button) findViewById(R.id.weibo_login_button);
        wpsLoginButton = (Button) findViewById(R.id.wps_login_button);
        xiaomiLoginButton = (Button) findViewById(R.id.xiaomi_login_button);
        slidingPanel = findViewById(R.id.layout_panel);
        overlayView = (OverlayView) findViewById(R.id.transparent_cover);
    }

    private void bindClickListeners() {
        // Tapping the panel toggles it open or closed.
        slidingPanel.setOnClickListener(new ToggleOverlayListener(this));
        qqLoginButton.setOnClickListener(new QqLoginClickListener(this));
        weiboLoginButton.setOnClickListener(new WeiboLoginClickListener(this));
        wpsLoginButton.setOnClickListener(new WpsLoginClickListener(this));
        xiaomiLoginButton.setOnClickListener(new XiaomiLoginClickListener(this));
        // Overlay taps only collapse an expanded panel.
        overlayView.setOnTabListener(new OverlayTabListener(this));
    }

    /**
     * Called only with saved state. While LoginTask is still registered, the restored dialog gets
     * a cancel listener bound to this new instance; if no task remains, a leftover dialog is
     * dismissed.
     */
    private void restoreLoginDialog(Bundle savedInstanceState) {
        LoadingDialog dialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("logining_dialog");
        final BackgroundTask task = taskManager.getTask("LoginTask");
        if (task != null) {
            assert dialog != null;
            dialog.setOnCancelListener(new CancelLoginTaskListener(this));
        } else if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 233) {
            handleWpsResult(requestCode, resultCode, data);
        } else if (requestCode == xiaomiAuthRequestCode) {
            handleXiaomiResult(requestCode, resultCode, data);
        } else if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Two result codes are handled: the first shows the loading dialog and submits a LoginTask
     * built from the returned access_token and mac_key with provider xiaomi; the second shows the
     * returned error_description. Any other code is ignored.
     */
    private void handleXiaomiResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == AuthorizeActivity.a) {
            LoadingDialog dialog = LoadingDialog.newInstance(getString(R.string.state_login));
            // setCancelable is not called here, so this dialog keeps the DialogFragment default of
            // cancelable, and cancelling it cancels LoginTask through the listener.
            dialog.setOnCancelListener(new CancelLoginTaskListener(this));
            dialog.show(getSupportFragmentManager(), "logining_dialog");
            Bundle bundle = data.getExtras();
            XiaomiLoginTask task = new XiaomiLoginTask(bundle.getString("access_token"), bundle.getString("mac_key"), "xiaomi");
            // The LoginTask name is what restoreLoginDialog, the cancel listener and onTaskFailure
            // use to find this task.
            taskManager.submit(this, "LoginTask", task, true);
        } else if (resultCode == AuthorizeActivity.b) {
            Bundle bundle = data.getExtras();
            showCrouton(bundle.getString("error_description"), 0);
        }
    }

    /**
     * On RESULT_OK, the thirdid returned by WpsLoginActivity is sent in the mac key slot with an
     * empty access token and provider wps, using the same task type and LoginTask name as Xiaomi.
     * Other result codes do nothing.
     */
    private void handleWpsResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            LoadingDialog dialog = LoadingDialog.newInstance(getString(R.string.state_login));
            dialog.setOnCancelListener(new CancelLoginTaskListener(this));
            dialog.show(getSupportFragmentManager(), "logining_dialog");
            String thirdId = data.getStringExtra("thirdid");
            XiaomiLoginTask task = new XiaomiLoginTask("", thirdId, "wps");
            taskManager.submit(this, "LoginTask", task, true);
        }
    }

    /**
     * Flips panelExpanded first, then animates toward the new state over 200 ms. Expanding
     * translates the panel up by the app_version_height dimension, and PanelResetListener then
     * zeroes its margins. Collapsing translates it down, and PanelShowListener sets a bottom
     * margin of minus that amount, so the final layout matches where the slide ended. For example,
     * with a 48 px dimension, collapsing ends with a bottom margin of -48.
     */
    final void toggleOverlayPanel() {
        panelExpanded = !panelExpanded;
        // abs keeps the distance positive, so only the signs used below set the direction.
        float toOffset = Math.abs(getResources().getDimension(R.dimen.app_version_height));
        if (panelExpanded) {
            Animation overlayAnimation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.overlay_transparent_show);
            overlayAnimation.setAnimationListener(new OverlayShowListener(this));
            overlayView.setVisibility(View.VISIBLE);
            overlayView.startAnimation(overlayAnimation);
            dropdownLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_collapse_view, 0);
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, -toOffset);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new PanelResetListener(this));
            slidingPanel.startAnimation(animation);
        } else {
            Animation overlayAnimation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.overlay_transparent_hide);
            overlayAnimation.setAnimationListener(new OverlayHideListener(this));
            // The overlay is made visible in both directions so that the hide animation can play
            // on it too.
            overlayView.setVisibility(View.VISIBLE);
            overlayView.startAnimation(overlayAnimation);
            dropdownLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_view, 0);
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, toOffset);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new PanelShowListener(this, toOffset));
            slidingPanel.startAnimation(animation);
        }
    }

    @Override
    public void onTaskSuccess(String taskName, BackgroundTask task, Object result) {
    }

    /**
     * All LoginTask outcomes, successful ones included, are handled from this callback; the task
     * is cast to XiaomiLoginTask and the result to ApiResult.
     */
    @Override
    public void onTaskFailure(String taskName, BackgroundTask task, Throwable throwable, Object result) {
        if ("LoginTask".equals(taskName)) {
            handleLoginResult((XiaomiLoginTask) task, throwable, (ApiResult) result);
        }
    }

    /**
     * Dismisses the loading dialog if present, then handles one of four cases. A throwable shows
     * its mapped error text. An OK result stores the user, sets the Session app-wide, returns it
     * as the activity result and finishes, opening MainActivity unless jumpHome is false. A non-OK
     * result shows its msg, and a null result shows the generic server error.
     */
    private void handleLoginResult(XiaomiLoginTask task, Throwable throwable, ApiResult result) {
        final LoadingDialog dialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("logining_dialog");
        if (dialog != null) {
            dialog.dismiss();
        }
        assert !task.isCancelled();
        if (throwable != null) {
            showCrouton(ErrorMessages.getErrorMessage(throwable), 0);
        } else if (result != null) {
            if (result.isOk()) {
                Session session = (Session) result.data;
                saveUserInfo(session.getUser());
                QingApp.setSession(session);
                Intent resultData = new Intent();
                resultData.putExtra("session",session);
                setResult(RESULT_OK,resultData);
                // Defaults to true, so only callers that pass false, such as startLogin, skip
                // opening MainActivity.
                boolean jumpHome = getIntent().getBooleanExtra("jumpHome", true);
                if (jumpHome) {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                }
                finish();
            } else {
                showCrouton(result.msg, 0);
            }
        } else {
            showCrouton(getString(R.string.server_error), 0);
        }
    }

    /**
     * Copies the nickname, registration time, picture and user id into app preferences.
     */
    private static void saveUserInfo(UserInfo userInfo) {
        AppPreferences preferences = new AppPreferences(QingApp.getInstance());
        preferences.setNickName(userInfo.nickname);
        preferences.setRegTime(userInfo.regTime);
        preferences.setUserFace(userInfo.pic);
        preferences.setUserId(userInfo.userId);
    }
}
