// Stand-in for the app's server (test code, no part of the app): HTTP and message dispatch.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A working stand-in for the app's server, written from the app's side of the protocol. It runs
 * in the calling JVM ({@link #start(int)}) or alone ({@link #main(String[])}), keeps its state
 * in {@link #store()} for the run only, and takes its content from data/content.json
 * ({@link #content()}).
 * <ul>
 * <li>POST to any path ending in ".php" (api.php, api-v1.0.php, under any prefix such as
 * /distro/ or /dev/distro/): a JSON message, dispatched on pridaLorApi.Message.Type, or on the
 * root key "Sms" for the type 60 receipt; the answer is {"pridaLorApi": {"Response": {...}}} with
 * Status 1, or Status 0 and a Text saying what was wrong, plus the global keys of every reply.
 * crash-report.php stores the ACRA report's body in store().crashReports.</li>
 * <li>GET: the files below data/, e.g. {@code baseUrl() + "files/banner-main.png"}; links in
 * text files are made absolute.</li>
 * <li>PUT to /bucket/key: the object store of the app's photo uploads (path-style, as the S3
 * client stand-in sends them), kept in store().uploads and served back by GET at the same path;
 * a progress entry's before-and-after photo is made from two of them when asked for.</li>
 * <li>{@link #setOffline(boolean)}: while offline every request gets HTTP 503, for the app's retry
 * and error views; {@link #stop()} closes the port altogether.</li>
 * </ul>
 * A test starts it where the app runs (inside the Robolectric test, so both use the same org.json),
 * points the app at {@code baseUrl() + "distro/"}, and then reads {@code store()}: the state lists
 * and {@code store().messages(type)}, the bodies the app sent.
 */
public class StubServer {
	/** A request the server turns down: Status 0 with the text, plus any keys of reply. */
	static class Refused extends RuntimeException {
		final JSONObject reply;

		Refused(String text) {
			this(text, new JSONObject());
		}

		Refused(String text, JSONObject reply) {
			super(text);
			this.reply = reply;
		}
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final Content content;
	private final Store store;
	private final AccountHandler accounts;
	private final MemberHandler members;
	private final EventHandler events;
	private final AlertHandler alerts;
	private final CallHandler calls;
	private final TrackingHandler tracking;
	private final EnrolHandler enrol;
	private final LibraryHandler library;
	private volatile boolean offline;

	private StubServer(int port) throws IOException, JSONException {
		http = HttpServer.create(new InetSocketAddress(port), 0);
		content = new Content(new File("stubs/server/data"), "http://localhost:" + http.getAddress().getPort() + "/");
		store = new Store(content);
		accounts = new AccountHandler(store, content);
		members = new MemberHandler(store, content);
		events = new EventHandler(store, content, members);
		alerts = new AlertHandler(store, content);
		calls = new CallHandler(store, content);
		tracking = new TrackingHandler(store, content);
		enrol = new EnrolHandler(store, content);
		library = new LibraryHandler(content);
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stubserver");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(executor);
		http.createContext("/", this::exchange);
		http.start();
	}

	/** Starts a server on the port (0 = a free one) and returns it running. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("The stub server could not start: " + e.getMessage(), e);
		}
	}

	/** Serves on the port args[0] (8086 by default) until killed. */
	public static void main(String[] args) throws InterruptedException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("Stub server at " + server.baseUrl() + " with data from " + server.content.dir.getAbsolutePath());
		Thread.currentThread().join();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return content.baseUrl;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public Store store() {
		return store;
	}

	public Content content() {
		return content;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	private void exchange(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (offline) {
				send(exchange, 503, "text/plain", "The server is offline.".getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("POST") && path.endsWith(".php")) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				if (path.endsWith("crash-report.php")) {
					synchronized (store) {
						store.crashReports.add(body);
					}
					send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "application/json; charset=utf-8", answer(body).toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if (method.equals("PUT")) {
				byte[] bytes = exchange.getRequestBody().readAllBytes();
				synchronized (store) {
					store.uploads.put(path.substring(1), bytes);
				}
				send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("GET")) {
				File file = content.file(path.substring(1));
				byte[] upload;
				synchronized (store) {
					upload = store.uploads.get(path.substring(1));
					if (upload == null) {
						upload = tracking.combined(path.substring(1));
					}
				}
				if (upload != null) {
					send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", upload);
				} else if (file == null) {
					send(exchange, 404, "text/plain", ("No file " + path).getBytes(StandardCharsets.UTF_8));
				} else {
					String name = file.getName();
					String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
							: name.endsWith(".rss") ? "application/rss+xml; charset=utf-8" : "text/html; charset=utf-8";
					byte[] bytes = type.contains("charset")
							? content.links(Content.read(file)).getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file.toPath());
					send(exchange, 200, type, bytes);
				}
			} else {
				send(exchange, 405, "text/plain", ("No " + method + " on " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The answer to a posted message: its handler's reply with Status, and the global keys. */
	private JSONObject answer(String body) throws JSONException {
		JSONObject reply;
		synchronized (store) {
			try {
				JSONObject root = new JSONObject(body);
				JSONObject id;
				JSONObject msg;
				int type;
				if (root.has("Sms")) {
					msg = root.getJSONObject("Sms");
					id = msg.optJSONObject("Id");
					type = 60;
				} else {
					JSONObject api = root.getJSONObject("pridaLorApi");
					id = api.optJSONObject("Id");
					msg = api.getJSONObject("Message");
					type = msg.getInt("Type");
				}
				store.requests.add(new JSONObject().put("Type", type).put("Body", root));
				reply = dispatch(type, msg, id).put("Status", 1);
			} catch (Refused refused) {
				reply = refused.reply.put("Status", 0).put("Text", refused.getMessage());
			} catch (JSONException e) {
				reply = new JSONObject().put("Status", 0).put("Text", "The server could not read the request: " + e.getMessage());
			}
			globals(reply);
		}
		return new JSONObject().put("pridaLorApi", new JSONObject().put("Response", reply));
	}

	private JSONObject dispatch(int type, JSONObject msg, JSONObject id) throws JSONException {
		switch (type) {
			case 1: return accounts.activate(msg);
			case 26: return accounts.login(msg);
			case 3: return accounts.report(id);
			case 60: return accounts.smsReceipt(msg, id);
			case 70: return accounts.upgrade(msg, id);
			default: break;
		}
		JSONObject user = store.auth(id);
		switch (type) {
			case 2: return library.videos(user, msg);
			case 5: return members.invite(user, msg);
			case 6: return accounts.pushData(user, msg);
			case 8: case 30: return alerts.retrieve(user, type, msg);
			case 9: return members.list(user);
			case 11: return events.list(user, msg);
			case 12: return events.create(user, msg);
			case 13: return calls.helpers(user);
			case 14: return calls.add(user, msg);
			case 15: return calls.delete(user, msg);
			case 16: return calls.request(user, msg);
			case 17: return calls.cancel(user, msg);
			case 18: return calls.status(user, msg);
			case 19: return alerts.list(user, msg);
			case 20: return alerts.delete(user, msg);
			case 22: return events.attend(user, msg);
			case 23: return events.modify(user, msg);
			case 24: return accounts.profile(user);
			case 25: return accounts.profileModify(user, msg);
			case 31: return events.delete(user, msg);
			case 32: return events.invite(user, msg);
			case 33: return events.invitees(user, msg);
			case 35: return alerts.receipt(user, msg);
			case 36: return calls.idToName(user, msg);
			case 37: return members.videoRecipients(user);
			case 38: return members.shareVideo(user, msg);
			case 39: return members.note(user, msg);
			case 40: return library.newsFeeds();
			case 41: return library.webPage(msg);
			case 42: return members.modify(user, msg);
			case 43: return accounts.forgotPassword(user);
			case 44: return members.templates(user, msg);
			case 45: return members.preview(user, msg);
			case 47: return tracking.list(user);
			case 49: return tracking.add(user, msg, id);
			case 50: return tracking.delete(user, msg);
			case 51: return tracking.startOver(user);
			case 52: return enrol.packages(msg);
			case 53: return enrol.detail(msg);
			case 54: return enrol.validate(msg);
			case 55: return enrol.add(user, msg);
			case 57: return members.history(user, msg);
			case 58: return enrol.types();
			case 59: return enrol.license(msg);
			case 62: return accounts.acceptEula(user, msg);
			case 63: return members.delete(user, msg);
			case 72: return library.medias(user, msg);
			case 73: return events.countries();
			default: throw new Refused("The server does not handle messages of type " + type + ".");
		}
	}

	/** Adds the keys every reply may carry (settings, banners, help pages) where the reply has none. */
	private void globals(JSONObject reply) throws JSONException {
		JSONObject globals = Store.copy(content.obj("Globals"));
		globals.put("Banners", content.list("Banners"));
		char[] help = new char[68]; // one place per help page id of the app (0-67)
		for (int i = 0; i < help.length; i++) {
			help[i] = content.obj("WebPages").has("VIEWHELP" + i) ? '1' : '0';
		}
		globals.put("HelpBitmap", new String(help));
		for (Iterator<String> it = globals.keys(); it.hasNext(); ) {
			String key = it.next();
			if (!reply.has(key)) {
				reply.put(key, globals.get(key));
			}
		}
	}

	/** Items of an array as objects, for handlers. */
	static JSONObject[] objects(JSONArray array) throws JSONException {
		JSONObject[] list = new JSONObject[array == null ? 0 : array.length()];
		for (int i = 0; i < list.length; i++) {
			list[i] = array.getJSONObject(i);
		}
		return list;
	}
}
