package cn.norvavio.qing.widget;

/**
 * One event hook that takes no arguments and returns nothing.
 */
public interface SimpleCallback {
    void onEvent();
}
