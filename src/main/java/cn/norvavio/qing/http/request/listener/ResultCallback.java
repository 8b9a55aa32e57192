/*
 * Callback that receives a signed request together with its API result.
 */
package cn.norvavio.qing.http.request.listener;

import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.http.request.SignedRequest;

public interface ResultCallback {

	public void onResult(SignedRequest request, ApiResult result);

}
