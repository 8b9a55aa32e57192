/*
 * Callable base carrying an untyped argument array that stays null until assigned.
 */
package cn.norvavio.qing.task;

import java.util.concurrent.Callable;

abstract class BaseCallableTask implements Callable {
    public Object[] args = null;
}
