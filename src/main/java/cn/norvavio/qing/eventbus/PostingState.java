/*
 * One thread's queue of post-thread deliveries, plus a flag marking that the thread is currently
 * delivering.
 */
package cn.norvavio.qing.eventbus;

import java.util.LinkedList;

final class PostingState {
    
    LinkedList queue;
    boolean isPosting;
    
    PostingState() {
        queue = new LinkedList();
    }
    
}
