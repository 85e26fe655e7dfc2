// Stand-in for the app's server (test code, no part of the app): videos, media, news feeds and pages.
package stubserver;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content of content.json that the app shows: videos by category (2), news feeds (40), named
 * web pages (41: "Html" holds the page, "Url" its address on this server) and media by group (72).
 */
class LibraryHandler {
	private final Content content;

	LibraryHandler(Content content) {
		this.content = content;
	}

	/** Type 2: the videos of the category ("" for all). */
	JSONObject videos(JSONObject user, JSONObject msg) throws JSONException {
		String category = msg.optString("VideoType");
		JSONArray rows = new JSONArray();
		for (JSONObject video : StubServer.objects(content.list("Videos"))) {
			if (category.length() == 0 || video.optString("Category").equals(category)) {
				JSONObject row = Store.copy(video);
				row.remove("Category");
				rows.put(row);
			}
		}
		return content.sendKeys(new JSONObject().put("Videos", rows).put("ProfileExists", AccountHandler.profileExists(user, content) ? 1 : 0));
	}

	/** Type 40: "NewsFeeds", each {NewsFeedId, Title, TitleUrl, Url (an RSS file here), DisplayArticlesPerFeed, DisplayLinesPerArticle, Sequence, RefreshIntervalInSec}. */
	JSONObject newsFeeds() throws JSONException {
		return new JSONObject().put("NewsFeeds", content.list("NewsFeeds"));
	}

	/** Type 41: the page named PageName. */
	JSONObject webPage(JSONObject msg) throws JSONException {
		String name = msg.optString("PageName");
		String url = content.obj("WebPages").optString(name, null);
		String html;
		try {
			html = content.text(url);
		} catch (IOException e) {
			html = null;
		}
		if (html == null) {
			throw new StubServer.Refused("There is no page named " + name + ".");
		}
		return new JSONObject().put("Html", html).put("Url", url);
	}

	/** Type 72: the media library of the group ViewType. */
	JSONObject medias(JSONObject user, JSONObject msg) throws JSONException {
		String group = msg.optString("ViewType");
		JSONObject medias = content.obj("Medias").optJSONObject(group);
		if (medias == null) {
			throw new StubServer.Refused("There is no media group " + group + ".");
		}
		return new JSONObject().put("Medias", medias).put("ProfileExists", AccountHandler.profileExists(user, content) ? 1 : 0)
				.put("Languages", content.list("Languages")).put("DefaultLanguage", medias.getString("DefaultLanguage"));
	}
}
