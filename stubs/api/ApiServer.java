// Stand-in of the organisation's API server for this project (no dependencies, JDK HttpServer only).
// It serves the example data under stubs/api/data (start-up lists with ETag and 304, files, ads pages) and
// does the work of the POSTs in memory: sign-in against data/private/users.jsonl, password reminders, push
// registrations, photo comments and the contact form; a stored path also lists what was stored on GET.
// Under /linkedin/ it is also a plain stand-in of LinkedIn's sign-in (OAuth 2 consent page, code, token) and of
// the v1 group API the app reads (data/private/linkedin), with the organisation's redirect page that trades the code.
// Run: java stubs/api/ApiServer.java [port] [dataDir]   In tests: api.ApiServer.start(port, dataDir).
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each request by its normalised path: handle() collapses repeated slashes, drops a
 * trailing one, sends the path to file(), linkedin(), post() or get(), and always closes the
 * exchange. Requests run on a cached pool of daemon threads, so the shared state (the stored map,
 * the LinkedIn code and token sets and nextId) is guarded by the lock on stored. Text and JSON
 * bodies get {BASE} replaced by the requested host before sending, and only the exact paths in
 * ETAGGED get a SHA-1 ETag and a 304 on a match. Data files are reread on every request, so a test
 * may change them between calls.
 */
public class ApiServer implements HttpHandler {

	public static final int PORT = 8089;
	public static final int PAGE_SIZE = 2;
	static final Set<String> ETAGGED = Set.of("themes", "categories", "events", "news_channels", "news_posts", "linkedin_groups", "publications", "mylocations", "links", "status");
	static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
	static final String JSON = "application/json; charset=utf-8";

	final File data;
	final Map<String, List<String>> stored = new HashMap<>();
	final Set<String> linkedinCodes = new HashSet<>(), linkedinTokens = new HashSet<>();
	int nextId = 100;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File data = new File(args.length > 1 ? args[1] : new File("stubs/api/data").isDirectory() ? "stubs/api/data" : "data");
		start(port, data);
		System.out.println("ApiServer: http://127.0.0.1:" + port + "/api/v1/ (" + data.getAbsolutePath() + ")");
	}

	public static HttpServer start(int port, File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new ApiServer(dataDir));
		server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "ApiServer"); t.setDaemon(true); return t; }));
		server.start();
		return server;
	}

	ApiServer(File data) throws IOException {
		this.data = data;
		for (String comment : lines("private/comments.jsonl")) store(field(comment, "path"), comment);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("(.)/$", "$1");
			if (path.contains("lg.php")) reply(ex, 200, "image/gif", GIF, false);
			else if (path.startsWith("/files/")) file(ex, path.substring(1), false);
			else if (path.startsWith("/linkedin/")) linkedin(ex, path.substring(10), params(ex));
			else if (!path.startsWith("/api/v1/")) json(ex, 404, "{\"error\":\"not found\"}");
			else if (ex.getRequestMethod().equals("POST")) post(ex, path.substring(8), params(ex));
			else get(ex, path.substring(8), params(ex));
		} finally {
			ex.close();
		}
	}

	void get(HttpExchange ex, String p, Map<String, String> params) throws IOException {
		String[] s = p.split("/");
		if (p.matches("users/\\d+/pushnotifications")) {
			if (!authorised(s[1], params.get("auth_token"))) { json(ex, 401, "{\"error\":\"unauthorized\"}"); return; }
			List<String> list = new ArrayList<>();
			for (String n : lines("private/notifications.jsonl")) if (field(n, "user_id").equals("0") || field(n, "user_id").equals(s[1])) list.add(n);
			json(ex, 200, "[" + String.join(",", list) + "]");
		}
		else if (p.startsWith("medicinesearchresults/") && s.length >= 3) medicines(ex, s[s.length - 2].toLowerCase(), Integer.parseInt(s[s.length - 1]));
		else if (kept(p)) {
			if (p.startsWith("photos/") && !photoExists(s)) json(ex, 404, "{\"error\":\"not found\"}");
			else json(ex, 200, list(p));
		}
		else if (p.startsWith("private/")) json(ex, 404, "{\"error\":\"not found\"}");
		else if (p.startsWith("ads/") && found(p) == null) reply(ex, 200, "text/html; charset=utf-8", "<!doctype html><html><body><img src=\"{BASE}/ads/lg.php?bannerid=0\"></body></html>".getBytes(StandardCharsets.UTF_8), false);
		else file(ex, p, ETAGGED.contains(p));
	}

	void post(HttpExchange ex, String p, Map<String, String> params) throws IOException {
		String[] s = p.split("/");
		String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date());
		if (p.equals("users/sign_in")) {
			String user = user("email", params.get("email"));
			if (user == null || !field(user, "password").equals(params.get("password"))) { json(ex, 401, "{\"success\":\"false\",\"error\":\"invalid credentials\"}"); return; }
			StringBuilder profile = new StringBuilder("{\"success\":\"true\"");
			for (String name : new String[] {"auth_token", "user_id", "name", "surname", "profile_pic", "qbemail"}) profile.append(",\"").append(name).append("\":\"").append(field(user, name)).append('"');
			json(ex, 200, profile.append('}').toString());
		}
		else if (p.equals("users/password")) {
			if (user("email", params.get("email")) == null) { json(ex, 404, "{\"success\":\"false\"}"); return; }
			store(p, "{\"email\":" + quote(params.get("email")) + ",\"at\":\"" + now + "\"}");
			json(ex, 200, "{\"success\":\"true\"}");
		}
		else if (p.matches("users/\\d+/pushnotifications/android")) {
			if (!authorised(s[1], params.get("auth_token")) || params.get("uuid") == null) { json(ex, 401, "{\"success\":\"false\",\"error\":\"unauthorized\"}"); return; }
			synchronized (stored) {
				stored.getOrDefault(p, new ArrayList<>()).removeIf(r -> field(r, "uuid").equals(params.get("uuid")));
			}
			store(p, "{\"user_id\":\"" + s[1] + "\",\"token\":" + quote(params.getOrDefault("token", "")) + ",\"uuid\":" + quote(params.get("uuid")) + ",\"platform\":\"android\",\"at\":\"" + now + "\"}");
			json(ex, 200, "{\"success\":\"true\"}");
		}
		else if (p.matches("photos/[^/]+/albums/[^/]+/[^/]+/comments")) {
			String content = params.getOrDefault("comment[content]", "");
			if (!photoExists(s)) { json(ex, 404, "{\"error\":\"not found\"}"); return; }
			if (content.isBlank()) { json(ex, 422, "{\"error\":\"empty comment\"}"); return; }
			String user = user("auth_token", params.get("auth_token"));
			String author = user == null ? "Anónimo" : field(user, "name") + " " + field(user, "surname");
			String comment;
			synchronized (stored) {
				comment = "{\"id\":" + nextId++ + ",\"content\":" + quote(content) + ",\"author\":\"" + author + "\",\"created_at\":\"" + now + "\"}";
			}
			store(p, comment);
			json(ex, 200, comment);
		}
		else if (p.equals("contact")) {
			if (params.isEmpty() || params.containsValue("")) { json(ex, 422, "{\"success\":\"false\"}"); return; }
			StringBuilder fields = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) fields.append(fields.length() == 0 ? "" : ",").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
			store(p, "{\"form\":\"contact\",\"fields\":{" + fields + "},\"at\":\"" + now + "\"}");
			json(ex, 200, "{\"success\":\"true\"}");
		}
		else json(ex, 404, "{\"error\":\"not found\"}");
	}

	/** LinkedIn's consent page and its answer (a code sent to redirect_uri), the organisation's redirect page that
	 *  trades a code for a token and comes back to itself with access_token, and the group API for a known token. */
	void linkedin(HttpExchange ex, String p, Map<String, String> params) throws IOException {
		// Strips a LinkedIn field selector such as :(id,name) and serves the whole stored file
		// whatever fields were selected, where LinkedIn's v1 API returns only the selected fields.
		p = p.replaceAll(":\\(.*", "");
		String redirect = params.getOrDefault("redirect_uri", "");
		if (p.equals("uas/oauth2/authorization") && ex.getRequestMethod().equals("GET")) {
			String page = "<!doctype html><html><body><h1>LinkedIn</h1><p>" + params.getOrDefault("client_id", "") + " quiere acceder a tu perfil y a tus grupos ("
					+ params.getOrDefault("scope", "") + ").</p><form method=\"post\"><button>Permitir</button></form></body></html>";
			reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), false);
		}
		else if (p.equals("uas/oauth2/authorization") && !redirect.isEmpty()) {
			String code = UUID.randomUUID().toString();
			synchronized (stored) {
				linkedinCodes.add(code);
			}
			redirect(ex, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + URLEncoder.encode(params.getOrDefault("state", ""), StandardCharsets.UTF_8));
		}
		else if (p.equals("callback") && params.containsKey("code")) {
			String token = UUID.randomUUID().toString();
			synchronized (stored) {
				// Removing the code makes each one good for a single trade, but neither codes nor
				// tokens ever expire, unlike LinkedIn's; they are held only in memory, so they
				// last as long as this server instance.
				if (!linkedinCodes.remove(params.get("code"))) token = null;
				else linkedinTokens.add(token);
			}
			if (token == null) json(ex, 400, "{\"error\":\"invalid_grant\"}");
			else redirect(ex, "http://" + ex.getRequestHeaders().getFirst("Host") + "/linkedin/callback?access_token=" + token);
		}
		else if (p.equals("callback")) reply(ex, 200, "text/html; charset=utf-8", "<!doctype html><html><body>LinkedIn conectado.</body></html>".getBytes(StandardCharsets.UTF_8), false);
		else if (p.startsWith("v1/")) {
			boolean known;
			synchronized (stored) {
				known = linkedinTokens.contains(params.get("oauth2_access_token"));
			}
			if (!known) json(ex, 401, "{\"errorCode\":0,\"message\":\"Invalid access token.\",\"status\":401}");
			else file(ex, "private/linkedin/" + p.substring(3), false);
		}
		else json(ex, 404, "{\"error\":\"not found\"}");
	}

	static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
	}

	/** One page of the medicines whose name contains the query, as the pharma search answers. */
	void medicines(HttpExchange ex, String query, int page) throws IOException {
		List<String> found = new ArrayList<>();
		for (String m : lines("private/medicinas.jsonl")) if (field(m, "name").toLowerCase().contains(query)) found.add(m);
		List<String> items = found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE));
		json(ex, 200, "{\"totalRows\":" + found.size() + ",\"pageSize\":" + PAGE_SIZE + ",\"pageNumber\":" + page + ",\"etag\":\"" + Integer.toHexString(items.hashCode())
				+ "\",\"kind\":\"medicinas#pagina\",\"items\":[" + String.join(",", items) + "]}");
	}

	/** Paths whose POSTs are stored; a GET on them lists what was stored. */
	static boolean kept(String p) {
		return p.equals("contact") || p.equals("users/password") || p.matches("users/\\d+/pushnotifications/android") || p.matches("photos/[^/]+/albums/[^/]+/[^/]+/comments");
	}

	boolean photoExists(String[] s) throws IOException {
		File album = new File(data, "photos/" + s[1] + "/albums/" + s[3] + ".json");
		return album.isFile() && Pattern.compile("\"id\"\\s*:\\s*\"?" + Pattern.quote(s[4]) + "\"?\\s*[,}]").matcher(Files.readString(album.toPath())).find();
	}

	boolean authorised(String userId, String token) throws IOException {
		String user = user("user_id", userId);
		return userId.equals("0") || user != null && field(user, "auth_token").equals(token);
	}

	String user(String key, String value) throws IOException {
		for (String user : lines("private/users.jsonl")) if (field(user, key).equals(value)) return user;
		return null;
	}

	void store(String p, String item) {
		synchronized (stored) {
			stored.computeIfAbsent(p, k -> new ArrayList<>()).add(item);
		}
	}

	String list(String p) {
		synchronized (stored) {
			return "[" + String.join(",", stored.getOrDefault(p, List.of())) + "]";
		}
	}

	List<String> lines(String name) throws IOException {
		File f = new File(data, name);
		List<String> lines = new ArrayList<>();
		if (f.isFile()) for (String line : Files.readAllLines(f.toPath())) if (!line.isBlank()) lines.add(line.trim());
		return lines;
	}

	/** The raw (still escaped) value of a top-level field of a flat JSON object, "" when absent. */
	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(json);
		return !m.find() ? "" : m.group(1) != null ? m.group(1) : m.group(2);
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String text : new String[] {ex.getRequestURI().getRawQuery(), body}) {
			if (text == null || text.isEmpty()) continue;
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	File found(String p) {
		for (String name : new String[] {p, p + ".json", p + ".html"}) if (new File(data, name).isFile()) return new File(data, name);
		return null;
	}

	void file(HttpExchange ex, String p, boolean etag) throws IOException {
		File f = found(p);
		if (f == null) { json(ex, 404, "{\"error\":\"not found\"}"); return; }
		String name = f.getName();
		String type = name.endsWith(".json") ? JSON : name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
		reply(ex, 200, type, Files.readAllBytes(f.toPath()), etag);
	}

	static void json(HttpExchange ex, int code, String body) throws IOException {
		reply(ex, code, JSON, body.getBytes(StandardCharsets.UTF_8), false);
	}

	/** Sends the body with {BASE} replaced by this server's address; with etag, answers 304 to a matching If-None-Match. */
	static void reply(HttpExchange ex, int code, String type, byte[] body, boolean etag) throws IOException {
		if (type.startsWith("text/") || type.equals(JSON)) {
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
			body = new String(body, StandardCharsets.UTF_8).replace("{BASE}", base).getBytes(StandardCharsets.UTF_8);
		}
		if (etag) {
			try {
				String tag = "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(body)) + "\"";
				ex.getResponseHeaders().set("ETag", tag);
				if (tag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) { ex.sendResponseHeaders(304, -1); return; }
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
