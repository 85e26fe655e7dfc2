/*
 * One video list row: id, title, length text, thumbnail id and view, a player type plus one for
 * errors, and a sharing flag.
 */
package com.pridalor.nm.model;

import android.widget.ImageView;

public class VideoListItem {
	public int videoId;
	public String title;
	public String length;
	public String thumbnailId;
	public ImageView thumbnail;
	public Types.YouTubePlayerType androidMethod;
	public Types.YouTubePlayerType androidMethodOnError;
	public boolean shareDisabled;
	
}
