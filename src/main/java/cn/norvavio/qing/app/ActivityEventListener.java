/*
 * Forwards event-bus events to its BaseActivity: a TransferState event calls onSessionChanged and
 * a CloudFileRef event calls showReloginIfNeeded. Events of any other type are ignored, and
 * BaseActivity chooses which types it registers for.
 */
package cn.norvavio.qing.app;

import cn.norvavio.qing.eventbus.BaseEvent;
import cn.norvavio.qing.eventbus.Subscriber;
import cn.norvavio.qing.c.model.CloudFileRef;
import cn.norvavio.qing.c.model.TransferState;

class ActivityEventListener implements Subscriber {
    final BaseActivity activity;

    ActivityEventListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(BaseEvent event) {
        if (event.isOfType(TransferState.class)) {
            activity.onSessionChanged();
        } else if (event.isOfType(CloudFileRef.class)) {
            activity.showReloginIfNeeded((CloudFileRef) event);
        }
    }
}
