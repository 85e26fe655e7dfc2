/*
 * Settings of one news feed plus lists of article titles, dates and links; init clears only the
 * three article lists and keeps the feed settings.
 */
package com.pridalor.nm.model;

import java.util.List;

public class NewsFeedItem {

	public String titleURL;
	public String title;
	public String URL;
	public int newsFeedId;
	public int displayArticlesPerFeed;
	public int displayLinesPerArticle;
	public int sequence;
	public int refreshIntervalInSec;
    public List<String> articleTitles;
    public List<String> articleDates;
    public List<String> articleURLs;

    public void init() {
        this.articleTitles = null;
        this.articleDates = null;
        this.articleURLs = null;
	}


}
