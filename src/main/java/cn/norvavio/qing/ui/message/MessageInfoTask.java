/*
 * Background task that fetches one page of messages for MessageFragment. The constructor fixes
 * direction, last id and page size. doInBackground calls fetchMessages, which asks QingApi with
 * the current session for the received list when messageType is 0 and for the sent list otherwise.
 * It returns the ApiResult that MessageFragment.handleResult reads.
 */
package cn.norvavio.qing.ui.message;

import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.BackgroundTask;

class MessageInfoTask extends BackgroundTask {

    private String direction;
    private String lastId;
    private String pageSize;
    private int messageType;

    @Override
    protected Object doInBackground(Object[] params) throws StateException {
        return fetchMessages((String[])params);
    }

    public MessageInfoTask(String direction, String lastId, String pageSize,int messageType){
        super();
        this.direction = direction;
        this.lastId = lastId;
        this.pageSize = pageSize;
        this.messageType = messageType;
    }
    protected ApiResult fetchMessages(String...vals) throws StateException{
        return messageType==0 ? QingApi.listReceivedMessages(QingApp.getSession(),this.direction, this.lastId, this.pageSize) : QingApi.listSentMessages(QingApp.getSession(),this.direction, this.lastId, this.pageSize);
    }
}
