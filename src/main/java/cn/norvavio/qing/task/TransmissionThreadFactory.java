/*
 * Names threads from a counter starting at 0, with the same prefix as TaskThreadFactory, so a name
 * alone does not show which pool made the thread.
 */
package cn.norvavio.qing.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class TransmissionThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount;

    TransmissionThreadFactory() {
        this.threadCount = new AtomicInteger();
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "TaskExecutor thread #" + this.threadCount.getAndIncrement());
    }
}
