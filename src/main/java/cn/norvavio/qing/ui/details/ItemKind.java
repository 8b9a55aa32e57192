/*
 * Kinds of item that ItemSelectionListener reports: unknown, file or note.
 */
package cn.norvavio.qing.ui.details;

public enum ItemKind {
    UNKNOWN,
    FILE,
    NOTE,
}
