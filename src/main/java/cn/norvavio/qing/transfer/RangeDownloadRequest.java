/*
 * Fetches a URL, optionally limited to a byte range, and hands the response body stream to a
 * StreamListener that consumes it. handleResponse accepts 200 or 206 only, rejecting other
 * statuses with the reply text, and closes the stream and runs notifyCanceller after the listener
 * returns or throws.
 */
package cn.norvavio.qing.transfer;

import cn.norvavio.qing.g.exception.HttpStatusException;
import cn.norvavio.qing.g.exception.NetworkException;
import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.http.request.FormRequest;
import cn.norvavio.qing.http.request.ResponseData;
import cn.norvavio.qing.net.HttpUtils;

import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpStatus;

public class RangeDownloadRequest extends FormRequest
{
    private StreamListener listener;

    @Override
    protected Object handleResponse(ResponseData response)
    {
        return readResponse(response);
    }

    public RangeDownloadRequest(String url)
    {
        super(0, url);
    }

    public void setListener(StreamListener listener)
    {
        this.listener = listener;
    }

    public void setRange(long start, long end)
    {
        // The end is inclusive and optional: setRange(1000, -1) gives "bytes=1000-" and
        // setRange(0, 499) gives "bytes=0-499"; an end of 0 also leaves the range open.
        String range = "bytes=" + Long.toString(start) + '-';
        if (end > 0)
        {
            range += Long.toString(end);
        }
        // Removing first keeps a single Range header when the range is set more than once.
        removeHeader("Range");
        addHeader("Range", range);
    }

    @Override
    public boolean isRetryable()
    {
        return false;
    }

    @SneakyThrows
    protected Void readResponse(ResponseData response)
    {
        // 206 is accepted along with 200, so both ranged and whole-body replies are passed on.
        if (HttpStatus.SC_OK != response.statusCode
                && HttpStatus.SC_PARTIAL_CONTENT != response.statusCode)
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
                try
                {
                    dispatchStream(inputStream);
                }
                finally
                {
                    HttpUtils.closeQuietly(inputStream);
                    notifyCanceller();
                }
                return null;
            }
        }

        throw new NetworkException("response body is empty!!!");
    }

    private void dispatchStream(InputStream inputStream) throws QingException
    {
        // With no listener the body is closed unread and the request still returns normally.
        if(null != listener)
        {
            listener.onStream(inputStream);
        }
    }
}
