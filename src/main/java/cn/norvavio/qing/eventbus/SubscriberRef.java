package cn.norvavio.qing.eventbus;

/**
 * A mutable holder for a subscriber. The bus clears it on unregister so that queued deliveries
 * skip that subscriber. Equality and hash follow the held object, so two refs to the same
 * subscriber are equal, and any two cleared refs are also equal to each other.
 */
public class SubscriberRef {
    
    /**
     * volatile, so a clear made under the bus lock is seen by the main thread, which reads the
     * value without taking the lock.
     */
    private volatile Object value;
    
    public SubscriberRef(Object object) {
        this.value = object;
    }
    
    public void set(Object value) {
        this.value = value;
    }
    
    public Object get() {
        return this.value;
    }
    
    /**
     * A null value hashes to 31. Otherwise the hash is the object's hash plus 31.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        if(this.value == null) {
            hash = 0;
        } else {
            hash = this.value.hashCode();
        }
        hash += 0x1f;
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
        SubscriberRef other = (SubscriberRef) obj;
        if (this.value == null) {
            if (other.value != null)
                return false;
        } else if (!this.value.equals(other.value))
            return false;
        return true;
    }

}
