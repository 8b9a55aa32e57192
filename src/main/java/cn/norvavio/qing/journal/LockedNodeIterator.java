package cn.norvavio.qing.journal;

import java.util.concurrent.locks.ReentrantLock;

class LockedNodeIterator extends NodeIterator {
	final BaseQueue sourceList;

	LockedNodeIterator(BaseQueue list) {
		super(list);
		this.sourceList = list;
	}

	// Called from the super constructor, so the inherited list field is used here
	@Override
	void advance() {
		final ReentrantLock lock = list.lock;
		lock.lock();
		try {
			// A null next means the first call, which takes head; later calls follow the link
			// under the same lock.
			next = (next == null) ? list.head : next.next;
			nextValue = (next == null) ? null : next.item;
		} finally {
			lock.unlock();
		}
	}
}
