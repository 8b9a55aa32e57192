/*
 * Event type that adds no fields or methods of its own to BaseEvent.
 */
package cn.norvavio.qing.c.model;

import cn.norvavio.qing.eventbus.BaseEvent;

public class AccountInfo extends BaseEvent {
}
