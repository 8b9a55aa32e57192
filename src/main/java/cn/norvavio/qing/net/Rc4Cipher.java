/*
 * RC4 stream cipher: initKey builds a 256-entry permutation from the key, repeating key bytes
 * cyclically, and resets both counters; process then XORs each byte with the next keystream byte,
 * so encrypting and decrypting are the same call.
 */
package cn.norvavio.qing.net;

import java.security.InvalidKeyException;

public class Rc4Cipher {
	private final int[] sBox = new int[256];
	private int streamI;
	private int streamJ;

	public Rc4Cipher() {
	}

	public void initKey(byte[] key) throws InvalidKeyException {
		if (key == null) {
			throw new InvalidKeyException("Null user key");
		}
		int keyLen = key.length;
		if (keyLen == 0) {
			throw new InvalidKeyException("Invalid user key length");
		}
		streamI = 0;
		streamJ = 0;

		for (int i = 0; i < 256; i++) {
			sBox[i] = i;
		}
		int swapIndex = 0;
		int j = 0;
		for (int i = 0; i < 256; i++) {
			swapIndex = (swapIndex + sBox[i] + (key[j] & 0xFF)) & 0xFF;
			int temp = sBox[i];
			sBox[i] = sBox[swapIndex];
			sBox[swapIndex] = temp;
			j++;
			j %= keyLen;
		}
	}

	/**
	 * State carries over between calls, so initKey must come first and consecutive calls continue
	 * one keystream.
	 */
	public void process(byte[] in, int inOff, int len, byte[] out, int outOff) {
		for (int n = 0; n < len; n++) {
			streamI = ((streamI + 1) & 0xFF);
			streamJ = ((sBox[streamI] + streamJ) & 0xFF);
			int temp = sBox[streamI];
			sBox[streamI] = sBox[streamJ];
			sBox[streamJ] = temp;
			int t = (sBox[streamI] + sBox[streamJ]) & 0xFF;
			// Each input byte is read before its output is written, so in and out may be the same
			// array at the same offset.
			out[outOff] = (byte) (in[inOff] ^ sBox[t]);
			outOff++;
			inOff++;
		}
	}
}
