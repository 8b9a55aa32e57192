/*
 * Callback that receives a response body stream to consume.
 */
package cn.norvavio.qing.transfer;

import cn.norvavio.qing.g.exception.QingException;

import java.io.InputStream;

public interface StreamListener
{
    public void onStream(InputStream stream) throws QingException;
}
