/*
 * A main-looper Handler that drains an EventBus's main-thread queue when it receives message 1.
 * The bus is held weakly, so once the bus has been collected the message does nothing. Any other
 * message code goes to the default Handler handling.
 */
package cn.norvavio.qing.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class MainThreadHandler extends Handler {
    
    private final WeakReference busRef;
    
    public MainThreadHandler(EventBus bus) {
        // Bound to the main looper, whichever thread creates the bus.
        super(Looper.getMainLooper());
        this.busRef = new WeakReference(bus);
    }
    
    @Override
    public void handleMessage(Message message) {
        switch(message.what) {
            case 1 :
                EventBus bus = (EventBus)busRef.get();
                if (bus != null) {
                    bus.processPendingPosts();
                }
                break;

            default :
                super.handleMessage(message);
        }
    }

}
