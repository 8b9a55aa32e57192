/*
 * Runs a Request through a Transport in a loop until it returns a result or throws. Each pass
 * checks for cancellation, calls the prepare hook, executes, and then either follows a 301 or 302
 * redirect by rewriting the request URL or passes the status, headers and entity to the request's
 * handleResponse. Failures are wrapped as QingExceptions, and handleError decides whether the loop
 * retries or the exception is thrown.
 */
package cn.norvavio.qing.http.request;

import cn.norvavio.qing.api.QingSdk;
import cn.norvavio.qing.g.exception.ConfigParseException;
import cn.norvavio.qing.g.exception.InvalidArgumentException;
import cn.norvavio.qing.g.exception.NetworkException;
import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.g.exception.UnsupportedException;
import cn.norvavio.qing.log.QingLog;
import cn.norvavio.qing.net.HttpUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.conn.ConnectTimeoutException;

public class RequestExecutor {

	protected final Transport transport;

	public RequestExecutor(Transport t) {
		transport = t;
	}

	/**
	 * Hook run before every attempt, including redirects and retries; it does nothing here.
	 */
	protected void prepare(Request req) {
	}

	@SneakyThrows
	public Object perform(Request req) {
		QingLog.verbose("start perform request");
		// Declared outside the loop, so after one pass it keeps the previous response and entity;
		// an IOException in a later pass is then treated as a network error.
		HttpResponse response = null;
		HttpEntity entity = null;
		// Holds every URL seen in this call; a redirect to an earlier URL throws instead of
		// looping forever. Example: A redirects to B and B redirects to A, and A is already in the
		// set.
		final Set<String> visited = new HashSet<String>();
		visited.add(String.valueOf(req.getUrl()));
		while (true) {
			try {
				checkCancelled(req);
				prepare(req);
				if (QingSdk.getConfig().isDebug()) {
					QingLog.debug("%s", req.describe());
				}
				response = transport.execute(req);
				final StatusLine status = response.getStatusLine();
				final int code = status.getStatusCode();
				Map<String, String> headers = toHeaderMap(response
						.getAllHeaders());
				entity = response.getEntity();
				QingLog.verbose("http status line: %s", status);
				if (QingSdk.getConfig().isDebug()) {
					QingLog.debug("response headers: %s", headers);
				}
				checkCancelled(req);
				if (302 == code || 301 == code) {
					// HashMap keys are case-sensitive, so both spellings are tried.
					String loc = headers.get("Location");
					if (loc == null) {
						loc = headers.get("location");
					}
					if (!visited.add(String.valueOf(loc))) {
						throw new QingException(new IOException("Redirect loop at " + loc));
					}
					req.setUrl(loc);
					QingLog.debug("redirect to %s", loc);
				} else {
					// The finally block consumes the entity after this returns, so handleResponse
					// must finish reading the body first.
					return req.handleResponse(new ResponseData(code, headers,
							entity));
				}
			} catch (SocketTimeoutException ste) {
				handleError(req, new UnsupportedException(ste), true);
			} catch (ConnectTimeoutException cte) {
				handleError(req, new UnsupportedException(cte), true);
			} catch (MalformedURLException mue) {
				throw new RuntimeException("Bad URL: " + req.getUrl(), mue);
			} catch (IOException e) {
				// An IOException with no response yet is not retried; once a response exists it is
				// retryable.
				if (response != null) {
					handleError(req, new NetworkException(e), true);
				} else {
					handleError(req, new ConfigParseException(e), false);
				}
			} catch (InvalidArgumentException e) {
				// Cancellation surfaces as InvalidArgumentException and is rethrown as is, never
				// retried.
				throw e;
			} catch (QingException e) {
				handleError(req, e, false);
			} catch (Exception e) {
				handleError(req, new QingException(e), false);
			} finally {
				if (entity != null) {
					HttpUtils.consumeQuietly(entity);
				}
			}
		}
	}

	private static void checkCancelled(Request req)
			throws InvalidArgumentException {
		if (req.isCancelled()) {
			QingLog.verbose("request is cancelled.");
			throw new InvalidArgumentException("Request is cancelled");
		}
	}

	/**
	 * Returns normally only when t is true, the request is retryable and the policy accepts the
	 * exception; the loop then tries again. Cancellation is checked first, so a cancelled request
	 * throws InvalidArgumentException instead.
	 */
	private static void handleError(Request req, QingException e,
			boolean t) throws QingException {
		checkCancelled(req);
		QingLog.errorWithCause(e, "exception: ", e.toString());
		if (!t || !req.isRetryable()
				|| !req.getRetryPolicy().shouldRetry(e)) {
			throw e;
		} else {
			QingLog.verbose("retry this request.");
		}
	}

	/**
	 * Repeated header names keep only the last value.
	 */
	private static Map<String, String> toHeaderMap(Header[] headers) {
		Map<String, String> map = new HashMap<String, String>();
		for (Header h : headers) {
			map.put(h.getName(), h.getValue());
		}
		return map;
	}

}
