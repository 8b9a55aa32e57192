/*
 * Routes numbered events to the members registered under "file_list_member", "file_directory" and
 * "fileBackUpMember", looking each one up by name in the members held by MemberHub. Event 1 moves
 * the list up one folder. Event 2 reads the current folder from the path navigator and either
 * reloads the list for that folder or sets the backup switch. Event 3 passes the list's folder
 * stack to the switch or to the navigator, and event 4 shows the navigator label. The three fields
 * only keep the last member that was cast.
 */
package cn.norvavio.qing.ui.filelist;

import cn.norvavio.qing.sync.model.FileItem;

import java.util.Stack;

public class FileListEventDispatcher extends MemberHub {
    
    private PathNavigator directoryMember;
    private FileListFragment2 fileListMember;
    private BackupSwitchMember backupMember;
    
    @Override
    public void notifyMember(String memberName, int eventType) {
        switch (eventType) {
            case 1:
                if ("file_list_member".equals(memberName)) {
                    fileListMember = 
                            (FileListFragment2) members.get(memberName);
                    fileListMember.navigateUp();
                    fileListMember.handleBackPressed();
                }
                break;
            case 2:
                FileItem parent = ((PathNavigator) members.get("file_directory")).getCurrentItem();
                if ("file_list_member".equals(memberName)) {
                    fileListMember = 
                            (FileListFragment2) members.get(memberName);
                    fileListMember.setParentId(parent.fileId);
                    fileListMember.refreshFiles();
                    fileListMember.handleBackPressed();
                } else if ("fileBackUpMember".equals(memberName)) {
                    backupMember = 
                            (BackupSwitchMember) members.get(memberName);
                    backupMember.setChecked(
                            !"0".equals(parent.fileId));
                    backupMember.show();
                }
                break;
            case 3:
                fileListMember = (FileListFragment2) members
                .get("file_list_member");
                Stack stack = fileListMember.getFolderStack();
                if ("fileBackUpMember".equals(memberName)) {
                    backupMember = 
                            (BackupSwitchMember) members.get(memberName);
                    // Checked only when the stack is deeper than its root entry; for example, size
                    // 1 gives false and size 2 gives true.
                    backupMember.setChecked(stack.size() <= 1 ? false : true);
                    backupMember.show();
                } else if ("file_directory".equals(memberName)) {
                    directoryMember = 
                            (PathNavigator) members.get(memberName);
                    directoryMember.setStack(stack);
                    directoryMember.updateLabel();
                }
                break;
            case 4:
                directoryMember = 
                        (PathNavigator) members.get(memberName);
                directoryMember.showLabel();
                break;
            default:
                break;
        }
    }
}
