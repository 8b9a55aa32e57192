/*
 * Lets the user pick group members to mention and returns the composed "@name" text to the caller.
 * It loads the group's members in a background task, sorts them and hands them to MentionListView
 * together with the shared selectedNames list. Row taps arrive through toggleMember, which updates
 * selectedNames and rewrites the editor, while MentionTextWatcher rebuilds selectedNames from
 * whatever is typed. The loading flag keeps at most one load in flight, and selected names survive
 * recreation through the saved instance state.
 */
package cn.norvavio.qing.ui.mention;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import cn.norvavio.qing.R;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.error.ErrorMessages;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.journal.SpanUtils;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MentionActivity extends BaseActivity implements TaskListener,
		MentionListViewListener {
	MentionListView mentionListView;
	EditText inputEditText;

	private Button confirmButton;
	private InteractTaskManager taskManager;
	private ProgressBar progressBar;

	public ArrayList members;
	/**
	 * Selected member names, plus the localized all-members label when that row is picked. Created
	 * in clearSelectedNames and handed by reference to the list adapter.
	 */
	public ArrayList selectedNames;

	private ImageLoader imageLoader;

	private String groupId;
	private boolean loading = false;

	public String[] selectedNamesArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mention_activity_layout);

		imageLoader = new ImageLoader();
		imageLoader.init(this);

		initViews();

		// Without a group id, neither loadMembersIfIdle nor refreshMembers starts a load, so the
		// list stays empty.
		groupId = getIntent().getStringExtra("intent_with_group_id");
		taskManager = InteractTaskManager.getInstance(this, this);

		// The list must exist before any saved names are added back into it.
		clearSelectedNames();

		if (savedInstanceState != null) {
			selectedNamesArray = savedInstanceState
					.getStringArray(SELECT_ITEM);
			for (int i = 0; i < selectedNamesArray.length; i++) {
				selectedNames.add(selectedNamesArray[i]);
			}
		}

		loadMembersIfIdle();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.member_of_group);

		mentionListView = (MentionListView) findViewById(R.id.mention_list);

		mentionListView.setMentionListViewListener(this);
		mentionListView.setImageLoader(imageLoader);
		progressBar = (ProgressBar) this.findViewById(R.id.progress);
		inputEditText = (EditText) this.findViewById(R.id.mentionText);
		inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		inputEditText.addTextChangedListener(new MentionTextWatcher(this));
		inputEditText.setOnFocusChangeListener(new FocusChangeListener(this));
		inputEditText.setOnEditorActionListener(new EditorActionListener(this));
		confirmButton = (Button)findViewById(R.id.confirmBtn);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
	}

	public void onStop() {
		super.onStop();
		hideKeyboard();
	}

	public void onDestroy() {
		super.onDestroy();

		if (taskManager != null) {
			taskManager.cancelTask(GET_GROUP_USER_INFO_TASK);
		}
		imageLoader.release();

	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Names are saved as a String array under SELECT_ITEM and read back in onCreate.
		selectedNamesArray = (String[]) selectedNames
				.toArray(new String[selectedNames.size()]);

		outState.putStringArray(SELECT_ITEM, selectedNamesArray);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_remove_member, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			refreshMembers();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);

	}

	private void loadMembersIfIdle() {
		// The loading flag is cleared only by setMembers and handleGroupUserInfo, and until one of
		// them runs, further calls here and in refreshMembers do nothing.
		if (!loading && groupId != null) {
			progressBar.setVisibility(View.VISIBLE);
			loading = true;

			loadMembers();
		}
	}

	/**
	 * Scrolls to the top, then reloads under the same guard as loadMembersIfIdle. The refresh menu
	 * action calls this.
	 */
	public void refreshMembers() {
		if (mentionListView != null) {
			mentionListView.setSelection(0);
		}

		if (!loading && groupId != null) {
			if (members != null && members.isEmpty()) {
				mentionListView.setSelection(0);
			}

			progressBar.setVisibility(View.VISIBLE);
			loading = true;

			loadMembers();
		}
	}

	private void loadMembers() {
		GroupUserInfoTask task = new GroupUserInfoTask();
		// The array is created as a String[] because GroupUserInfoTask casts its arguments back to
		// that type.
		task.setArguments((Object[]) new String[] { groupId });
		task.setProgress(600);
		taskManager.submit(this, GET_GROUP_USER_INFO_TASK, task, true);
	}

	/**
	 * A null list becomes an empty one. The list is sorted in place with creator and unrecognized
	 * roles first, then admins, then members, and by name within each rank.
	 */
	public void setMembers(ArrayList members) {
		progressBar.setVisibility(View.GONE);
		loading = false;
		if (members == null) {
			members = new ArrayList();
		}
		Collections.sort(members, new MemberComparator(true));
		this.members = members;
		// selectedNames is passed by reference, so the adapter and all later selection updates
		// share one list.
		mentionListView.setMemberData(this.members, selectedNames);
	}

	/**
	 * Keeps the same list object when one already exists, because the adapter holds a reference to
	 * it.
	 */
	public void clearSelectedNames() {
		if (selectedNames == null) {
			selectedNames = new ArrayList();
		} else {
			selectedNames.clear();
		}
	}

	/**
	 * Returns rank 0 for "creator", 1 for "admin" and 2 for "member". Any other role, null
	 * included, also gets 0 and sorts together with creators.
	 */
	static int roleRank(String role) {
		int ret = 0;
		if (!"creator".equals(role)) {
			if ("admin".equals(role)) {
				ret = 1;
			} else if ("member".equals(role)) {
				ret = 2;
			}
		}
		return ret;
	}

	@Override
	protected boolean shouldInterceptHome() {
		finish();
		return super.shouldInterceptHome();
	}

	public void onTaskSuccess(String tag, BackgroundTask task, Object result) {

	}

	@Override
	public void onTaskFailure(String tag, BackgroundTask task,
			Throwable exception, Object result) {
		if (GET_GROUP_USER_INFO_TASK.equals(tag)) {
			handleGroupUserInfo((GroupUserInfoTask) task, exception,
					(ApiResult) result);
		}

	}

	/**
	 * An exception or a non-ok result clears the list and shows the error, while an ok result goes
	 * to setMembers. A null result only shows no_result and leaves the list as it was. In every
	 * case the progress bar is hidden and the loading flag is reset.
	 */
	public void handleGroupUserInfo(GroupUserInfoTask task, Throwable exception,
			ApiResult result) {
		if (exception != null) {
			// error
			mentionListView.setMemberData(new ArrayList(), selectedNames);
			showCrouton(ErrorMessages.getErrorMessage(exception), 0);
		} else if (result != null) {
			if (result.isOk()) {
				setMembers((ArrayList) result.data);
			} else {
				mentionListView.setMemberData(new ArrayList(), selectedNames);
				showCrouton(result.msg, 0);
			}
		} else {
			showCrouton(getString(R.string.no_result), 0);
		}
		progressBar.setVisibility(View.GONE);
		loading = false;
	}

	public void toggleMember(String memberName) {
		boolean contain = selectedNames.contains(memberName);
		if (contain) {
			selectedNames.remove(memberName);
		} else {
			selectedNames.add(memberName);
		}
		boolean selected = !contain;
		mentionListView.updateSelection(selectedNames);
		String txt = inputEditText.getText().toString().replace("@", "");
		List edittext = new ArrayList();
		if (txt.length() == 0) {
			edittext.add(memberName);
		} else {
			String[] strs = txt.split(" ");
			// When deselecting, all words are kept and then the first word equal to memberName is
			// removed.
			int len = txt.charAt(txt.length() - 1) == ' ' || !selected ? strs.length
					: strs.length - 1;
			for (int ix1 = 0; ix1 < len; ++ix1)
				edittext.add(strs[ix1]);
			if (selected) {
				edittext.add(memberName);
			} else {
				edittext.remove(memberName);
			}
		}
		List currentEdit = new ArrayList();
		for (int ix2 = 0; ix2 < edittext.size(); ++ix2) {
			if (!((String) edittext.get(ix2)).equals(""))
				currentEdit.add(edittext.get(ix2));
		}
		fillEditorWithNames(currentEdit);
	}

	@Override
	public void requestHideKeyboard() {
		hideKeyboard();
	}

	private static final String SELECT_ITEM = "select_item";
	private static final String GET_GROUP_USER_INFO_TASK = "tast_getGroupUserInfo";

	// Replaces the input with "@name " entries, each "@name" span-styled.
	void fillEditorWithNames(List currentEdit) {
		StringBuffer sb;
		sb = new StringBuffer();

		for (int ix = 0; ix < currentEdit.size(); ++ix) {
			sb.append("@" + (String) currentEdit.get(ix));
			sb.append(" ");
		}

		// For example, the names ["Li","Wang"] give "@Li @Wang ". The spans cover 0 to 3 and 4 to
		// 9, since index advances by the name length plus 2 each time.
		int index = 0;

		SpannableStringBuilder spb = new SpannableStringBuilder(sb);

		for (String memberName : (List<String>) currentEdit) {

			SpanUtils.applyBlackSpan(spb, index, index + memberName.length()
					+ "@".length());
			index = index + memberName.length() + "@".length()
					+ " ".length();

		}
		// Setting the text also runs MentionTextWatcher, which rebuilds selectedNames from this
		// new text.
		inputEditText.setText(spb);

		inputEditText.setSelection(spb.length());

	}
}
