/*
 * Status code, headers and entity of one response, as passed to Request.handleResponse.
 */
package cn.norvavio.qing.http.request;

import java.util.Map;

import org.apache.http.HttpEntity;

public class ResponseData {

	public final int statusCode;
	public final Map headers;
	public final HttpEntity entity;

	public ResponseData(int s, Map h, HttpEntity e) {
		statusCode = s;
		headers = h;
		entity = e;
	}

}
