/*
 * Keeps the selection in step with what the user types in the mention input. After each change, it
 * rebuilds the activity's selectedNames from the words in the text that equal a member name or the
 * all-members label, then refreshes the checkboxes. beforeTextChanged saves the previous text for
 * the deletion check.
 */
package cn.norvavio.qing.ui.mention;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import cn.norvavio.qing.R;
import cn.norvavio.qing.sync.model.MemberInfo;

class MentionTextWatcher implements TextWatcher {

	final MentionActivity activity;

	private String lastText;

	MentionTextWatcher(MentionActivity pActivity) {
		activity = pActivity;
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		Log.d("text", activity.inputEditText.getText().toString());
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int j,
			int k) {
		lastText = charSequence.toString();
		Log.d("text", activity.inputEditText.getText().toString());
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int j, int k) {

		String strMentionAll = activity.getString(R.string.all_members);

		// Nothing is matched until the members have loaded.
		if (activity.members != null && !activity.members.isEmpty()) {
			// Each "@" turns into a space, so "@Li@Wang" splits into "Li" and "Wang".
			String txt = activity.inputEditText.getText().toString()
					.replace("@", " ");

			activity.clearSelectedNames();

			if (txt.length() == 0) {
				activity.mentionListView.updateSelection(activity.selectedNames);
			} else {

				
				String[] strs = txt.split(" ");
				for (int ix1 = 0; ix1 < strs.length; ++ix1) {
					for (int ix2 = 0; ix2 < activity.members.size(); ++ix2) {
						
						String test = ((MemberInfo) (activity.members.get(ix2))).name;
						
						if (test.equals(strs[ix1])
								&& !activity.selectedNames.contains(test)) {
							activity.selectedNames.add(test);
						}
					}

					if (strMentionAll.equals(strs[ix1])
							&& !activity.selectedNames.contains(strMentionAll))
						activity.selectedNames.add(strMentionAll);
				}
				
				activity.mentionListView.updateSelection(activity.selectedNames);
				

				// When the text shrinks and the first removed character was not a space, the
				// editor is rewritten from the matched names, which drops a partly deleted
				// mention. For example, "@Li @Wang " losing its last "g" leaves only "@Li ".
				if (lastText.length() > charSequence.length()) {
					if (' ' != lastText.charAt(i)) {
						activity.fillEditorWithNames(activity.selectedNames);
					}
				}

				if (strs.length > 0) {
					System.out.print(strs[strs.length - 1]);
				}

			}
		}

	}
}
