package cn.norvavio.qing.app.listener;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.g.event.EventObserver;
import cn.norvavio.qing.log.QingLog;

/**
 * Logs the transfer events of the API event bus: 1 chunk upload failed, 2 chunk uploaded,
 * 3 block download failed, 4 block downloaded.
 */
public class ApiEventListener implements EventObserver {

    private final QingApp app;

    public ApiEventListener(QingApp app) {
        this.app = app;
    }

    @Override
    public void onEvent(int what, long when, Object object) {
        QingLog.debug("api event %d at %d", what, when);
    }
}
