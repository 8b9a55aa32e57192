/*
 * Routes hub notifications by action code among the local browser, its directory navigator and the
 * backup switch. Action 2 follows the navigator's current directory, action 3 copies the browser's
 * directory stack into the navigator, and action 1 moves the browser up. Other codes do nothing.
 */
package cn.norvavio.qing.ui.filelist;

import java.io.File;
import java.util.Stack;

import cn.norvavio.qing.ui.upload.FileBrowser;
import cn.norvavio.qing.ui.upload.FileUtil;

public class FileListHub extends MemberHub {
	private FileBrowser localFileList;
	private cn.norvavio.qing.ui.upload.PathNavigator localDirectory;
	private BackupSwitchMember backupSwitch;

	@Override
	public void notifyMember(String notifyName, int action) {
		switch (action) {
		case 2:
			// The navigator is read on every action 2 call, whatever the name, so
			// localFileDirectory must already be attached.
			localDirectory = (cn.norvavio.qing.ui.upload.PathNavigator) members.get("localFileDirectory");
			File currentDir = localDirectory.getCurrentDir();
			if ("localFileListMember".equals(notifyName)) {
				localFileList = (FileBrowser) members.get(notifyName);
				localFileList.navigateTo(currentDir.getPath());
			}else if ("fileBackUpMember".equals(notifyName)) {
				backupSwitch = (BackupSwitchMember) members.get(notifyName);
				String externalStorageRoot = FileUtil.getExternalStorageRoot();
				if (externalStorageRoot != null) {
					// The switch is checked in any directory other than the storage root; when no
					// root is reported it is left unchanged.
					backupSwitch.setChecked(!externalStorageRoot.equals(currentDir.getPath()));
				}
			}
			break;
		case 3:
			localFileList = (FileBrowser) members.get("localFileListMember");
			Stack dirStack = localFileList.getDirStack();
			if ("localFileDirectory".equals(notifyName)) {
				localDirectory = (cn.norvavio.qing.ui.upload.PathNavigator) members.get(notifyName);
				localDirectory.setStack(dirStack);
				localDirectory.refreshPath();
			}
			break;
		case 1:
			if ("localFileListMember".equals(notifyName)) {
				localFileList = (FileBrowser) members.get(notifyName);
				localFileList.goUp();
			}
			break;
		}
	}

}
