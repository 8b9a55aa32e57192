/*
 * Marks an update check as automatic or manual.
 */
package cn.norvavio.qing.ui.main;

public enum UpdateMode
{

    UPDATE_AUTO, UPDATE_MANUAL;
}
