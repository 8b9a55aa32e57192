/*
 * Callback through which the topic list reports a tapped entry; TopicFragment implements it by
 * opening the details screen.
 */
package cn.norvavio.qing.ui.topic;

import cn.norvavio.qing.sync.model.ActivityEntry;

public interface TopicListener {
	void addChild(ActivityEntry entry);
}
