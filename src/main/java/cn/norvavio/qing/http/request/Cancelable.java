/*
 * Abort hook a running request can be given, such as the RequestAbortHandle that ApacheTransport
 * attaches.
 */
package cn.norvavio.qing.http.request;

public interface Cancelable {

    void cancel();

}
