/*
 * Loads a speed-test server list as an XML DOM and selects the servers within 1000 km of a
 * location. The constructor picks a cached download on external storage or the bundled servers.xml
 * asset. updateServers refreshes both the in-memory document and that cache from the network,
 * guarded by a preference flag that makes constructors running meanwhile use the asset. loadConfig
 * fetches a config document whose client element supplies the location for getNearbyServers, while
 * findServersNearby takes coordinates directly. Both read the server elements from the root's
 * child at index 1 and measure great-circle distance with distanceKm.
 */
package cn.com.prirarix.wifimohoosdk.speedtest;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import cn.com.prirarix.wifimohoosdk.prefs.DefaultPrefs;

public class ServerFetcher {

	private final Context mContext;

	/**
	 * Server list; the root's child at index 1 holds one element per server, with lat, lon, id,
	 * url, name, country and sponsor attributes.
	 */
	private Document mServers;
	
	/**
	 * Null until loadConfig succeeds; getCurrentLocation then reads lat and lon from its root's
	 * child at index 1.
	 */
	private Document mConfig;
	
	private String tag ="QQ";
	
	/**
	 * Set by both the constructor and loadConfig, so after loadConfig it reports the config fetch
	 * rather than the server list.
	 */
	private boolean initFailed;
	
	public ServerFetcher(Context context) {
		mContext = context;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(false);
			dbf.setValidating(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			String targetPath = Environment.getExternalStorageDirectory()+"/wifimohoo/speedtest_data/"+"server_new.xml";
			File serverFile = new File(targetPath);
			// The cache is skipped while UPDATE_SERVERS_DATE_ING is true, because updateServers
			// may be rewriting it.
			if(serverFile.exists() && !DefaultPrefs.getBoolean(mContext, "UPDATE_SERVERS_DATE_ING")){
				Logger2.logInfo(tag, "use SERVER NEW");
				mServers = db.parse(serverFile);
				// Falls back to the asset when the parsed cache lacks the child at index 1 that
				// the server lookups index into.
				if(mServers == null || mServers.getDocumentElement() == null
						|| mServers.getDocumentElement().getChildNodes() == null
						|| mServers.getDocumentElement().getChildNodes().item(1)== null
						|| mServers.getDocumentElement().getChildNodes().item(1).getChildNodes() == null){
					Logger2.logInfo(tag, "nodes is null, use SERVER DEFAULT");
					mServers = db.parse(context.getResources().getAssets().open("servers.xml"));
				}
			}else {
				Logger2.logInfo(tag, "use SERVER DEFAULT");
				mServers = db.parse(context.getResources().getAssets()
						.open("servers.xml"));
			}
			initFailed = false;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(false);
				dbf.setValidating(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Logger2.logInfo(tag, "parse servers error, use SERVER DEFAULT");
				mServers = db.parse(context.getResources().getAssets()
						.open("servers.xml"));
			} catch (SAXException e1) {
				e1.printStackTrace();
				initFailed = true;
				Logger2.logError("QQ", "ServerSelection init fail" +e.toString());
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
				initFailed = true;
				Logger2.logError("QQ", "ServerSelection init fail" +e.toString());
			} catch (IOException e1) {
				e1.printStackTrace();
				initFailed = true;
				Logger2.logError("QQ", "ServerSelection init fail" +e.toString());
			}
		}
	}

	/**
	 * Mean Earth radius in kilometres, used by distanceKm.
	 */
	private static final double RE = 6371.0;

	//根据两点经纬度计算距离(千米)
	private double distanceKm(double a[], double b[]) {
	    // Haversine formula on [lat, lon] arrays in degrees. E.g. points 1° of latitude apart give
	    // difflat 0.017453 rad and t1 ≈ 7.615e-5; the central angle is ≈ 0.017453 rad, and times
	    // 6371 that is ≈ 111.2 km.
	    double difflat = Math.toRadians(b[0] - a[0]);
	    double difflon = Math.toRadians(b[1] - a[1]);

	    double t1 = (Math.sin(difflat / 2) * Math.sin(difflat / 2)
	            + (Math.cos(Math.toRadians(a[0]))
	                    * Math.cos(Math.toRadians(b[0]))
	                    * Math.sin(difflon / 2) * Math.sin(difflon / 2)));

	    return 2 * Math.atan2(Math.sqrt(t1), Math.sqrt(1 - t1)) * RE;
	}
	
	/**
	 * Serializes the document with indentation; if the transformer cannot be created or the
	 * transform fails, returns an empty string.
	 */
	private String documentToString(Document outdoc){
		StringBuilder res=new StringBuilder();
		
		DOMSource domSource = new DOMSource(outdoc);
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		 
		 
		try {
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		    transformer.transform(domSource, result);
		    res.append(writer.getBuffer().toString());
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return res.toString();
	}
		
	
	/**
	 * Returns [lat, lon]: from mConfig when it holds a parsable client element, otherwise from the
	 * LOCATION_LAT and LOCATION_LONG preferences, and a fixed pair when either preference is
	 * empty.
	 */
	private double[] getCurrentLocation(){
		double curLocation[]= null;
		try {
			Element client = (Element) mConfig.getDocumentElement().getChildNodes().item(1);
			double lat = Double.parseDouble(client.getAttribute("lat"));
			double lon = Double.parseDouble(client.getAttribute("lon"));
			curLocation = new double[]{lat, lon};
		} catch (Exception e) {
			Logger2.logInfo(tag, "getCurrentLocation orz");
			e.printStackTrace();
	        
			DefaultPrefs mDefaultPrefs = new DefaultPrefs();
	        if (!TextUtils.isEmpty(mDefaultPrefs.getStringValue(mContext, "LOCATION_LONG"))
	                && !TextUtils.isEmpty(mDefaultPrefs.getStringValue(mContext, "LOCATION_LAT"))) {
	           	Double lon = Double.parseDouble(mDefaultPrefs.getStringValue(mContext, "LOCATION_LONG"));
				double lat = Double.parseDouble(mDefaultPrefs.getStringValue(mContext, "LOCATION_LAT"));
				curLocation = new double[] { lat, lon };
	        }
	        else{
				curLocation = new double[] { 31.22, 121.48 };//无缓存经纬度时 使用上海经纬度
	        }
		}
		
		return curLocation;
	}
	
	/**
	 * Returns the servers under 1000 km in document order, unsorted, each as a map of its
	 * attributes plus "dis", the distance in km as a string.
	 */
	public List<Map<String, String>> findServersNearby(Double longitude, Double latitude) {
		NodeList servers = mServers.getDocumentElement().getChildNodes()
				.item(1).getChildNodes();
		
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		
		// The longitude argument comes first, but the array is built as [latitude, longitude] to
		// match distanceKm.
		double curLoaction[] = new double[]{latitude, longitude};
		for (int i = 0; i < servers.getLength(); i++) {
			Node node = servers.item(i);

			// Whitespace text nodes between server elements are skipped by this check.
			if (node instanceof Element) {
				Element server = (Element) node;
				
				// An element without a numeric lat or lon makes parseDouble throw
				// NumberFormatException out of the method.
				double lat = Double.parseDouble(server.getAttribute("lat"));
				double lon = Double.parseDouble(server.getAttribute("lon"));
				double serverLocation[] = new double[]{lat, lon};
				double dis = distanceKm(curLoaction,serverLocation);
				// The cutoff is strict: a server exactly 1000 km away is excluded.
				if(dis < 1000){
					Map<String, String> item = new HashMap<String, String>();
					item.put("id", server.getAttribute("id"));
					item.put("url", server.getAttribute("url"));
					item.put("name", server.getAttribute("name"));
					item.put("country", server.getAttribute("country"));
					item.put("sponsor", server.getAttribute("sponsor"));
					
					item.put("lat", server.getAttribute("lat"));
					item.put("lon", server.getAttribute("lon"));
					item.put("dis", String.valueOf(dis));
					
					result.add(item);
				}
			}
		}

		return result;
	}
	
	public boolean isInitFailed(){
		return initFailed;
	}

	/**
	 * Blocks the calling thread for the download and the file write.
	 */
	public void updateServers(){
		Logger2.logInfo(tag, "begin to update speedtest servers ");
			// Set before any work so a ServerFetcher constructed meanwhile ignores the partly
			// written cache; it is cleared after the try/catch on both paths.
			DefaultPrefs.saveBoolean(mContext, true, "UPDATE_SERVERS_DATE_ING");
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(false);
				dbf.setValidating(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				
				// The base URL comes from the mobilemanager.server system property when set, else
				// from the built-in default.
				URL url = new URL((System.getProperty("mobilemanager.server", "http://www.speedtest.net") + "/speedtest-servers.php").trim());
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(10000);
				// mServers is replaced as soon as parsing succeeds, so a later write failure keeps
				// the new list in memory while the cache is deleted below.
				mServers = db.parse(urlConnection.getInputStream());
				
				String targetPath = Environment.getExternalStorageDirectory()+"/wifimohoo/speedtest_data/"+"server_new.xml";
				// FileWriter does not create parent directories, so this needs the speedtest_data
				// folder to exist already.
				FileWriter fwriter = new FileWriter(targetPath);
				System.gc();			
				fwriter.write(documentToString(mServers));
				fwriter.flush();
				fwriter.close();
				
				Logger2.logError(tag, "updateServersStatic success");
				// Stores the date of the last successful update.
				DefaultPrefs.saveString(mContext, "UPDATE_SERVERS_DATE", NetworkUtils.currentDate());
			} catch (Exception e) {
				Logger2.logError(tag, "updateServersStatic fail");
				e.printStackTrace();
				// Removing the cache makes the next constructor load the bundled asset.
				String targetPath = Environment.getExternalStorageDirectory()+"/wifimohoo/speedtest_data/"+"server_new.xml";
				File serverFile = new File(targetPath);
				if(serverFile.exists()){
					serverFile.delete();
				}
			}
			DefaultPrefs.saveBoolean(mContext, false, "UPDATE_SERVERS_DATE_ING");
			Logger2.logInfo(tag, "end updating speedtest servers ");
	}
	
	/**
	 * getNearbyServers depends on this document for its location and falls back to preferences
	 * when it was not loaded.
	 */
	public void loadConfig(){
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(false);
			dbf.setValidating(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			URL url = new URL((System.getProperty("mobilemanager.server", "http://www.speedtest.net") + "/speedtest-config.php").trim());
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000);
			
			mConfig = db.parse(urlConnection.getInputStream());
			initFailed = false;
		} catch (Exception e) {
			Logger2.logError("QQ", e.toString());
			initFailed = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Same selection as findServersNearby, but centred on getCurrentLocation.
	 */
	public List<Map<String, String>> getNearbyServers(){
		NodeList servers = mServers.getDocumentElement().getChildNodes()
				.item(1).getChildNodes();
		
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		
		double curLoaction[] = getCurrentLocation();
		for (int i = 0; i < servers.getLength(); i++) {
			Node node = servers.item(i);

			if (node instanceof Element) {
				Element server = (Element) node;
				
				double lat = Double.parseDouble(server.getAttribute("lat"));
				double lon = Double.parseDouble(server.getAttribute("lon"));
				double serverLocation[] = new double[]{lat, lon};
				double dis = distanceKm(curLoaction,serverLocation);
				if(dis < 1000){
					Map<String, String> item = new HashMap<String, String>();
					item.put("id", server.getAttribute("id"));
					item.put("url", server.getAttribute("url"));
					item.put("name", server.getAttribute("name"));
					item.put("country", server.getAttribute("country"));
					item.put("sponsor", server.getAttribute("sponsor"));
					
					item.put("lat", server.getAttribute("lat"));
					item.put("lon", server.getAttribute("lon"));
					item.put("dis", String.valueOf(dis));
					
					result.add(item);
				}
			}
		}

		return result;
	}

	
}
