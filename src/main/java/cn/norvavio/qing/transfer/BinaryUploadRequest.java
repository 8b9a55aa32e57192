/*
 * Sends the first length bytes of a byte array as an application/octet-stream body and turns the
 * reply into a JSONObject. The body entity is built once in the constructor, optionally wrapped so
 * a Throttle sees progress, and returned by getBody. handleResponse reads the whole reply as text
 * before checking the status, so error bodies reach the thrown exception.
 */
package cn.norvavio.qing.transfer;

import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.g.exception.HttpStatusException;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.Request;
import cn.norvavio.qing.http.request.ResponseData;
import cn.norvavio.qing.http.request.progress.ProgressEntity;
import cn.norvavio.qing.api.net.BytesEntity;
import cn.norvavio.qing.net.HttpUtils;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryUploadRequest extends Request
{
    private HttpEntity entity;

    @Override
    protected Object handleResponse(ResponseData response)
    {
        return parseJson(response);
    }

    public BinaryUploadRequest(String url, byte[] body, int length, Throttle listener)
    {
        super(1, url);
        entity = new BytesEntity(body, 0, length);
        if (listener != null)
        {
            // Wraps the raw entity together with this request and the listener; with a null
            // listener the bare entity is sent.
            entity = new ProgressEntity(this, entity, listener);
        }
    }

    @Override
    public boolean isRetryable()
    {
        // Retry is allowed exactly when the current entity, wrapped or not, reports that it can be
        // sent again.
        return entity.isRepeatable();
    }

    @Override
    public String getBodyContentType()
    {
        return "application/octet-stream";
    }

    @Override
    public HttpEntity getBody()
    {
        return entity;
    }

    @SneakyThrows
    protected JSONObject parseJson(ResponseData response)
    {
        String strMessage = "";
        if(response.entity != null)
        {
            strMessage = HttpUtils.entityToString(response.entity);
        }

        if (200 != response.statusCode)
        {
            throw new HttpStatusException(response.statusCode, strMessage, response.headers);
        }

        try
        {
            return new JSONObject(strMessage);
        }
        catch (JSONException e)
        {
            throw new StateException(e);
        }
    }
}
