/*
 * Stand-in for the app's server, not the real one: a small HTTP server answering the functions the
 * app posts (GetSettings, GetTabs, GetSubTapps, GetTicker, GetAlbums, GetMyChaynsPush, RegisterPush,
 * DeleteTickerEntry, CheckIn, GetAccountForRFID, GetAccountForWebToken), the airdentify GET/PATCH,
 * the client version check, plain file GETs and HEADs and the redirects of moved pages, all from the
 * JSON data it is started with (data.json beside it is an example). Calls that change data change it
 * in memory. Replies are gzipped when the request accepts gzip.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

public class SlitteServer {

	private final JsonObject m_data;
	private final HttpServer m_server;

	private SlitteServer(JsonObject data) throws IOException {
		m_data = data;
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	/** Starts a server on a free local port with the data of the given JSON file. */
	public static SlitteServer start(File dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(dataFile.toPath())) {
			return new SlitteServer(JsonParser.parseReader(reader).getAsJsonObject());
		}
	}

	public String getUrl() {
		return "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	/** The server's current data; calls that change it are visible here. */
	public JsonObject getData() {
		return m_data;
	}

	public void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		int status = 200;
		boolean json = true;
		byte[] reply;
		synchronized (m_data) {
			if (path.endsWith("/airdentify")) {
				JsonObject user = find(m_data.getAsJsonArray("users"), "personId", query(exchange, "PersonId"));
				if (user == null) {
					status = 404;
				} else if (method.equals("PATCH")) {
					JsonElement range = body(exchange).get("range");
					if (range == null) {
						status = 400;
					} else {
						user.add("airdentifyRange", range);
					}
				}
				reply = status == 200 ? ("{\"range\":" + user.get("airdentifyRange") + "}").getBytes(StandardCharsets.UTF_8) : new byte[0];
			} else if (path.endsWith("/ClientVersion")) {
				JsonElement versions = m_data.get("clientVersion");
				status = versions != null ? 200 : 404;
				reply = versions != null ? versions.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
			} else if (method.equals("POST")) {
				JsonElement answer = call(path.substring(path.lastIndexOf('/') + 1), body(exchange));
				status = answer != null ? 200 : 404;
				reply = answer != null ? answer.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
			} else if (m_data.has("redirects") && m_data.getAsJsonObject("redirects").has(path)) {
				exchange.getResponseHeaders().set("Location", m_data.getAsJsonObject("redirects").get(path).getAsString());
				json = false;
				status = 302;
				reply = new byte[0];
			} else {
				JsonElement file = m_data.getAsJsonObject("files").get(path);
				json = false;
				status = file != null ? 200 : 404;
				reply = file != null ? Base64.getDecoder().decode(file.getAsString()) : new byte[0];
			}
		}
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip") && reply.length > 0) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
				gzip.write(reply);
			}
			reply = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		if (json) {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		}
		if (method.equals("HEAD")) {
			reply = new byte[0];
		}
		exchange.sendResponseHeaders(status, reply.length > 0 ? reply.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** Answers one posted function from the data; null for an unknown function. */
	private JsonElement call(String function, JsonObject request) {
		JsonObject user = find(m_data.getAsJsonArray("users"), "webToken", string(request, "webToken"));
		JsonObject answer = new JsonObject();
		switch (function) {
			case "GetSettings":
				return m_data.get("settings");
			case "GetTabs":
				answer.add("tabGroups", visibleTabGroups(user));
				answer.add("bottomTapps", m_data.get("bottomTapps"));
				JsonArray groups = new JsonArray();
				if (user != null) {
					for (JsonElement id : user.getAsJsonArray("uacGroups")) {
						JsonObject group = new JsonObject();
						group.add("groupID", id);
						groups.add(group);
					}
				}
				answer.add("uacGroups", groups);
				return answer;
			case "GetSubTapps":
				answer.add("subTapps", m_data.get("subTapps"));
				return answer;
			case "GetAlbums":
				answer.add("albums", m_data.get("albums"));
				return answer;
			case "GetTicker":
				answer.add("entries", m_data.get("ticker"));
				return answer;
			case "GetMyChaynsPush":
				answer.add("sites", m_data.get("myChaynsPush"));
				return answer;
			case "RegisterPush":
				JsonObject device = request.getAsJsonObject("deviceData");
				JsonArray devices = m_data.getAsJsonArray("pushDevices");
				if (device != null) {
					// the device is kept with the data it registered last, its push token among them
					devices.remove(find(devices, "deviceId", string(device, "deviceId")));
					devices.add(device);
				}
				answer.addProperty("success", device != null);
				return answer;
			case "DeleteTickerEntry":
				JsonArray ticker = m_data.getAsJsonArray("ticker");
				JsonObject entry = find(ticker, "id", string(request, "tickerEntryId"));
				answer.addProperty("success", entry != null && ticker.remove(entry));
				return answer;
			case "CheckIn":
				if (user == null) {
					answer.addProperty("statusCode", 8);
					answer.add("statusMessage", m_data.getAsJsonObject("messages").get("checkInWithoutLogin"));
				} else {
					m_data.getAsJsonArray("checkIns").add(user.get("personId"));
					answer.addProperty("statusCode", 0);
				}
				return answer;
			case "GetAccountForRFID":
				JsonObject owner = find(m_data.getAsJsonArray("users"), "rfid", string(request, "rfid"));
				if (owner != null) {
					answer.add("personId", owner.get("personId"));
				}
				return answer;
			case "GetAccountForWebToken":
				if (user != null) {
					answer.add("personId", user.get("personId"));
				}
				return answer;
			default:
				return null;
		}
	}

	/** The tab groups with the tapps the user may see: those without UAC groups or in one of the user's. */
	private JsonArray visibleTabGroups(JsonObject user) {
		JsonArray groups = new JsonArray();
		for (JsonElement element : m_data.getAsJsonArray("tabGroups")) {
			JsonObject group = element.getAsJsonObject().deepCopy();
			JsonArray children = new JsonArray();
			for (JsonElement child : group.getAsJsonArray("children")) {
				JsonArray needed = child.getAsJsonObject().getAsJsonArray("uacGroupIds");
				boolean visible = needed == null || needed.isEmpty();
				for (int i = 0; !visible && user != null && i < needed.size(); i++) {
					visible = user.getAsJsonArray("uacGroups").contains(needed.get(i));
				}
				if (visible) {
					children.add(child);
				}
			}
			group.add("children", children);
			groups.add(group);
		}
		return groups;
	}

	private static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement element : array) {
			JsonElement field = element.getAsJsonObject().get(key);
			if (value != null && field != null && value.equals(field.getAsString())) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static String string(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value != null && !value.isJsonNull() ? value.getAsString() : null;
	}

	private static JsonObject body(HttpExchange exchange) throws IOException {
		JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
		return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query != null ? query.split("&") : new String[0]) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}
}
