/*
 * Hosts the topic editor and publishes the entered text as a background task. PublishEditFragment
 * reports each accepted edit through onContentChanged, which stores the text and toggles the
 * publish menu item. Tapping the menu's action view, or pressing the keyboard's send key through
 * onPublishRequested, leads to hideInputAndPublish and then publishTopic. While mPublishing is
 * set, a progress bar hides the editor and back presses are ignored. onPublishResult restores the
 * screen, then either shows an error or finishes with RESULT_OK.
 */
package cn.norvavio.qing.ui.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.reusable.MoveFileTask;

import com.umeng.analytics.MobclickAgent;

public class PublishActivity extends BaseActivity implements TaskListener, PublishEditActionListener {

    private static final String PUBLISH_KEY_COMEFROM = "publish_key_comefrom";
    private static final String PUBLISH_KEY_GROUP = "publish_key_group";
    private static final String ACTIONBAR_TITLE_KEY = "key_actionbar_title";

    private int mComeFrom;
    private GroupInfo mGroup;
    /**
     * Tracks whether the entered text is non-empty, and controls the publish item's visibility.
     */
    private boolean mCanPublish;
    private ProgressBar mProgressBar;
    private FrameLayout mContentFrame2;
    private boolean mPublishing;
    private LinearLayout mActionView;
    private InteractTaskManager mTaskManager;
    /**
     * Latest text reported by the editor, passed to the publish task.
     */
    private String mTopicText;

    /**
     * Launches with request code 1; the caller gets RESULT_CANCELED unless publishing succeeds.
     */
    public static void start(Activity activity, int comeFrom, GroupInfo group) {
        Intent intent = buildIntent(activity, comeFrom, group);
        activity.startActivityForResult(intent, 1);
    }

    private static Intent buildIntent(Context ctx, int comeFrom, GroupInfo group) {
        Intent intent = new Intent(ctx, PublishActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(PUBLISH_KEY_COMEFROM, comeFrom);
        // With comeFrom 16 no group is stored, so mGroup stays null and the editor opens without a
        // title, group id or mention button.
        if (comeFrom != 16) {
            extras.putSerializable(PUBLISH_KEY_GROUP, group);
        }
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title is saved because, on recreation, onCreate restores only the title and does not
        // add the edit fragment again.
        outState.putCharSequence(ACTIONBAR_TITLE_KEY, getSupportActionBar().getTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_zone);
        mTaskManager = InteractTaskManager.getInstance(this, this);

        findViews();
        readIntentExtras();
        // On recreation the fragment manager restores the existing edit fragment, so adding
        // another here would duplicate it.
        if (savedInstanceState == null) {
            showEditFragment();
        } else {
            CharSequence title = savedInstanceState.getCharSequence(ACTIONBAR_TITLE_KEY);
            getSupportActionBar().setTitle(title);
        }
        // Default result, replaced by RESULT_OK only in onPublishResult.
        setResult(Activity.RESULT_CANCELED);
    }

    private void findViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContentFrame2 = (FrameLayout)findViewById(R.id.content_frame2);
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            mComeFrom = extras.getInt(PUBLISH_KEY_COMEFROM);
            if (mComeFrom != 16) {
                mGroup = (GroupInfo)(extras.getSerializable(PUBLISH_KEY_GROUP));
            }
        }
    }

    @Override
    protected boolean shouldInterceptHome() {
        // If any fragments are on the back stack, pops one and resets the title; otherwise
        // finishes. Returns true in both cases.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            getSupportActionBar().setTitle(R.string.page_title);
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_publish, menu);
        MenuItem publishItem = menu.findItem(R.id.action_publish);
        // mActionView is first set here, and publishTopic and onPublishResult use it, so the menu
        // must exist before publishing starts.
        mActionView = (LinearLayout)(MenuItemCompat.getActionView(publishItem));
        TextView publish = (TextView)mActionView.findViewById(R.id.custom_action_publish);
        publish.setTextColor(getResources().getColor(R.color.global_topbar_action_bar_item_color));
        mActionView.setOnClickListener(new PublishButtonListener(this));
        // Both follow mCanPublish; setCanPublish invalidates the menu, so this method runs again
        // with the new value.
        publishItem.setVisible(mCanPublish);
        publishItem.setEnabled(mCanPublish);
        return super.onCreateOptionsMenu(menu);
    }

    private void setCanPublish(boolean flag) {
        // supportInvalidateOptionsMenu() runs only on a real change of the flag, so repeated edits with the same emptiness do
        // nothing extra.
        if (mCanPublish != flag) {
            mCanPublish = flag;
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // While a publish is running, back presses are dropped. Otherwise the edit fragment may
        // use up the press by closing its emotion panel.
        if (!mPublishing) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame2);
            if (!(fragment instanceof PublishEditFragment)
                 || !((PublishEditFragment)fragment).canHandleBack()) {
                getSupportActionBar().setTitle(R.string.page_title);
                super.onBackPressed();
            }
        }
    }

    /**
     * Shared entry point for the menu button and the send key; closes the panel and keyboard
     * before the progress bar replaces the editor.
     */
    final void hideInputAndPublish() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame2);
        if (fragment instanceof PublishEditFragment) {
            ((PublishEditFragment)fragment).hideInputPanels();
        }
        publishTopic();
    }

    private void publishTopic() {
        // Disables home and the publish button, so no second submit can start until
        // onPublishResult enables them again.
        getSupportActionBar().setHomeButtonEnabled(false);
        mActionView.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        mContentFrame2.setVisibility(View.INVISIBLE);
        MoveFileTask task = null;
        if (mGroup != null) {
            // The task carries the group id, the default group name string and the last reported
            // text.
            task = new MoveFileTask(
                    mGroup.id,
                    getString(R.string.default_group_name),
                    mTopicText);
        }
        mTaskManager.submit(this, "task_publish_topic", task, true);
        mPublishing = true;
    }

    private void showEditFragment() {
        String title;
        String groupId;
        boolean showBtnAt = true;
        // Without a group, the fragment gets no title or group id and hides its mention button.
        if (mGroup != null) {
            title = getString(R.string.group_publish, mGroup.name);
            groupId = mGroup.id;
        } else {
            showBtnAt = false;
            title = null;
            groupId = null;
        }
        // comeFrom 20 or 21 also hides the mention button, even when a group is present.
        if (20 == mComeFrom || 21 == mComeFrom) {
            showBtnAt = false;
        }
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        PublishEditFragment fragment = PublishEditFragment.newInstance(title, showBtnAt, groupId);
        trans.add(R.id.content_frame2, fragment, "edit_fragment");
        getSupportActionBar().setTitle(R.string.page_title);
        trans.commit();
    }

    @Override
    public void onContentChanged(CharSequence text) {
        // Example: typing 'a' reports length 1 and shows the publish item; deleting it reports
        // length 0 and hides the item again.
        if (text.length() > 0) {
            setCanPublish(true);
        } else {
            setCanPublish(false);
        }
        mTopicText = text.toString();
    }

    @Override
    public void onPublishRequested() {
        // The keyboard's send key publishes only when the publish item would be shown.
        if (mCanPublish) {
            hideInputAndPublish();
        }
    }

    @Override
    public void onTaskSuccess(String tag, BackgroundTask task, Object result) {
    }

    @Override
    public void onTaskFailure(String tag, BackgroundTask task, Throwable ex, Object result) {
        // Only the publish tag is handled, and onPublishResult decides the outcome from ex and
        // result.
        if ("task_publish_topic".equals(tag)) {
            onPublishResult((MoveFileTask)task, ex, (ApiResult)result);
        }
    }

    /**
     * Undoes every screen change publishTopic made before deciding the outcome, so the editor can
     * be used again after an error.
     */
    private void onPublishResult(MoveFileTask task, Throwable ex, ApiResult result) {
        mPublishing = false;
        getSupportActionBar().setHomeButtonEnabled(true);
        mActionView.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
        mContentFrame2.setVisibility(View.VISIBLE);
        // A thrown exception shows its mapped message; otherwise result.isOk() chooses between
        // finishing and showing result.msg.
        if (ex != null) {
            showCrouton(ErrorMessages.getErrorMessage(ex), 0);
        } else {
            if (result.isOk()) {
                Intent data = new Intent();
                Bundle extras = new Bundle();
                // When a group was given, it goes back to the caller under the same key it was
                // passed in with.
                if (mGroup != null) {
                    extras.putSerializable(PUBLISH_KEY_GROUP, mGroup);
                }
                data.putExtras(extras);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                showCrouton(result.msg, 0);
            }
        }
    }
}
