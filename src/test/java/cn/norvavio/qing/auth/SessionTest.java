/*
 * Checks Session's JSON and encoded-string forms: an encode–decode round trip keeps the key pair
 * and the user, a login reply without an accessid falls back to the user id, and unreadable or
 * null text decodes to null.
 */
package cn.norvavio.qing.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Builds a user object containing every key the test's user JSON supplies, so Session.fromJson
     * reads it without missing-key failures.
     */
    private static JSONObject user() throws Exception {
        return new JSONObject().put("userid", "u1").put("nickname", "Ann").put("utype", "wps")
                .put("thirdid", "t1").put("login_first", 0).put("activity", 1).put("regtime", 100)
                .put("last_charge_time", 0).put("group_status", "").put("pic", "")
                .put("last_login_time", 200);
    }

    @Test
    public void encodedSessionDecodesToTheSameKeysAndUser() throws Exception {
        Session session = Session.fromJson(new JSONObject().put("user", user())
                .put("accessid", "a1").put("secretkey", "s1"));
        // The encoded string goes straight back through fromEncodedString, so both directions are
        // tested together.
        Session back = Session.fromEncodedString(session.toEncodedString());
        assertEquals(session.getKeyPair(), back.getKeyPair());
        assertEquals("a1", back.getKeyPair().accessId);
        assertEquals("s1", back.getKeyPair().secretKey);
        assertEquals("u1", back.getUser().userId);
        assertEquals("Ann", back.getUser().nickname);
    }

    @Test
    public void loginReplyWithoutAccessIdUsesTheUserIdAndSecretKey() throws Exception {
        // The secret arrives under secret_key and there is no accessid, so accessId is taken from
        // userid "u1".
        Session session = Session.fromJson(new JSONObject().put("user", user()).put("secret_key", "s2"));
        assertEquals("u1", session.getKeyPair().accessId);
        assertEquals("s2", session.getKeyPair().secretKey);
    }

    @Test
    public void undecodableTextGivesNoSession() {
        assertNull(Session.fromEncodedString("not base64 json"));
        // Null input gives null, the same as text that cannot be decoded.
        assertNull(Session.fromEncodedString(null));
    }
}
