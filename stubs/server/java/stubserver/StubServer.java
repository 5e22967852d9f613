package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stub server: a small working replacement of the app's server (which can't be had), on the
 * JDK's HTTP server, listening on 127.0.0.1 only. It serves the paths HttpConfig's bases have
 * after the host, on one port:
 * <ul>
 * <li>/Api/Phone/&lt;name&gt; (login, register, newPass, editBabyInfos, addBabyFriend, addFeedBack,
 * getTranscceiver, getMusicOne, getVersion)</li>
 * <li>/baby/interface.action?method=…, /baby/time.action?method=…, /mother/interface.action?method=…</li>
 * <li>/pic/uploadChatImg (multipart chat picture upload)</li>
 * <li>/files/… : book zips, avatars, uploads and generated placeholder media, with Range (206)</li>
 * </ul>
 * Params come from the query and from a form-encoded POST body. Answers are built by
 * {@link Store} from its in-memory store and stubs/server/data (system property
 * stubserver.data overrides the folder).
 * <p>
 * In a test: {@code StubServer server = StubServer.start(0);} then
 * {@code System.setProperty("booyue.server", server.url());} and {@code server.stop()} at the end.
 * From a shell: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stubserver.StubServer -Dexec.arguments=8080}.
 */
public final class StubServer {
	private final HttpServer http;
	private final String url;
	private final Store store;
	private ExecutorService pool;

	private StubServer(HttpServer http, Store store, String url) {
		this.http = http;
		this.store = store;
		this.url = url;
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port), with a fresh store. */
	public static StubServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String url = "http://127.0.0.1:" + http.getAddress().getPort();
		Store store = new Store(new File(System.getProperty("stubserver.data", "stubs/server/data")), url);
		StubServer server = new StubServer(http, store, url);
		http.createContext("/", server::handle);
		server.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(server.pool);
		http.start();
		return server;
	}

	/** "http://127.0.0.1:PORT", the value for the app's booyue.server setting. */
	public String url() {
		return url;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub server at " + server.url() + " (Ctrl-C stops it)");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			if (path.equals("/pic/uploadChatImg")) {
				uploadChatImg(ex, body);
				return;
			}
			Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				p.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			}
			String api;
			String method = p.get("method");
			if (path.startsWith("/Api/Phone/")) {
				api = "phone";
				method = path.substring("/Api/Phone/".length());
			} else if (path.equals("/baby/interface.action")) {
				api = "baby";
			} else if (path.equals("/baby/time.action")) {
				api = "time";
			} else if (path.equals("/mother/interface.action")) {
				api = "mother";
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			json(ex, store.call(api, method == null ? "" : method, p));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void json(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Whole file (200) or, for "Range: bytes=a-[b]", the part asked for (206). */
	private void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] b = store.file(name);
		if (b == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.contains("-")) {
			String[] ab = range.substring(6).split("-", 2);
			long start;
			long end;
			try {
				start = ab[0].isEmpty() ? Math.max(0, b.length - Long.parseLong(ab[1])) : Long.parseLong(ab[0]);
				end = ab[0].isEmpty() || ab[1].isEmpty() ? b.length - 1 : Math.min(Long.parseLong(ab[1]), b.length - 1);
			} catch (NumberFormatException e) {
				start = b.length;
				end = -1;
			}
			if (start >= b.length || start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
			send(ex, 206, contentType(name), Arrays.copyOfRange(b, (int) start, (int) end + 1));
			return;
		}
		send(ex, 200, contentType(name), b);
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1);
		switch (ext) {
		case "png": return "image/png";
		case "jpg": return "image/jpeg";
		case "wav": return "audio/wav";
		case "mp4": return "video/mp4";
		case "zip": return "application/zip";
		case "apk": return "application/vnd.android.package-archive";
		case "html": return "text/html; charset=UTF-8";
		default: return "application/octet-stream";
		}
	}

	/** multipart/form-data: stores the first part that carries a file name. */
	private void uploadChatImg(HttpExchange ex, byte[] body) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			send(ex, 400, "text/plain", "multipart expected".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int from = text.indexOf("--" + boundary);
		while (from >= 0) {
			int headEnd = text.indexOf("\r\n\r\n", from);
			if (headEnd < 0) {
				break;
			}
			String head = text.substring(from, headEnd);
			int next = text.indexOf(new String(delim, StandardCharsets.ISO_8859_1), headEnd);
			int f = head.indexOf("filename=\"");
			if (f >= 0 && next >= 0) {
				String name = head.substring(f + 10, head.indexOf('"', f + 10));
				name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
				json(ex, store.chatUpload(name.isEmpty() ? "upload" : name, data));
				return;
			}
			from = next < 0 ? -1 : next + 2;
		}
		send(ex, 400, "text/plain", "no file part".getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> p = new HashMap<>();
		if (query == null || query.isEmpty()) {
			return p;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
		}
		ex.sendResponseHeaders(code, head ? -1 : b.length == 0 ? -1 : b.length);
		if (!head && b.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		}
	}
}
