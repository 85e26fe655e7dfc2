/*
 * Holder for an access token string and a nullable Long expiry.
 */
package com.pridalor.nm.model;

public class FaceBookToken {
	public FaceBookToken() {
		access_token = null;
		access_expire = null;
	}

	public String access_token;
	public Long access_expire;
}
