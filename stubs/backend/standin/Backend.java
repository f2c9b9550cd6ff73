// Backend stand-in (not the real server): a small JDK-only HTTP server that plays the app's web backend,
// its SOAP study-hours service and its file host. It takes proxy-form requests (absolute URIs), so the app's
// URLs stay as written and the JVM's http.proxyHost/http.proxyPort point them here; it routes by the
// last path segment (e.g. "login_android.faces"), whatever host the request names.
package standin;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {
	/** One call of the backend. Returns a Reply, or a Map/List that is sent as JSON. */
	public interface Route {
		Object handle(Request r) throws Exception;
	}

	/** What a handler hands back when it is not JSON. */
	public static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply html(String html) {
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply text(String type, String text) {
			return new Reply(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	public static final class Request {
		public final String method;
		public final String path;
		public final String name;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final byte[] body;

		Request(String method, String path, String query, byte[] body, String contentType) {
			this.method = method;
			this.path = path;
			this.name = path.substring(path.lastIndexOf('/') + 1);
			this.body = body;
			parseForm(query);
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parseForm(String form) {
			if (form == null || form.isEmpty()) return;
			for (String pair : form.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		/** The parameter's value, or "" when absent. */
		public String param(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		public int intParam(String key, int def) {
			try {
				return Integer.parseInt(param(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	public final Store store;
	private final Map<String, Route> routes = new HashMap<>();
	private HttpServer server;
	private ExecutorService executor;

	public Backend(File seedDir) throws IOException {
		store = new Store(seedDir);
		// each area of the backend registers its calls here
		Areas.registerAll(this);
	}

	public void route(String name, Route r) {
		routes.put(name, r);
	}

	/** Starts on 127.0.0.1:port (0 picks a free port). The seed folder is stubs/backend/seed unless -Dstandin.seed names another. */
	public static Backend start(int port) throws IOException {
		Backend b = new Backend(new File(System.getProperty("standin.seed", "stubs/backend/seed")));
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b::serve);
		b.executor = Executors.newFixedThreadPool(4);
		b.server.setExecutor(b.executor);
		b.server.start();
		log("listening on 127.0.0.1:" + b.port());
		return b;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	static void log(String msg) {
		System.out.println("[standin] " + msg);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			byte[] body = readAll(ex.getRequestBody());
			Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
					body, ex.getRequestHeaders().getFirst("Content-Type"));
			Route route = routes.get(req.name);
			// "*" (the file host) answers every name that no call claims
			if (route == null) route = routes.get("*");
			Object out;
			if (route == null) {
				log(req.method + " " + ex.getRequestURI() + " -> 404");
				out = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				log(req.method + " " + req.path + " " + req.params);
				out = route.handle(req);
			}
			Reply reply = out instanceof Reply ? (Reply) out : Reply.text("application/json", Json.write(out));
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply.body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			byte[] b = "{\"Result\":\"server_error\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** Runs the stand-in alone: java -cp ... standin.Backend [port] */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}
}
