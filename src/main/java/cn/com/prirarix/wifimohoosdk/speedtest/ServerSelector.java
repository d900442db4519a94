/*
 * Picks a speed-test server by chaining background threads with Handlers that run on the caller's
 * thread. findBestServer fetches a distance-sorted server list and pings the first server; after a
 * successful ping it runs a download test, and it moves to the next server whenever a ping fails
 * or a 3587 message arrives. The three handlers share the static serverList, serverIndex and
 * searchDone. Once searchDone is set by a positive speed result, by reportNoServer or by the
 * 30-second watchdog, later messages from the search are ignored. The caller's Handler gets a
 * SUCCESS flag and, on success, the full list and the chosen server.
 */
package cn.com.prirarix.wifimohoosdk.speedtest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cn.com.prirarix.wifimohoosdk.prefs.DefaultPrefs;

public class ServerSelector {
    private static Handler listHandler;
    private static Handler pingHandler;
    private static Handler speedHandler;
    private static JSONArray serverList = null;
    private static int serverIndex = 0;
    private static boolean searchDone = false;

    /**
     * Starts a background refresh whenever the stored UPDATE_SERVERS_DATE differs from
     * NetworkUtils.currentDate(); when the two match, nothing runs.
     */
    public static void updateServerCache(final Context context) {
        if (!DefaultPrefs.getString(context, "UPDATE_SERVERS_DATE")
                .equals(NetworkUtils.currentDate())) {
            new Thread(new Runnable() {
                public void run() {
                    new ServerFetcher(context).updateServers();
                }
            }).start();
        }
    }

    /**
     * Must be called on a thread with a Looper, normally the main thread. The no-argument Handler
     * constructors below bind to the calling thread's Looper, so every callback runs there one at
     * a time and the shared static fields are written only from that thread.
     */
    public static void findBestServer(final Context context, final Handler handler) {
        // Resets the shared state so that a new search starts again at the nearest server, even
        // after an earlier search.
        serverIndex = 0;
        searchDone = false;
        // All four handlers are assigned before fetchServerList is started, so pingHandler and
        // speedHandler are already set by the time callbacks pass them on.
        listHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (context != null && !searchDone) {
                    Bundle bundle = msg.getData();
                    if (bundle.getBoolean("SUCCESS") == true) {
                        serverList = JSONArray.parseArray(bundle.getString("server_list"));
                        if (serverList != null && !serverList.isEmpty()) {
                            Log.i("QQ", "find server list success");

                            // Index 0 is the smallest distance because fetchServerList sorted the
                            // list before sending it.
                            pingServers(serverList.getJSONObject(serverIndex).getString("url"), false, pingHandler);
                            Log.i("QQ", "find server---ghost ping test begin");

                        } else {
                            reportNoServer(handler, "server list is null or empty");
                        }
                    } else {
                        reportNoServer(handler, "find server list failed");
                    }
                }
            }
        };

        pingHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (context != null && !searchDone) {
                    Bundle bundle = msg.getData();
                    if (bundle.getBoolean("SUCCESS") == true) {
                        // A successful ping only means no exception escaped pingServers; it
                        // succeeds even when every sample failed and the average is 0, so the
                        // download test is what actually screens the server.
                        String serverUrl = serverList.getJSONObject(serverIndex).getString("url");

                        Log.i("QQ", "find server---ghost ping test success");


                        testDownloadSpeed(serverUrl, false, speedHandler, 2);
                        Log.i("QQ", "find server---speed test begin");
                    } else {
                        // Advances to the next-nearest server; running past the end reports
                        // failure instead of reading beyond the list.
                        serverIndex++;
                        if (serverIndex >= serverList.size()) {
                            reportNoServer(handler, "find server---no more servers to test");
                            return;
                        }
                        String serverUrl = serverList.getJSONObject(serverIndex).getString("url");
                        Log.e("QQ", "find server---ghost ping test failed and continue to ghost ping next server");
                        pingServers(serverUrl, false, pingHandler);
                    }
                }
            }
        };

        speedHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (context != null && !searchDone) {
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        case 3585:
                            // Message 3585 carries SPEED_AVG; an infinite average is ignored and
                            // the handler waits for a later message.
                            Double speed = bundle.getDouble("SPEED_AVG");
                            if (speed.isInfinite()) {
                                return;
                            }

                            // A zero or negative average is also ignored without advancing, so the
                            // search then ends only on a 3587 message or the watchdog.
                            if (speed > 0) {

                                Log.i("QQ", "find server---speed test success");
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean("SUCCESS", true);
                                bundle1.putString("server_list", serverList.toString());
                                bundle1.putString("avail_server", serverList.getJSONObject(serverIndex).toString());
                                Logger2.logInfo("lxthhh", serverList.getJSONObject(serverIndex).toString());
                                Logger2.logInfo("lxthhh", serverList.toString());
                                Message msg1 = new Message();
                                msg1.setTarget(handler);
                                msg1.setData(bundle1);
                                msg1.sendToTarget();
                                // Setting searchDone after sending stops the watchdog loop and
                                // makes every handler drop later messages from this search.
                                searchDone = true;
                                serverIndex = 0;
                            }
                            break;
                        case 3587:
                            // Message 3587 takes the same path as a failed ping: next server, ping
                            // first, then a download test.
                            serverIndex++;
                            if (serverIndex >= serverList.size()) {
                                reportNoServer(handler, "find server---no more servers to test");
                                return;
                            }
                            String serverUrl = serverList.getJSONObject(serverIndex).getString("url");
                            Log.e("QQ", "find server---speed test failed and continue to ghost ping next server");
                            pingServers(serverUrl, false, pingHandler);
                            break;
                    }
                }
            }
        };

        // It rechecks searchDone because the watchdog thread can post after a result has already
        // arrived during its last second.
        Handler timeoutHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (context != null && !searchDone) {
                    reportNoServer(handler, "find server timeout.");
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                int timeout = 0;
                // Polls once a second for up to 30 seconds and leaves early as soon as it sees
                // searchDone true.
                while (timeout < 30 && searchDone == false) {
                    timeout++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Only the 30th pass posts, so the timeout fires about 30 s after the search
                    // began.
                    if (timeout >= 30) {
                        timeoutHandler.sendEmptyMessage(0);
                    }
                }
            }
        }).start();

        Log.i("QQ", "get server list begin");
        fetchServerList(context, listHandler);
    }

    /**
     * Sends one message to handler after five sequential samples. SUCCESS is false only if an
     * exception escapes the loop. AVG_LATENCY is the integer mean, as a string, of the samples of
     * at least 10 ms, or "0" when none qualify.
     */
    public static void pingServers(String serverUrl, boolean urlIsln, Handler handler) {
        final String url = serverUrl;
        final boolean urlIsIn = urlIsln;
        final Handler msgHandler = handler;

        new Thread(new Runnable() {
            @Override
            public void run() {
                long latency;
                long avgLatency = 0;
                ArrayList<Long> latencys = new ArrayList<Long>();
                try {
                    String urlDest;
                    String urlOri = url;
                    for (int i = 0; i < 5; i++) {
                        Random random = new Random();
                        // nextInt(99999999) plus 111111111 gives 111111111 to 211111109, so each
                        // request URL differs.
                        int array = random.nextInt(99999999) + 111111111;
                        String baseurl = urlOri.substring(0, urlOri.lastIndexOf("/") + 1);
                        if (urlIsIn == false) {
                            urlDest = baseurl.substring(0, baseurl.lastIndexOf("/") + 1) + "upload.aspx?x=" + array;
                        } else {
                            urlDest = baseurl.substring(0, baseurl.lastIndexOf("/") + 1) + "?x=" + array;
                        }
                        latency = measureLatency(urlDest);
                        Logger2.logInfo("QQ", "ping ==> " + latency);
                        // measureLatency returns 0 on any error, so this 10 ms floor drops failed
                        // samples along with any sample under 10 ms; for example, samples 0, 42,
                        // 58, 5, 70 keep 42, 58 and 70.
                        if (latency >= 10) {
                            latencys.add(latency);
                        }
                    }

                    if (latencys.size() != 0) {
                        for (Long l : latencys) {
                            avgLatency += l;
                        }
                        // Long division truncates: 42 + 58 + 70 = 170, and 170 / 3 = 56.
                        avgLatency = avgLatency / latencys.size();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("SUCCESS", true);
                    bundle.putString("AVG_LATENCY", String.valueOf(avgLatency));

                    Message msg = new Message();
                    msg.setTarget(msgHandler);
                    msg.setData(bundle);
                    msg.sendToTarget();
                } catch (Exception e) {
                    Logger2.logInfo("QQ", e.toString());
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("SUCCESS", false);

                    Message msg = new Message();
                    msg.setTarget(msgHandler);
                    msg.setData(bundle);
                    msg.sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void testDownloadSpeed(String url, boolean flag, Handler handler, int count) {
        String uri;

        Random random = new Random();
        int array = random.nextInt(99999999) + 111111111;
        if (flag == false) {
            uri = url.substring(0, url.lastIndexOf("/") + 1) + "random4000x4000.jpg?x=" + array;
        } else {
            uri = url + "?x=" + array;
        }
        SpeedTester st = new SpeedTester(uri, handler, count);
        st.start();
    }

    /**
     * Orders maps by their "dis" string parsed as a double. The difference is cast to int, so
     * distances less than 1 apart compare equal; for example, 3.7 and 3.2 give (int) 0.5 = 0. A
     * missing or non-numeric dis throws during the sort.
     */
    public static class DistanceComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return (int) (Double.parseDouble((String) ((Map) a).get("dis")) - Double
                    .parseDouble((String) ((Map) b).get("dis")));
        }
    }

    /**
     * Sends SUCCESS false to the caller and marks the search done, so the watchdog stops and later
     * handler messages are dropped; the index goes back to 0 for the next search.
     */
    private static void reportNoServer(Handler handler, String why) {
        Log.e("QQ", why);
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("SUCCESS", false);
        Message msg1 = new Message();
        msg1.setTarget(handler);
        msg1.setData(bundle1);
        msg1.sendToTarget();
        searchDone = true;
        serverIndex = 0;
    }

    /**
     * Times one whole GET: connecting, receiving headers and reading the full body in 1 KB chunks,
     * so body size adds to the figure. The connect timeout is 10 s, and any exception yields 0.
     */
    private static long measureLatency(String url) {

        long latency;
        try {

            long timeStart = System.currentTimeMillis();

            URL url1 = new URL(url);
            URLConnection uc = url1.openConnection();
            uc.setConnectTimeout(10000);
            uc.setUseCaches(false);
            byte[] buff = new byte[1024];
            int byteRead;
            uc.setAllowUserInteraction(true);
            InputStream in = uc.getInputStream();
            // The data is discarded; reading to the end is what makes the timing cover the full
            // transfer.
            while ((byteRead = in.read(buff, 0, 1024)) != -1) {
            }

            long timeEnd = System.currentTimeMillis();

            latency = timeEnd - timeStart;
            in.close();
        } catch (Exception e) {
            latency = 0;
        }
        return latency;
    }

    /**
     * Posts SUCCESS with server_list as a JSON array string, or SUCCESS false when initialization
     * failed and no stored location is available.
     */
    public static void fetchServerList(final Context context, final Handler handler) {

        new Thread(new Runnable() {
            public void run() {
                List<Map<String, String>> serversTemp;
                ServerFetcher fetcher = new ServerFetcher(context);

                // loadConfig() runs before isInitFailed() is checked.
                fetcher.loadConfig();
                // When initialization failed, servers are looked up from the stored coordinates
                // instead, and both LOCATION_LONG and LOCATION_LAT must be non-empty.
                if (fetcher.isInitFailed()) {
                    DefaultPrefs prefs = new DefaultPrefs();
                    if (TextUtils.isEmpty(prefs.getStringValue(context, "LOCATION_LONG"))
                            || TextUtils.isEmpty(prefs.getStringValue(context, "LOCATION_LAT"))) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("SUCCESS", false);

                        Message msg = new Message();
                        msg.setTarget(handler);
                        msg.setData(bundle);
                        msg.sendToTarget();
                        return;
                    }
                    Double longtitude = Double.parseDouble(prefs.getStringValue(context, "LOCATION_LONG"));
                    Double latitude = Double.parseDouble(prefs.getStringValue(context, "LOCATION_LAT"));

                    Logger2.logError("QQ", "try to getServersByLocation, longtitude " + longtitude + "latitude" + latitude);
                    serversTemp = fetcher.findServersNearby(longtitude, latitude);
                } else {
                    serversTemp = fetcher.getNearbyServers();
                }
                //sort by distance
                Collections.sort(serversTemp, new DistanceComparator());

                // Only six keys per server are copied, and the array keeps the nearest-first order
                // from the sort.
                JSONArray jsonArr = new JSONArray();
                for (Map<String, String> map : serversTemp) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", map.get("id"));
                    obj.put("url", map.get("url"));
                    obj.put("name", map.get("name"));
                    obj.put("country", map.get("country"));
                    obj.put("sponsor", map.get("sponsor"));
                    obj.put("dis", map.get("dis"));
                    jsonArr.add(obj);
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("SUCCESS", true);
                bundle.putString("server_list", jsonArr.toJSONString());

                Message msg = new Message();
                msg.setTarget(handler);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }).start();
    }
}
