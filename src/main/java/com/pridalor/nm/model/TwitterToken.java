/*
 * Holds an OAuth token and its secret, both null until set.
 */
package com.pridalor.nm.model;

public class TwitterToken {
	public String oauth_token = null;
	public String oauth_token_secret = null;
}
