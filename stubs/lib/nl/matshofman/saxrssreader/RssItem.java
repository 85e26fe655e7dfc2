// Stand-in for the SAX RSS Reader library (nl.matshofman.saxrssreader), which no registry serves.
package nl.matshofman.saxrssreader;

import java.util.Date;

/**
 * One article (item) of an RSS feed.
 */
public class RssItem {
    String title;
    String link;
    Date pubDate;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    // null when the feed gives no date or one that is not an RFC 822 date.
    public Date getPubDate() {
        return pubDate;
    }
}
