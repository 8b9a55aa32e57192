/*
 * Maps the standard add, offer and put queue methods onto BaseQueue's addItem, offerItem,
 * offerTimed and putItem helpers.
 */
package cn.norvavio.qing.journal;

import java.util.concurrent.TimeUnit;

public class SyncQueue extends BaseQueue {
    @Override
    public boolean add(Object object) {
        // Reports true once addItem returns, without checking any result.
        super.addItem(object);
        return true;
    }

    @Override
    public boolean offer(Object object, long timeout, TimeUnit unit) throws InterruptedException {
        return super.offerTimed(object, timeout, unit);
    }

    @Override
    public boolean offer(Object object) {
        return super.offerItem(object);
    }

    @Override
    public void put(Object object) throws InterruptedException {
         super.putItem(object);
    }
}
