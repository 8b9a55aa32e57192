/*
 * Event subclass of BaseEvent that declares no members of its own.
 */
package cn.norvavio.qing.c.model;

import cn.norvavio.qing.eventbus.BaseEvent;

public class TransferState extends BaseEvent {
}
