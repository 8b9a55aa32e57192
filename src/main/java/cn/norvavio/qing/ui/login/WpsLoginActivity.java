/*
 * Username and password login screen for WPS accounts, which LoginActivity starts for a result.
 * The username field suggests recent accounts and is prefilled with the last saved login, and the
 * login button submits a WpsLoginTask under LoginWPSTask. The outcome comes back through
 * onTaskFailure. It dismisses the loading dialog and re-enables the button, then returns the
 * token's thirdid as RESULT_OK or shows the server message mapped through resolveAlias.
 */
package cn.norvavio.qing.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.ThirdPartyToken;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.reusable.LoadingDialog;
import cn.norvavio.qing.util.AppPreferences;

import com.umeng.a.a_2;

import java.util.ArrayList;
import java.util.Collections;

public class WpsLoginActivity extends BaseActivity implements TaskListener {
    /**
     * Parallel arrays: resolveAlias maps entry i of accountNames to entry i of accountAliases, so
     * the alias array must be at least as long as the name array.
     */
    String[] accountNames;
    String[] accountAliases;
    InteractTaskManager taskManager;
    Button loginButton;
    AutoCompleteTextView passwordField;
    AutoCompleteTextView usernameField;
    private SuggestionAdapter suggestionAdapter;
    private Intent resultIntent;
    /**
     * Becomes RESULT_OK only after a successful login.
     */
    private int resultCode = RESULT_CANCELED;
    private android.support.v7.app.ActionBar actionBar;
    /**
     * Filled at the end of onCreate, after initViews has already handed it to SuggestionAdapter.
     */
    private ArrayList recentAccounts = new ArrayList();
    private PasswordActionListener passwordActionListener = new PasswordActionListener(this);
    private NextFieldEditorListener usernameActionListener = new NextFieldEditorListener(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_wps);
        // Order matters. Views must be bound before setupLogin attaches the click listener, and
        // setupLogin creates taskManager before restoreLoginDialog reads it.
        initViews() ;
        setupLogin();
        setupActionBar();
		accountNames = getResources().getStringArray(R.array.compatible_domains);
		accountAliases = getResources().getStringArray(R.array.domain_alias);
        if (savedInstanceState != null) {
            restoreLoginDialog(savedInstanceState);
        }
        // The username field's Next action moves focus to the password field, and the password
        // field uses the Go action.
        passwordField.setOnEditorActionListener(passwordActionListener);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_GO);
        usernameField.setOnEditorActionListener(usernameActionListener);
        usernameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        String[] names = getResources().getStringArray(R.array.last_account_name);
        Collections.addAll(recentAccounts, names);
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

    /**
     * Case-insensitive lookup of the text in accountNames that returns the alias at the same index
     * on the first match, or the input unchanged. For example, if accountNames[2] matches,
     * accountAliases[2] is returned.
     */
    String resolveAlias(String alias) {
		for (int i = 0; i < accountNames.length; i++) {
			if (accountNames[i].equalsIgnoreCase(alias)) {
				alias = accountAliases[i];
				break;
			}
		}
		return alias;
    }

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.login_wps));
    }

    @Override
    protected boolean isHomeHandled(){
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(this.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        finish();
        return true;
    }


    /**
     * Called only on recreation. A still-registered LoginWPSTask gets its restored dialog bound to
     * a cancel listener for this instance; if no task is left, a stale dialog is dismissed.
     */
    private void restoreLoginDialog(Bundle savedInstanceState) {
        LoadingDialog dialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("LoginWPSTask");
        final BackgroundTask task = taskManager.getTask("LoginWPSTask");
        if (task != null) {
            assert dialog != null;
            dialog.setOnCancelListener(new CancelLoginListener(this));
        } else if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void setupLogin() {
        taskManager = InteractTaskManager.getInstance(this, this);
        loginButton.setOnClickListener(new LoginButtonClickListener(this));
    }

    protected void initViews() {
        usernameField = (AutoCompleteTextView) findViewById(R.id.user_account);
        // Suggestions appear after the first typed character.
        usernameField.setThreshold(1);
        suggestionAdapter = new SuggestionAdapter(this, this, recentAccounts);
        usernameField.setAdapter(suggestionAdapter);
        loginButton = (Button) findViewById(R.id.button_submit);
        passwordField = (AutoCompleteTextView) findViewById(R.id.user_pass);
        // 取得上次登录用户并赋上初始值
        AppPreferences preferences = new AppPreferences(QingApp.getInstance());
		String lastLoginAccount = preferences.getLoginUser();
        // A saved account prefills the username and moves focus to the password field; otherwise
        // the username field gets focus.
        if (!TextUtils.isEmpty(lastLoginAccount.toString())) {
            usernameField.setText(lastLoginAccount);
            passwordField.requestFocus();
        } else {
            usernameField.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        // Tasks are cancelled only when the activity is finishing, not when it is destroyed for a
        // configuration change, so a login in progress survives rotation.
        if (isFinishing()) {
            taskManager.cancelAll();
        }
        setResult(resultCode, resultIntent);
        super.onDestroy();
    }

    @Override
    public void onTaskSuccess(String taskName, BackgroundTask task, Object result) {
    }

    @Override
    public void onTaskFailure(String taskName, BackgroundTask task, Throwable throwable, Object result) {
        LoadingDialog dialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("LoginWPSTask");
        if (dialog != null) {
            dialog.dismiss();
        }
        loginButton.setEnabled(true);
        if (throwable != null) {
            showCrouton(ErrorMessages.getErrorMessage(throwable), 0);
        } else {
            assert !task.isCancelled();
            ApiResult apiResult = (ApiResult) result;
            if (apiResult.isOk()) {
                ThirdPartyToken token = (ThirdPartyToken) apiResult.data;
                AppPreferences preferences = new AppPreferences(QingApp.getInstance());
                // Remembered so initViews can prefill the username next time.
                preferences.setLoginUser(usernameField.getText().toString());
                resultCode = RESULT_OK;
                Intent intent = new Intent();
                // Only thirdid is returned; LoginActivity.handleWpsResult reads that extra to
                // start the session login.
                intent.putExtra("thirdid", token.thirdId);
                setResult(resultCode, intent);
                finish();
            } else {
                // A non-OK result shows its result text after alias mapping.
                showCrouton(resolveAlias(apiResult.result), 0);
            }
        }
    }
}
