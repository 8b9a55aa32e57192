package cn.norvavio.qing.eventbus;

/**
 * One registration: a subscriber reference together with its delivery mode. Equality covers only
 * the mode and the subscriber, not the event type. The bus relies on this to merge the same
 * subscriber, found under several classes of one hierarchy, into a single delivery.
 */
class Subscription {
    
    final SubscriberRef subscriber;
    final ThreadMode threadMode;
    
    Subscription(Class eventType, Subscriber subscriber, ThreadMode threadMode) {
        this.subscriber = new SubscriberRef(subscriber);
        this.threadMode = threadMode;
    }
    
    /**
     * Computes (threadMode.hashCode() + 31) * 31 + subscriber hash. A null mode or a null
     * reference contributes 0 in place of its hash.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        if(this.threadMode == null) {
            hash = 0;
        } else {
            hash = this.threadMode.hashCode();
        }
        hash += 0x1f;
        hash *= 0x1f;
        if(this.subscriber == null) {
            hash += 0;
        } else {
            hash += this.subscriber.hashCode();
        }
        return hash;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Subscription other = (Subscription) obj;
        // Modes are enum constants, so comparing identity is enough.
        if (this.threadMode != other.threadMode)
            return false;
        if (this.subscriber == null) {
            if (other.subscriber != null)
                return false;
        } else if (!this.subscriber.equals(other.subscriber))
            return false;
        return true;
    }

}
