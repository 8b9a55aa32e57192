/*
 * The four kinds of item CreateFileFragment can create; CreateFileTypeDialog maps one picker
 * button to each.
 */
package cn.norvavio.qing.ui.quan.files;

public enum FileType {
    DOC,
    PPT,
    XLS,
    FOLDER,
}
