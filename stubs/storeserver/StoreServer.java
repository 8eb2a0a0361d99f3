/*
 * Stand-in for the store's web server, which cannot be had: a small HTTP server on
 * 127.0.0.1:18089 answering the API the app calls (../shared/api.md), computed from the data in
 * store-data.txt beside this file. It pages, filters, searches and ranks for real, keeps posted
 * comments, complaints and feedback in memory, counts downloads, and serves icons (PNG) and APKs
 * (built with Debian's aapt from a tiny manifest per app) with HTTP Range.
 */
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StoreServer {
	public static final int PORT = 18089;
	private static final String API = "/InterfaceForAndr/";
	private static final File DATA = new File("stubs/storeserver/store-data.txt");
	private static final File FILES = new File("target/store-files");
	/** Bytes a second of a ranged file download. */
	private static final int RATE = 250;

	private final List<Map<String, String>> apps = new ArrayList<>();
	private final List<Map<String, String>> categories = new ArrayList<>();
	private final List<Map<String, String>> posters = new ArrayList<>();
	private final List<Map<String, String>> topics = new ArrayList<>();
	private final List<Map<String, String>> versions = new ArrayList<>();
	/** The store's own update; a test may lower its versions. */
	public Map<String, String> update;
	/** Comments (given and posted), complaints and feedback, in arrival order. */
	public final List<Map<String, String>> comments = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> complaints = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
	private final HttpServer server;
	private final String root;

	public static void main(String[] args) throws Exception {
		StoreServer store = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("store server stand-in on " + store.root);
	}

	public StoreServer(int port) throws Exception {
		root = "http://127.0.0.1:" + port;
		for (String line : Files.readAllLines(DATA.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			Map<String, String> record = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				record.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
			}
			switch (parts[0]) {
			case "app": apps.add(record); break;
			case "category": categories.add(record); break;
			case "poster": posters.add(record); break;
			case "topic": topics.add(record); break;
			case "comment": comments.add(record); break;
			case "version": versions.add(record); break;
			case "update": update = record; break;
			}
		}
		makeFiles();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	// ---------------------------------------------------------------- files

	private void makeFiles() throws Exception {
		FILES.mkdirs();
		for (Map<String, String> app : apps) {
			apk(app.get("packageName"), app.get("versionCode"), app.get("versionName"), app.get("name"), "app" + app.get("id") + ".apk");
			png(new File(FILES, "icon" + app.get("id") + ".png"), 48, 48, 0x204060 + Integer.parseInt(app.get("id")) * 0x0a0907);
			for (String shot : new String[] { "a", "b", "c", "d" }) {
				png(new File(FILES, "shot" + app.get("id") + shot + ".png"), 60, 100, 0x607080 + shot.charAt(0));
			}
		}
		for (Map<String, String> version : versions) {
			Map<String, String> app = app(version.get("appId"));
			apk(app.get("packageName"), version.get("versionCode"), version.get("versionName"), app.get("name"), versionFile(version));
		}
		apk(update.get("packageName"), update.get("versions"), update.get("versionName"), update.get("label"), "update" + update.get("versions") + ".apk");
		for (Map<String, String> poster : posters) {
			png(new File(FILES, poster.get("image") + ".png"), 300, 114, 0x3050a0 + Integer.parseInt(poster.get("id")) * 0x302000);
		}
		for (Map<String, String> topic : topics) {
			png(new File(FILES, "topic" + topic.get("id") + ".png"), 116, 80, 0xa06030 + Integer.parseInt(topic.get("id")) * 0x000c10);
		}
	}

	private static String versionFile(Map<String, String> version) {
		return "app" + version.get("appId") + "_v" + version.get("versionCode") + ".apk";
	}

	/** A real APK: aapt packages a manifest naming the package, version and label. */
	private static void apk(String pkg, String code, String name, String label, String file) throws Exception {
		File apk = new File(FILES, file);
		if (apk.isFile()) {
			return;
		}
		File dir = new File(FILES, "src-" + file);
		dir.mkdirs();
		File manifest = new File(dir, "AndroidManifest.xml");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
				+ "\" android:versionCode=\"" + code + "\" android:versionName=\"" + name + "\"><application android:label=\"" + label
				+ "\"/></manifest>").getBytes(StandardCharsets.UTF_8));
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		if (aapt.waitFor() != 0) {
			throw new IOException("aapt failed for " + file);
		}
	}

	/** A plain one-colour PNG. */
	private static void png(File file, int width, int height, int rgb) throws IOException {
		if (file.isFile()) {
			return;
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buffer = new byte[raw.size() + 64];
		byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		Files.write(file.toPath(), out.toByteArray());
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		for (long value : new long[] { data.length, -1 }) {
			if (value == -1) {
				out.write(type.getBytes(StandardCharsets.US_ASCII));
				out.write(data);
				value = crc.getValue();
			}
			out.write(new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				query.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			if (path.startsWith("/files/")) {
				file(exchange, new File(FILES, path.substring("/files/".length())));
			} else if (path.equals("/")) {
				send(exchange, 200, "text/plain; charset=utf-8", "store".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(API)) {
				Object answer = api(path.substring(API.length()).replace("/", ""), query);
				if (answer == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> form = new LinkedHashMap<>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A file, whole (200) or the part a Range asks for (206). */
	private static void file(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String type = file.getName().endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null) {
			send(exchange, 200, type, data);
			return;
		}
		String[] bounds = range.substring("bytes=".length()).split("-", -1);
		int start = Integer.parseInt(bounds[0]);
		int end = bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
		exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(206, end + 1 - start);
		// A part comes at a slow network's pace (RATE bytes a second), so a download's progress can be seen and paused.
		OutputStream out = exchange.getResponseBody();
		for (int at = start; at <= end; at += RATE / 10) {
			out.write(data, at, Math.min(RATE / 10, end + 1 - at));
			out.flush();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		out.close();
	}

	// ---------------------------------------------------------------- API

	private Object api(String name, Map<String, String> q) {
		switch (name) {
		case "Boutique":
			return page(apps, q);
		case "Ranking": {
			List<Map<String, String>> ranked = new ArrayList<>(apps);
			ranked.sort(Comparator.comparingInt((Map<String, String> a) -> -Integer.parseInt(a.get("downloadCount"))));
			return page(ranked, q);
		}
		case "Poster": {
			List<Object> data = new ArrayList<>();
			for (Map<String, String> poster : posters.subList(0, Math.min(posters.size(), intOf(q, "count", 3)))) {
				data.add(map("imagePath", root + "/files/" + poster.get("image") + ".png"));
			}
			return answer(!data.isEmpty(), "data", data);
		}
		case "GetRecSpeSub":
		case "HotSubject": {
			List<Object> data = new ArrayList<>();
			for (Map<String, String> topic : slice(topics, q)) {
				String image = root + "/files/topic" + topic.get("id") + ".png";
				data.add(map("id", topic.get("id"), "name", topic.get("name"), "imagePath", image, "imageUrl", image));
			}
			return answer(!data.isEmpty(), "data", data);
		}
		case "Jinmi": {
			Map<String, String> topic = find(topics, "id", q.get("SS_Id"));
			List<Object> rows = new ArrayList<>();
			for (String id : topic.get("apps").split(",")) {
				rows.add(row(app(id)));
			}
			return answer(true, "appData", rows, "content", topic.get("content"));
		}
		case "Classfity": {
			List<Object> grades = new ArrayList<>();
			Map<String, Map<String, Object>> byGrade = new LinkedHashMap<>();
			for (Map<String, String> category : categories) {
				Map<String, Object> grade = byGrade.get(category.get("gridId"));
				if (grade == null) {
					grade = map("gridId", category.get("gridId"), "gridName", category.get("gridName"), "gridAppNum",
							String.valueOf(count("gridId", category.get("gridId"))), "childData", new ArrayList<Object>());
					byGrade.put(category.get("gridId"), grade);
					grades.add(grade);
				}
				((List<Object>) grade.get("childData")).add(map("childId", category.get("childId"), "childName", category.get("childName"),
						"childAppNum", String.valueOf(count("childId", category.get("childId")))));
			}
			return answer(true, "data", grades);
		}
		case "GetByClassfity": {
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> app : apps) {
				if (app.get("gridId").equals(q.get("gradeId")) && app.get("childId").equals(q.get("classifyId"))) {
					found.add(app);
				}
			}
			return page(found, q);
		}
		case "SearchByKeyString": {
			List<Map<String, String>> found = new ArrayList<>();
			String key = q.getOrDefault("searchKey", "");
			for (Map<String, String> app : apps) {
				if (!key.isEmpty() && (app.get("name").contains(key) || app.get("details").contains(key))) {
					found.add(app);
				}
			}
			return page(found, q);
		}
		case "AppContent": {
			Map<String, String> app = app(q.get("id"));
			Map<String, Object> data = row(app);
			data.putAll(map("devepter", app.get("devepter"), "devUserId", app.get("devUserId"), "function", app.get("function"),
					"historyVersionCount", String.valueOf(history(app.get("id")).size()),
					"testData", map("free", "免费", "installNormal", "安装正常", "register", "无需注册", "onlyUse", "可单机使用",
							"safeScan", "安全扫描通过", "advert", "无广告"),
					"images", map("AI_FirstScreenshot", shot(app, "a"), "AI_SecondScreenshot", shot(app, "b"),
							"AI_ThirdScreenshot", shot(app, "c"), "AI_FourthScreenshot", shot(app, "d"))));
			List<Object> same = new ArrayList<>();
			for (Map<String, String> other : apps) {
				if (other != app && other.get("devUserId").equals(app.get("devUserId")) && same.size() < intOf(q, "sameAppCount", 10)) {
					same.add(row(other));
				}
			}
			data.put("sameAPP", same);
			return answer(true, "data", data);
		}
		case "CommentStar": {
			List<Map<String, String>> list = comments(q.get("id"), null);
			Map<String, Object> data = map("recordCount", String.valueOf(list.size()), "avgScore", String.valueOf(average(q.get("id"))),
					"reviewCount", String.valueOf(list.size()));
			String[] names = { "onestar", "twostar", "threestar", "fourstar", "fivestar" };
			for (int star = 1; star <= 5; star++) {
				int n = 0;
				for (Map<String, String> comment : list) {
					n += Math.round(Float.parseFloat(comment.get("userScore"))) == star ? 1 : 0;
				}
				data.put(names[star - 1], String.valueOf(list.isEmpty() ? 0f : (float) n / list.size()));
			}
			return answer(!list.isEmpty(), "data", data);
		}
		case "Comment": {
			List<Map<String, String>> list = comments(q.get("id"), q.get("isGood"));
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> comment : slice(list, map2("pageIndex", q.get("pageIndex"), "pageSize", q.getOrDefault("commentCount", "10")))) {
				rows.add(map("userName", comment.get("userName"), "time", comment.get("time"), "userComment", comment.get("userComment"),
						"userScore", comment.get("userScore")));
			}
			String count = String.valueOf(list.size());
			return answer(!rows.isEmpty(), "recordCount", count, "date", rows, "data", map("recordCount", count, "Commnent", rows));
		}
		case "DevelopSameApp": {
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> app : apps) {
				if (app.get("devUserId").equals(q.get("da_id"))) {
					found.add(app);
				}
			}
			return page(found, q);
		}
		case "WriteScore": {
			float sum = 0;
			for (String key : new String[] { "joy", "useful", "content", "innovate", "experience", "interactive" }) {
				sum += Float.parseFloat(q.get(key));
			}
			comments.add(map2("appId", q.get("id"), "userName", q.get("userName"), "time", java.time.LocalDate.now().toString(),
					"userComment", q.get("userComment"), "userScore", String.valueOf(Math.round(sum / 6 * 10) / 10f)));
			return answer(true, "data", map("msg", "true"));
		}
		case "HistoryAppInfo": {
			Map<String, String> app = app(q.get("id"));
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> version : history(app.get("id"))) {
				Map<String, Object> row = row(app);
				row.putAll(map("id", "10" + app.get("id") + version.get("versionCode"), "name", app.get("name") + " " + version.get("versionName"),
						"dateTime", version.get("dateTime"), "downLoadPath", root + "/files/" + versionFile(version)));
				rows.add(row);
			}
			return answer(!rows.isEmpty(), "data", rows);
		}
		case "DownSucc": {
			Map<String, String> app = app(q.get("id"));
			synchronized (app) {
				app.put("downloadCount", String.valueOf(Integer.parseInt(app.get("downloadCount")) + 1));
			}
			return answer(true);
		}
		case "HandleComplaint":
			complaints.add(new LinkedHashMap<>(q));
			return answer(true);
		case "SuggestionInterface":
			feedback.add(new LinkedHashMap<>(q));
			return answer(true);
		case "AppNewEditions": {
			String file = "update" + update.get("versions") + ".apk";
			Map<String, Object> entry = map("id", update.get("id"), "name", update.get("versionName"), "versions", update.get("versions"),
					"details", update.get("details"), "downLoadPath", root + "/files/" + file,
					"Lenghts", String.format(java.util.Locale.ROOT, "%.6fM", new File(FILES, file).length() / 1048576.0));
			return answer(Integer.parseInt(update.get("versions")) > intOf(q, "code", 0), "data", List.of(entry));
		}
		default:
			return null;
		}
	}

	private List<Map<String, String>> comments(String appId, String isGood) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> comment : comments) {
			boolean good = Float.parseFloat(comment.get("userScore")) >= 3;
			if (comment.get("appId").equals(appId) && (isGood == null || Boolean.parseBoolean(isGood) == good)) {
				list.add(comment);
			}
		}
		return list;
	}

	private List<Map<String, String>> history(String appId) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> version : versions) {
			if (version.get("appId").equals(appId)) {
				list.add(version);
			}
		}
		return list;
	}

	private String shot(Map<String, String> app, String which) {
		return root + "/files/shot" + app.get("id") + which + ".png";
	}

	private static Map<String, String> map2(String... pairs) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				map.put(pairs[i], pairs[i + 1]);
			}
		}
		return map;
	}

	private int count(String key, String value) {
		int n = 0;
		for (Map<String, String> app : apps) {
			n += app.get(key).equals(value) ? 1 : 0;
		}
		return n;
	}

	private Map<String, Object> page(List<Map<String, String>> list, Map<String, String> q) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> app : slice(list, q)) {
			rows.add(row(app));
		}
		return answer(!rows.isEmpty(), "recordCount", String.valueOf(list.size()), "data", rows);
	}

	private static <T> List<T> slice(List<T> list, Map<String, String> q) {
		int size = intOf(q, q.containsKey("pagesize") ? "pagesize" : "pageSize", list.size());
		int from = Math.min(list.size(), (intOf(q, "pageIndex", 1) - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	private static int intOf(Map<String, String> q, String key, int otherwise) {
		String value = q.get(key);
		return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
	}

	/** The shared app row. */
	private Map<String, Object> row(Map<String, String> app) {
		Map<String, Object> row = map("id", app.get("id"), "name", app.get("name"), "icon", root + "/files/icon" + app.get("id") + ".png",
				"details", app.get("details"), "length", app.get("length"), "downloadCount", app.get("downloadCount"),
				"avgScore", String.valueOf(average(app.get("id"))), "packageName", app.get("packageName"),
				"downLoadPath", root + "/files/app" + app.get("id") + ".apk", "isAuthorization", app.get("isAuthorization"),
				"gridName", app.get("gridName"));
		return row;
	}

	private float average(String appId) {
		float sum = 0;
		int n = 0;
		for (Map<String, String> comment : comments) {
			if (comment.get("appId").equals(appId)) {
				sum += Float.parseFloat(comment.get("userScore"));
				n++;
			}
		}
		return n == 0 ? 0 : Math.round(sum / n * 10) / 10f;
	}

	private Map<String, String> app(String id) {
		return find(apps, "id", id);
	}

	private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
		for (Map<String, String> record : list) {
			if (record.get(key).equals(value)) {
				return record;
			}
		}
		throw new IllegalArgumentException("no " + key + " " + value);
	}

	private static Map<String, Object> answer(boolean hasValue, Object... pairs) {
		Map<String, Object> answer = map(pairs);
		answer.put("hasValue", String.valueOf(hasValue));
		return answer;
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static String json(Object value) {
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			out.append('{');
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			}
			return out.append('}').toString();
		}
		if (value instanceof List) {
			out.append('[');
			for (Object item : (List<?>) value) {
				out.append(out.length() > 1 ? "," : "").append(json(item));
			}
			return out.append(']').toString();
		}
		out.append('"');
		for (char c : String.valueOf(value).toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}
}
