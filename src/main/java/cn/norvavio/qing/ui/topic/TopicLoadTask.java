/*
 * Fetches one page of group cards in the background through QingApi.listGroupCards, using the
 * current session. The direction is "down" for load-more and "up" for a refresh. The start time is
 * kept only for "down" tasks, and the page size is passed through unchanged.
 */
package cn.norvavio.qing.ui.topic;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

class TopicLoadTask extends BackgroundTask {
	private String groupId;
	private boolean down;
	private long time;
	private long pageSize;
	
	@Override
	protected Object doInBackground(Object[] params) throws StateException {
		return fetchTopics((String[]) params);
	}

	public TopicLoadTask(String groupId, boolean down, long time,long pageSize) {
		super();
		this.setProgress(600);
		this.groupId = groupId;
		this.down = down;
		// A refresh always starts at time 0, whatever time the caller passes.
		if (this.down) {
			this.time = time;
		} else {
			this.time = 0;
		}

		this.pageSize = pageSize;

	}

	protected ApiResult fetchTopics(String... params) throws StateException {
		// The direction string is chosen from the `down` flag set in the constructor.
		String down1 = "up";
		if (this.down) {
			down1 = "down";
		}
		return QingApi.listGroupCards(QingApp.getSession(), groupId, down1, time,
				pageSize);
		
	}

}
