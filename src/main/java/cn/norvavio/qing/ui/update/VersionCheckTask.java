/*
 * Form request for the update check whose response is turned into a JSONObject. handleResponse
 * delegates to parseJson, which reads the body only on HTTP 200 and returns null for any other
 * status.
 */
package cn.norvavio.qing.ui.update;

import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.net.HttpUtils;
import cn.norvavio.qing.http.request.FormRequest;
import cn.norvavio.qing.http.request.ResponseData;

import lombok.SneakyThrows;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckTask extends FormRequest {

    public VersionCheckTask(int method,String url) {
        super(method,url);
    }

    @Override
    protected Object handleResponse(ResponseData responseData)
    {
        return parseJson(responseData);
    }
	
	@SneakyThrows
	protected JSONObject parseJson(ResponseData response)
	{
		JSONObject json = null;
		
		if (response.statusCode == HttpStatus.SC_OK)
		{
			String strData = HttpUtils.entityToString(response.entity);
			try
			{
				json = new JSONObject(strData);
			}
			catch (JSONException e)
			{
				// Malformed JSON surfaces as a QingException instead of a null result, so a bad
				// body is told apart from a non-200 status.
				throw new QingException(e);
			}
		}
		
		return json;
	}
	
}
