/*
 * Tests the signed request layer end to end. Request headers and signature are checked for a JSON
 * body and for a request without a body, the URL builder's conditional query parameters are
 * checked, and handleResponse plus ApiResponse.handle are checked on good, error, non-JSON and
 * result-less replies. Each test starts from QingSdk.init with a fixed session id. The result
 * listener is cleared after each test so a callback set by one test is not kept for later tests.
 */
package cn.norvavio.qing.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.norvavio.qing.api.QingSdk;
import cn.norvavio.qing.auth.AccessKeyPair;
import cn.norvavio.qing.g.exception.HttpStatusException;
import cn.norvavio.qing.g.exception.StateException;
import cn.norvavio.qing.http.request.listener.ResultCallback;
import cn.norvavio.qing.net.HttpUtils;
import cn.norvavio.qing.net.UrlBuilder;

import java.security.MessageDigest;
import java.util.HashMap;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

    @Before
    public void setUp() {
        QingSdk.init(RuntimeEnvironment.getApplication());
        // Fixed so that every request built in these tests carries the same session id.
        QingSdk.getConfig().setSessionId("Qing");
    }

    @After
    public void tearDown() {
        // Clears the callback that the envelope test installs.
        QingSdk.getConfig().setListener(null);
    }

    /**
     * SHA-1 of the UTF-8 text, as a hex string, so the expected Authorization value can be built
     * independently.
     */
    private static String sha1Hex(String text) throws Exception {
        return HttpUtils.toHex(MessageDigest.getInstance("SHA1").digest(text.getBytes("utf-8")));
    }

    @Test
    public void signsJsonBodyWithItsMd5() throws Exception {
        SignedRequest request = new SignedRequest(1, "https://cloud.example/api/groups");
        request.put("name", "docs");
        request.put("size", 12L);
        // Signing happens after every put, so the body, its MD5 and the signature all cover both
        // fields.
        request.applySignature(new AccessKeyPair("id1", "secret1"));

        byte[] body = HttpUtils.entityToBytes(request.getBody());
        assertEquals("docs", new JSONObject(new String(body, "utf-8")).getString("name"));
        assertEquals(12L, new JSONObject(new String(body, "utf-8")).getLong("size"));

        // With a body, Content-MD5 is the MD5 hex of the exact body bytes.
        String md5 = request.getHeaders().get("Content-MD5");
        assertEquals(HttpUtils.md5Hex(body), md5);
        String type = request.getHeaders().get("Content-Type");
        assertEquals("application/json; charset=utf-8", type);
        String date = request.getHeaders().get("Date");
        // The signature is the prefix, the access id, and the SHA-1 hex of secret, Content-MD5,
        // Content-Type and Date joined in that order. Changing any of those headers after signing
        // would make it wrong.
        assertEquals("WPS-2:id1:" + sha1Hex("secret1" + md5 + type + date),
                request.getHeaders().get("Authorization"));
        assertEquals("Android-1.3.0", request.getHeaders().get("X-Sdk-Ver"));
        assertTrue(request.getHeaders().get("X-Client-Ver").startsWith("Android-Qing-"));
        assertEquals("android", request.getHeaders().get("Device-Type"));
    }

    @Test
    public void signsPathAndQueryWhenThereIsNoBody() throws Exception {
        // Only four parameters reach the URL: a null value, an empty value and a false condition
        // are each dropped, and the space in "a b" becomes %20.
        UrlBuilder builder = new UrlBuilder("https://cloud.example/api/files/7/download");
        builder.appendQueryLong("isblocks", 1L);
        builder.appendQueryString("name", "a b");
        builder.appendQueryString("skipped", null);
        builder.appendQueryIfNotEmpty("empty", "");
        builder.appendQueryLongIf("offset", 40, true);
        builder.appendQueryIf("filter", "x", false);
        String url = builder.build();
        assertEquals("https://cloud.example/api/files/7/download?isblocks=1&name=a%20b&offset=40", url);

        SignedRequest request = new SignedRequest(0, url);
        request.applySignature(new AccessKeyPair("id1", "secret1"));
        assertNull(request.getBody());
        // With no body, the MD5 covers the path and query only, without scheme and host.
        assertEquals(HttpUtils.md5Hex("/api/files/7/download?isblocks=1&name=a%20b&offset=40".getBytes("utf-8")),
                request.getHeaders().get("Content-MD5"));
    }

    /**
     * Wraps text as a response entity with no headers. Null text gives a response with no entity.
     */
    private static ResponseData json(int status, String text) {
        return new ResponseData(status, new HashMap<String, String>(), text == null ? null
                : new ByteArrayEntity(text.getBytes()));
    }

    @Test
    public void envelopeGivesResultMessageAndParsedDataToTheCallback() throws Exception {
        final ApiResult[] seen = new ApiResult[1];
        QingSdk.getConfig().setListener(new ResultCallback() {
            @Override
            public void onResult(SignedRequest request, ApiResult result) {
                seen[0] = result;
            }
        });
        SignedRequest request = new SignedRequest(0, "https://cloud.example/api/x");
        ApiResponse response = (ApiResponse) request.handleResponse(
                json(200, "{\"result\":\"ok\",\"name\":\"n1\"}"));
        ApiResult ok = response.handle(new ResponseParser() {
            @Override
            public Object parseJson(ApiResponse r) {
                return ((JSONObject) r.data).optString("name");
            }
        });
        assertTrue(ok.isOk());
        assertEquals("n1", ok.data);
        // The listener set above receives the same ApiResult object that handle returns.
        assertSame(ok, seen[0]);

        ApiResult error = ((ApiResponse) request.handleResponse(
                json(403, "{\"result\":\"InvalidAccessId\",\"msg\":\"bad key\"}"))).handle(null);
        assertEquals(false, error.isOk());
        assertEquals("InvalidAccessId", error.result);
        assertEquals("bad key", error.msg);
        assertEquals(403, error.code);
        assertNull(error.data);
    }

    @Test
    public void nonJsonBodyAndMissingResultFail() {
        SignedRequest request = new SignedRequest(0, "https://cloud.example/api/x");
        try {
            // A body that is not JSON fails with HttpStatusException carrying the HTTP status.
            request.handleResponse(json(502, "<html>Bad gateway</html>"));
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof HttpStatusException);
            assertEquals(502, ((HttpStatusException) e).getStatusCode());
        }
        try {
            // JSON without a "result" key fails with StateException even when the status is 200.
            request.handleResponse(json(200, "{\"msg\":\"no result\"}"));
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof StateException);
        }
    }
}
