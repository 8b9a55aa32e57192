/*
 * Wraps an HTTP entity so that its bytes are written through a ProgressOutputStream, which reports
 * progress to a Throttle. When the Throttle refuses, abortTransfer throws an IOException carrying
 * a marker message. writeTo recognizes that message, cancels the request and rethrows, so the
 * executor sees a cancelled request.
 */
package cn.norvavio.qing.http.request.progress;

import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.http.request.Request;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressEntity extends HttpEntityWrapper {

	final long contentLength;
	final Throttle listener;
	private final Request request;

	public ProgressEntity(Request request, HttpEntity wrapped, Throttle callback) {
		super(wrapped);
		if (request == null) {
			throw new IllegalArgumentException("request is null");
		}
		if (callback == null) {
			throw new IllegalArgumentException("progress listener is null");
		}
		this.request = request;
		this.listener = callback;
		// Taken once at construction; HttpEntity reports a negative length when the size is
		// unknown.
		this.contentLength = wrapped.getContentLength();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		try {
			super.writeTo(new ProgressOutputStream(this, out));
		} catch (IOException e) {
			if (ProgressOutputStream.CANCEL_HINT.equals(e.getMessage())) {
				request.cancel();
			}
			throw e;
		}
	}

	// Aborts the transfer; writeTo recognizes the hint and cancels the request.
	final void abortTransfer() throws IOException {
		throw new IOException(ProgressOutputStream.CANCEL_HINT);
	}
}
