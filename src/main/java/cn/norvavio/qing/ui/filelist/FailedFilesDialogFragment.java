/*
 * Shows a dialog that lists files which failed, each row pairing a file name with its failure
 * message. newInstance reduces the failure entries to their messages so both lists fit in the
 * arguments bundle. onCreateDialog reads them back, builds a ListView capped at a maximum row
 * count and places it in an alert with one OK button. When rows are cut, a footer gives the full
 * count.
 */
package cn.norvavio.qing.ui.filelist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;
import cn.norvavio.qing.sync.model.FailedEntry;
import cn.norvavio.qing.R;

public class FailedFilesDialogFragment extends BaseFragmentActivity {

	private int maxShown;
	private ArrayList fileNames;
	private ArrayList failMessages;

	/**
	 * arraylist holds file names. From arraylist1 only each entry's message is kept, as a message list
	 * in the same order. i caps how many rows are shown.
	 */
	public static FailedFilesDialogFragment newInstance(ArrayList arraylist, ArrayList arraylist1, int i) {
		// Each element of arraylist1 is cast to FailedEntry, so it must hold only those; only the
		// message is kept because the bundle stores plain string lists.
		ArrayList arraylist2 = new ArrayList(arraylist1.size());
		ArrayList arraylist3 = arraylist1;
		int j = arraylist3.size();
		FailedEntry failedentry;
		for (int k = 0; k < j; k++) {
			failedentry = (FailedEntry) arraylist3.get(k);
			arraylist2.add(failedentry.message);
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("fail_file_name_List_tag", arraylist);
		bundle.putStringArrayList("fail_msg_list_tag", arraylist2);
		bundle.putInt("maxSize", i);
		FailedFilesDialogFragment failedfilesdialogfragment = new FailedFilesDialogFragment();
		failedfilesdialogfragment.setArguments(bundle);
		return failedfilesdialogfragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		return buildDialog();
	}

	private Dialog buildDialog() {
		loadArguments();
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
		builder.setMessageResource(R.string.filelist_delete_failed_message);
		builder.setView(buildListView());
		builder.setPositiveButton(R.string.upload_input_ok, null);
		return builder.create();
	}

	/**
	 * These keys must match the ones newInstance wrote.
	 */
	private void loadArguments() {
		Bundle bundle = getArguments();
		maxShown = bundle.getInt("maxSize");
		fileNames = bundle.getStringArrayList("fail_file_name_List_tag");
		failMessages = bundle.getStringArrayList("fail_msg_list_tag");
	}

	private View buildListView() {
		LayoutInflater layoutinflater = LayoutInflater.from(getActivity());
		View listview = layoutinflater.inflate(cn.norvavio.qing.R.layout.file_error_list, null, false);
		View failedFilesTipView = layoutinflater.inflate(cn.norvavio.qing.R.layout.failed_file_items, null, false);
		TextView TextTip = (TextView) failedFilesTipView.findViewById(cn.norvavio.qing.R.id.failed_files_tip);
		ListView listView = (ListView) listview.findViewById(cn.norvavio.qing.R.id.listview);
		ArrayList arraylist = fileNames;
		ArrayList arraylist1 = failMessages;
		int len = fileNames.size();
		// 如果数组大小大于最大显示尺寸的话, 则截断多余的内容, 并添加TIP
		if (len > maxShown) {

			// For example, 25 names with maxShown 20 keep the first 20 names and messages and show
			// a footer citing 25, so the message list must hold at least maxShown entries.
			arraylist = new ArrayList(maxShown);
			arraylist1 = new ArrayList(maxShown);
			for (int i = 0; i < maxShown; i++) {
				arraylist.add(fileNames.get(i));
				arraylist1.add(failMessages.get(i));
			}
			TextTip.setText(getString(R.string.filelist_delete_failed_more, new Object[] { Integer.valueOf(len) }));
			// The footer is added before setAdapter, which older ListView versions require.
			listView.addFooterView(failedFilesTipView);
		}
		// The from keys match the map keys that buildAdapterData writes: the name binds to
		// failed_files_tip and the message binds to fail_msg in each row.
		listView.setAdapter(new SimpleAdapter(getActivity(), buildAdapterData(arraylist, arraylist1),
				cn.norvavio.qing.R.layout.failed_file_items, new String[] { "file_name", "fail_msg" }, new int[] {
						cn.norvavio.qing.R.id.failed_files_tip, cn.norvavio.qing.R.id.fail_msg }));
		return listview;
	}

	private List buildAdapterData(ArrayList arraylist, ArrayList arraylist1) {
		ArrayList arraylist2 = new ArrayList(arraylist.size());
		// The row count follows the message list's length, so the name list must be at least as
		// long; each row is a map keyed by file_name and fail_msg.
		for (int i = 0; i < arraylist1.size(); i++) {
			HashMap hashmap = new HashMap();
			hashmap.put("file_name", arraylist.get(i));
			hashmap.put("fail_msg", arraylist1.get(i));
			arraylist2.add(hashmap);
		}
		return arraylist2;

	}
}
