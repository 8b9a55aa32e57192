package cn.norvavio.qing.ui.filelist;

/**
 * Implemented by anything that can start an action mode with the given callback.
 */
public interface ActionModeHost {
	void startActionMode(android.support.v7.c.b callback);
}
