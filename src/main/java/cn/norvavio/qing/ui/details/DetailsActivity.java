package cn.norvavio.qing.ui.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.sync.model.ActivityEntry;
import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.reusable.GetCardInfoTask;
import cn.norvavio.qing.ui.reusable.InputDialogListener;
import cn.norvavio.qing.ui.reusable.MessageDialogFragment;
import cn.norvavio.qing.ui.reusable.MessageDialogListener;
import cn.norvavio.qing.ui.reusable.ReceiveLightlinkTask;
import cn.norvavio.qing.ui.toolbar.MoreItem;
import cn.norvavio.qing.widget.ContentWidthPopup;

import java.util.ArrayList;

/**
 * The details screen of a file, a note or a light link; DetailsFragment shows its content. A card
 * that is not passed in is loaded first (a light link is received first, with its check code).
 * The origin (key_intent_from) is 0 card id, 1 card, 2 light link, 3 light link of a list, 4 file
 * id, 5 file id of a received file. Dialogs the fragment shows on this activity's fragment manager
 * answer here and are passed on to it.
 */
public class DetailsActivity extends BaseActivity implements ItemSelectionListener, TaskListener,
        MessageDialogListener, InputDialogListener {
    private static final String KEY_CARD_INFO = "key_card_info";
    private static final String KEY_OBJECT_ID = "key_object_id";
    private static final String KEY_CARD_TYPE = "key_card_type";
    private static final String KEY_CARD_NAME = "key_card_name";
    private static final String KEY_SID = "key_sid";
    private static final String KEY_CHKCODE = "key_chkcode";
    private static final String KEY_IS_LIGHTLINK = "key_is_lightlink";
    private static final String KEY_INTENT_FROM = "key_intent_from";
    private static final String TAG_FRAGMENT_DETAILS = "tag_fragment_details";
    private static final String TASK_LOAD_CARD = "task_load_card";
    private static final String TASK_RECEIVE_LIGHTLINK = "task_receive_lightlink";

    ContentWidthPopup popupMenu;
    private InteractTaskManager taskManager;
    private ProgressBar progressBar;
    private View emptyView;
    private boolean showMoreMenu;

    /**
     * The card of this id and type ("file" or "note") is loaded before it is shown.
     */
    public static Intent newCardIntent(Context context, String objectId, String type, String name) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra(KEY_OBJECT_ID, objectId);
        intent.putExtra(KEY_CARD_TYPE, type);
        intent.putExtra(KEY_CARD_NAME, name);
        intent.putExtra(KEY_INTENT_FROM, 0);
        return intent;
    }

    public static Intent newCardInfoIntent(Context context, ActivityEntry cardInfo) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra(KEY_CARD_INFO, cardInfo);
        intent.putExtra(KEY_INTENT_FROM, 1);
        return intent;
    }

    /**
     * The light link sid is received with chkCode (may be empty), then the card of its file is
     * loaded.
     */
    public static Intent newLightlinkIntent(Context context, String sid, String chkCode, boolean isLightlink) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra(KEY_SID, sid);
        intent.putExtra(KEY_CHKCODE, chkCode);
        intent.putExtra(KEY_IS_LIGHTLINK, isLightlink);
        intent.putExtra(KEY_INTENT_FROM, 2);
        return intent;
    }

    /**
     * A link of the sent or received list. Only a received one is shown as a light link.
     */
    public static Intent newLightlinkInfoIntent(Context context, LightlinkInfo info) {
        Intent intent = newLightlinkIntent(context, info.sid, info.chkcode, "received".equals(info.status));
        intent.putExtra(KEY_CARD_NAME, info.fileName);
        intent.putExtra(KEY_INTENT_FROM, 3);
        return intent;
    }

    /**
     * Details of the cloud file with this id; received marks a file that came by light link, whose
     * check code may be asked for without a sid.
     */
    public static Intent newFileIntent(Context context, String fileId, boolean received) {
        Intent intent = newCardIntent(context, fileId, "file", null);
        intent.putExtra(KEY_INTENT_FROM, received ? 5 : 4);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        progressBar = (ProgressBar) findViewById(R.id.details_progress);
        emptyView = findViewById(R.id.details_empty);
        findViewById(R.id.details_retry).setOnClickListener(new DetailsActivityClickListener(this));
        String name = getIntent().getStringExtra(KEY_CARD_NAME);
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }
        taskManager = InteractTaskManager.getInstance(this, this);
        // A newly shown fragment loads the user's role in the group once (mention picker, rename
        // and delete rights), beside its first refresh.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle state) {
                if (f instanceof DetailsFragment && state == null && !isFinishing()) {
                    DetailsFragment fragment = (DetailsFragment) f;
                    fragment.loadGroupMembers(fragment.cardInfo.groupId, QingApp.getSession().getUser().userId);
                }
            }
        }, false);

        ActivityEntry cardInfo = (ActivityEntry) getIntent().getSerializableExtra(KEY_CARD_INFO);
        if (getDetailsFragment() != null) {
            showContent();
        } else if (cardInfo != null) {
            showDetailsFragment(cardInfo);
        } else if (taskManager.getTask(TASK_LOAD_CARD) == null
                && taskManager.getTask(TASK_RECEIVE_LIGHTLINK) == null) {
            loadContent();
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && taskManager != null) {
            taskManager.cancelAll();
        }
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        super.onDestroy();
    }

    private DetailsFragment getDetailsFragment() {
        return (DetailsFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_DETAILS);
    }

    private void showContent() {
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showDetailsFragment(ActivityEntry cardInfo) {
        showContent();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CARD_INFO, cardInfo);
        args.putInt(KEY_INTENT_FROM, getIntent().getIntExtra(KEY_INTENT_FROM, -1));
        args.putString(KEY_SID, getIntent().getStringExtra(KEY_SID));
        args.putBoolean(KEY_IS_LIGHTLINK, getIntent().getBooleanExtra(KEY_IS_LIGHTLINK, false));
        args.putString("key_group_disabled", cardInfo.groupDisabled);
        DetailsFragment fragment = new DetailsFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.details_container, fragment, TAG_FRAGMENT_DETAILS).commit();
    }

    /**
     * Loads what the fragment needs: a light link is received first, any other card is fetched by
     * its id and type.
     */
    void loadContent() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        String sid = getIntent().getStringExtra(KEY_SID);
        if (!TextUtils.isEmpty(sid)) {
            ReceiveLightlinkTask task = new ReceiveLightlinkTask(sid, null,
                    getIntent().getStringExtra(KEY_CHKCODE), false);
            taskManager.submit(this, TASK_RECEIVE_LIGHTLINK, task, true);
        } else {
            loadCard(getIntent().getStringExtra(KEY_OBJECT_ID), getIntent().getStringExtra(KEY_CARD_TYPE));
        }
    }

    private void loadCard(String objectId, String type) {
        GetCardInfoTask task = new GetCardInfoTask(objectId, type);
        taskManager.submit(this, TASK_LOAD_CARD, task, true);
    }

    /**
     * The check code screen answers with request code 10100.
     */
    private void askChkcode(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = getIntent().getStringExtra(KEY_CARD_NAME);
        }
        Intent intent = InputChkcodeActivity.buildIntentWithFileId(this, getIntent().getStringExtra(KEY_SID),
                getIntent().getStringExtra(KEY_OBJECT_ID), fileName,
                getIntent().getIntExtra(KEY_INTENT_FROM, -1) == 5);
        startActivityForResult(intent, 10100);
    }

    @Override
    public void onTaskSuccess(String key, BackgroundTask task, Object result) {
    }

    @Override
    public void onTaskFailure(String key, BackgroundTask task, Throwable err, Object data) {
        ApiResult result = (ApiResult) data;
        if (TASK_RECEIVE_LIGHTLINK.equals(key)) {
            // An existing receive comes with the link; a wrong check code only with the file name.
            if (checkResult(task, err, result, "lightLinkExist", "lightlinkChkcodeWrong")) {
                LightlinkInfo info = (LightlinkInfo) result.data;
                if ("lightlinkChkcodeWrong".equalsIgnoreCase(result.result)) {
                    askChkcode(info.fileName);
                } else {
                    loadCard(info.fileId, "file");
                }
            }
        } else if (TASK_LOAD_CARD.equals(key)) {
            if (checkResult(task, err, result)) {
                showDetailsFragment((ActivityEntry) result.data);
            }
        }
    }

    /**
     * The same codes as DetailsFragment.checkResult: gone cards finish with 112, a needed check
     * code opens the check code screen; any other failure shows the retry view.
     */
    private boolean checkResult(BackgroundTask task, Throwable err, ApiResult result, String... accepted) {
        if (err != null) {
            showCrouton(ErrorMessages.getErrorMessage(err), 0);
        } else if (result != null) {
            if (result.isOk()) {
                return true;
            }
            String code = result.result;
            for (String accept : accepted) {
                if (accept.equalsIgnoreCase(code)) {
                    return true;
                }
            }
            if ("GroupNotExist".equalsIgnoreCase(code) || "fileNotExists".equalsIgnoreCase(code)
                    || "lightLinkNotExist".equalsIgnoreCase(code) || "CardNotExists".equalsIgnoreCase(code)
                    || "cardNotFound".equalsIgnoreCase(code) || "notLightlinkMember".equalsIgnoreCase(code)
                    || "NotGroupMember".equalsIgnoreCase(code)) {
                finishWithResult(112, result.msg);
                return false;
            } else if ("PermissionDenied".equalsIgnoreCase(code) || "lightlinkChkcodeUpdated".equalsIgnoreCase(code)) {
                askChkcode(null);
                return false;
            }
            showCrouton(result.msg, 0);
        } else if (!task.isCancelled()) {
            showCrouton(R.string.qing_toast_op_failed, 0);
        }
        showEmpty();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String msg = InputChkcodeActivity.getMessage(data);
        if (10100 == requestCode) {
            // A code accepted with a sid brings the card back; without a sid the content is
            // loaded again.
            ActivityEntry cardInfo = InputChkcodeActivity.getCardInfo(data);
            if (cardInfo != null) {
                showDetailsFragment(cardInfo);
            } else if (InputChkcodeActivity.RESULT_LOADCARD_SUCCESS == resultCode) {
                if (getDetailsFragment() != null) {
                    getDetailsFragment().startRefresh();
                } else {
                    loadContent();
                }
            } else if (InputChkcodeActivity.RESULT_SKIP_EXIST == resultCode) {
                if (getDetailsFragment() == null) {
                    finish();
                }
            } else {
                finishWithResult(resultCode, msg);
            }
        } else if (10098 == requestCode || 10102 == requestCode || 10104 == requestCode) {
            // Light link share, preview and history: a file or link that is gone closes this screen
            // too; other messages are shown here.
            if (104 == resultCode || 112 == resultCode || 114 == resultCode) {
                finishWithResult(resultCode, msg);
            } else if (!TextUtils.isEmpty(msg)) {
                showCrouton(msg, 0);
            }
        }
    }

    public void finishWithResult(int code, String msg) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("msg", msg);
        intent.putExtras(extras);
        setResult(code, intent);
        finish();
    }

    @Override
    public void onItemSelected(String title, ItemKind kind, boolean isOwner) {
        setTitle(title);
        // Only the owner of a note gets the more menu (refresh, delete note).
        showMoreMenu = ItemKind.NOTE == kind && isOwner;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showMoreMenu) {
            MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.details_menu_more);
            MenuItemCompat.setActionProvider(item, new ToolbarPagerAdapter(this, getSupportActionBar().getThemedContext()));
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    void showPopup(View anchor, ArrayList items) {
        popupMenu = new ContentWidthPopup(this);
        ArrayList<String> titles = new ArrayList<String>();
        for (Object item : items) {
            titles.add(getString(((MoreItem) item).titleRes));
        }
        popupMenu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        popupMenu.setOnItemClickListener(new ListItemClickListener(this, items));
        popupMenu.showAtWidth(anchor);
    }

    void notifyFragmentPrimary() {
        DetailsFragment fragment = getDetailsFragment();
        if (fragment != null) {
            fragment.startRefresh();
        }
    }

    void notifyFragmentSecondary() {
        DetailsFragment fragment = getDetailsFragment();
        if (fragment != null) {
            fragment.showDeleteNoteDialog();
        }
    }

    @Override
    public void onMessageConfirmed(MessageDialogFragment dialog, String tag) {
        DetailsFragment fragment = getDetailsFragment();
        if (fragment != null) {
            fragment.onMessageConfirmed(dialog, tag);
        }
    }

    @Override
    public boolean onInputConfirmed(String tag, String input) {
        DetailsFragment fragment = getDetailsFragment();
        return fragment != null && fragment.onInputConfirmed(tag, input);
    }
}
