package cn.norvavio.qing.journal;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Unbounded linked blocking deque guarded by one lock. Items go in at the head through
 * addItem/offerItem/putItem/offerTimed, and take/poll/peek read from the head, so the newest item
 * comes out first.
 */
public abstract class BaseQueue extends AbstractQueue implements BlockingQueue {
    final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    Node head;
    private int count;

    /** Must be called while holding lock. */
    private void linkFirst(Object e) {
        Node f = head;
        Node x = new Node(e, null, f);
        head = x;
        if (f != null) {
            f.prev = x;
        }
        ++count;
        notEmpty.signal();
    }

    /**
     * Must be called while holding lock. The removed node keeps its next link, so an iterator
     * standing on it still moves on.
     */
    private Object unlinkFirst() {
        Node f = head;
        if (f == null) {
            return null;
        }
        Node n = f.next;
        head = n;
        if (n != null) {
            n.prev = null;
        }
        --count;
        return f.item;
    }

    /**
     * Removes x if it is still in the list; a node that was already taken out is left alone.
     */
    void unlink(Node x) {
        lock.lock();
        try {
            for (Node p = head; p != null; p = p.next) {
                if (p == x) {
                    Node prev = x.prev;
                    Node next = x.next;
                    if (prev == null) {
                        head = next;
                    } else {
                        prev.next = next;
                    }
                    if (next != null) {
                        next.prev = prev;
                    }
                    --count;
                    return;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public void addItem(Object e) {
        offerItem(e);
    }

    public boolean offerItem(Object e) {
        lock.lock();
        try {
            linkFirst(e);
            return true;
        } finally {
            lock.unlock();
        }
    }

    public void putItem(Object e) {
        offerItem(e);
    }

    /** The deque has no bound, so this never waits. */
    public boolean offerTimed(Object e, long timeout, TimeUnit unit) {
        return offerItem(e);
    }

    @Override
    public Object poll() {
        lock.lock();
        try {
            return unlinkFirst();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Object take() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            Object x;
            while ((x = unlinkFirst()) == null) {
                notEmpty.await();
            }
            return x;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Object poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            Object x;
            while ((x = unlinkFirst()) == null) {
                if (nanos <= 0) {
                    return null;
                }
                nanos = notEmpty.awaitNanos(nanos);
            }
            return x;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Object peek() {
        lock.lock();
        try {
            return head == null ? null : head.item;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        lock.lock();
        try {
            return count;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int drainTo(Collection c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(Collection c, int maxElements) {
        lock.lock();
        try {
            int n = 0;
            Object x;
            while (n < maxElements && (x = unlinkFirst()) != null) {
                c.add(x);
                ++n;
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    /** Weakly consistent: each step reads the links under lock. */
    @Override
    public Iterator iterator() {
        return new LockedNodeIterator(this);
    }
}
