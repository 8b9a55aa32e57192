package cn.norvavio.qing.eventbus;

final class EventBusHolder {
    
    /**
     * Holder class to defer initialization of the default bus.
     */
    public static final EventBus DEFAULT = new EventBus();
    
}
