/*
 * Contract that MessageFragment's host activity must implement to open the card of a tapped
 * message.
 */
package cn.norvavio.qing.ui.message;

import cn.norvavio.qing.sync.model.FileComment;

public  interface MessageFragmentListener {
        public abstract void openMessage(FileComment group);
	}
