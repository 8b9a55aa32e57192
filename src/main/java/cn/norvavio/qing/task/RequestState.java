/*
 * Transfer request states, stored as codes 0 to 3 by TransferTaskManager.
 */
package cn.norvavio.qing.task;

public enum RequestState {
    RequestState_wait,
    RequestState_begin,
    RequestState_finish,
    RequestState_none,
}
