/*
 * Shows the directory stack as a slash-joined path in a TextView and, when tapped, opens a popup
 * listing every level with the current one first. rebuildPath turns the stack into display names,
 * with a resource label for the storage root, and reloads the popup adapter. updateText then
 * writes the joined text, so both must run after the stack changes. A pick in the popup goes to
 * BreadcrumbItemClickListener, which trims the stack through the package-visible fields and calls
 * back into rebuildPath and updateText.
 */
package cn.norvavio.qing.ui.upload;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.qing.ui.filelist.HubMember;
import cn.norvavio.qing.ui.filelist.PathSegmentAdapter;
import cn.norvavio.qing.widget.ContentWidthPopup;

import java.io.File;
import java.util.Stack;
import cn.norvavio.qing.R;

/**
 * 路径导航（HubMember）
 * 绑定至TextView UI控件，显示当前路径，点击后弹出各级路径供选择
 */
public class PathNavigator extends HubMember implements View.OnClickListener {
    //与路径栈对应的各级目录显示名称，下标0为栈顶目录
    private String[] pathNames;
    //已进入的目录栈
    Stack dirStack;
    //上下文
    Context context;
    //当前选中的目录
    private File currentDir;
    //路径弹出面板的适配器
    private PathSegmentAdapter popupAdapter;
    //显示路径的组件
    private TextView pathView;
    /**
     * The popup is created once in setupView and reused; BreadcrumbItemClickListener dismisses it
     * after a pick.
     */
    ContentWidthPopup pathPopup;

    /*
    *初始化
    */
    public PathNavigator(Context context, TextView pathView, Stack dirStack) {
        this.pathView = pathView;
        this.context = context;
        this.dirStack = dirStack;
        // The constructor builds the popup and fills the text straight away, so the stack should
        // hold its starting directories before construction.
        this.setupView();
    }

    public void disableClick() {
        this.pathView.setClickable(false);
    }

    private void enableClick() {
        this.pathView.setClickable(true);
    }

    /*
 * 配置点击监听以及路径弹出面板（ContentWidthPopup显示的数据由PathSegmentAdapter适配）
 */
    private void setupView() {
        enableClick();
        this.pathView.setOnClickListener(this);
        // The null check keeps any later call from creating a second popup and listener.
        if (pathPopup == null) {
            pathPopup = new ContentWidthPopup(context);
            this.rebuildPath();
            this.updateText();
            this.pathPopup
                    .setOnItemClickListener(new BreadcrumbItemClickListener(this));
        }
    }

    /*
* 将拼接好的路径显示到TextView上
*/
    final void updateText() {
        pathView.setText(this.buildPathText());
    }

    /*
    * 根据路径栈重建各级路径名称，外存储根目录显示为资源中的名称
    */
    final void rebuildPath() {
        // With an empty stack or unmounted storage nothing changes: pathNames and the popup keep
        // their previous content, or stay null.
        if (this.dirStack != null && !this.dirStack.isEmpty()) {
            String externalRoot = FileUtil.getExternalStorageRoot();
            //判断是否挂载了外部存储
            if (externalRoot != null) {
                int count = this.dirStack.size();
                this.pathNames = new String[count];
                for (int i = 0; i < count; ++i) {
                    // The stack is read from the top down, so index 0 is the current directory:
                    // the stack [root, Docs, Work] gives [Work, Docs, root label].
                    File file = (File) dirStack.get(count - 1 - i);
                    if (file.getPath().equals(externalRoot)) {
                        this.pathNames[i] = this.context.getResources().getString(R.string.upload_storage_root_name);
                    } else {
                        this.pathNames[i] = file.getName();
                    }
                }
                //将路径名称数组放入到弹出面板的adapter内
                popupAdapter = new PathSegmentAdapter(context, this.pathNames);
                pathPopup.setAdapter(popupAdapter);
                // A one-level stack has no other level to jump to, so the dropdown background and
                // clicks are turned off.
                if (this.dirStack.size() == 1) {
                    //只有一级路径时无需显示下拉背景，也无需点击
                    pathView.setBackgroundResource(0);
                    pathView.setClickable(false);
                } else {
                    pathView.setBackgroundResource(R.drawable.upload_path_dropdown_bg);
                    pathView.setClickable(true);
                }
            }
        }
    }

    /*
    * 从最上层到当前目录，用'/'拼接各级路径名称
    */
    private String buildPathText() {
        StringBuffer pathText = new StringBuffer();
        String path = null;
        if (this.pathNames != null) {
            int count = this.pathNames.length;
            // The text starts from the last name, the stack bottom: [Work, Docs, root label]
            // becomes root label/Docs/Work.
            pathText.append(this.pathNames[(count - 1)]);
            for (int i = count - 2; i > -1; --i) {
                pathText.append("/");
                pathText.append(this.pathNames[i]);
            }
            // The result stays null when pathNames was never built, and updateText then sets that
            // null as the text.
            path = pathText.toString();
        }
        return path;
    }

    /*
    * Stack的set方法
    */
    public void setStack(Stack stack) {
        // Clicks are enabled first, and rebuildPath may turn them off again for a one-level stack;
        // the text is not updated here, so refreshPath must follow.
        this.enableClick();
        this.dirStack = stack;
        this.rebuildPath();
    }

    /*
    * 监听点击事件（点击之后弹出路径面板）
    */
    @Override
    public void onClick(View view) {
        pathPopup.showAtWidth(view);
    }

    public File getCurrentDir() {
        return this.currentDir;
    }

    public void setCurrentDir(File currentDir) {
        // Set only from outside, by the popup pick; nothing in this class derives it from the
        // stack.
        this.currentDir = currentDir;
    }

    public void setPathTextRes(int resId) {
        pathView.setText(resId);
    }

    public void refreshPath() {
        this.updateText();
    }

    public void saveBrowseState() {
        // Passes code 2 to the members registered as fileBackUpMember and localFileListMember.
        this.hub.notifyMember("fileBackUpMember", 2);
        this.hub.notifyMember("localFileListMember", 2);
    }

    public void dismissPopup() {
        if (this.pathPopup != null)
            this.pathPopup.dismiss();
    }
}
