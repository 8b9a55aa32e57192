/*
 * Key pair type that only passes an access id and secret key up to AuthKeyPair.
 */
package cn.norvavio.qing.auth;

public class AccessKeyPair extends AuthKeyPair {

	public AccessKeyPair(String accessId, String secretKey) {
		super(accessId, secretKey);
	}
}
