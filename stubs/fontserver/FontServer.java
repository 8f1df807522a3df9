package fontserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the font server the app posts to ("fontsHousekeeper/mobile_getFontsByJson.action"
 * and "wallpaperMarket/AdServlet"), for tests and local runs. It answers from its own catalogue,
 * stubs/fontserver/catalogue.json (read from the working directory, the project root): languages
 * with their fonts, the recommend list, the factory fonts and the ad list. Every picture is
 * stubs/fontserver/picture.png; every font package is built by aapt around stubs/fontserver/font.ttf.
 * Listens on 127.0.0.1 only. Run: FontServer [port] (default 8089).
 */
public class FontServer {

	private static final String DIR = "stubs/fontserver/";

	private final HttpServer server;
	private final ExecutorService executor;
	private final Gson gson = new Gson();
	private final JsonObject catalogue;
	private final Map<Integer, JsonObject> fonts = new HashMap<Integer, JsonObject>();
	private final Set<String> pictures = new HashSet<String>();
	private final Set<String> ads = new HashSet<String>();
	private final byte[] picture;
	private final byte[] fontFile;
	private final Map<Integer, Integer> downloadCounts = new HashMap<Integer, Integer>();
	private final Map<String, byte[]> packages = new HashMap<String, byte[]>();

	private FontServer(int port) throws IOException {
		File file = new File(DIR + "catalogue.json");
		if (!file.isFile()) {
			throw new IOException("font server catalogue not found: " + file.getAbsolutePath()
					+ " (start the server from the project root)");
		}
		InputStreamReader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8);
		try {
			catalogue = JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
		picture = Files.readAllBytes(new File(DIR + "picture.png").toPath());
		fontFile = Files.readAllBytes(new File(DIR + "font.ttf").toPath());

		// Index every font (by id) and every picture name the catalogue knows
		for (JsonElement language : catalogue.getAsJsonArray("languages")) {
			index(language.getAsJsonObject());
		}
		index(catalogue.getAsJsonObject("factory"));
		for (JsonElement ad : catalogue.getAsJsonArray("ads")) {
			ads.add(fileName(ad.getAsJsonObject().get("wallpaperIconURL").getAsString()));
			ads.add(fileName(ad.getAsJsonObject().get("wallpaperDownloadURL").getAsString()));
		}

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/fontsHousekeeper/mobile_getFontsByJson.action", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					fontsAction(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.createContext("/wallpaperMarket/AdServlet", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					reply(exchange, 200, "application/json; charset=UTF-8", gson.toJson(catalogue.get("ads")).getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		});
		server.createContext("/wallpaperMarket/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					adFile(exchange);
				} finally {
					exchange.close();
				}
			}
		});
	}

	/** Starts a server on the port (0 = any free port). */
	public static FontServer start(int port) throws IOException {
		FontServer fontServer = new FontServer(port);
		fontServer.server.start();
		return fontServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** How often CommandID 9 counted a download of this font. */
	public int getDownloadCount(int fontId) {
		synchronized (downloadCounts) {
			Integer count = downloadCounts.get(fontId);
			return count == null ? 0 : count;
		}
	}

	private void index(JsonObject language) {
		for (JsonElement element : language.getAsJsonArray("languageChildList")) {
			JsonObject font = element.getAsJsonObject();
			fonts.put(font.get("id").getAsInt(), font);
			for (String key : new String[] { "fontRecommendPic", "fontDownloadPreview", "fontDownloadThum" }) {
				if (font.has(key)) {
					pictures.add(font.get(key).getAsString());
				}
			}
		}
	}

	private void fontsAction(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		int command = request.has("CommandID") ? request.get("CommandID").getAsInt() : -1;
		switch (command) {
		case 1:
			replyJson(exchange, recommendList());
			break;
		case 2:
			int languageId = request.get("languageID").getAsInt();
			if (languageId == -1) {
				replyJson(exchange, languageList());
			} else {
				JsonObject language = findLanguage(languageId);
				if (language == null) {
					notFound(exchange);
				} else {
					replyJson(exchange, language);
				}
			}
			break;
		case 3:
		case 4:
		case 8:
			picture(exchange, string(request, "picName"));
			break;
		case 5:
			JsonObject font = findFont(string(request, "apkName"));
			if (font == null && request.has("fontID")) {
				font = fonts.get(request.get("fontID").getAsInt());
			}
			fontPackage(exchange, font, request);
			break;
		case 10:
			String name = string(request, "defaultMobilePhoneFileName");
			if (name != null && name.endsWith(".apk")) {
				fontPackage(exchange, findFont(name), request);
			} else {
				picture(exchange, name);
			}
			break;
		case 9:
			int fontId = request.get("fontID").getAsInt();
			synchronized (downloadCounts) {
				downloadCounts.put(fontId, getDownloadCount(fontId) + 1);
			}
			reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			break;
		default:
			reply(exchange, 400, "text/plain", ("unknown CommandID " + command).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One Language holding the head fonts (isHeadOrGrid 1), then the grid fonts (2). */
	private JsonArray recommendList() {
		JsonObject recommend = catalogue.getAsJsonObject("recommend");
		JsonArray list = new JsonArray();
		addRecommended(list, recommend.getAsJsonArray("head"), 1);
		addRecommended(list, recommend.getAsJsonArray("grid"), 2);
		JsonObject language = new JsonObject();
		language.add("id", recommend.get("id"));
		language.add("languageName", recommend.get("languageName"));
		language.addProperty("languageChildCount", list.size());
		language.add("languageChildList", list);
		JsonArray reply = new JsonArray();
		reply.add(language);
		return reply;
	}

	private void addRecommended(JsonArray list, JsonArray ids, int headOrGrid) {
		for (JsonElement id : ids) {
			JsonObject font = fonts.get(id.getAsInt()).deepCopy();
			font.addProperty("isHeadOrGrid", headOrGrid);
			list.add(font);
		}
	}

	/** All languages with their counts; only the first one carries its fonts. */
	private JsonArray languageList() {
		JsonArray reply = new JsonArray();
		for (JsonElement element : catalogue.getAsJsonArray("languages")) {
			JsonObject language = element.getAsJsonObject().deepCopy();
			if (reply.size() > 0) {
				language.remove("languageChildList");
			}
			reply.add(language);
		}
		return reply;
	}

	private JsonObject findLanguage(int id) {
		for (JsonElement element : catalogue.getAsJsonArray("languages")) {
			if (element.getAsJsonObject().get("id").getAsInt() == id) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** The font whose fontFile is the name, with or without ".apk". */
	private JsonObject findFont(String apkName) {
		if (apkName == null) {
			return null;
		}
		String name = apkName.endsWith(".apk") ? apkName : apkName + ".apk";
		for (JsonObject font : fonts.values()) {
			if (name.equals(string(font, "fontFile"))) {
				return font;
			}
		}
		return null;
	}

	/**
	 * The font package: the zip's whole length as an 8-byte big-endian long, then the zip from
	 * byte recevieFileLength on.
	 */
	private void fontPackage(HttpExchange exchange, JsonObject font, JsonObject request) throws IOException {
		if (font == null) {
			notFound(exchange);
			return;
		}
		String apk = string(font, "fontFile");
		byte[] zip = fontApk(apk.substring(0, apk.length() - ".apk".length()));
		long offset = request.has("recevieFileLength") ? request.get("recevieFileLength").getAsLong() : 0;
		offset = Math.max(0, Math.min(offset, zip.length));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		data.writeLong(zip.length);
		data.write(zip, (int) offset, zip.length - (int) offset);
		data.flush();
		reply(exchange, 200, "application/octet-stream", out.toByteArray());
	}

	/**
	 * A font package as the phone installs it: aapt links a manifest (package
	 * com.monotype.android.font.NAME, label NAME) with assets/fonts/NAME.ttf and
	 * assets/font-en/NAME.ttf. Built once per name, so a resumed download continues the same bytes.
	 */
	private synchronized byte[] fontApk(String name) throws IOException {
		byte[] apk = packages.get(name);
		if (apk == null) {
			File dir = Files.createTempDirectory("fontserver").toFile();
			File manifest = new File(dir, "AndroidManifest.xml");
			Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.monotype.android.font."
					+ name + "\"><application android:label=\"" + name + "\"/></manifest>").getBytes(StandardCharsets.UTF_8));
			for (String folder : new String[] { "fonts", "font-en" }) {
				File ttf = new File(dir, "assets/" + folder + "/" + name + ".ttf");
				ttf.getParentFile().mkdirs();
				Files.write(ttf.toPath(), fontFile);
			}
			File out = new File(dir, name + ".apk");
			Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-A", new File(dir, "assets").getPath(),
					"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
			try {
				if (aapt.waitFor() != 0) {
					throw new IOException("aapt failed to build " + name + ".apk");
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			apk = Files.readAllBytes(out.toPath());
			packages.put(name, apk);
		}
		return apk;
	}

	private void picture(HttpExchange exchange, String name) throws IOException {
		if (name != null && pictures.contains(name)) {
			reply(exchange, 200, "image/png", picture);
		} else {
			notFound(exchange);
		}
	}

	/** GET /wallpaperMarket/icon/adN.png and /wallpaperMarket/apk/adN.apk of the ad list. */
	private void adFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = fileName(path);
		if (!"GET".equals(exchange.getRequestMethod()) || !ads.contains(name)) {
			notFound(exchange);
		} else if (path.startsWith("/wallpaperMarket/icon/")) {
			reply(exchange, 200, "image/png", picture);
		} else if (path.startsWith("/wallpaperMarket/apk/")) {
			byte[] text = ("Stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8);
			reply(exchange, 200, "application/vnd.android.package-archive", zip("README.txt", text));
		} else {
			notFound(exchange);
		}
	}

	private static byte[] zip(String entry, byte[] content) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry(entry));
		zip.write(content);
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	private void replyJson(HttpExchange exchange, JsonElement json) throws IOException {
		reply(exchange, 200, "application/json; charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String string(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
	}

	private static String fileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static void main(String[] args) throws IOException {
		FontServer fontServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Font server at http://127.0.0.1:" + fontServer.getPort()
				+ "/ (run the app with -Dfontserver=127.0.0.1:" + fontServer.getPort() + ")");
	}
}
