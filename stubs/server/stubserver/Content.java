// Stand-in for the app's server (test code, no part of the app): the content the real server owns.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's own content, read from stubs/server/data/content.json below the project's folder
 * (where the tests and the README's command run): settings and global reply keys, banners, the
 * activation form, the first users, alerts, videos, templates, media, news feeds, web pages,
 * event categories, countries, profile fields and enrolment types and packages. A string value
 * that starts with "/", and every "/files/..." link inside a text, is turned into an absolute URL
 * on this server, so links follow the port it listens on. {@link #data} is public: a test may
 * change a setting before the app asks for it (a link put there later stays as given, so it
 * takes an absolute URL).
 */
public class Content {
	private static final Pattern FILE_LINK = Pattern.compile("(^|[\\s\"'(=>])/files/");

	public final File dir;
	public final String baseUrl;
	public final JSONObject data;

	public Content(File dir, String baseUrl) throws IOException, JSONException {
		this.dir = dir;
		this.baseUrl = baseUrl;
		this.data = (JSONObject) resolve(new JSONObject(read(new File(dir, "content.json"))));
	}

	public JSONObject obj(String key) {
		return data.optJSONObject(key);
	}

	public JSONArray list(String key) {
		JSONArray array = data.optJSONArray(key);
		return array != null ? array : new JSONArray();
	}

	public int setting(String key, int def) {
		return obj("Settings").optInt(key, def);
	}

	public String setting(String key) {
		return obj("Settings").optString(key, "");
	}

	/** Puts the keys that the video, member and event lists hand on to their send views: RemindersEnabled, Languages and the first language as DefaultLanguage. */
	JSONObject sendKeys(JSONObject reply) throws JSONException {
		JSONArray languages = list("Languages");
		return reply.put("RemindersEnabled", setting("RemindersEnabled", 0)).put("Languages", languages)
				.put("DefaultLanguage", languages.getJSONObject(0));
	}

	/** The text of a data file given by its absolute URL on this server, with its links resolved; null when there is none. */
	public String text(String url) throws IOException {
		if (url == null || !url.startsWith(baseUrl)) {
			return null;
		}
		File file = file(url.substring(baseUrl.length()));
		return file == null ? null : links(read(file));
	}

	/** A file below the data folder for a path relative to it, or null for none or a path that leaves the folder. */
	public File file(String path) throws IOException {
		File file = new File(dir, path).getCanonicalFile();
		if (!file.getPath().startsWith(dir.getCanonicalPath() + File.separator) || !file.isFile()) {
			return null;
		}
		return file;
	}

	/** Turns the "/files/..." links in a text into absolute URLs. */
	public String links(String text) {
		return FILE_LINK.matcher(text).replaceAll("$1" + Matcher.quoteReplacement(baseUrl) + "files/");
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private Object resolve(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
				String key = it.next();
				obj.put(key, resolve(obj.get(key)));
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				array.put(i, resolve(array.get(i)));
			}
		} else if (value instanceof String) {
			String str = (String) value;
			if (str.startsWith("/") && !str.startsWith("//")) {
				return baseUrl + str.substring(1);
			}
			return links(str);
		}
		return value;
	}
}
