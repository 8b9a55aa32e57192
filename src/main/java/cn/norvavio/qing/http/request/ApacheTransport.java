/*
 * Sends a Request through an Apache HttpClient. execute turns the request's integer method code
 * into a concrete HttpUriRequest and copies the request's headers onto it. It then applies
 * connection parameters and registers an abort handle on the request before the blocking client
 * call, so another thread can cancel an exchange in flight. Only POST and PUT get a Content-Type
 * header and a body.
 */
package cn.norvavio.qing.http.request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ApacheTransport implements Transport {

    protected final HttpClient client;

    public ApacheTransport(HttpClient client) {
        this.client = client;
    }

    /**
     * setHeader replaces any header of the same name, so a Content-Type in the map overrides the
     * one buildRequest added for POST and PUT.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    @Override
    public HttpResponse execute(Request request) throws IOException {
        HttpUriRequest httpRequest = buildRequest(request);
        addHeaders(httpRequest, request.getHeaders());

        HttpParams httpParams = httpRequest.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, request.getTimeout());

        HttpConnectionParams.setSoTimeout(httpParams, request.getRetryCount());

        // The canceller is set before client.execute blocks; setting it afterwards would leave no
        // handle with which to abort a hanging call.
        request.setCanceller(new RequestAbortHandle(httpRequest));

        return client.execute(httpRequest);
    }

    private static HttpUriRequest buildRequest(Request request) {
        HttpUriRequest result;
        int method = request.getMethod();
        // Method codes are 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD and 5 OPTIONS; any other value
        // throws IllegalStateException before anything is sent.
        switch (method) {
        case 1: {
            HttpPost httpRequest = new HttpPost(request.getUrl());
            result = httpRequest;
            httpRequest.addHeader("Content-Type", request.getBodyContentType());
            setBody(httpRequest, request.getBody());
            break;
        }
        case 2: {
            HttpPut httpRequest = new HttpPut(request.getUrl());
            result = httpRequest;
            httpRequest.addHeader("Content-Type", request.getBodyContentType());
            setBody(httpRequest, request.getBody());
            break;
        }
        case 0:
            result = new HttpGet(request.getUrl());
            break;
        case 3:
            result = new HttpDelete(request.getUrl());
            break;
        case 4:
            result = new HttpHead(request.getUrl());
            break;
        case 5:
            result = new HttpOptions(request.getUrl());
            break;
        default:
            throw new IllegalStateException("Unknown http request method.");
        }
        return result;
    }

    private static void setBody(HttpEntityEnclosingRequestBase request, HttpEntity entity) {
        // A null body leaves the entity unset, so a POST or PUT with no content goes out without
        // an entity.
        if (entity != null) {
            request.setEntity(entity);
        }
    }

}
