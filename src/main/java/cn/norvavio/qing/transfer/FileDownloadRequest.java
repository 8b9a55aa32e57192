/*
 * Streams a successful response body through a buffer into a caller-supplied OutputStream, letting
 * an optional Throttle cancel at timed intervals. handleResponse rejects any status but 200 with
 * the reply text, then passes the body and its reported length to writeStream. writeStream
 * flushes, syncs file outputs to the device and closes every stream whether or not copying
 * succeeded.
 */
package cn.norvavio.qing.transfer;

import android.os.SystemClock;

import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.g.exception.CancelledException;
import cn.norvavio.qing.g.exception.HttpStatusException;
import cn.norvavio.qing.g.exception.NetworkException;
import cn.norvavio.qing.http.request.FormRequest;
import cn.norvavio.qing.http.request.ResponseData;
import cn.norvavio.qing.net.HttpUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SyncFailedException;

import lombok.SneakyThrows;

import org.apache.http.HttpStatus;

public class FileDownloadRequest extends FormRequest
{
    private OutputStream output;
    private Throttle progressListener;

    @Override
    protected Object handleResponse(ResponseData response)
    {
        return readResponse(response);
    }

    public FileDownloadRequest(int method, String url, OutputStream output)
    {
        super(method, url);
        this.output = output;
    }

    public void setProgressListener(Throttle progressListener)
    {
        this.progressListener = progressListener;
    }

    @Override
    public boolean isRetryable()
    {
        // Never retried: writeStream closes the output it was given, so a second attempt would
        // have nowhere to write.
        return false;
    }

    @SneakyThrows
    protected Void readResponse(ResponseData response)
    {
        if (HttpStatus.SC_OK != response.statusCode)
        {
            String strMessage = "";
            if(response.entity != null)
            {
                strMessage = HttpUtils.entityToString(response.entity);
            }

            throw new HttpStatusException(response.statusCode, strMessage, response.headers);
        }

        if (null != response.entity)
        {
            InputStream inputStream = response.entity.getContent();
            if (null != inputStream)
            {
                // The reported length only serves as the total given to the progress listener.
                long length = response.entity.getContentLength();
                assert length >= 0;
                writeStream(inputStream, length);
                return null;
            }
        }

        // Reached when the reply has no entity or the entity yields no stream.
        throw new NetworkException("response body is empty!!!");
    }

    public void writeStream(InputStream inputStream, long totalSize) throws NetworkException, CancelledException
    {
        BufferedOutputStream buffOutputStream = null;
        try
        {
            buffOutputStream = new BufferedOutputStream(output);
            byte[] buffer = new byte[4096];
            int read = 0;
            long current = 0;
            long lastCallback = 0;
            while ((read = inputStream.read(buffer)) != -1)
            {
                buffOutputStream.write(buffer, 0, read);
                current += read;

                if (progressListener != null)
                {
                    long time = SystemClock.elapsedRealtime();
                    // The listener is asked at most once per its interval, timed with
                    // elapsedRealtime, which does not jump with wall-clock changes.
                    if (time - lastCallback > progressListener.getIntervalMillis())
                    {
                        lastCallback = time;
                        boolean cancelled = !progressListener.allow(current, totalSize);
                        if (cancelled)
                        {
                            // cancel runs first; the IOException then lands in the catch below and
                            // becomes NetworkException.
                            cancel();
                            throw new IOException();
                        }
                    }
                }
            }
            buffOutputStream.flush();
            output.flush();
            try
            {
                // Only file outputs are forced to the device; a failed sync is ignored and the
                // call still succeeds.
                if (output instanceof FileOutputStream)
                {
                    ((FileOutputStream) output).getFD().sync();
                }
            }
            catch (SyncFailedException e)
            {
            }
        }
        catch (IOException e)
        {
            // A full disk becomes CancelledException; every other I/O failure, including a
            // listener cancellation, becomes NetworkException.
            if (HttpUtils.isNoSpaceError(e))
            {
                throw new CancelledException();
            }
            throw new NetworkException(e);
        }
        finally
        {
            // All three streams are closed and notifyCanceller runs on every exit, success or
            // failure.
            HttpUtils.closeQuietly(buffOutputStream);
            HttpUtils.closeQuietly(output);
            HttpUtils.closeQuietly(inputStream);
            notifyCanceller();
        }
    }
}
