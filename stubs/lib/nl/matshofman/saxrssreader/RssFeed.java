// Stand-in for the SAX RSS Reader library (nl.matshofman.saxrssreader), which no registry serves.
package nl.matshofman.saxrssreader;

import java.util.ArrayList;

/**
 * The items of one RSS feed, in the feed's order.
 */
public class RssFeed {
    final ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }
}
