/*
 * Names loader threads "AsyncImageloader #" plus a counter starting at zero, so pool threads can
 * be told apart in thread dumps.
 */
package cn.norvavio.qing.ui.upload;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "AsyncImageloader #" + threadCounter.getAndIncrement());
    }
}
