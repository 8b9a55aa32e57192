package cn.norvavio.qing.g.event;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 事件总线，当需要通知外部侦听者时，把事件发送到总线上
 */
public class EventBus {

    // single instance
    private static EventBus instance;
    private static final Object lock = new Object();

    /**
     * Copy-on-write set: post iterates a snapshot, so a listener added during a post misses that
     * event, and adding an equal listener twice has no effect.
     */
    private CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();

    /**
     * Constructs a new object EventBus
     */
    private EventBus() {
    }

    /**
     * Get single instance of EventBus.
     * @return instance of single EventBus
     */
    public static EventBus getInstance() {
        // Locks on every call so only one instance is ever created across threads.
        synchronized (lock) {
            if (instance == null) {
                instance = new EventBus();
            }
            return instance;
        }
    }

    /**
     * Register a listener listening on this bus.
     * @param listener listener to be added
     */
    public void addListener(EventObserver listener) {
        listeners.add(listener);
    }

    /**
     * Send specified event to this bus.
     * @param what event id
     * @param object event data
     */
    public void post(int what, Object object) {
        // One timestamp is shared by every listener for this event.
        long when = System.currentTimeMillis();
        for(Iterator it = listeners.iterator(); it.hasNext();) {
            EventObserver listener = (EventObserver) it.next();
            // addListener accepts null, and such entries are skipped here.
            if (listener != null) {
                // Runs synchronously in registration order; an exception from a listener stops
                // delivery to the rest and reaches the caller of post.
                listener.onEvent(what, when, object);
            }
        }
    }
}
