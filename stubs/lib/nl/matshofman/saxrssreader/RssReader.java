// Stand-in for the SAX RSS Reader library (nl.matshofman.saxrssreader), which no registry serves.
package nl.matshofman.saxrssreader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an RSS 2.0 feed with the platform's SAX parser: each item's title, link and pubDate.
 */
public class RssReader {

    public static RssFeed read(URL url) throws SAXException, IOException {
        InputStream in = url.openStream();
        try {
            RssHandler handler = new RssHandler();
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
            return handler.feed;
        } catch (ParserConfigurationException ex) {
            throw new SAXException(ex);
        } finally {
            in.close();
        }
    }

    private static class RssHandler extends DefaultHandler {
        final RssFeed feed = new RssFeed();
        private RssItem item;
        private final StringBuilder text = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if ("item".equals(qName)) {
                item = new RssItem();
            }
            text.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        /**
         * Only an item's title, link and pubDate are kept, and elements outside an item are
         * dropped. The SAX RSS Reader library also fills an item's description and content, and
         * the feed's own channel fields.
         */
        @Override
        public void endElement(String uri, String localName, String qName) {
            String value = text.toString().trim();
            text.setLength(0);
            if (item == null) {
                return;
            }
            if ("item".equals(qName)) {
                feed.rssItems.add(item);
                item = null;
            } else if ("title".equals(qName)) {
                item.title = value;
            } else if ("link".equals(qName)) {
                item.link = value;
            } else if ("pubDate".equals(qName)) {
                try {
                    item.pubDate = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse(value);
                } catch (ParseException ex) {
                    item.pubDate = null;
                }
            }
        }
    }
}
