/*
 * Names threads from a counter starting at 0, so the third thread made is "TaskExecutor thread
 * #2"; one static instance serves every InteractThreadPool.
 */
package cn.norvavio.qing.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount;

    TaskThreadFactory() {
        this.threadCount = new AtomicInteger();
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "TaskExecutor thread #" + this.threadCount.getAndIncrement());
    }
}
