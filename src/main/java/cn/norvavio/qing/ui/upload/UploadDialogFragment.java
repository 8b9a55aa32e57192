/*
 * Shows a dialog listing three upload choices: documents, photos and all tasks. Its list is backed
 * by ActionListAdapter with this object as the UploadActionListener, so each row tap returns here.
 * Each handler checks that external storage is mounted, then starts the matching upload screen
 * with this dialog's arguments and closes the dialog. The upload flag must be set before a tap for
 * that screen to receive it.
 */
package cn.norvavio.qing.ui.upload;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;
import cn.norvavio.qing.app.dialog.ThemedDialog;

import java.util.ArrayList;

public class UploadDialogFragment extends BaseFragmentActivity implements UploadActionListener {

    private ListView listView;
    private ArrayList actions;
    private boolean uploadFlag;
    private ActionListAdapter adapter;

    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Kept so that the all-task and document screens receive the same arguments this dialog
        // was opened with.
        bundle = getArguments();
        return buildDialog();
    }

    private ThemedDialog buildDialog() {
        CustomAlertDialogBuilder alert = new CustomAlertDialogBuilder(getActivity());
        alert.setMessageResource(R.string.finder_upload_selector_title);
        alert.setView(buildContentView());
        alert.setCancelable(true);
        ThemedDialog dialog = alert.create();
        return dialog;
    }

    private View buildContentView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_upload_dialog, null);
        listView = (ListView) view.findViewById(R.id.upload_dialog_list_view);
        initActions();
        adapter = new ActionListAdapter(actions, getActivity());
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        return view;
    }

    private void initActions() {
        actions = new ArrayList();
        ActionItem all = new ActionItem(this, R.drawable.common_upload_all_task, getString(R.string.finder_upload_all_task));
        ActionItem picture = new ActionItem(this, R.drawable.common_upload_photos, getString(R.string.finder_upload_photos));
        // Below API level 11 the document row gets a different label, and on those levels
        // onDocUploadClick opens the my_doc source.
        ActionItem doc = ( Integer.parseInt(Build.VERSION.SDK) < 11 ) ? new ActionItem(this, R.drawable.common_upload_docs, getString(R.string.finder_upload_docs)) :
                new ActionItem(this, R.drawable.common_upload_docs, getString(R.string.finder_upload_docs2));
        // Insertion order is display order: documents, then photos, then all tasks.
        actions.add(doc);
        actions.add(picture);
        actions.add(all);
    }

    @Override
    public void onPicUploadClick() {
        if (!FileUtil.isStorageMounted()) {
            // Without mounted storage the dialog stays open and only a message is shown; the same
            // check guards each handler.
            showCrouton(R.string.storage_unmounted, 0);
        } else {
            // Photos open a separate screen that receives the arguments but not the upload flag.
            startActivity(UploadPicActivity.createIntent(getActivity(), getArguments()));
            dismiss();
        }
    }

    @Override
    public void onAllTaskUploadClick() {
        if (!FileUtil.isStorageMounted()) {
            showCrouton(R.string.storage_unmounted, 0);
        } else {
            startActivity(UploadActivity.createIntent(getActivity(), bundle, "all_task", uploadFlag));
            dismiss();
        }
    }

    @Override
    public void onDocUploadClick() {
        if (!FileUtil.isStorageMounted()) {
            showCrouton(R.string.storage_unmounted, 0);
        } else {
            // Older platforms open the my_doc source, and newer ones open office_doc.
            if (Integer.parseInt(Build.VERSION.SDK) < 11) {
                startActivity(UploadActivity.createIntent(getActivity(), bundle, "my_doc", uploadFlag));
            } else {
                startActivity(UploadActivity.createIntent(getActivity(), bundle, "office_doc", uploadFlag));
            }
            dismiss();
        }
    }

    /**
     * This is read only when a tap starts an upload screen, so it applies only if set before that
     * tap.
     */
    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }
}
