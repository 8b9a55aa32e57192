/*
 * Base type for events posted to the bus. isOfType is true when the event is an instance of the
 * given class, subclasses included.
 */
package cn.norvavio.qing.eventbus;

import java.io.Serializable;

public abstract class BaseEvent implements Serializable {

    public final boolean isOfType(Class eventType) {
        return getClass() == eventType || eventType.isInstance(this);
    }
    
}
