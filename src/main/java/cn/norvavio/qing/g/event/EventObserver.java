/*
 * Receives an event id, its post time in milliseconds and a payload.
 */
package cn.norvavio.qing.g.event;

/**
 * 事件接收器
 */
public interface EventObserver {
    void onEvent(int what, long when, Object object);
}
