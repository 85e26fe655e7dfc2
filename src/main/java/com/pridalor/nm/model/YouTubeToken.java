/*
 * Holds Google and YouTube user names and a Google password, all null until set.
 */
package com.pridalor.nm.model;

public class YouTubeToken {
	public String google_username = null;
	public String youtube_username = null;
	public String google_password = null;
}
