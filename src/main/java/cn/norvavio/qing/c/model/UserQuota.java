/*
 * Final event subclass of BaseEvent with no members of its own.
 */
package cn.norvavio.qing.c.model;

import cn.norvavio.qing.eventbus.BaseEvent;

public final class UserQuota extends BaseEvent {
}
