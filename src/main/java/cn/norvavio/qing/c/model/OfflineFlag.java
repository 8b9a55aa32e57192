/*
 * Event that carries one boolean, set once in the constructor and read through isEnabled.
 */
package cn.norvavio.qing.c.model;

import cn.norvavio.qing.eventbus.BaseEvent;

public class OfflineFlag extends BaseEvent {
    final boolean enabled;

    public OfflineFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
