/*
 * Adapts an Apache HttpUriRequest to Cancelable, so cancel aborts that exchange; ApacheTransport
 * attaches one to each request before executing it.
 */
package cn.norvavio.qing.http.request;

import org.apache.http.client.methods.HttpUriRequest;

class RequestAbortHandle implements Cancelable {

    private HttpUriRequest request;

    public RequestAbortHandle(HttpUriRequest request) {
        this.request = request;
    }

    @Override
    public void cancel() {
        request.abort();
    }
}
