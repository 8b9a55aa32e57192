/*
 * The two delivery choices: PostThread calls onEvent synchronously on the posting thread, while
 * MainThread queues the call for the main looper.
 */
package cn.norvavio.qing.eventbus;

public enum ThreadMode {
    
    PostThread,
    MainThread

}
