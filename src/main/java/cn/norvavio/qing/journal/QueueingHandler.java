/*
 * Extends Handler so that, while queuing is true, each message that filterMessage does not reject
 * is copied into pending instead of being handled; otherwise messages go to the normal Handler
 * dispatch.
 */
package cn.norvavio.qing.journal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;

/**
 * 消息分发基类
 * <p>
 * 排队状态下收集未被过滤的消息，否则正常分发
 */
public class QueueingHandler extends Handler {
    private boolean queuing = false;
    private LinkedList pending = new LinkedList();

    public QueueingHandler() {
		super();
	}

	public QueueingHandler(Looper looper) {
		super(looper);
	}

	/**
	 * 返回true表示该消息在排队时被丢弃
	 */
	protected boolean filterMessage(Message msg) {
        return false;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (queuing) {
            if (!filterMessage(msg)) {
                // A copy is stored because the Looper recycles the original message once
                // dispatchMessage returns.
                Message newMsg = Message.obtain(msg);
                pending.add(newMsg);
            }
        } else {
            super.dispatchMessage(msg);
        }
    }

}
