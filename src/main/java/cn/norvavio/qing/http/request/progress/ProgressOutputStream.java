/*
 * Output filter that counts bytes written and, when at least the Throttle's interval has passed
 * since the last check, asks it whether to continue given bytes sent and total length. A refusal
 * calls the owner's abortTransfer, which stops the write with an exception.
 */
package cn.norvavio.qing.http.request.progress;

import android.os.SystemClock;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ProgressOutputStream extends FilterOutputStream {

	static final String CANCEL_HINT = "__##hack_cancel_hint##__";
	final ProgressEntity owner;
	private long bytesWritten = 0;
	private long lastReportTime = 0;

	public ProgressOutputStream(ProgressEntity p, OutputStream out) {
		super(out);
		this.owner = p;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Writes to the underlying stream directly, because FilterOutputStream's array write would
		// loop through write(int) and count every byte twice.
		out.write(b, off, len);
		// Counted only after the write succeeds. Example: with a 500 ms interval, writes at 100,
		// 300 and 700 ms after the last check trigger a check only at 700.
		bytesWritten += len;
		long now = SystemClock.elapsedRealtime();
		long itl = owner.listener.getIntervalMillis();
		if (now - lastReportTime >= itl) {
			lastReportTime = now;
			if (!owner.listener.allow(bytesWritten, owner.contentLength)) {
				owner.abortTransfer();
			}
		}
	}

	@Override
	public void write(int oneByte) throws IOException {
		super.write(oneByte);
		++bytesWritten;
		long now = SystemClock.elapsedRealtime();
		long itl = owner.listener.getIntervalMillis();
		if (now - lastReportTime >= itl) {
			lastReportTime = now;
			if (!owner.listener.allow(bytesWritten, owner.contentLength)) {
				owner.abortTransfer();
			}
		}
	}

}
