/*
 * Screen for creating a group: it loads the available group types with a LoadRootTask, lets the
 * user pick a type and enter a name, then submits a DeleteFileTask built from them. Both tasks go
 * through the shared InteractTaskManager under the keys "get_info_task" and "new_group_task", and
 * onTaskFailure dispatches their outcomes by key. setLoading swaps between the loading view and
 * the form plus footer, while errorMode replaces all of them with the warning view and hides the
 * done action. groupTypes and errorMode are saved across recreation, so a recreated screen neither
 * reloads the types nor loses the warning. A successful creation opens CreateGroupFinishActivity,
 * and this screen finishes once that one returns.
 */
package cn.norvavio.qing.ui.quan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.c.model.UserQuota;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.reusable.DeleteFileTask;
import cn.norvavio.qing.ui.reusable.LoadRootTask;

import java.io.Serializable;
import java.util.ArrayList;

public class CreateGroupActivity extends BaseActivity implements TaskListener,ItemClickListener {

    /**
     * Created only once group types are available; createGroup reads the selected type from it, so
     * creating before showGroupTypes has run has no type to send.
     */
    private GroupTypeListAdapter groupTypeHelper;
    private View loadingView;
    private View formView;
    private View footerView;
    private View errorView;
    private GroupTypeLayout groupTypeLayout;
    /**
     * 根据groupTypes鉴定显示的类型
     */
    private ArrayList groupTypes;
    /**
     * Set in onCreateOptionsMenu; enterErrorMode hides it, so that call relies on the menu already
     * being built.
     */
    private MenuItem doneItem;
    EditText nameEdit;
    InteractTaskManager taskManager;

    /**
     * When true, the form, footer and loading view stay hidden behind the warning view; it is
     * saved in onSaveInstanceState so the state survives recreation.
     */
    private boolean errorMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.quan_activity_create);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The order matters: restoreState supplies groupTypes and errorMode, and
        // findViews looks up the views that loadGroupTypes then toggles.
        this.restoreState(savedInstanceState);
        this.findViews();
        this.loadGroupTypes();
    }

    @Override
    public void onBackPressed() {
        // Same slide-out pair as shouldInterceptHome and onActivityResult, so every exit path
        // animates the same way.
        this.finish();
        this.overridePendingTransition(R.anim.simple_slide_in_from_left,R.anim.simple_slide_out_to_right);
    }

    /**
     * Null on a fresh start, leaving errorMode false and groupTypes null, which makes
     * loadGroupTypes fetch the types.
     */
    @SuppressWarnings("unchecked")
    private void restoreState(final Bundle arguments) {
        if(arguments!=null){
            this.errorMode = arguments.getBoolean("error_mode");
            this.groupTypes = (ArrayList) arguments.getSerializable("group_type_data_tag");
        }

    }

    private void loadGroupTypes() {
        // If either task is still registered, for example after the activity was recreated
        // mid-request, only the loading view is shown and no new task is submitted; the pending
        // result arrives through the callbacks.
        taskManager = InteractTaskManager.getInstance(this, this);
        if(taskManager.getTask("get_info_task")!=null||taskManager.getTask("new_group_task")!=null){
            this.setLoading(true);
        }else{
            if(this.groupTypes==null){
                LoadRootTask task = new LoadRootTask();
                this.taskManager.submit(this, "get_info_task", task, true);
                this.setLoading(true);
            }else{
                this.showGroupTypes();
            }
        }

        // Runs after the branches above so that a saved error mode overrides whatever visibility
        // they set.
        if(this.errorMode){
            this.formView.setVisibility(View.GONE);
            this.footerView.setVisibility(View.GONE);
            this.loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Skipped while the types have not loaded yet, so a recreation during loading restores
        // null and triggers a fresh load.
        if(this.groupTypes!=null){
            outState.putSerializable("group_type_data_tag", this.groupTypes);
        }
        outState.putBoolean("error_mode", this.errorMode);
        super.onSaveInstanceState(outState);
    }

    private void findViews() {
        this.getSupportActionBar().setTitle(R.string.quan_create);
        this.footerView = findViewById(R.id.layout_new_quan_footer);
        this.nameEdit = (EditText) findViewById(R.id.edit_name);
        this.nameEdit.clearFocus();
        this.loadingView = findViewById(R.id.loading);
        this.formView = findViewById(R.id.form);
        this.groupTypeLayout = (GroupTypeLayout) findViewById(R.id.type_list);
        this.errorView = findViewById(R.id.layoutWarning);
        // Hidden here so only loadGroupTypes or enterErrorMode can reveal it.
        this.errorView.setVisibility(View.GONE);
        TextView createClickable = (TextView) this.findViewById(R.id.create_desc);
        createClickable.append(buildClickableText(R.string.quan_create_desc));
        createClickable.setMovementMethod(LinkMovementMethod.getInstance());

        TextView warningTextView = (TextView) this.findViewById(R.id.layoutWarningTextView);
        warningTextView.append(buildClickableText(R.string.create_group_quota_warning));
        warningTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Formats the string resource textId with the link text as its argument, then marks the first
     * occurrence of that link text with a CreateGroupLinkSpan. For instance, if the formatted text
     * is "See rules here" and the link text "rules", the span covers indices 4 to 9. The format
     * string must contain the link text, since the span start comes from indexOf.
     */
    private SpannableString buildClickableText(int textId) {
        String clickable = this.getString(R.string.quan_right_link);
        SpannableString text = new SpannableString(this.getString(textId, clickable));
        int linkStart = text.toString().indexOf(clickable);
        text.setSpan(new CreateGroupLinkSpan(this), linkStart, linkStart + clickable.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Called both after a fresh load and when types were restored from saved state; it is the only
     * place the form is revealed from the loading state on the first pass.
     */
    private void showGroupTypes() {
        this.groupTypeHelper = new GroupTypeListAdapter(this, this.groupTypes);
        groupTypeHelper.setOnItemClickListener(this);
        this.groupTypeLayout.setGroupTypeHelper(groupTypeHelper);
        this.setLoading(false);
    }


    /**
     * The click listener goes on the action view rather than onOptionsItemSelected, so the done
     * item must have an action view in the menu layout.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quan_one_menu_create, menu);
        this.doneItem = menu.findItem(R.id.done);
        if(this.errorMode){
            this.doneItem.setVisible(false);
        }
        MenuItem item = this.doneItem;
        MenuItemCompat.getActionView(item).setOnClickListener(new CreateGroupClickListener(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean shouldInterceptHome() {
        this.finish();
        this.overridePendingTransition(R.anim.simple_slide_in_from_left,R.anim.simple_slide_out_to_right);
        return true;
    }

    /**
     * The name is trimmed before sending, matching the check in validateName. The form is hidden
     * until the result comes back.
     */
    final void createGroup() {
        DeleteFileTask task = new DeleteFileTask(this.nameEdit.getText().toString().trim(), this.groupTypeHelper
                .getSelectedType().id);
        this.taskManager.submit(this, "new_group_task",task, true);
        this.setLoading(true);
    }

    /**
     * A name made only of whitespace, such as "   ", trims to empty, shows a message and returns
     * false; any other text passes.
     */
    boolean validateName(final Editable s) {
        boolean result = true;
        if(TextUtils.isEmpty(s.toString().trim())){
            this.showCrouton(R.string.group_name_is_not_valid, 0);
            result = false;
        }
        return result;
    }

    private void setLoading(boolean loading) {
        if(loading){
            this.loadingView.setVisibility(View.VISIBLE);
            this.formView.setVisibility(View.GONE);
            this.footerView.setVisibility(View.GONE);
        }else{
            this.loadingView.setVisibility(View.GONE);
            this.formView.setVisibility(View.VISIBLE);
            this.footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTaskSuccess(String action, BackgroundTask task,
                              Object result) {

    }

    /**
     * Both handlers cast the result to ApiResult; actions with other keys are ignored.
     */
    @Override
    public void onTaskFailure(String action, BackgroundTask task,
                              Throwable exception, Object result) {
        if("new_group_task".equals(action)){
            this.handleNewGroupResult(action,task,exception,(ApiResult) result);
        }else if("get_info_task".equals(action)){
            this.handleGetInfoResult(action,task,exception,(ApiResult) result);
        }

    }

    /**
     * A cancelled task or a null result returns without touching the views. On success the list
     * replaces groupTypes and the form is shown.
     */
    public void handleGetInfoResult(String action, BackgroundTask task,
                                    Throwable exception, ApiResult apiResult) {
        if(exception!=null){
            this.showCrouton(ErrorMessages.getErrorMessage(exception), 0);
        }else{
            if(task.isCancelled()||apiResult==null){
                return;
            }

            if(!apiResult.isOk()){
                this.showCrouton(apiResult.msg, 0);
            }else{
                this.groupTypes = (ArrayList) apiResult.data;
                this.showGroupTypes();
            }
        }
    }

    /**
     * Form and footer are already hidden because createGroup switched to loading; setting
     * errorMode makes onSaveInstanceState keep this state.
     */
    private void enterErrorMode() {
        this.loadingView.setVisibility(View.GONE);
        this.errorView.setVisibility(View.VISIBLE);
        this.doneItem.setVisible(false);
        this.errorMode = true;
    }

    public void handleNewGroupResult(String action, BackgroundTask task,
                                     Throwable exception, ApiResult apiResult) {

        if(exception!=null){
            this.showCrouton(ErrorMessages.getErrorMessage(exception), 0);
            this.setLoading(false);
        }else{
            if(task.isCancelled()||apiResult==null){
                return;
            }

            if(!apiResult.isOk()){
                // An unpaid account switches the screen to the warning view for good, instead of
                // returning to the form as other errors do.
                if("userUnpaid".equalsIgnoreCase(apiResult.result)){
                    this.enterErrorMode();
                }else{
                    this.showCrouton(apiResult.msg, 0);
                    this.setLoading(false);
                }
            }else{
                // Posted only on success; the created group data is passed on under
                // "GROUPINFO_ARGUMENT", the key CreateGroupFinishActivity reads.
                EventBus.getDefault().post(new UserQuota());
                Bundle b = new Bundle();
                b.putSerializable("GROUPINFO_ARGUMENT", (Serializable) apiResult.data);
                Intent intent = new Intent(this,CreateGroupFinishActivity.class);
                intent.putExtras(b);
                this.startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used when starting CreateGroupFinishActivity, so this screen
        // closes whenever that one returns, whatever its result code.
        if(1==requestCode){
            this.finish();
            this.overridePendingTransition(R.anim.simple_slide_in_from_left,R.anim.simple_slide_out_to_right);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(View view, int position) {
       this.nameEdit.clearFocus();
    }
}
