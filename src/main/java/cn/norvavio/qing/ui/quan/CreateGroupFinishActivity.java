/*
 * Shows the outcome of a just-created group and offers to share or open it. The GroupInfo arrives
 * in the intent extras under "GROUPINFO_ARGUMENT" and drives the icon, background, name and
 * description. Sharing is a two-step flow: the share dialog reports the chosen position to
 * onItemCheck, which stores it in shareMethod, shows a progress dialog and submits a GetTask under
 * "MembersLinkTask"; the outcome is then handled in handleMembersLinkResult, which builds the
 * share text and picks the share channel from shareMethod. shareMethod is saved across recreation
 * so the choice is still known when the result arrives.
 */
package cn.norvavio.qing.ui.quan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.sync.model.CheckedUrl;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.reusable.FormatUtils;
import cn.norvavio.qing.ui.reusable.GetTask;
import cn.norvavio.qing.ui.reusable.ItemCheckListener;
import cn.norvavio.qing.ui.reusable.ListCheckDialog;
import cn.norvavio.qing.ui.reusable.ProgressDialogFragment;
import cn.norvavio.qing.ui.reusable.ShareHelper;
import cn.norvavio.qing.wechat.WeChatShare;

import java.io.Serializable;

public class CreateGroupFinishActivity extends BaseActivity implements
		View.OnClickListener, TaskListener, ItemCheckListener {

	private GroupInfo groupInfo;
	/**
	 * -1 until an item is chosen in the share dialog; only the values 0 to 3 lead to a share in
	 * handleMembersLinkResult.
	 */
	private int shareMethod = -1;
	private final DialogInterface.OnCancelListener cancelListener = new CreateGroupFinishCancelListener(this);
	InteractTaskManager taskManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qing_activity_create_group_finish);
		// The views are built from groupInfo, so the arguments must be read before initViews.
		this.readArguments(savedInstanceState);
		this.initViews();
		this.initTaskManager();

	}

	/**
	 * Unlike the create screen, home closes without a custom transition.
	 */
	@Override
	protected boolean shouldInterceptHome() {
		this.finish();
		return true;
	}

	private void initTaskManager() {
		this.taskManager = InteractTaskManager.getInstance(this, this);
	}

	/**
	 * groupInfo always comes from the launching intent, while shareMethod is restored only from
	 * saved state.
	 */
	private void readArguments(final Bundle savedInstanceState) {
		final Bundle bundle = this.getIntent().getExtras();
		this.groupInfo = (GroupInfo) bundle.get("GROUPINFO_ARGUMENT");
		if (savedInstanceState != null) {
			this.shareMethod = savedInstanceState.getInt("share_method");
		}
	}

	private void initViews() {
		final Animation anim1 = AnimationUtils.loadAnimation(this,
				R.anim.quan_bg_alpha);
		// The background fades over 900 ms, while the icon slides in over 1800 ms.
		anim1.setDuration(900);
		final Animation anim2 = AnimationUtils.loadAnimation(this,
				R.anim.simple_slide_in_from_left);
		anim2.setDuration(1800);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ImageView personIcon = (ImageView) this
				.findViewById(R.id.finish_person_icon);
		personIcon.setImageResource(this.getIconRes(this.groupInfo.type));
		personIcon.startAnimation(anim2);
		TextView groupName = (TextView) this
				.findViewById(R.id.text_gname);
		groupName.setText(this.groupInfo.name);
		TextView groupDesc = (TextView) this
				.findViewById(R.id.finish_group_desc);
		groupDesc.setText(this.buildGroupDescription());
		this.findViewById(R.id.finish_alpha_bg)
				.startAnimation(anim1);
		this.findViewById(R.id.finish_radio).setBackgroundResource(
				this.getBgRes(this.groupInfo.type));
		this.findViewById(R.id.finish_share).setOnClickListener(this);
		this.findViewById(R.id.finish_goto_next).setOnClickListener(this);
	}

	private String buildGroupDescription() {
		return this.getString(R.string.quan_finish_desc, this.groupInfo.creatorName,
				FormatUtils.formatEpochSeconds(this.groupInfo.createTime));
	}

	/**
	 * "team" and "advanced" get their own backgrounds; any other type, including null, falls
	 * through to the last one, since equals is called on the literal. getIconRes uses the same
	 * three-way choice.
	 */
	private int getBgRes(final String type) {
		if ("team".equals(type)) {
			return R.drawable.quan_completed_bg_type3;
		} else if ("advanced".equals(type)) {
			return R.drawable.quan_completed_bg_type1;
		} else {
			return R.drawable.quan_completed_bg_type2;
		}
	}

	private int getIconRes(final String type) {
		if ("team".equals(type)) {
			return R.drawable.quan_completed_cheat_team;
		} else if ("advanced".equals(type)) {
			return R.drawable.quan_completed_cheat_company;
		} else {
			return R.drawable.quan_completed_cheat_place;
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Storing the chosen position lets a result handled after recreation still use the method
		// the user picked.
		super.onSaveInstanceState(outState);
		outState.putInt("share_method", this.shareMethod);
	}

	private void showShareDialog() {
		String types[];
		// The string array is chosen by WeChat availability: one without WeChat, one when WeChat
		// is present but timeline sharing is not supported, and the full one otherwise.
		if(!WeChatShare.isWeChatInstalled()){
			types = this.getResources().getStringArray(R.array.quan_members_link_share_nowechat);
		}else if(!WeChatShare.isTimelineSupported()){
			types = this.getResources().getStringArray(R.array.quan_members_link_share_nomoments);
		}else{
			types = this.getResources().getStringArray(R.array.quan_members_link_share);
		}
		ListCheckDialog.newInstance(this.getString(R.string.quan_share_dialog_title), types, false,
				null, false).show(this.getSupportFragmentManager(), "share_dialog");
	}

	private void openQuanZi() {
		final Intent intent = new Intent(this, QuanZiActivity.class);
		// Forwards the same extras, so the next screen receives the group under the same key.
		intent.putExtras(this.getIntent().getExtras());
		this.startActivity(intent);
		this.finish();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.finish_share:
			this.showShareDialog();
			break;
		case R.id.finish_goto_next:
			this.openQuanZi();
			break;
		default:
			break;
		}

	}

	/**
	 * The progress dialog tag equals the task key "MembersLinkTask"; handleMembersLinkResult uses
	 * that tag to find and dismiss it. The position is stored before the task is submitted so it
	 * is set by the time the result is handled.
	 */
	@Override
	public void onItemCheck(final int which, final boolean value, final Serializable tag) {
		final ProgressDialogFragment progress = new ProgressDialogFragment();
		progress.setTitle(this.getString(R.string.process));
		progress.setMessage(this
				.getString(R.string.function_does_not_implement_hint));
		progress.setIndeterminate(true);
		progress.setOnCancelListener(this.cancelListener);
		progress.show(this.getSupportFragmentManager(), "MembersLinkTask");
		this.shareMethod = which;
		GetTask task = new GetTask(this.groupInfo.id);
		this.taskManager.submit(this, "MembersLinkTask", task, true);
	}


	@Override
	public void onTaskSuccess(String action, BackgroundTask task,
			Object result) {

	}

	/**
	 * Every result in this activity is treated as the share-link result, since "MembersLinkTask"
	 * is the only task it submits.
	 */
	@Override
	public void onTaskFailure(String action, BackgroundTask task,
			Throwable exception, Object result) {
		this.handleMembersLinkResult(task,exception,(ApiResult)result);
	}

	private void handleMembersLinkResult(BackgroundTask task,
			Throwable exception, ApiResult result) {

		// Looked up by tag rather than kept in a field, so the dialog is still found after the
		// activity is recreated.
		ProgressDialogFragment progress = (ProgressDialogFragment) this.getSupportFragmentManager().findFragmentByTag("MembersLinkTask");
        if(progress!=null){
        	progress.dismiss();
        }
        if(exception!=null){
			this.showCrouton(ErrorMessages.getErrorMessage(exception), 0);
		}else{
			if(!result.isOk()){
				this.showCrouton(result.msg, 0);
			}else{
				// The share text combines the group name with the url and checkCode of the
				// returned CheckedUrl. Positions 0 and 1 go through ShareHelper, 2 to a WeChat
				// chat and 3 to the WeChat timeline; any other value shares nothing.
				String content = this.getString(R.string.quan_share_to_wechat,this.groupInfo.name,
						((CheckedUrl)result.data).url,((CheckedUrl)result.data).checkCode);
				switch(this.shareMethod){
				case 0:
					ShareHelper.sendText(this, content);
					break;
				case 1:
					ShareHelper.shareText(this,
							this.getString(R.string.hint_share),content);
					break;
				case 2:
					WeChatShare.shareText(content);
					break;
				case 3:
					WeChatShare.shareTextToTimeline(content);
				}
			}
		}

	}

}
