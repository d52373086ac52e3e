/*
 * Answers Drive-style HTTP calls from an in-memory file map, handling each request under the class
 * lock. The caller is found by looking up the bearer token among those AccountManagerStandIn
 * issued.
 */
package com.ralriro.virtualblock;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Drive (the v2 REST API and the docs download links) on 127.0.0.1. It keeps
 * files in memory and answers the requests MyGoogleApi sends; the caller is the account that
 * AccountManagerStandIn issued the bearer token to. start() points the google.api.url and
 * google.docs.url settings at it.
 */
public class DriveStandIn {
	static final String FOLDER = "application/vnd.google-apps.folder";

	/** one stored file */
	public static class DriveFile {
		public String id;
		public String title;
		public String mimeType = "application/octet-stream";
		public String description = "";
		public List<String> parents = new ArrayList<>();
		public String owner;
		public byte[] content = new byte[0];
	}

	public static final Map<String, DriveFile> files = new LinkedHashMap<>();
	private static String base;
	private static int lastId = 0;

	/** starts the server once per JVM and points the app's settings at it */
	public static synchronized void start() throws IOException {
		if (null != base) return;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", DriveStandIn::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("google.api.url", base);
		System.setProperty("google.docs.url", base);
	}

	public static synchronized DriveFile put(String owner, String title, String mimeType, String description, String parent, byte[] content) {
		DriveFile file = new DriveFile();
		file.id = "file" + (++lastId);
		file.owner = owner;
		file.title = title;
		if (null != mimeType) file.mimeType = mimeType;
		if (null != description) file.description = description;
		if (null != parent) file.parents.add(parent);
		if (null != content) file.content = content;
		files.put(file.id, file);
		return file;
	}

	public static String permissionId(String name) {
		return "perm-" + name;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] answer = new byte[0];
		try {
			synchronized (DriveStandIn.class) {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				String method = exchange.getRequestMethod();
				byte[] body = read(exchange.getRequestBody());
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				String user = null == auth ? null : AccountManagerStandIn.TOKENS.get(auth.replace("Bearer ", ""));
				if (path.equals("/uc") && !query.containsKey("export")) {
					// the public thumbnail link
					answer = file(query.get("id")).content;
				} else if (null == user) {
					throw new IllegalStateException("401");
				} else if (path.equals("/uc")) {
					answer = file(query.get("id")).content;
				} else if (path.equals("/drive/v2/about")) {
					answer = json(new JSONObject().put("name", user).put("user",
							new JSONObject().put("displayName", user).put("permissionId", permissionId(user))));
				} else if (path.equals("/drive/v2/files") && method.equals("GET")) {
					JSONArray items = new JSONArray();
					// Every file matching q is listed whatever its owner, where Drive lists only
					// files the caller may see.
					for (DriveFile file : files.values()) {
						if (matches(file, query.get("q"))) items.put(item(file));
					}
					answer = json(new JSONObject().put("items", items));
				} else if (path.equals("/drive/v2/files") && method.equals("POST")) {
					JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
					JSONArray parents = in.optJSONArray("parents");
					DriveFile file = put(user, in.getString("title"), in.optString("mimeType", null),
							in.optString("description", null), null == parents ? null : parents.getJSONObject(0).getString("id"), null);
					answer = json(new JSONObject().put("id", file.id));
				} else if (path.startsWith("/drive/v2/files/") && method.equals("PUT")) {
					DriveFile file = file(path.substring("/drive/v2/files/".length()));
					// Only the description is updated, and a body without one gives 400; Drive's
					// update takes any metadata field.
					file.description = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("description");
					answer = json(new JSONObject().put("id", file.id));
				} else if (path.startsWith("/drive/v2/files/") && method.equals("DELETE")) {
					files.remove(file(path.substring("/drive/v2/files/".length())).id);
					status = 204;
				} else if (path.startsWith("/upload/drive/v2/files/") && method.equals("PUT")) {
					DriveFile file = file(path.substring("/upload/drive/v2/files/".length()));
					file.content = body;
					file.mimeType = exchange.getRequestHeaders().getFirst("Content-Type");
					answer = json(new JSONObject().put("id", file.id));
				} else if (path.equals("/upload/drive/v2/files") && method.equals("POST") && "true".equals(query.get("ocr"))) {
					// no OCR is done: the body becomes the document's text
					answer = json(item(put(user, "Untitled", "application/vnd.google-apps.document", null, null, body)));
				} else {
					throw new IllegalStateException("404");
				}
			}
		} catch (IllegalStateException | JSONException e) {
			status = e.getMessage().equals("401") ? 401 : e.getMessage().equals("404") ? 404 : 400;
			// The error body is only the status digits, where Drive answers with a JSON error
			// object.
			answer = String.valueOf(status).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, 204 == status ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static DriveFile file(String id) {
		DriveFile file = files.get(id);
		if (null == file) throw new IllegalStateException("404");
		return file;
	}

	/** the query forms the app sends: field = 'value' and 'ID' in parents, joined by and */
	private static boolean matches(DriveFile file, String q) {
		if (null == q) return true;
		for (String term : q.split(" and ")) {
			String[] parts = term.trim().split("'");
			if (term.endsWith(" in parents")) {
				if (!file.parents.contains(parts[1])) return false;
			} else if (parts[0].trim().equals("title =")) {
				if (!file.title.equals(parts[1])) return false;
			} else if (parts[0].trim().equals("mimeType =")) {
				if (!file.mimeType.equals(parts[1])) return false;
			} else {
				// Any other term form, such as contains or not, gives 400 here, though Drive's
				// query language accepts them.
				throw new IllegalStateException("400");
			}
		}
		return true;
	}

	private static JSONObject item(DriveFile file) throws JSONException {
		JSONArray parents = new JSONArray();
		for (String parent : file.parents) parents.put(new JSONObject().put("id", parent));
		return new JSONObject().put("id", file.id).put("title", file.title).put("mimeType", file.mimeType)
				.put("description", file.description).put("parents", parents)
				.put("ownerNames", new JSONArray().put(file.owner))
				.put("owners", new JSONArray().put(new JSONObject().put("displayName", file.owner).put("permissionId", permissionId(file.owner))))
				.put("selfLink", base + "drive/v2/files/" + file.id)
				.put("exportLinks", new JSONObject().put("text/plain", base + "uc?export=download&id=" + file.id));
	}

	private static byte[] json(JSONObject json) {
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (null == raw) return map;
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return map;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
