/* Stand-in for the servers that the app reaches at fixed addresses (the carrier's web back end, the
 * speed-test and Wi-Fi check servers and the others): one small HTTP server on loopback that keeps
 * real state and answers each path from what the app sends. Runs and tests start it with start(),
 * which points the server setting (Constants.SERVER_SETTING, the system property
 * mobilemanager.server) at it. Each area's paths are a class in this package, named in ROUTES,
 * with a public constructor taking this server; it registers its paths with on(). */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackEnd {
	public static final String SERVER_SETTING = "mobilemanager.server";
	/** The areas' path classes; one that is not there is passed over. */
	static final String[] ROUTES = {"standin.BaseRoutes", "standin.PluginRoutes", "standin.WifiCheckRoutes",
			"standin.V2Routes", "standin.ActivityRoutes", "standin.InterceptRoutes", "standin.RoamRoutes",
			"standin.PeaceRoutes"};

	/** A path's answer to one request. */
	public interface Route {
		Response serve(Request request) throws Exception;
	}

	public static final class Request {
		public final String method;
		public final String path;
		/** Query and form parameters, the form's last. */
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final byte[] body;
		/** The caller's IP address. */
		public final String remoteAddress;

		Request(String method, String path, String query, byte[] body, String contentType, String remoteAddress)
				throws UnsupportedEncodingException {
			this.method = method;
			this.path = path;
			this.body = body;
			this.remoteAddress = remoteAddress;
			parse(query);
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, "UTF-8"));
			}
		}

		private void parse(String form) throws UnsupportedEncodingException {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		public String text() {
			try {
				return new String(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static final class Response {
		final int status;
		final String contentType;
		final byte[] body;
		/** A body sent as it is read (length bytes), instead of body. */
		final InputStream stream;
		final long length;

		public Response(int status, String contentType, byte[] body) {
			this(status, contentType, body, null, body.length);
		}

		public Response(int status, String contentType, InputStream stream, long length) {
			this(status, contentType, new byte[0], stream, length);
		}

		private Response(int status, String contentType, byte[] body, InputStream stream, long length) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
			this.stream = stream;
			this.length = length;
		}

		public static Response text(int status, String contentType, String body) {
			try {
				return new Response(status, contentType + "; charset=utf-8", body.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		public static Response json(String body) {
			return text(200, "application/json", body);
		}

		public static Response xml(String body) {
			return text(200, "text/xml", body);
		}
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	/** State shared between areas (accounts, sessions), by name. */
	public final Map<String, Object> state = new ConcurrentHashMap<String, Object>();

	/** The port of the first start; later starts in the same run take it again, since the app keeps
	 * addresses built from the server setting in static constants. */
	private static int port;

	private BackEnd() throws IOException {
		HttpServer created;
		try {
			created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		}
		server = created;
		port = server.getAddress().getPort();
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		// requests are served side by side (a download does not hold up the others)
		server.setExecutor(Executors.newCachedThreadPool());
		for (String name : ROUTES) {
			try {
				Class.forName(name).getConstructor(BackEnd.class).newInstance(this);
			} catch (ClassNotFoundException e) {
				// that area has no paths yet
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(name, e);
			}
		}
	}

	/** Starts a server on a free loopback port and points the server setting at it. */
	public static BackEnd start() throws IOException {
		BackEnd backEnd = new BackEnd();
		backEnd.server.start();
		System.setProperty(SERVER_SETTING, backEnd.url());
		return backEnd;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves a path (the part of the address after host and port, without the query). */
	public void on(String path, Route route) {
		routes.put(path, route);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Response response;
		try {
			String path = exchange.getRequestURI().getPath();
			Route route = routes.get(path);
			if (route == null) {
				response = Response.text(404, "text/plain", "no path " + path);
			} else {
				response = route.serve(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
						read(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Content-Type"),
						exchange.getRemoteAddress().getAddress().getHostAddress()));
			}
		} catch (Exception e) {
			response = Response.text(500, "text/plain", String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.length == 0 ? -1 : response.length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(response.body);
			if (response.stream != null) {
				byte[] buffer = new byte[8192];
				for (int n; (n = response.stream.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
		} finally {
			exchange.close();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
