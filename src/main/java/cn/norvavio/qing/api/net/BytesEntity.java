/*
 * Serves a byte array slice as an HTTP body: getContentLength reports length, getContent opens a
 * stream over the slice, and writeTo writes the slice to the client's stream in one call and
 * flushes it.
 */
package cn.norvavio.qing.api.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A repeatable entity over length bytes of an array from offset on, sent without copying them.
 */
public class BytesEntity extends AbstractHttpEntity {

    private final byte[] content;
    private final int offset;
    private final int length;

    public BytesEntity(byte[] content, int offset, int length) {
        this.content = content;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return length;
    }

    @Override
    public InputStream getContent() {
        // A new stream per call lets the body be read again, which is what isRepeatable promises.
        return new ByteArrayInputStream(content, offset, length);
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        outstream.write(content, offset, length);
        outstream.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
