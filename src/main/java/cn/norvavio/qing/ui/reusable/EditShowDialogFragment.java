/*
 * Shows a choice dialog for a transferred file, offering to edit or view it with the editor app or
 * to open it with another app. onCreateDialog reads the FileTransmissionTask that newInstance
 * stored, inflates the layout, binds the click handlers and looks up the editor app.
 * EditClickListener and OpenFileClickListener read this dialog's package-private fields, report
 * back through EditShowListener and dismiss it.
 */
package cn.norvavio.qing.ui.reusable;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;

/**
 * 浏览或编辑文件的对话框
 */
public class EditShowDialogFragment extends BaseFragmentActivity {
    private static final String FILE_ARG = "EditShowDlg_FILE_ARG";

    /**
     * Host callback resolved in onAttach and cleared in onDetach; it stays null when the host does
     * not implement EditShowListener, so both click handlers check it first.
     */
    EditShowListener listener;
    private LinearLayout editLayout;
    private LinearLayout openLayout;
    private LinearLayout shareLayout;
    private Button editButton;
    private Button openButton;

    /**
     * One shared instance serves the edit and view rows and buttons, so all four branch the same
     * way on isEditable.
     */
    private EditClickListener editClickListener = new EditClickListener(EditShowDialogFragment.this);

    /**
     * Editor app returned by WpsLauncher.findWpsApp, or null if none; isEditable records whether
     * it is non-null.
     */
    WpsAppInfo user;
    boolean isEditable;
    File localFile;
    FileTransmissionTask transmissionFile;

    // 从父Fragment或Activity获取监听器
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is preferred over the activity. A host without EditShowListener is
        // tolerated, because the failed cast leaves listener null.
        try {
            Fragment parent = this.getParentFragment();
            if (parent != null) {
                this.listener = (EditShowListener) parent;
            }
            else {
                this.listener = (EditShowListener) activity;
            }
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public static EditShowDialogFragment newInstance(FileTransmissionTask file) {
        EditShowDialogFragment fragment = new EditShowDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EditShowDialogFragment.FILE_ARG, file);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold the task under FILE_ARG as newInstance puts it; without them the
        // next line throws.
        transmissionFile = (FileTransmissionTask) this.getArguments().getSerializable(FILE_ARG);
        localFile = new File(transmissionFile.localPath);

        /**
         * 配置对话框信息，标题和按钮
         */
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
        builder.setMessage(this.getString(R.string.edit_file_selection_title));
        View view = getActivity().getLayoutInflater().inflate(R.layout.edit_dialog_layout, null, false);
        editLayout = (LinearLayout) view.findViewById(R.id.btn_edit_container);
        editButton = (Button) view.findViewById(R.id.btn_edit);
        openLayout = (LinearLayout) view.findViewById(R.id.btn_view_container);
        openButton = (Button) view.findViewById(R.id.btn_view);
        shareLayout = (LinearLayout) view.findViewById(R.id.btn_openwith_container);

        // Must follow the findViewById calls above, since it attaches handlers to the views they
        // return.
        bindClickListeners();
        // 检查用户的wps版本和安装
        user = WpsLauncher.findWpsApp(this.getActivity());
        // The edit row is always hidden and the view row always shown. Only the view button's
        // visibility follows whether the app was found, and a tap on the row still reaches
        // EditClickListener, which opens the file or shows the not-installed toast.
        editLayout.setVisibility(View.GONE);
        openLayout.setVisibility(View.VISIBLE);
        if (user != null) {
            isEditable = true;
            openButton.setVisibility(View.GONE);
        } else {
            isEditable = false;
            openButton.setVisibility(View.VISIBLE);
        }

        builder.setView(view);
        return builder.create();
    }

    private void bindClickListeners() {
        // 绑定对文件的浏览、编辑操作
        editLayout.setOnClickListener(this.editClickListener); // 编辑按钮
        this.editButton.setOnClickListener(this.editClickListener);
        this.openLayout.setOnClickListener(this.editClickListener); // 浏览按钮
        this.openButton.setOnClickListener(this.editClickListener);
        this.shareLayout.setOnClickListener(new OpenFileClickListener(this));
    }
}
