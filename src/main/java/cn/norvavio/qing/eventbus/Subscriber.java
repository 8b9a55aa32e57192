/*
 * Receiver of events. onEvent is called on the thread chosen by the mode of its registration.
 */
package cn.norvavio.qing.eventbus;

public interface Subscriber {
    
    public void onEvent(BaseEvent event);

}
