/*
 * Holds folder names in display order and, for each name, the list of files in that folder.
 */
package cn.norvavio.qing.ui.upload;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件夹名称列表及按名称分组的文件
 */

public class FolderGroup {

    public ArrayList files;

    public HashMap filesByName;
}
