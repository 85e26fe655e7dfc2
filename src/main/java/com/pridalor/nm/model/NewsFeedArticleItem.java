/*
 * One news-feed row holding title, date and link; init resets every field to null or false so the
 * object can be reused.
 */
package com.pridalor.nm.model;

    public class NewsFeedArticleItem {

    	public String title;
    	public String date;
    	public String url;
    	public boolean isHeader;

    	public void init() {
    		this.title = null;
    		this.date = null;
    		this.url = null;
    		this.isHeader = false;
    	}
	}
