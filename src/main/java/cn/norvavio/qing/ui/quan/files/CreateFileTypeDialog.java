/*
 * Picker dialog that offers four file types and hands the choice to a new CreateFileFragment. Each
 * button click builds that fragment, passes on this dialog's arguments so the group and parent ids
 * carry over, sets its FileType, shows it and then dismisses the picker.
 */
package cn.norvavio.qing.ui.quan.files;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialog;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

public class CreateFileTypeDialog extends BaseFragmentActivity implements View.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private CustomAlertDialog buildDialog() {
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
        builder.setMessageResource(R.string.ui_please_choose_file_type);
        builder.setView(buildContentView());
        return builder.create();
    }

    private View buildContentView() {
        Context context = getActivity();
        View root = LayoutInflater.from(context).inflate(R.layout.create_file_type_view, null, false);
        // All four buttons share this dialog as their click handler, and onClick tells them apart
        // by view id.
        root.findViewById(R.id.create_file_type_create_doc).setOnClickListener(this);
        root.findViewById(R.id.create_file_type_create_ppt).setOnClickListener(this);
        root.findViewById(R.id.create_file_type_create_xls).setOnClickListener(this);
        root.findViewById(R.id.create_file_type_create_folder).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        // A new fragment is created for each click. If the view id is unmatched, no type is set,
        // and its onStart() throws.
        CreateFileFragment fragment = new CreateFileFragment();
        // The same arguments Bundle is passed on; CreateFileFragment.restoreState reads the group
        // and parent ids from it.
        fragment.setArguments(getArguments());
        switch (view.getId()) {
            case R.id.create_file_type_create_doc: {
                fragment.setFileType(FileType.DOC);
                break;
            }
            case R.id.create_file_type_create_ppt: {
                fragment.setFileType(FileType.PPT);
                break;
            }
            case R.id.create_file_type_create_xls: {
                fragment.setFileType(FileType.XLS);
                break;
            }
            case R.id.create_file_type_create_folder: {
                fragment.setFileType(FileType.FOLDER);
                break;
            }
        }
        // A nested picker shows the new dialog through its own fragment manager, so both have the
        // same parent fragment, which CreateFileFragment.onAttach then takes as its
        // OnCreateFileListener; a top-level picker uses the activity's support manager.
        fragment.show(getParentFragment() == null ? getActivity().getSupportFragmentManager() : getFragmentManager(),
                "createFileDialog");
        dismiss();
    }
}
