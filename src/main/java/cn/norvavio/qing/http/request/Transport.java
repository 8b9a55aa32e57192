/*
 * Sends a Request and returns the raw Apache HttpResponse; ApacheTransport is the HttpClient-based
 * implementation.
 */
package cn.norvavio.qing.http.request;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface Transport {

    HttpResponse execute(Request request)
            throws IOException;

}
