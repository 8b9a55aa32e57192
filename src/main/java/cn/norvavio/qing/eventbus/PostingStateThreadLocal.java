/*
 * A ThreadLocal that gives each thread a fresh PostingState on its first get. The state comes from
 * createState, which a subclass can override.
 */
package cn.norvavio.qing.eventbus;

class PostingStateThreadLocal extends ThreadLocal {
    
    final EventBus bus;
    
    PostingStateThreadLocal(EventBus bus) {
        this.bus = bus;
    }

    @Override
    protected Object initialValue() {
        return createState();
    }
    
    protected PostingState createState() {
        return new PostingState();
    }
    
}
