/*
 * Abstract HTTP request carrying a numeric method code, a URL that the executor rewrites on
 * redirects, extra headers, a retry policy and a cancellation state. Subclasses supply the body,
 * its content type, whether retries are allowed and how a ResponseData becomes a result. cancel
 * sets a flag that the executor polls and also notifies any registered Cancelable, so in-flight
 * work can be stopped.
 */
package cn.norvavio.qing.http.request;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;

public abstract class Request {

	private final int method;
	private String url;
	/**
	 * Volatile because cancel may be called from another thread than the one performing the
	 * request.
	 */
	private volatile boolean cancelled = false;
	private volatile Cancelable canceller;
	private RetryPolicy retryPolicy;
	private Map<String, String> headers = new HashMap<String, String>();

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String u) {
		url = u;
	}

	/**
	 * Every request starts with a DefaultRetryPolicy; setRetryPolicy replaces it.
	 */
	public Request(int method, String url) {
		this.method = method;
		this.url = url;
		setRetryPolicy(new DefaultRetryPolicy());
	}

	public void setRetryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;

	}

	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	public void cancel() {
		cancelled = true;
		onCancel();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	void setCanceller(Cancelable canceller) {
		this.canceller = canceller;
	}

	void onCancel() {
		notifyCanceller();
	}

	protected void notifyCanceller() {
		// Reads the field once into a local so a concurrent setCanceller cannot make it null
		// between the check and the call.
		Cancelable c = canceller;
		if (c != null) {
			c.cancel();
		}
	}

	protected abstract Object handleResponse(ResponseData res);

	public abstract HttpEntity getBody();

	public abstract String getBodyContentType();

	public abstract boolean isRetryable();

	public Map<String, String> getHeaders() {
		return this.headers;
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public void removeHeader(String key) {
		headers.remove(key);
	}

	public int getTimeout() {
		return 20000;
	}

	public int getRetryCount() {
		return retryPolicy.getTimeout();
	}

	/**
	 * Calls getMethodName, so describe throws for any method code outside 0 to 5.
	 */
	public String describe() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format(Locale.US, "method: %s url: %s\n",
				getMethodName(), getUrl()));
		builder.append("is cancelled: ").append(isCancelled()).append('\n');
		Map<String, String> headers = getHeaders();
		builder.append(String.format(Locale.US, "additional headers: %s\n",
				(headers == null ? "" : headers.toString())));
		builder.append("body content type: ").append(getBodyContentType())
				.append('\n');
		return builder.toString();
	}

	private String getMethodName() {
		// Maps codes 0 to 5 to GET, POST, PUT, DELETE, HEAD and OPTIONS in that order.
		switch (method) {
		case 0:
			return "GET";
		case 1:
			return "POST";
		case 2:
			return "PUT";
		case 3:
			return "DELETE";
		case 4:
			return "HEAD";
		case 5:
			return "OPTIONS";
		}
		throw new RuntimeException("unknown method.");
	}
}
