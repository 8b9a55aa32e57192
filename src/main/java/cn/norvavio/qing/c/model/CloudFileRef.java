/*
 * Event that carries one AuthKeyPair, fixed at construction and returned unchanged by getFile.
 */
package cn.norvavio.qing.c.model;

import cn.norvavio.qing.auth.AuthKeyPair;
import cn.norvavio.qing.eventbus.BaseEvent;

public class CloudFileRef extends BaseEvent {
    private final AuthKeyPair file;

    public CloudFileRef(AuthKeyPair file) {
        this.file = file;
    }

    public AuthKeyPair getFile() {
        return file;
    }
}
