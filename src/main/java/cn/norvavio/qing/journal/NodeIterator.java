package cn.norvavio.qing.journal;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 实现迭代工作，子类要实现advance表明迭代策略
 */
abstract class NodeIterator implements Iterator {
    final BaseQueue list;
    Node next;
    Object nextValue;
    private Node lastReturned;

    /**
     * advance() runs here, before subclass constructors finish, so overrides may only read fields
     * set in this constructor, such as list.
     */
    NodeIterator(BaseQueue list) {
        this.list = list;
        advance();
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public Object next() {
        if (next == null)
            throw new NoSuchElementException();
        lastReturned = next;
        // The value is captured before advance() moves next on.
        Object x = nextValue;
        advance();
        return x;
    }

    @Override
    public void remove() {
        Node l = lastReturned;
        if (l == null)
            throw new IllegalStateException();
        // Clearing this allows one remove per next(); a second call throws IllegalStateException.
        lastReturned = null;
        list.unlink(l);
    }

    /**
     * Moves to the next node and stores its item for next(), or null if
     * there is no such node.
     */
    abstract void advance();
}
