/*
 * Declares a callback that opens the details of one lightlink.
 */
package cn.norvavio.qing.ui.lightlink;

import cn.norvavio.qing.sync.model.LightlinkInfo;

public interface LightLinkItemListener2 {
	
	void openDetails(final LightlinkInfo linkInfo);
}
