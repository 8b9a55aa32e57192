/*
 * Checks that Rc4Cipher produces the expected output for a fixed key and text, and continues one
 * key stream across separate process calls. A fresh cipher with the same key decrypts the result,
 * and an empty key is rejected.
 */
package cn.norvavio.qing.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.InvalidKeyException;

import org.junit.Test;

public class Rc4CipherTest {

    @Test
    public void matchesTheKnownVectorAndKeepsItsStreamAcrossCalls() throws Exception {
        Rc4Cipher cipher = new Rc4Cipher();
        cipher.initKey("Key".getBytes("ascii"));
        byte[] in = "Plaintext".getBytes("ascii");
        byte[] out = new byte[in.length];
        // Two calls continue one key stream, as block downloads decrypt chunk by chunk.
        cipher.process(in, 0, 4, out, 0);
        // The second call starts where the first stopped, both in the input and in the key stream.
        cipher.process(in, 4, in.length - 4, out, 4);
        assertEquals("bbf316e8d940af0ad3", HttpUtils.toHex(out).toLowerCase());

        // The cipher is symmetric: a new instance with the same key, applied to the output, gives
        // back the plaintext.
        Rc4Cipher decipher = new Rc4Cipher();
        decipher.initKey("Key".getBytes("ascii"));
        byte[] back = new byte[out.length];
        decipher.process(out, 0, out.length, back, 0);
        assertArrayEquals(in, back);
    }

    @Test
    public void rejectsAnEmptyKey() {
        try {
            // A zero-length key must throw InvalidKeyException, not run with an empty key.
            new Rc4Cipher().initKey(new byte[0]);
            fail();
        } catch (InvalidKeyException expected) {
        }
    }
}
