/* Stand-in for the servers the main version's plug-ins reach: the carrier's broadband speed-test
 * service (IP lookup of the broadband line, test node list, result records) with test nodes that
 * send real bytes at the line's rate, and the Weibo short-link service. */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PluginRoutes {
	/** Where tests find this in BackEnd.state. */
	public static final String STATE = "plugins";
	/** The rate of a line the lookup does not know (a guest), in KB/s. */
	public static final int GUEST_RATE = 1024;
	/** The test nodes of every region. */
	static final int NODES = 2;

	/** A broadband line: its account and region, and its rate in KB/s. */
	public static final class Line {
		public final String account;
		public final String regionId;
		public final String province;
		public final String city;
		public final int rate;

		public Line(String account, String regionId, String province, String city, int rate) {
			this.account = account;
			this.regionId = regionId;
			this.province = province;
			this.city = city;
			this.rate = rate;
		}
	}

	private final BackEnd server;
	/** The broadband lines by the IP address they dial in from. */
	public final Map<String, Line> lines = new ConcurrentHashMap<String, Line>();
	/** How long a test runs (s), given with the node list. */
	public volatile int testSpeedTimes = 10;
	/** Passages handed out with a node list and not yet used by a record, with the caller's address. */
	private final Map<String, String> passages = new ConcurrentHashMap<String, String>();
	/** The saved test results, in order, each as the parameters it came with. */
	public final List<Map<String, String>> results = new CopyOnWriteArrayList<Map<String, String>>();
	/** The long addresses given short links; a link's code is its index (base 36). */
	public final List<String> shortLinks = new CopyOnWriteArrayList<String>();

	public PluginRoutes(BackEnd server) {
		this.server = server;
		server.state.put(STATE, this);
		server.on("/telcom10000/BBUserServlet", new BackEnd.Route() {
			@Override
			public BackEnd.Response serve(BackEnd.Request request) {
				if (!"userAuthByIpAndPort".equals(request.param("do"))) {
					return fail("unknown do " + request.param("do"));
				}
				Line line = lines.get(request.remoteAddress);
				if (line == null) {
					return BackEnd.Response.xml("<response><result>OK_GuestUser</result><regionId></regionId><broadbandAccount>"
							+ "</broadbandAccount><provinceName></provinceName><cityName></cityName>"
							+ "<resultDesc>no broadband line dials in from " + xml(request.remoteAddress) + "</resultDesc></response>");
				}
				return BackEnd.Response.xml("<response><result>OK</result><regionId>" + xml(line.regionId) + "</regionId>"
						+ "<broadbandAccount>" + xml(line.account) + "</broadbandAccount><provinceName>" + xml(line.province)
						+ "</provinceName><cityName>" + xml(line.city) + "</cityName></response>");
			}
		});
		server.on("/telcom10000/TestSpeedServlet", new BackEnd.Route() {
			@Override
			public BackEnd.Response serve(BackEnd.Request request) {
				if ("getTestSpeedNode".equals(request.param("do"))) {
					return nodes(request);
				}
				if ("saveTestSpeed".equals(request.param("do"))) {
					return save(request);
				}
				return fail("unknown do " + request.param("do"));
			}
		});
		server.on("/telcom10000/node", new BackEnd.Route() {
			@Override
			public BackEnd.Response serve(BackEnd.Request request) {
				Line line = lines.get(request.remoteAddress);
				int rate = line == null ? GUEST_RATE : line.rate;
				// the line's rate is shared by the nodes tested at once; enough bytes for three runs
				long length = 3L * rate * 1024 * testSpeedTimes / NODES;
				return new BackEnd.Response(200, "application/octet-stream", new Throttled(rate * 1024 / NODES, length), length);
			}
		});
		server.on("/2/short_url/shorten.json", new BackEnd.Route() {
			@Override
			public BackEnd.Response serve(BackEnd.Request request) {
				String longUrl = request.param("url_long");
				if (longUrl == null || !longUrl.matches("https?://.+")) {
					return BackEnd.Response.text(400, "application/json", "{\"error\":\"invalid url_long\",\"error_code\":10017}");
				}
				int code = shortLinks.indexOf(longUrl);
				if (code < 0) {
					shortLinks.add(longUrl);
					code = shortLinks.indexOf(longUrl);
				}
				return BackEnd.Response.json("{\"urls\":[{\"result\":true,\"url_short\":\"" + PluginRoutes.this.server.url() + "/t/"
						+ Integer.toString(code, 36) + "\",\"url_long\":\"" + longUrl.replace("\\", "\\\\").replace("\"", "\\\"")
						+ "\",\"type\":0}]}");
			}
		});
	}

	private BackEnd.Response nodes(BackEnd.Request request) {
		Line line = lines.get(request.remoteAddress);
		boolean guest = Boolean.parseBoolean(request.param("isGuest"));
		if (!guest && (line == null || !line.account.equals(request.param("broadbandAccount")))) {
			return fail("broadband account does not match the line");
		}
		String passage = UUID.randomUUID().toString();
		passages.put(passage, request.remoteAddress);
		StringBuilder body = new StringBuilder("<response><result>OK</result>");
		for (int i = 1; i <= NODES; i++) {
			body.append("<testSpeedNode id=\"").append(i).append("\" testSpeedTimes=\"").append(testSpeedTimes)
					.append("\" url=\"").append(server.url()).append("/telcom10000/node?id=").append(i).append("\"/>");
		}
		return BackEnd.Response.xml(body.append("<testSpeedPassageId>").append(passage).append("</testSpeedPassageId></response>")
				.toString());
	}

	private BackEnd.Response save(BackEnd.Request request) {
		String passage = request.param("passageId");
		if (passage == null || !request.remoteAddress.equals(passages.remove(passage))) {
			return fail("unknown passage");
		}
		try {
			int node = Integer.parseInt(request.param("nodeId"));
			if (node < 1 || node > NODES || Long.parseLong(request.param("downSize")) < 0
					|| Integer.parseInt(request.param("downRateAvg")) > Integer.parseInt(request.param("downRateTop"))) {
				return fail("inconsistent result");
			}
		} catch (RuntimeException e) {
			return fail("bad number " + e.getMessage());
		}
		results.add(request.params);
		return BackEnd.Response.xml("<response><result>OK</result></response>");
	}

	private static BackEnd.Response fail(String why) {
		return BackEnd.Response.xml("<response><result>FAIL</result><resultDesc>" + xml(why) + "</resultDesc></response>");
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Random bytes, length in all, sent at most bytesPerSecond. */
	private static final class Throttled extends InputStream {
		private final Random random = new Random();
		private final int bytesPerSecond;
		private final long start = System.nanoTime();
		private long left;
		private long sent;

		Throttled(int bytesPerSecond, long length) {
			this.bytesPerSecond = bytesPerSecond;
			this.left = length;
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			if (left <= 0) {
				return -1;
			}
			long due = sent * 1000000000L / bytesPerSecond - (System.nanoTime() - start);
			if (due > 0) {
				try {
					Thread.sleep(due / 1000000, (int) (due % 1000000));
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			int n = (int) Math.min(Math.min(count, left), Math.max(1, bytesPerSecond / 20));
			byte[] chunk = new byte[n];
			random.nextBytes(chunk);
			System.arraycopy(chunk, 0, buffer, offset, n);
			left -= n;
			sent += n;
			return n;
		}
	}
}
