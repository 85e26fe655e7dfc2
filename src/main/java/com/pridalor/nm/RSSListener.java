/*
 * Callback that delivers RssItem lists grouped as a list of lists.
 */
package com.pridalor.nm;

import java.util.List;

import nl.matshofman.saxrssreader.RssItem;

public interface RSSListener {
	void onNewFeed(List<List<RssItem>> items);
}
