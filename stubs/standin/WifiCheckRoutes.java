/* Stand-in for the Wi-Fi check SDK's servers: the speed-test server directory (its server list and
 * the client's location), one speed-test server (the latency probe and the download file, real
 * bytes), and the result server that takes the device information and the check summaries the
 * SDK posts (zipped and Base64-encoded, as the SDK sends them when its encryption key is not set).
 * What was posted is kept, readable, in server.state under DEVICES and RESULTS. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipInputStream;

public class WifiCheckRoutes {
	public static final String DEVICES = "wifiCheck.devices";
	public static final String RESULTS = "wifiCheck.results";
	/** Where the directory places the client; its one server stands there too. */
	static final String LAT = "31.2304";
	static final String LON = "121.4737";

	private final List<JSONObject> devices = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final List<JSONObject> results = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** The speed-test server's file; it is sent at about 16 MB/s, the pace of a fast home link. */
	private final byte[] downloadFile = new byte[128 * 1024];

	public WifiCheckRoutes(final BackEnd server) {
		new Random(4000).nextBytes(downloadFile);
		server.state.put(DEVICES, devices);
		server.state.put(RESULTS, results);
		// The public speedtest-config.php reports the caller's own address and location, but this
		// one always answers with the loopback address and the fixed LAT and LON.
		server.on("/speedtest-config.php", request -> BackEnd.Response.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n"
				+ "<client ip=\"127.0.0.1\" lat=\"" + LAT + "\" lon=\"" + LON + "\" isp=\"loopback\" />\n</settings>\n"));
		// The public server list names many servers, but this one lists a single server, placed at
		// the same fixed spot as the client.
		server.on("/speedtest-servers.php", request -> BackEnd.Response.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<servers>\n"
				+ "<server url=\"" + server.url() + "/speedtest/upload.php\" lat=\"" + LAT + "\" lon=\"" + LON
				+ "\" name=\"Loopback\" country=\"China\" cc=\"CN\" sponsor=\"Stand-in\" id=\"1\" />\n</servers>\n</settings>\n"));
		server.on("/speedtest/upload.aspx", request -> BackEnd.Response.text(200, "text/plain", "size=" + request.body.length));
		// The bytes served are seeded random data, not a decodable JPEG as the public file of this
		// name is.
		server.on("/speedtest/random4000x4000.jpg", request -> {
			Thread.sleep(8);
			return new BackEnd.Response(200, "image/jpeg", downloadFile);
		});
		server.on("/wmg/cubetest/postSdkDeviceInfo", request -> keep(devices, request));
		server.on("/wmg/cubetest/postSdkTestResult", request -> keep(results, request));
	}

	private static BackEnd.Response keep(List<JSONObject> records, BackEnd.Request request) {
		JSONObject reply = new JSONObject();
		try {
			records.add(read(request.text()));
			reply.put("status_code", 0);
			reply.put("status_msg", "ok");
		} catch (Exception e) {
			reply.put("status_code", 1);
			reply.put("status_msg", "unreadable: " + e);
		}
		return BackEnd.Response.json(reply.toJSONString());
	}

	/** Plain JSON, or Base64 of a zip whose one entry is the serialized byte array of its UTF-8 text. */
	static JSONObject read(String body) throws IOException, ClassNotFoundException {
		String text = body.trim();
		if (!text.startsWith("{")) {
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text)));
			if (zip.getNextEntry() == null) {
				throw new IOException("empty zip");
			}
			text = new String((byte[]) new ObjectInputStream(zip).readObject(), "UTF-8");
		}
		return JSONObject.parseObject(text);
	}
}
