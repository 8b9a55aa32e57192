/*
 * Transfer queue entry; enqueue resets priority to 5, and the default conflictsWith evicts
 * nothing.
 */
package cn.norvavio.qing.task;

import cn.norvavio.qing.progress.Progress;

public class RequestTask {
    public Progress info;
    public RequestState state;
    public boolean checked;
    protected int priority;

    protected boolean conflictsWith(RequestTask other) {
        return false;
    }
}
