/*
 * Runs a three-stage check of the connected Wi-Fi network (safety, then experience, then signal)
 * and turns the results into a scored report that is shown, saved, and posted. After onCreate
 * confirms a connection, it loads thresholds, fills the TestResult identity fields and starts a
 * speed-test server lookup. A bubble animation's end posts MSG_SAFETY_START, and each AsyncTask's
 * onPostExecute posts the message that starts the next stage, ending with MSG_ALL_DONE and
 * showResult. The tasks write raw measurements into the shared checkResult and add points to
 * safetyScore, expScore and signalScore. Background threads and mainHandler share flags such as
 * pageFinished, webNextReady, the ping slots and speedTestDone, and the background side polls them
 * with sleeps.
 */
package cn.com.prirarix.wifimohoosdk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifimohoosdk.R;
import cn.com.prirarix.wifimohoosdk.adapter.DeviceAdapter;
import cn.com.prirarix.wifimohoosdk.config.ApInfo;
import cn.com.prirarix.wifimohoosdk.config.TestConfig;
import cn.com.prirarix.wifimohoosdk.config.TestResult;
import cn.com.prirarix.wifimohoosdk.db.WifiCheckDao;
import cn.com.prirarix.wifimohoosdk.prefs.SpeedTestPrefs;
import cn.com.prirarix.wifimohoosdk.speedtest.AesCipher;
import cn.com.prirarix.wifimohoosdk.speedtest.DataCompressor;
import cn.com.prirarix.wifimohoosdk.speedtest.IpScanner;
import cn.com.prirarix.wifimohoosdk.speedtest.Logger2;
import cn.com.prirarix.wifimohoosdk.speedtest.MacUtils;
import cn.com.prirarix.wifimohoosdk.speedtest.NetworkUtils;
import cn.com.prirarix.wifimohoosdk.speedtest.OuiLookup;
import cn.com.prirarix.wifimohoosdk.speedtest.ServerSelector;
import cn.com.prirarix.wifimohoosdk.speedtest.ShareUtil;
import cn.com.prirarix.wifimohoosdk.speedtest.WifiDeviceInfo;
import cn.com.prirarix.wifimohoosdk.task.ProgressPostTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.device.model.util.DeviceModel;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity needs an int extra "height", which is added to the bubble's bottom margin and is 0
 * when absent. It also needs a live Wi-Fi connection, or it finishes at once.
 */
public class WifiCheckActivity extends AppCompatActivity {
    /**
     * Summary words for the signal score. SignalCheckTask.onPostExecute picks one at random from
     * the high array when the score is above 80, from the mid array when it is above 60, and from
     * the low array otherwise. Each array here has one entry, so a given band always yields the
     * same word.
     */
    public static final String[] SIGNAL_HIGH_LABELS = {"优"};
    public static final String[] SIGNAL_MID_LABELS = {"良"};
    public static final String[] SIGNAL_LOW_LABELS = {"差"};

    /**
     * Experience summary words, chosen the same way by ExperienceCheckTask.onPostExecute. These
     * arrays hold three, two and two entries, so two runs with the same score band can show
     * different words.
     */
    public static final String[] EXP_HIGH_LABELS = {"极速", "流畅", "优"};
    public static final String[] EXP_MID_LABELS = {"一般", "中"};
    public static final String[] EXP_LOW_LABELS = {"卡顿", "慢"};

    /**
     * Safety summary words, chosen by SafetyCheckTask.onPostExecute with the same 80/60 bands.
     * Single entries make the choice fixed per band.
     */
    public static final String[] SAFETY_HIGH_LABELS = {"零风险"};
    public static final String[] SAFETY_MID_LABELS = {"低风险"};
    public static final String[] SAFETY_LOW_LABELS = {"高风险"};

    private final String LOG_TAG = "Mohoo";

    /**
     * Codes that mainHandler switches on. mainHandler also handles 707, 708 and 20 as literals, so
     * a new code must not reuse any of those values.
     */
    private final int MSG_EXP_START = 1;
    private final int MSG_SAFETY_START = 2;
    private final int MSG_SIGNAL_START = 3;
    private final int MSG_WEB_READY = 4;
    private final int MSG_WEB_LOADED = 8;
    private final int MSG_WEB_STEP = 9;
    private final int MSG_WEB_FAILED = 10;
    private final int MSG_ALL_DONE = 14;
    private final int MSG_WEB_PROGRESS_FULL = 16;
    private final int MSG_START_ARP_SCAN = 19;
    private final int MSG_BUBBLE_START = 22;
    private final int MSG_BUBBLE_SKIP = 23;

    /**
     * Timeout handed to NetworkUtils.startPingTests when the system ping binary cannot be used.
     */
    private final int DEFAULT_TIMEOUT_MS = 5000;
    /**
     * Name resolved during the safety check. A result equal to FISHING_AP_IP counts as a clean
     * resolution. Any other address sets the timedOut flag, which the summary exports as
     * isDNSAttacked.
     */
    private final String DNS_TEST_HOST = "dnscheck.example";
    private final String FISHING_AP_IP = "203.0.113.17";
    /**
     * Map keys for each row in checkItems. The row adapter and all three tasks' onProgressUpdate
     * read and write the status through KEY_STATUS.
     */
    private final String KEY_SUBJECT = "subject";
    private final String KEY_STATUS = "status";

    private Toolbar toolbar;

    /**
     * Cleared in onDestroy. The stream readers, the signal loops and mainHandler all test it, so
     * work stops and late messages are dropped once the activity is gone.
     */
    private boolean activityAlive = true;

    /**
     * Written by the stdout reader thread when its stream ends, and polled by runPing before
     * parsing. It is volatile so that the polling thread sees the change.
     */
    private volatile boolean outputReadDone;
    /**
     * Both reader threads of one ping run append to this shared buffer, and runPing clears it
     * before each run. parsePingOutput therefore sees stdout and stderr lines interleaved.
     */
    private volatile StringBuffer pingOutput = new StringBuffer();
    /**
     * Formats checkResult's code and the report's test time. With ':' replaced by '-', the code
     * also names the saved report file and the share image.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Incremented on the UI thread each time a URL load starts, so it runs one ahead of the number
     * of recorded web results while a page is pending. The loaded, failed and timeout paths each
     * record only while getLongListA().size() < webUrlIndex, which caps a URL at one entry even
     * when several of them fire.
     */
    private int webUrlIndex = 0;
    /**
     * ExperienceCheckTask clears this before each URL and waits until MSG_WEB_READY sets it. That
     * message is only sent after a result has been recorded.
     */
    private boolean webNextReady = true;

    private WifiManager wifiManager;

    private Handler serverHandler;
    private Handler speedTestHandler;

    private String currentSsid, currentBssid, currentAddress;
    /**
     * Wall-clock times around one reassociation in SignalCheckTask. The difference is the recorded
     * association time.
     */
    private long assocStartTime, assocEndTime;
    /**
     * webStartTime is stamped when a URL load is issued. webFinishTime is stamped when progress
     * first reaches 100 for that load.
     */
    private long webStartTime, webFinishTime;
    private int channel;
    /**
     * Set true when progress reaches 100, on a load error, or by the background loop on timeout,
     * and reset to false when progress drops below 100. MSG_WEB_LOADED is ignored unless it is
     * true.
     */
    private boolean pageFinished;

    private LinearLayout buttonsLayout;
    private Button detailButton, shareButton;
    private RelativeLayout headerLayout;

    /**
     * Accumulates every raw measurement. Its lists are parallel per item: each ping address adds
     * one entry to each of five lists, each scan round adds one entry to each of seven lists, and
     * buildSummaryJson and buildEvaluation index them by position.
     */
    private TestResult checkResult;
    /**
     * Kept so that onDestroy can cancel whichever stages have started.
     */
    private SignalCheckTask signalTask;
    private ExperienceCheckTask expTask;
    private SafetyCheckTask safetyTask;

    private ListView checkStatusList;
    /**
     * Row model for the progress list. Each task clears it and inserts its own steps, and the row
     * positions must match the indices its onProgressUpdate marks as done.
     */
    private List<Map<String, Object>> checkItems;
    private BaseAdapter checkItemAdapter;
    private RelativeLayout progressLayout, resultHeaderLayout;
    private LinearLayout resultsLayout;
    private ImageView logoImage, speedImage, signalDetectImage;
    private RelativeLayout bubbleLayout, bubbleTopLayout, wholeLayout;
    private ImageView bubbleImage;
    private TextView signalResultText, experienceResultText, safetyResultText, locationText, apTypeText, ssidText, phoneTypeText,
            signalTestResultText, speedTestResultText, safetyTestResultText, buddyTestResultText;
    private TranslateAnimation bubbleAnimation;
    private Animation rotateAnimation;

    /**
     * Report persisted through reportStore. Each task's onPostExecute stores its integer score and
     * summary word on it, and showResult adds the rest before saving.
     */
    private ApInfo reportRecord;
    private WifiCheckDao reportStore;
    /**
     * Set only in showResult. onDetailClick serialises it, so the detail screen is meaningful only
     * after the run has finished.
     */
    private JSONObject resultJson = null;
    /**
     * subnetPrefix and deviceAddress come from the network scan's message. serverUrl is filled
     * from preferences, from serverHandler, or from the last good server.
     */
    private String localIp, deviceAddress, subnetPrefix, serverUrl;
    /**
     * Loaded in initConnectionInfo. The field initialisers of ExperienceCheckTask and
     * SignalCheckTask read it, so it must be set before either task is constructed.
     */
    private TestConfig thresholds;
    private AlphaInAnimationAdapter animatedAdapter;
    private LinearLayout resultLayout;
    private LinearLayout locationLayout;

    /**
     * ip-to-manufacturer and ip-to-MAC maps delivered by message 20 from IpScanner. showResult and
     * onLookClick read them, so that message must arrive before the run ends.
     */
    private Map<String, String> ipManufacturerMap, ipMacMap;
    /**
     * Used as a set of the distinct non-zero BSSIDs seen after reassociations. More than one entry
     * marks the association check as bad and adds those BSSIDs to the summary.
     */
    private Map<String, String> associatedBssids = new HashMap<>();

    private boolean serverRequesting;
    /**
     * Once true, runPing skips the system ping binary and measures only through
     * NetworkUtils.startPingTests.
     */
    private boolean pingLiteMode = false;
    /**
     * Counts runs where ping exited non-zero without any recognisable output. It is reset only by
     * an exit code of 0, and reaching 2 switches on pingLiteMode.
     */
    private int pingFailCount = 0;
    /**
     * Set by a reader when a line looks like a ping summary or a known error. It tells runPing
     * whether ping really ran and failed, in which case placeholders are recorded, or produced
     * nothing usable, in which case the fallback is used.
     */
    private boolean pingOutputMatched;

    /**
     * First result slot of the fallback ping. mainHandler fills it on message 707 and sets the
     * ready flag, which collectPingStats polls from the background thread.
     */
    private boolean primaryPingReady;
    private double primaryPingDelay;
    private int primaryPingRecv;
    private double primaryPingMin;
    private double primaryPingMax;

    /**
     * Second result slot of the fallback ping, filled on message 708. It is used only when the
     * first slot's delay is -1.
     */
    private boolean secondaryPingReady;
    private double secondaryPingDelay;
    private int secondaryPingRecv;
    private double secondaryPingMin;
    private double secondaryPingMax;
    private Process pingProcess;
    private int pingExitCode;

    /**
     * ARP view built by readArpTable. Each IP maps to the set of MACs seen for it, and each MAC to
     * the set of IPs, stored as map keys with empty values. buildEvaluation lists every entry
     * whose set has more than one member.
     */
    private Map<String, Map<String, Object>> arpIpToMacs = new HashMap<>();
    private Map<String, Map<String, Object>> arpMacToIps = new HashMap<>();

    /**
     * Set by speedTestHandler. ExperienceCheckTask spins on it after starting the download test.
     */
    private boolean speedTestDone = false;

    /**
     * Set when the server lookup fails, so the experience task's 15-second wait for serverUrl ends
     * early.
     */
    private boolean serverNotFound = false;
    private NetworkUtils.KeyComparator signalComparator;

    /**
     * For same-channel and adjacent-channel APs seen during the scan rounds: the strongest level
     * observed per BSSID and the SSID from that observation. buildEvaluation sorts these to name
     * the top interferers.
     */
    private Map<String, Integer> sameChannelRssi = new HashMap<>();
    private Map<String, String> sameChannelSsid = new HashMap<>();
    private Map<String, Integer> neighborChannelRssi = new HashMap<>();
    private Map<String, String> neighborChannelSsid = new HashMap<>();
    private String keyBssid = "bssid";
    private String keySignal = "signal";
    private String keySsid = "ssid";
    /**
     * Holds the BSSID, not the SSID, of the strongest same-SSID AP that was at least 10 dB above a
     * weak own signal. It stays null when there is none, and its presence adds a bad line to the
     * interference evaluation.
     */
    private String sameNameStrongerSsid = null;
    /**
     * -255 lies below any real level, so the first qualifying AP always replaces it.
     */
    private int sameNameStrongerRssi = -255;
    /**
     * Running totals built from fixed per-check steps in the tasks. They are truncated to int when
     * stored on reportRecord, so the three report scores each land near 0..100.
     */
    private float safetyScore;
    private float expScore;
    private float signalScore;
    /**
     * Static, set in initViews and cleared in finish.
     */
    private static Typeface titleTypeface;
    /**
     * Taken from the "height" extra and added to the bubble layout's bottom margin in initViews.
     */
    private int contentHeight;

    /**
     * Clears the static typeface reference and applies the same fade transition that onCreate uses
     * on entry.
     */
    @Override
    public void finish() {
        super.finish();
        titleTypeface = null;
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
    }

    /**
     * When Wi-Fi is off or no SSID or BSSID is reported, it shows a toast and finishes before any
     * state is built, and the return keeps initConnectionInfo and initViews from running.
     * checkDailyReset must come first, because initConnectionInfo ends in checkServer, which reads
     * the server URL that the reset may have cleared to "-1". initViews must run before
     * MSG_BUBBLE_START is handled, because that handler reads view positions, and the 200 ms delay
     * leaves time for layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
        setContentView(R.layout.activity_wifi_check);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        contentHeight = getIntent().getIntExtra("height", 0);
        Logger2.logError(LOG_TAG, "mHeight " + contentHeight);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled() || wifiManager.getConnectionInfo() == null
            || wifiManager.getConnectionInfo().getSSID() == null || wifiManager.getConnectionInfo().getBSSID() == null) {
            Toast.makeText(getApplicationContext(), "未连接WiFi", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        checkDailyReset();
        initConnectionInfo();
        initViews();
        mainHandler.sendEmptyMessageDelayed(MSG_BUBBLE_START, 200);
    }

    /**
     * Drains one stream of the ping process into pingOutput line by line until end of stream or
     * until the activity dies. runPing starts one reader for stderr and one for stdout, so neither
     * pipe is left unread while ping runs.
     */
    class StreamReaderThread extends Thread {
        InputStream stream;
        String streamTag;

        StreamReaderThread(InputStream inputStream, String tag) {
            stream = inputStream;
            streamTag = tag;
        }

        @Override
        public void run() {
            try {
                InputStreamReader streamReader = new InputStreamReader(stream);
                BufferedReader lineReader = new BufferedReader(streamReader);
                String str;
                while (activityAlive) {
                    str = lineReader.readLine();
                    if (str == null)
                        break;
                    Logger2.logError(LOG_TAG, "line " + str);
                    // These substrings mark ping's own summary or error lines. Seeing any of them
                    // means ping really ran, which runPing uses to choose placeholders over the
                    // fallback measurement.
                    if (str.contains("transmitted") || str.contains("unknown host")
                            || str.contains("unreachable") || str.contains("statistics")) {
                        pingOutputMatched = true;
                    }
                    pingOutput.append(str + "\r\n");
                }
                // Only the stdout reader reports completion, because the statistics block that
                // parsePingOutput needs arrives on that stream.
                if (streamTag == "OUTPUT")
                    outputReadDone = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the summary at the end of pingOutput. Splitting on "---" puts the text after the "---
     * host ping statistics ---" header at index 2, for example "5 packets transmitted, 4 received,
     * 20% packet loss ... rtt min/avg/max/mdev = 1.1/2.2/3.3/0.4 ms". The part after '=' is split
     * on '/' to give min 1.1, avg 2.2 and max 3.3. It returns 1 when avg ≤ timeThreshold and loss
     * ≤ lossRate, otherwise -1, and the measured or placeholder values go into the five ping
     * lists.
     */
    private int parsePingOutput(float timeThreshold, float lossRate) {
        int stat = 1;
        String output = pingOutput.toString();
        if (!TextUtils.isEmpty(output)) {
            try {
                String loss;
                String statistics = output.toString().split("---")[2];
                // "4 received" yields "4". When the phrase is missing, 0 is assumed.
                Matcher matcher1 = Pattern.compile("[0-9]* received").matcher(statistics);
                String recv;
                if (matcher1.find()) {
                    recv = matcher1.group(0).split(" ")[0];
                } else {
                    recv = "0";
                }
                // "20% packet loss" yields "20". When the phrase is missing, 0 is assumed.
                Matcher matcher2 = Pattern.compile("[0-9]*% packet loss").matcher(statistics);
                if (matcher2.find()) {
                    loss = matcher2.group(0).split("%")[0];
                } else {
                    loss = "0";
                }

                // When every packet was lost, ping prints no rtt line, so index [1] throws. The
                // outer catch then returns -1 and records the -1 placeholders below.
                String[] times = statistics.split("=")[1].trim().split("/");
                String min = times[0];
                String avg = times[1];
                String max = times[2];
                Logger2.logError(LOG_TAG, "min " + min + " avg " + avg + " max " + max + " loss " + loss);
                Log.i(LOG_TAG, "ping parse success");
                // Crossing either limit counts as a failed attempt, but the measured values are
                // still stored, so the report shows how far off they were.
                if (Float.parseFloat(avg) > timeThreshold || Float.parseFloat(loss) > lossRate) {
                    checkResult.recordPingAttempt();
                    stat = -1;

                } else {
                    checkResult.recordPingSuccess();
                }

                // a failure while storing still falls back to the failure values below
                try {
                    checkResult.addFloatListC(Float.valueOf(avg).floatValue());
                    checkResult.addFloatListE(Float.valueOf(max).floatValue());
                    checkResult.addFloatListD(Float.valueOf(min).floatValue());
                    checkResult.addIntListE(Integer.parseInt(recv));
                    checkResult.addFloatListF(Float.valueOf(loss).floatValue());
                    return stat;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(LOG_TAG, "ping parse error " + e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "ping parse error " + e.getMessage());
                stat = -1;
            }
        } else {
            stat = -1;
        }
        // Placeholder row for a run with no usable statistics. -1 in each list marks it, and
        // buildEvaluation and the experience score both test for that -1.
        checkResult.recordPingAttempt();
        checkResult.addFloatListC(-1.0f);
        checkResult.addFloatListE(-1.0f);
        checkResult.addFloatListD(-1.0f);
        checkResult.addIntListE(-1);
        checkResult.addFloatListF(-1.0f);
        return stat;
    }

    /**
     * Returns 2 when key-management bit 1 is set, 3 when bit 2 or bit 3 is set, 0 when none of
     * these bits is set and wepKeys[0] is null, and 1 when only a WEP key exists. The safety task
     * only tests the result against 0, so any level other than 0 counts as encrypted.
     */
    static int getSecurityLevel(WifiConfiguration wifiConfiguration) {
        int i = 1;
        if (wifiConfiguration.allowedKeyManagement.get(1)) {
            i = 2;
        } else if (!wifiConfiguration.allowedKeyManagement.get(2)
                && !wifiConfiguration.allowedKeyManagement.get(3)) {
            if (wifiConfiguration.wepKeys[0] == null) {
                i = 0;
            }
        } else {
            i = 3;
        }
        return i;
    }

    /**
     * Measures one address, first with /system/bin/ping (unless lite mode is on) using 0.2 s
     * spacing, pingTimes packets and the configured payload size. Exit code 0 leads to parsing. A
     * non-zero exit with summary-like output records placeholders. A non-zero exit without such
     * output, or an exception, falls back to collectPingStats. It returns 1 for a pass and -1
     * otherwise, and every path adds one entry to each ping list.
     */
    private int runPing(String address, int pingTimes, float timeThreshold, float lossRate) {
        int res = -1;
        try {
            pingOutputMatched = false;
            if (pingLiteMode == false) {
                String cmd = "/system/bin/ping -i 0.2 -c " + pingTimes + " -s " + thresholds.getPingBytes() + " " + address;
                Logger2.logError(LOG_TAG, "exec cmd [" + cmd + "]");
                pingOutput.setLength(0);
                outputReadDone = false;
                pingProcess = Runtime.getRuntime().exec(cmd);
                StreamReaderThread errorReader = new StreamReaderThread(pingProcess.getErrorStream(), "ERROR");
                StreamReaderThread outputReader = new StreamReaderThread(pingProcess.getInputStream(), "OUTPUT");
                errorReader.start();
                outputReader.start();
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                    Logger2.logError(LOG_TAG, "e " + e.getMessage());
                }
                // Blocks this background thread until ping ends. With -c 10 and -i 0.2 that takes
                // at least about 2 s, plus the wait for the last reply.
                pingExitCode = pingProcess.waitFor();
                Logger2.logError(LOG_TAG, "exit code " + pingExitCode);
                if (pingExitCode == 0) {
                    pingFailCount = 0;
                    // The process can exit before the stdout reader has consumed the final
                    // statistics lines, so parsing waits, in 500 ms polls, until that reader
                    // reaches end of stream.
                    while (outputReadDone == false) {
                        SystemClock.sleep(500);
                        Logger2.logError(LOG_TAG, "v for output finish");
                    }
                    return parsePingOutput(timeThreshold, lossRate);
                }
            }
            // False means none of the marker lines appeared, for example when the binary is
            // missing or not permitted. An "unknown host" or "unreachable" line counts as a
            // marker, so an unresolvable target records placeholders instead of retrying through
            // the fallback.
            if (pingOutputMatched == false) {
                Logger2.logError(LOG_TAG, "try ping lite");
                pingFailCount++;
                // Two such failures with no exit-0 run between them make every later call skip the
                // binary.
                if (pingFailCount >= 2)
                    pingLiteMode = true;
                // The fallback's average, receive count and extremes go through the same threshold
                // test as parsed output.
                res = evaluatePingResult(collectPingStats(address, pingTimes), pingTimes, timeThreshold, lossRate);
            } else {
                checkResult.recordPingAttempt();
                checkResult.addFloatListC(-1.0f);
                checkResult.addFloatListE(-1.0f);
                checkResult.addFloatListD(-1.0f);
                checkResult.addIntListE(-1);
                checkResult.addFloatListF(-1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // ping could not be run at all: the fallback measures, so this address still gets
            // its one entry per list
            res = evaluatePingResult(collectPingStats(address, pingTimes), pingTimes, timeThreshold, lossRate);
        }
        return res;
    }

    /**
     * Turns a collectPingStats map into one row of the ping lists. When "dt" is -1, meaning
     * neither method answered, or the value 10000, it records placeholders and returns -1. Only in
     * the other branch are "recv", "min" and "max" read, because collectPingStats leaves them out
     * of the map when no method answered.
     */
    private int evaluatePingResult(Map<String, Object> result, int totalCount, float timeThreshold, float lossRate) {
        int stat;
        double avg = (double) result.get("dt");
        if (avg == -1 || avg == 10000) {
            stat = -1;
            checkResult.recordPingAttempt();
            checkResult.addFloatListC(-1.0f);
            checkResult.addFloatListE(-1.0f);
            checkResult.addFloatListD(-1.0f);
            checkResult.addIntListE(-1);
            checkResult.addFloatListF(-1.0f);
        } else {
            int recv = (int) result.get("recv");
            // Loss is derived from the receive count. For example, 10 sent and 8 received gives
            // (10 − 8) × 100 / 10 = 20%.
            float loss = (totalCount - recv) * 100f / totalCount;
            double min = (double) result.get("min");
            double max = (double) result.get("max");
            if (avg > timeThreshold || loss > lossRate) {
                stat = -1;
                checkResult.recordPingAttempt();
            } else {
                stat = 1;
                checkResult.recordPingSuccess();
            }

            checkResult.addFloatListC((float) avg);
            checkResult.addFloatListE((float) max);
            checkResult.addFloatListD((float) min);
            checkResult.addIntListE(recv);
            checkResult.addFloatListF(loss);
        }

        return stat;
    }

    /**
     * Resets both result slots, starts NetworkUtils.startPingTests with mainHandler as the reply
     * target, and sleeps in 500 ms steps until mainHandler has handled both message 707 and
     * message 708. The loop has no deadline of its own. mainHandler runs on the main looper, so
     * this must be called from a background thread, or the replies could never be handled.
     */
    private Map<String, Object> collectPingStats(String address, int totalCount) {
        Map<String, Object> result = new HashMap<>();
        double avg = -1;
        secondaryPingReady = false;
        primaryPingReady = false;
        primaryPingDelay = -1;
        secondaryPingDelay = -1;
        secondaryPingRecv = 0;
        secondaryPingMin = 0;
        secondaryPingMax = 0;
        primaryPingRecv = 0;
        primaryPingMin = 0;
        primaryPingMax = 0;
        NetworkUtils.startPingTests(address, DEFAULT_TIMEOUT_MS, mainHandler, totalCount);
        while (!secondaryPingReady || !primaryPingReady) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The first method wins whenever it produced a delay. The second is used only when the
        // first reported -1. When both reported -1, the map carries just "dt" = -1.
        if (primaryPingDelay != -1) {
            avg = primaryPingDelay;
            result.put("recv", primaryPingRecv);
            result.put("min", primaryPingMin);
            result.put("max", primaryPingMax);
        } else if (secondaryPingDelay != -1) {
            avg = secondaryPingDelay;
            result.put("recv", secondaryPingRecv);
            result.put("min", secondaryPingMin);
            result.put("max", secondaryPingMax);
        }
        result.put("dt", avg);
        return result;
    }

    /**
     * Built during activity construction on the main thread, so every case runs on the UI thread.
     * Once activityAlive is false, every message is ignored, so stages stop chaining after
     * onDestroy.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (!activityAlive)
                return;
            switch (message.what) {
                case MSG_EXP_START:
                    Log.i(LOG_TAG, "EXP check task begin");
                    // Each stage runs on its own fresh cached pool, so it does not queue behind
                    // another task on AsyncTask's default serial executor.
                    expTask = new ExperienceCheckTask();
                    expTask.executeOnExecutor(Executors.newCachedThreadPool());
                    break;
                case MSG_SAFETY_START:
                    Log.i(LOG_TAG, "ALL test begin");
                    Log.i(LOG_TAG, "safety check task begin");
                    safetyTask = new SafetyCheckTask();
                    safetyTask.executeOnExecutor(Executors.newCachedThreadPool());
                    break;
                case MSG_SIGNAL_START:
                    Log.i(LOG_TAG, "signal check task begin");
                    signalTask = new SignalCheckTask();
                    signalTask.executeOnExecutor(Executors.newCachedThreadPool());
                    break;
                // Fires two seconds after the last 100% progress report. The delay is
                // webFinishTime − webStartTime, for example 3400 − 1000 = 2400 ms, which counts as
                // a pass when it is at most thresholds.getWebDelay(). The size test keeps a URL
                // that already has a recorded result from being counted twice. The delayed
                // MSG_WEB_READY then lets the background loop move on to the next URL.
                case MSG_WEB_LOADED:
                    if (!pageFinished) {
                        Log.e(LOG_TAG, "receive WEB_SUCCESS when it's not actually finished");
                        break;
                    }
                    if (checkResult.getLongListA().size() < webUrlIndex) {
                        long webDelay = webFinishTime - webStartTime;
                        Logger2.logError(LOG_TAG, "web delay " + webDelay);
                        if (webFinishTime - webStartTime <= thresholds.getWebDelay()) {
                            checkResult.recordSpeedSuccess();
                            // expTask is assigned in MSG_EXP_START before any page loads, so the
                            // step size used here matches the task that is running.
                            expScore += expTask.scorePerCheck;
                            Logger2.logError(LOG_TAG, "exp score++");

                        } else {
                            checkResult.recordSpeedAttempt();
                        }
                        checkResult.addLongListA(webDelay);
                        webView.stopLoading();
                        mainHandler.sendEmptyMessageDelayed(MSG_WEB_READY, 1000);
                    }
                    break;
                // A load error records -2, which buildEvaluation reports as a load error and not
                // as a timeout. The same size guard stops a second record when the page had
                // already finished or timed out.
                case MSG_WEB_FAILED:
                    webView.stopLoading();
                    if (checkResult.getLongListA().size() < webUrlIndex) {
                        checkResult.recordSpeedAttempt();
                        checkResult.addLongListA(-2);
                        mainHandler.sendEmptyMessageDelayed(MSG_WEB_READY, 1000);
                    }
                    break;
                case MSG_ALL_DONE:
                    showResult();
                    Log.i(LOG_TAG, "Test all done");
                    break;
                // Debounce for redirects. Each full-progress report cancels the pending
                // MSG_WEB_LOADED and schedules a new one 2 s later. If progress drops below 100 in
                // between, pageFinished goes false and that later message is ignored. The measured
                // delay still ends at the moment of the first 100%, not when the debounce expires.
                case MSG_WEB_PROGRESS_FULL:
                    mainHandler.removeMessages(MSG_WEB_LOADED);
                    mainHandler.sendEmptyMessageDelayed(MSG_WEB_LOADED, 2000);
                    break;
                case MSG_WEB_READY:
                    webNextReady = true;
                    break;
                case 707: {
                    // result of the first ping method
                    Bundle subBundle = message.getData();
                    primaryPingDelay = subBundle.getDouble("");
                    primaryPingRecv = subBundle.getInt("recv");
                    primaryPingMin = subBundle.getDouble("min");
                    primaryPingMax = subBundle.getDouble("max");
                    primaryPingReady = true;
                    break;
                }
                case 708: {
                    // result of the second ping method
                    Bundle subBundle = message.getData();
                    secondaryPingDelay = subBundle.getDouble("");
                    secondaryPingRecv = subBundle.getInt("recv");
                    secondaryPingMin = subBundle.getDouble("min");
                    secondaryPingMax = subBundle.getDouble("max");
                    secondaryPingReady = true;
                    break;
                }
                // The scan runs on a plain thread so the UI thread stays free, and it is given
                // mainHandler so that it can report back on the UI thread.
                case MSG_START_ARP_SCAN: {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            IpScanner scanner = new IpScanner(getApplicationContext(), mainHandler);
                            scanner.scanNetwork();
                        }
                    }).start();
                    break;
                }
                case 20: {
                    // device list from the network scan
                    if (message.obj != null) {
                        ipManufacturerMap = ((List<Map<String, String>>) message.obj).get(0);
                        ipMacMap = ((List<Map<String, String>>) message.obj).get(1);
                        Bundle bundle = message.getData();
                        subnetPrefix = bundle.getString("mLocAddress");
                        deviceAddress = bundle.getString("mDevAddress");
                    }
                    break;
                }
                case MSG_BUBBLE_START: {
                    // The animation moves the bubble by the vertical gap between the two layouts.
                    // For example, a bubble at y 900 and a top layout at y 300 give −600, an
                    // upward move of 600 px over one second.
                    float dis = bubbleTopLayout.getY() - bubbleLayout.getY();
                    Logger2.logError(LOG_TAG, "dis " + dis);
                    bubbleAnimation = new TranslateAnimation(0, 0, 0, dis);
                    bubbleAnimation.setDuration(1000);
                    bubbleAnimation.setRepeatCount(0);
                    bubbleAnimation.setRepeatMode(Animation.RESTART);
                    bubbleAnimation.setFillAfter(false);
                    bubbleAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        // When the bubble arrives, the layouts swap, the detection icon starts
                        // rotating, and the safety stage begins, so the first check starts only
                        // after the animation has finished.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            bubbleLayout.setVisibility(View.GONE);
                            bubbleTopLayout.setVisibility(View.VISIBLE);
                            rotateAnimation = AnimationUtils.loadAnimation(WifiCheckActivity.this, R.anim.anim_ping_rotate);
                            LinearInterpolator lin = new LinearInterpolator();
                            rotateAnimation.setInterpolator(lin);
                            signalDetectImage.startAnimation(rotateAnimation);
                            mainHandler.sendEmptyMessage(MSG_SAFETY_START);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    bubbleLayout.startAnimation(bubbleAnimation);
                    break;
                }
                case MSG_BUBBLE_SKIP: {
                    // Produces the same end state as the animation listener, without the
                    // animation, and also starts the safety stage.
                    bubbleLayout.setVisibility(View.GONE);
                    bubbleTopLayout.setVisibility(View.VISIBLE);
                    rotateAnimation = AnimationUtils.loadAnimation(WifiCheckActivity.this, R.anim.anim_ping_rotate);
                    LinearInterpolator lin = new LinearInterpolator();
                    rotateAnimation.setInterpolator(lin);
                    signalDetectImage.startAnimation(rotateAnimation);
                    mainHandler.sendEmptyMessage(MSG_SAFETY_START);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Inserts a row at the given position. The callers insert at 0, 1, 2 and so on in order, which
     * amounts to appending, and the resulting row indices are the ones each task's progress
     * handler marks as done.
     */
    private void addCheckItem(String subject, int status, List<Map<String, Object>> itemList, int position) {
        Map<String, Object> itemInfo = new HashMap<>();
        itemInfo.put(KEY_SUBJECT, subject);
        itemInfo.put(KEY_STATUS, status);
        itemList.add(position, itemInfo);
    }

    /**
     * Compares today's yyMMdd stamp with the stored one. On the first run of a new day it stores
     * "-1" for the server fields and saves the new stamp, so checkServer performs a fresh server
     * lookup at most once per day and reuses the result afterwards.
     */
    private void checkDailyReset() {
        Date date = new Date();
        String currentDay = new SimpleDateFormat("yyMMdd").format(date);
        String writeTime = SpeedTestPrefs.getWriteTime(getApplicationContext());
        if (!currentDay.equals(writeTime)) {
            Logger2.logError("devlog", "Enter!!!");
            SpeedTestPrefs.saveServerInfo(getApplicationContext(), "-1", "-1", "-1");
            SpeedTestPrefs.saveWriteTime(getApplicationContext(), currentDay);
        }
    }

    /**
     * Binds the views and builds the safety stage's four pending rows, in the order encryption,
     * ARP, DNS, fishing. That order matches rows 0 to 3 that SafetyCheckTask marks as done. The
     * adapter is wrapped in an AlphaInAnimationAdapter, and the tasks notify that wrapper rather
     * than the inner adapter. It also configures the WebView used for the timed page loads.
     */
    private void initViews() {
        locationLayout = (LinearLayout) findViewById(R.id.linearLayout_location);
        locationText = (TextView) findViewById(R.id.textView_location);
        progressLayout = (RelativeLayout) findViewById(R.id.relativeLayout_progress);

        signalResultText = (TextView) findViewById(R.id.textView_signal_result);
        experienceResultText = (TextView) findViewById(R.id.textView_experience_result);
        safetyResultText = (TextView) findViewById(R.id.textView_safety_result);
        titleTypeface = Typeface.createFromAsset(getAssets(), "Robot_Light.ttf");
        signalResultText.setTypeface(titleTypeface);
        experienceResultText.setTypeface(titleTypeface);
        safetyResultText.setTypeface(titleTypeface);
        checkStatusList = (ListView) findViewById(R.id.listView_check_status);
        checkStatusList.setDivider(null);
        checkItems = new ArrayList<>();
        addCheckItem(getString(R.string.wifi_check_encrypt), STATUS_PENDING, checkItems, 0);
        addCheckItem(getString(R.string.wifi_check_arp), STATUS_PENDING, checkItems, 1);
        addCheckItem(getString(R.string.wifi_check_dns), STATUS_PENDING, checkItems, 2);
        addCheckItem(getString(R.string.wifi_check_fish), STATUS_PENDING, checkItems, 3);
        checkItemAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return checkItems.size();
            }

            @Override
            public Object getItem(int i) {
                return checkItems.get(i);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder holder;
                if (view == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_wificheck_status_item, viewGroup, false);
                    holder.statusIcon = (ImageView) view.findViewById(R.id.imageView_icon_status);
                    holder.subjectText = (TextView) view.findViewById(R.id.textView_subject);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                String subject = (String) checkItems.get(i).get(KEY_SUBJECT);
                holder.subjectText.setText(subject);
                // Only STATUS_DONE shows the done icon. Every other status value shows the waiting
                // icon.
                if ((Integer) checkItems.get(i).get(KEY_STATUS) == STATUS_DONE) {
                    holder.statusIcon.setImageResource(R.drawable.choice);
                } else {
                    holder.statusIcon.setImageResource(R.drawable.clock);
                }
                return view;
            }

            class ViewHolder {
                ImageView statusIcon;
                TextView subjectText;
            }
        };
        animatedAdapter = new AlphaInAnimationAdapter(checkItemAdapter);
        animatedAdapter.setAbsListView(checkStatusList);
        checkStatusList.setAdapter(animatedAdapter);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Caching is disabled so that every timed load fetches from the network and repeated runs
        // do not report cached times.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger2.logError(LOG_TAG, "onPageFinished " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger2.logError(LOG_TAG, "onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
            }

            // A load error also counts as finished, so the background wait loop stops polling,
            // while MSG_WEB_FAILED records the -2 result on the UI thread.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Logger2.logError(LOG_TAG, "onReceivedError " + errorCode);
                pageFinished = true;
                mainHandler.sendEmptyMessage(MSG_WEB_FAILED);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Redirects load in the same WebView and return true, so a redirecting URL keeps
            // loading, and keeps being timed, inside this view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.logError(LOG_TAG, "shouldOverrideUrlLoading " + url);
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger2.logError(LOG_TAG, "newProgress " + newProgress + " @" + view.getUrl());
                // Only the first 100% after a drop below 100 stamps the finish time and posts the
                // debounce message. A later redirect resets pageFinished and is timed again when
                // it completes.
                if (newProgress >= 100) {
                    if (!pageFinished) {
                        pageFinished = true;
                        webFinishTime = System.currentTimeMillis();
                        mainHandler.sendEmptyMessage(MSG_WEB_PROGRESS_FULL);
                    }
                } else {
                    pageFinished = false;
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        buttonsLayout = (LinearLayout) findViewById(R.id.linearLayout_buttons);
        detailButton = (Button) findViewById(R.id.button_detail);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDetailClick(view);
            }
        });
        shareButton = (Button) findViewById(R.id.button_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareResult();
            }
        });
        resultHeaderLayout = (RelativeLayout) findViewById(R.id.relativeLayout_result_header);
        resultsLayout = (LinearLayout) findViewById(R.id.linearLayout_results);

        apTypeText = (TextView) findViewById(R.id.textView_ap_type);
        ssidText = (TextView) findViewById(R.id.textView_ssid);
        phoneTypeText = (TextView) findViewById(R.id.textView_phone_type);
        signalTestResultText = (TextView) findViewById(R.id.textView_signal_test_result);
        speedTestResultText = (TextView) findViewById(R.id.textView_speed_test_result);
        speedImage = (ImageView) findViewById(R.id.imageView_speed_test_result);
        safetyTestResultText = (TextView) findViewById(R.id.textView_safety_test_result);
        buddyTestResultText = (TextView) findViewById(R.id.textView_buddy_test_result);
        defaultButton = (ImageButton) findViewById(R.id.sb_default);
        wholeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_whole);
        bubbleLayout = (RelativeLayout) findViewById(R.id.relativeLayout_bubble);
        bubbleTopLayout = (RelativeLayout) findViewById(R.id.relativeLayout_bubble_top);
        NetworkUtils.measureViewToDensity(getApplicationContext(), wholeLayout);
        NetworkUtils.measureViewToDensity(getApplicationContext(), bubbleLayout);
        signalDetectImage = (ImageView) findViewById(R.id.iv_signal_detect);
        bubbleImage = (ImageView) findViewById(R.id.iv_bubble);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
        // The extra height from the launching intent is added to the bubble's bottom margin. An
        // absent extra adds 0.
        params.bottomMargin += contentHeight;
        logoImage = (ImageView) findViewById(R.id.imageView_logo);
        resultLayout = (LinearLayout) findViewById(R.id.linearLayout_result);
        headerLayout = (RelativeLayout) findViewById(R.id.relativeLayout_header);


    }

    private ImageButton defaultButton;
    private WebView webView;

    /**
     * Loads thresholds and fills checkResult's identity fields: the code is a timestamp, the name
     * is the formatted device MAC, the label is the SSID without quotes, the address is the
     * formatted BSSID and name2 is the DHCP IP. It also sets the ping address list, finds the
     * channel, and creates the report record. It ends with initHandlers, which also starts the
     * server lookup, so thresholds and checkResult exist before any task or handler uses them.
     */
    private void initConnectionInfo() {
        thresholds = TestConfig.load(getApplicationContext());
        currentSsid = NetworkUtils.stripQuotes(wifiManager.getConnectionInfo().getSSID());
        signalComparator = new NetworkUtils.KeyComparator(keySignal);
        checkResult = new TestResult();
        checkResult.setCode(timeFormat.format(new Date()));
        WifiDeviceInfo deviceInfo = new WifiDeviceInfo(getApplicationContext());
        checkResult.setName(MacUtils.formatMac(deviceInfo.getMacAddress()));
        checkResult.setLabel(currentSsid);
        currentBssid = wifiManager.getConnectionInfo().getBSSID();
        // WifiInfo.getFrequency exists from Lollipop on. Earlier releases take the frequency from
        // the scan entry whose BSSID matches, and channel stays 0 when no entry matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            channel = NetworkUtils.channelFromFrequency(wifiManager.getConnectionInfo().getFrequency());
        } else {
            for (ScanResult result : wifiManager.getScanResults()) {
                if (result.BSSID.equals(currentBssid))
                    channel = NetworkUtils.channelFromFrequency(result.frequency);
            }
        }

        localIp = NetworkUtils.ipToString(wifiManager.getConnectionInfo().getIpAddress());
        checkResult.setAddress(MacUtils.formatMac(wifiManager.getConnectionInfo().getBSSID()));
        checkResult.setName2(NetworkUtils.ipToString(wifiManager.getDhcpInfo().ipAddress));

        checkResult.setStringListB(thresholds.getPingAddresses());
        reportStore = new WifiCheckDao(getApplicationContext());
        reportRecord = new ApInfo();
        reportRecord.setSsid(currentSsid);
        reportRecord.setIpAddress(localIp);
        reportRecord.setBssid(currentBssid);
        reportRecord.setTestTime(timeFormat.format(new Date()));
        initHandlers();
    }

    /**
     * Creates the two handlers that the server search and the speed test reply to, then calls
     * checkServer last, so a cached URL or a lookup reply always finds the handlers ready.
     */
    private void initHandlers() {
        serverHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                serverRequesting = false;
                if (!activityAlive || isFinishing())
                    return;
                Bundle bundle = msg.getData();
                // On success, url, name and sponsor are stored in preferences, so later runs on
                // the same day reuse this server without another lookup. On failure,
                // serverNotFound and the empty URL end ExperienceCheckTask's wait at once.
                if (bundle.getBoolean("SUCCESS")) {
                    JSONObject serverJson = JSONObject.parseObject(bundle.getString("avail_server"));
                    serverUrl = serverJson.getString("url");
                    String sponsor = serverJson.getString("sponsor");
                    String name = serverJson.getString("name");
                    SpeedTestPrefs.saveServerInfo(getApplicationContext(), serverUrl, name, sponsor);
                    Log.i(LOG_TAG, "find server success");
                    Logger2.logError(LOG_TAG, "url " + serverUrl);
                    Logger2.logError(LOG_TAG, "name " + name);
                    Logger2.logError(LOG_TAG, "sponsor " + sponsor);
                } else {
                    serverNotFound = true;
                    serverUrl = "";
                    serverRequesting = false;
                    Log.e(LOG_TAG, "server not found");
                }
            }
        };
        speedTestHandler = new Handler() {
            @Override
            public void handleMessage(Message inputMessage) {
                // US symbols force a dot as the decimal separator, so parseDouble can read the
                // formatted value back whatever the device locale.
                NumberFormat numberFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                Bundle bundle = inputMessage.getData();
                switch (inputMessage.what) {
                    case 3585:
                        // average download speed reported by the speed test
                        Double avg = Double.parseDouble(numberFormat.format(bundle.getDouble("SPEED_AVG")));
                        Logger2.logError(LOG_TAG, "AVG " + avg + " Mbps");
                        checkResult.setScore(avg * 1024);
                        speedTestDone = true;
                        if (avg > 0) {
                            Logger2.logError(LOG_TAG, "record speedtest server: " + serverUrl);
                            SpeedTestPrefs.saveExServer(getApplicationContext(), serverUrl);
                        }
                        break;
                    default:
                        break;

                }
            }
        };
        checkServer();
    }

    /**
     * Starts the asynchronous search. serverHandler receives the result and clears
     * serverRequesting.
     */
    private void requestServerList() {
        ServerSelector.findBestServer(WifiCheckActivity.this, serverHandler);
        serverRequesting = true;
    }

    /**
     * "-1" is the value checkDailyReset writes for a new day, so it triggers a fresh lookup. Any
     * other stored URL is used immediately without contacting the selector.
     */
    private void checkServer() {
        Log.i(LOG_TAG, "check server begin");
        String server = SpeedTestPrefs.getServerUrl(WifiCheckActivity.this);
        if (server.equals("-1")) {
            requestServerList();
        } else {
            serverUrl = server;
            Logger2.logError(LOG_TAG, serverUrl);
            Log.i(LOG_TAG, "find server success");
        }
    }

    private void releaseResources() {
    }

    /**
     * Builds the upload summary from checkResult's generic accessors: name is the station MAC,
     * address the BSSID, label the SSID and code the test time. isPassed is exported as isEncrypt,
     * isConnected as isArpAttacked and isTimedOut as isDNSAttacked. Location fields are added only
     * when their strings are non-empty. Lists are read by position, so any exception leaves the
     * remaining sections out and the catch returns the object as built so far.
     */
    private JSONObject buildSummaryJson() {
        JSONObject jsonObjectSummary = new JSONObject();
        try {
            jsonObjectSummary.put("staMac", checkResult.getName());
            jsonObjectSummary.put("userName", "");
            jsonObjectSummary.put("bssid", checkResult.getAddress());
            jsonObjectSummary.put("ssid", checkResult.getLabel());
            jsonObjectSummary.put("testTime", checkResult.getCode());
            jsonObjectSummary.put("deviceType", DeviceModel.getModelName());
            jsonObjectSummary.put("apType", OuiLookup.lookupVendor(getApplicationContext(), currentBssid, false));
            jsonObjectSummary.put("channel", channel);
            jsonObjectSummary.put("isEncrypt", checkResult.isPassed());
            jsonObjectSummary.put("isArpAttacked", checkResult.isConnected());
            jsonObjectSummary.put("isDNSAttacked", checkResult.isTimedOut());
            JSONObject jsonObjectLocation = new JSONObject();
            jsonObjectLocation.put("addr", checkResult.getDetail());
            if (!TextUtils.isEmpty(checkResult.getStatus()))
                jsonObjectLocation.put("latitude", Double.valueOf(checkResult.getStatus()));
            if (!TextUtils.isEmpty(checkResult.getMessage()))
                jsonObjectLocation.put("locType", Double.valueOf(checkResult.getMessage()));
            if (!TextUtils.isEmpty(checkResult.getRemark()))
                jsonObjectLocation.put("lontitude", Double.valueOf(checkResult.getRemark()));
            if (!TextUtils.isEmpty(checkResult.getReason()))
                jsonObjectLocation.put("radius", Double.valueOf(checkResult.getReason()));
            jsonObjectSummary.put("location", jsonObjectLocation);
            JSONObject jsonObjectRssiResult = new JSONObject();
            JSONArray jsonArrayRssiResultList = new JSONArray();
            for (Integer signalStrength : checkResult.getIntListA()) {
                JSONObject jsonResult = new JSONObject();
                jsonResult.put("rssi", signalStrength);
                jsonArrayRssiResultList.add(jsonResult);
            }
            jsonObjectRssiResult.put("resultList", jsonArrayRssiResultList);
            jsonObjectSummary.put("rssiResult", jsonObjectRssiResult);
            JSONObject jsonObjectPingResult = new JSONObject();
            JSONArray jsonArrayPingResultList = new JSONArray();
            // One entry per configured ping address, read at the same index from the five ping
            // lists. runPing adds exactly one row per address, which keeps the indices aligned.
            // sendNum and bytes come from the configuration, not from the measurement.
            for (int i = 0; i < thresholds.getPingAddresses().size(); i++) {
                JSONObject jsonResult = new JSONObject();
                jsonResult.put("ip", thresholds.getPingAddresses().get(i));
                jsonResult.put("bytes", thresholds.getPingBytes());
                jsonResult.put("sendNum", thresholds.getPingTimes());
                jsonResult.put("receiveNum", checkResult.getIntListE().get(i));
                jsonResult.put("lossPercent", checkResult.getFloatListF().get(i));
                jsonResult.put("min", checkResult.getFloatListD().get(i));
                jsonResult.put("max", checkResult.getFloatListE().get(i));
                jsonResult.put("avg", checkResult.getFloatListC().get(i));
                jsonArrayPingResultList.add(jsonResult);
            }
            jsonObjectPingResult.put("resultList", jsonArrayPingResultList);
            jsonObjectSummary.put("pingResult", jsonObjectPingResult);
            JSONObject jsonObjectSpeedResult = new JSONObject();
            JSONArray jsonArraySpeedResultList = new JSONArray();
            // Only a download figure, in the score's ×1024 unit, is reported. Upload is sent
            // empty.
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("upload", "");
            jsonResult.put("download", checkResult.getScore());
            jsonArraySpeedResultList.add(jsonResult);
            jsonObjectSpeedResult.put("resultList", jsonArraySpeedResultList);
            jsonObjectSummary.put("speedResult", jsonObjectSpeedResult);
            JSONObject jsonObjectChannelResult = new JSONObject();
            JSONArray jsonArrayChannelResultList = new JSONArray();
            // One entry per scan round, five in a full run. A round without scan access
            // contributes -1 in every field.
            for (int i = 0; i < checkResult.getIntListC().size(); i++) {
                jsonResult = new JSONObject();
                jsonResult.put("sameFreq", checkResult.getIntListF().get(i));
                jsonResult.put("sameFreqRssi", checkResult.getIntListB().get(i));
                jsonResult.put("neibFreq", checkResult.getIntListJ().get(i));
                jsonResult.put("neibFreqRssi", checkResult.getIntListC().get(i));
                jsonArrayChannelResultList.add(jsonResult);
            }
            jsonObjectChannelResult.put("resultList", jsonArrayChannelResultList);
            // signal stronger than 10db of current ssid
            if (!TextUtils.isEmpty(sameNameStrongerSsid)) {
                jsonObjectChannelResult.put("sameName10DBStronger", sameNameStrongerSsid);
                jsonObjectChannelResult.put("sameName10DBStringerLevel", sameNameStrongerRssi);
            }
            jsonObjectSummary.put("channelResult", jsonObjectChannelResult);
            JSONObject jsonObjectWebResult = new JSONObject();
            JSONArray jsonArrayWebResultList = new JSONArray();
            for (int i = 0; i < thresholds.getWebAddresses().size(); i++) {
                jsonResult = new JSONObject();
                jsonResult.put("webAddr", thresholds.getWebAddresses().get(i) + "");
                // Web delays are positional as well. A value of -1 means timeout and -2 means load
                // error.
                jsonResult.put("delay", checkResult.getLongListA().get(i));
                jsonArrayWebResultList.add(jsonResult);
            }
            jsonObjectWebResult.put("resultList", jsonArrayWebResultList);
            jsonObjectSummary.put("webResult", jsonObjectWebResult);
            JSONObject jsonObjectAssocResult = new JSONObject();
            JSONArray jsonArrayAssocResultList = new JSONArray();
            for (int i = 0; i < checkResult.getLongListB().size(); i++) {
                jsonResult = new JSONObject();
                jsonResult.put("assocTime", checkResult.getLongListB().get(i));
                jsonArrayAssocResultList.add(jsonResult);
            }
            // Distinct BSSIDs are appended to the association array after the time entries, and
            // only when reassociation reached more than one AP.
            if (associatedBssids.size() > 1) {
                for (Map.Entry<String, String> entry : associatedBssids.entrySet()) {
                    String bssid = entry.getKey();
                    jsonResult = new JSONObject();
                    jsonResult.put("bssid", bssid);
                    jsonArrayAssocResultList.add(jsonResult);
                }
            }
            jsonObjectAssocResult.put("resultList", jsonArrayAssocResultList);
            jsonObjectSummary.put("assocResult", jsonObjectAssocResult);
            Logger2.logInfo(LOG_TAG, jsonObjectSummary.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logInfo(LOG_TAG, "jsonSummary failed " + e.getMessage());
        }
        return jsonObjectSummary;
    }

    /**
     * Adds the three stored scores, each 0 to 100, and divides by 300. For example, 90 + 70 + 60 =
     * 220 gives a rate of about 0.733, which falls in the middle grade (> 0.6 but not > 0.8). It
     * then fills the result views, builds the evaluation and summary JSON, saves the report
     * locally, and posts the compressed, encrypted summary. A null or failed response writes that
     * posted body to a file instead.
     */
    private void showResult() {
        releaseResources();
        findViewById(R.id.imageView_header_bg).setVisibility(View.VISIBLE);
        resultHeaderLayout.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        int totalScore = reportRecord.getExpScore() + reportRecord.getSignalScore() + reportRecord.getSafetyScore();
        float rate = totalScore / 300f;
        Logger2.logError(LOG_TAG, "rate " + rate + " score " + totalScore);
        String grade, summary;
        if (rate > 0.8) {
            grade = "优";
            summary = getString(R.string.wifi_check_excellent);
        } else if (rate > 0.6) {
            grade = "良";
            summary = getString(R.string.wifi_check_ok);
        } else {
            grade = "差";
            summary = getString(R.string.wifi_check_terrible);
        }
        reportRecord.setRate(String.valueOf(rate));
        reportRecord.setGrade(grade);
        reportRecord.setSummary(summary);
        // The AP vendor is looked up from the BSSID and drives both the label and the brand logo.
        String ap_type = OuiLookup.lookupVendor(getApplicationContext(), currentBssid, false);
        apTypeText.setText(ap_type);
        NetworkUtils.setBrandLogo(ap_type, logoImage);
        reportRecord.setApType(ap_type);

        ssidText.setText(checkResult.getLabel());
        if (!TextUtils.isEmpty(currentAddress)) {
            locationText.setText(NetworkUtils.randomToken());
        } else {
            locationText.setText(NetworkUtils.randomToken());
        }
        reportRecord.setAddress(currentAddress);
        String phone_type = DeviceModel.getModelName();
        phoneTypeText.setText(phone_type);
        reportRecord.setPhoneType(phone_type);

        signalTestResultText.setText(reportRecord.getSignalResult());
        DecimalFormat df = new DecimalFormat("0.00");
        // The score holds the speed × 1024, so dividing gives Mbps. The icon bands are compared in
        // Mbps against the NetworkUtils thresholds, from the highest down.
        Double speed_Mbps = checkResult.getScore() / 1024;
        speedTestResultText.setText(df.format(speed_Mbps) + "Mbps");
        if (speed_Mbps > NetworkUtils.THRESHOLD_HIGH)
            speedImage.setImageResource(R.drawable.ic_speed_movie);
        else if (speed_Mbps > NetworkUtils.THRESHOLD_LOW)
            speedImage.setImageResource(R.drawable.ic_speed_game);
        else if (speed_Mbps > NetworkUtils.THRESHOLD_STEP)
            speedImage.setImageResource(R.drawable.ic_speed_browse);
        else
            speedImage.setImageResource(R.drawable.ic_speed_chat);
        reportRecord.setSpeed(String.valueOf(speed_Mbps));
        // Each lower band hides one more star, starting from star 5. Safety gains about 33.3 per
        // passed step, so a run passing two steps has a score of 66 and shows four stars, and one
        // step gives 33 and two stars.
        if (reportRecord.getSafetyScore() > 80) {
            safetyTestResultText.setText("5星级");
        } else if (reportRecord.getSafetyScore() > 60) {
            safetyTestResultText.setText("4星级");
            findViewById(R.id.imageView_star_5).setVisibility(View.INVISIBLE);
        } else if (reportRecord.getSafetyScore() > 40) {
            safetyTestResultText.setText("3星级");
            findViewById(R.id.imageView_star_5).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageView_star_4).setVisibility(View.INVISIBLE);
        } else if (reportRecord.getSafetyScore() > 20) {
            safetyTestResultText.setText("2星级");
            findViewById(R.id.imageView_star_5).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageView_star_4).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageView_star_3).setVisibility(View.INVISIBLE);
        } else {
            safetyTestResultText.setText("1星级");
            findViewById(R.id.imageView_star_5).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageView_star_4).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageView_star_3).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageView_star_2).setVisibility(View.INVISIBLE);
        }
        buddyTestResultText.setText(String.valueOf(ipManufacturerMap.size()));
        JSONArray connectedDevices = new JSONArray();
        // Only hosts 1 to 254 under subnetPrefix are checked, so the list contains only scanned
        // devices whose keys follow that prefix-plus-number form.
        for (int i = 1; i < 255; i++) {
            String currentIp = subnetPrefix + i;
            if (ipManufacturerMap.containsKey(currentIp)) {
                JSONObject deviceObject = new JSONObject();
                deviceObject.put("ip", currentIp);
                deviceObject.put("manu", ipManufacturerMap.get(currentIp));
                deviceObject.put("mac", ipMacMap.get(currentIp));
                connectedDevices.add(deviceObject);
            }
        }
        reportRecord.setIpList(connectedDevices.toString());
        reportRecord.setSubnetPrefix(subnetPrefix);
        // The evaluation must be built before saving because the record stores its text. "pn" is
        // added after saveWifiCheckInfo, so it appears only in the uploaded summary.
        resultJson = buildEvaluation();

        reportRecord.setResultJson(resultJson.toString());
        JSONObject jsonObjectSummary = buildSummaryJson();
        reportStore.saveWifiCheckInfo(reportRecord);
        jsonObjectSummary.put("pn", getPackageName());
        String jsonData = jsonObjectSummary.toString();

        try {
            // Compression and then encryption. If either step fails, the previous form is kept:
            // plain text when compression fails, compressed text when encryption fails.
            jsonData = DataCompressor.compress(jsonData);
        } catch (Exception e) {
            Logger2.logInfo(LOG_TAG, "failed to compress, transmit plain");
            e.printStackTrace();
        }
        try {
            jsonData = AesCipher.encrypt(jsonData, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String postBody = jsonData;
        Log.i(LOG_TAG, "post result");
        new ProgressPostTask("wmg/cubetest/postSdkTestResult", getApplicationContext(), false) {
            @Override
            protected void onNullResponse() {
                Log.i(LOG_TAG, "post dealwithResposeNull");
                // When the post gets no response or a failure, the exact body that was sent is
                // written locally, so the report can be recovered from the file.
                saveReport(postBody);
            }

            @Override
            protected void onParsedSuccess(String responseInfo) {
                Log.i(LOG_TAG, "post dealSuccess");
                JSONObject statusMessage = JSONObject.parseObject(responseInfo);
                String status = statusMessage.getString("status_msg").trim();
            }

            @Override
            protected void onParsedFailure(String responseInfo) {
                Log.i(LOG_TAG, "post dealFailure");
                saveReport(postBody);
            }
        }.execute(jsonData);
        resultsLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Writes the body under /wifimohoo/txt/wificheck/, named after the test code with ':' replaced
     * by '-' (HH:mm:ss becomes HH-mm-ss), which keeps the name free of colons.
     */
    private void saveReport(String report) {
        NetworkUtils.writeTextFile("/wifimohoo/txt/wificheck/", checkResult.getCode().replaceAll(":", "-"), report);
    }

    /**
     * Builds the evaluation shown on the detail screen. Each measured aspect becomes an item with
     * a title, a content text and a grade. Bad items also carry problem and advice texts. The
     * "good" and "bad" arrays are each added only when non-empty. Sections without data are
     * skipped: signal strength, interference and association appear only when their lists have
     * entries.
     */
    private JSONObject buildEvaluation() {
        JSONObject jsonObjectEvaResult = new JSONObject();
        jsonObjectEvaResult.put("ssid", checkResult.getLabel());
        jsonObjectEvaResult.put("bssid", currentBssid);
        jsonObjectEvaResult.put("ip", localIp);
        JSONArray jsonArrayGood = new JSONArray();
        JSONArray jsonArrayBad = new JSONArray();
        Integer DEFAULT_INT = -1;
        Float DEFAULT_FLOAT = -1.0f;
        Long DEFAULT_LONG = -1L;
        Long ERROR_LONG = -2L;
        if (checkResult.getIntListA().size() != 0) {
            int sum = 0;
            for (int r : checkResult.getIntListA()) {
                sum += r;
            }
            JSONObject jsonSignal = new JSONObject();
            jsonSignal.put("title", getString(R.string.signal_quality) + "-" + getString(R.string.rssi));
            // Integer average of the RSSI samples, truncated toward zero. For example, −60, −62,
            // −65, −61 and −70 sum to −318, and −318 / 5 gives −63.
            int dbm = sum / checkResult.getIntListA().size();
            if (dbm >= thresholds.getSignalThreshold()) {
                jsonSignal.put("content", "平均信号强度：" + dbm + " dBm");
                jsonSignal.put("eva", "优");
                jsonArrayGood.add(jsonSignal);
            } else {
                jsonSignal.put("content", "平均信号强度：" + dbm + " dBm，低于达标值：" + thresholds.getSignalThreshold() + " dBm");
                jsonSignal.put("problem", "问题：当信号弱时在该点位会出现速率不稳定并有掉线风险");
                jsonSignal.put("advice", "建议：提高无线路由器发射功率或增加覆盖设备");
                jsonSignal.put("eva", "差");
                jsonArrayBad.add(jsonSignal);
            }
        }
        if (checkResult.getIntListF().size() != 0) {
            boolean locationEnabled = NetworkUtils.isLocationEnabled(getApplicationContext());
            boolean scanInvalid = false;
            int maxSameFreq = 0;
            int maxSameFreqRssi = -255;
            int maxNeibFreq = 0;
            int maxNeibFreqRssi = -255;

            int strongSameNameMaxFreq = 0;
            int curSameFreqSameNameFreq = 0;
            // evaResult collects the items above the limits, evaNormal the ones within them
            String evaResult = "";
            String evaNormal = "";
            // Rounds marked with -1 (no scan access) are skipped and flag the scan as invalid. For
            // the others, the maxima are taken per field, and the same-name count is taken from
            // the round that had the most same-channel APs.
            for (int i = 0; i < checkResult.getIntListF().size(); i++) {
                if (checkResult.getIntListF().get(i).equals(DEFAULT_INT)) {
                    scanInvalid = true;
                    continue;
                }
                if (strongSameNameMaxFreq < checkResult.getIntListG().get(i)) {
                    strongSameNameMaxFreq = checkResult.getIntListG().get(i);
                }
                if (maxSameFreq < checkResult.getIntListF().get(i)) {
                    maxSameFreq = checkResult.getIntListF().get(i);
                    curSameFreqSameNameFreq = checkResult.getIntListH().get(i);
                }
                if (maxNeibFreq < checkResult.getIntListJ().get(i)) {
                    maxNeibFreq = checkResult.getIntListJ().get(i);
                }
                if (maxSameFreqRssi < checkResult.getIntListB().get(i)) {
                    maxSameFreqRssi = checkResult.getIntListB().get(i);
                }
                if (maxNeibFreqRssi < checkResult.getIntListC().get(i)) {
                    maxNeibFreqRssi = checkResult.getIntListC().get(i);
                }
            }
            // && binds tighter than ||, so counts are trusted either when location is on and every
            // round scanned, or when any round found a same-channel AP. Otherwise the item reports
            // missing scan data as a bad line.
            if (locationEnabled && !scanInvalid || maxSameFreq != 0) {
                if (maxSameFreq > thresholds.getSameFreqThreshold()) {
                    evaResult += "同频干扰数：" + maxSameFreq + " 个，超过达标值：" + thresholds.getSameFreqThreshold() + " 个，其中同名干扰：" + curSameFreqSameNameFreq + "个" + "\n";
                } else if (strongSameNameMaxFreq > 2) {
                    evaResult += "强同名同频干扰：" + strongSameNameMaxFreq + " 个" + "\n";
                } else if (maxSameFreq > 0) {
                    evaNormal += "同频干扰数：" + maxSameFreq + " 个" + "，其中同名干扰：" + curSameFreqSameNameFreq + "个" + "\n";
                } else {
                    evaNormal += "同频干扰数：" + maxSameFreq + " 个" + "\n";
                }
            } else {
                evaResult += "未获取到信号扫描信息，请检查系统的位置服务是否开启，以及在设置中允许魔盒使用权限" + "\n";
            }
            List<Map<String, Object>> sameChannelList = new ArrayList<>();
            for (String bssid : sameChannelRssi.keySet()) {
                Map<String, Object> sameChannelItem = new HashMap<>();
                sameChannelItem.put(keyBssid, MacUtils.formatMac(bssid));
                sameChannelItem.put(keySignal, sameChannelRssi.get(bssid));
                sameChannelItem.put(keySsid, sameChannelSsid.get(bssid));
                sameChannelList.add(sameChannelItem);
            }
            // Sorted with signalComparator. The first two entries in that order whose level is
            // above the same-channel RSSI threshold are collected, and the labelled break stops at
            // a third. The collected text is added only if the maximum level also exceeds the
            // threshold.
            Collections.sort(sameChannelList, signalComparator);
            int index = 0;
            String evaAdd = "";
            collectSameStrongInterfer:
            {
                for (Map<String, Object> item : sameChannelList) {
                    if ((int) item.get(keySignal) > thresholds.getSameFreqRssiThreshold()) {
                        if (index == 0) {
                            evaAdd += "最强同频干扰：" + item.get(keySsid) + " " + item.get(keyBssid) + " " + item.get(keySignal) + "dBm" + "\n";
                        } else if (index == 1) {
                            evaAdd += "第二强同频干扰：" + item.get(keySsid) + " " + item.get(keyBssid) + " " + item.get(keySignal) + "dBm" + "\n";
                        } else {
                            break collectSameStrongInterfer;
                        }
                        index++;
                    }
                }
            }
            List<Map<String, Object>> neibChannelList = new ArrayList<>();
            for (String bssid : neighborChannelRssi.keySet()) {
                Map<String, Object> neibChannelItem = new HashMap<>();
                neibChannelItem.put(keyBssid, MacUtils.formatMac(bssid));
                neibChannelItem.put(keySignal, neighborChannelRssi.get(bssid));
                neibChannelItem.put(keySsid, neighborChannelSsid.get(bssid));
                neibChannelList.add(neibChannelItem);
            }
            // The same top-two selection for adjacent-channel APs, using the adjacent-channel RSSI
            // threshold.
            Collections.sort(neibChannelList, signalComparator);
            index = 0;
            String evaNeibAdd = "";
            collectNeibStrongInterfer:
            {
                for (Map<String, Object> item : neibChannelList) {
                    if ((int) item.get(keySignal) > thresholds.getNeibFreqRssiThreshold()) {
                        if (index == 0) {
                            evaNeibAdd += "最强邻频干扰：" + item.get(keySsid) + " " + item.get(keyBssid) + " " + item.get(keySignal) + "dBm" + "\n";
                        } else if (index == 1) {
                            evaNeibAdd += "第二强邻频干扰：" + item.get(keySsid) + " " + item.get(keyBssid) + " " + item.get(keySignal) + "dBm" + "\n";
                        } else {
                            break collectNeibStrongInterfer;
                        }
                        index++;
                    }
                }
            }
            if (locationEnabled && !scanInvalid || maxNeibFreq != 0) {
                if (maxNeibFreq > thresholds.getNeibFreqThreshold()) {
                    evaResult += "邻频干扰数：" + maxNeibFreq + " 个，超过达标值：" + thresholds.getNeibFreqThreshold() + " 个" + "\n";

                } else {
                    evaNormal += "邻频干扰数：" + maxNeibFreq + " 个" + "\n";
                }
            }
            // -255 means no AP was counted in any round, so nothing is written for that strength.
            if (maxSameFreqRssi > thresholds.getSameFreqRssiThreshold()) {
                evaResult += "最大同频干扰强度：" + maxSameFreqRssi + " dBm，超过达标值：" + thresholds.getSameFreqRssiThreshold() + " dBm" + "\n";
                evaResult += evaAdd;
            } else if (maxSameFreqRssi != -255) {
                evaNormal += "最大同频干扰强度：" + maxSameFreqRssi + " dBm" + "\n";
            }
            if (maxNeibFreqRssi > thresholds.getNeibFreqRssiThreshold()) {
                evaResult += "最大邻频干扰强度：" + maxNeibFreqRssi + " dBm，超过达标值：" + thresholds.getNeibFreqRssiThreshold() + " dBm" + "\n";
                evaResult += evaNeibAdd;
            } else if (maxNeibFreqRssi != -255) {
                evaNormal += "最大邻频干扰强度：" + maxNeibFreqRssi + " dBm" + "\n";
            }
            if (!TextUtils.isEmpty(sameNameStrongerSsid)) {
                evaResult += "自身信号较弱且存在一个同SSID的强信号：" + sameNameStrongerSsid + " " + sameNameStrongerRssi + " dBm" + "\n";
            }
            JSONObject jsonObjectSignal = new JSONObject();
            jsonObjectSignal.put("title", getString(R.string.signal_quality) + "-" + getString(R.string.signal_interfere));
            // An empty evaResult means the count check above took its first branch and added a
            // line to evaNormal, so evaNormal is non-empty here and the substring only drops its
            // final newline.
            if (evaResult.equals("")) {
                jsonObjectSignal.put("content", evaNormal.substring(0, evaNormal.length() - 1));
                jsonObjectSignal.put("eva", "优");
                jsonArrayGood.add(jsonObjectSignal);
            } else {
                jsonObjectSignal.put("content", evaResult.substring(0, evaResult.length() - 1));
                jsonObjectSignal.put("problem", "问题：干扰会引发高延时、低吞吐风险");
                jsonObjectSignal.put("advice", "建议：对整网的信道功率重新规划，排查非wifi干扰，必要时关闭部分设备");
                jsonObjectSignal.put("eva", "差");
                jsonArrayBad.add(jsonObjectSignal);
            }
        }
        // Averages the association times that are not -1, and counts the -1 entries as timeouts.
        // For example, [300, -1, 500] gives (300 + 500) / 2 = 400 ms with one timeout. An average
        // of 0 means every attempt failed. The item counts as good only when every attempt
        // succeeded within the threshold and only one BSSID was seen.
        if (checkResult.getLongListB().size() != 0) {
            String evaResult = "";
            long totalAssocMS = 0;
            int count = 0;
            int failCount = 0;
            for (int i = 0; i < checkResult.getLongListB().size(); i++) {
                if (!checkResult.getLongListB().get(i).equals(DEFAULT_LONG)) {
                    totalAssocMS += checkResult.getLongListB().get(i);
                    count++;
                } else {
                    failCount++;
                }
            }
            if (count > 0)
                totalAssocMS /= count;
            boolean assocTimeValid = false;
            boolean permitted = false;
            if (totalAssocMS > thresholds.getAssocTimeThreshold()) {
                evaResult += "关联平均耗时：" + totalAssocMS + " ms，超过达标值：" + thresholds.getAssocTimeThreshold() + " ms" + "\n";
                if (failCount > 0)
                    evaResult += "关联超时：" + failCount + " 次" + "\n";
            } else if (totalAssocMS == 0) {
                evaResult += "关联超时：" + failCount + " 次" + "\n";
            } else if (failCount != 0) {
                evaResult += "关联超时：" + failCount + " 次" + "\n";
                evaResult += "关联平均耗时：" + totalAssocMS + " ms" + "\n";
            } else {
                assocTimeValid = true;
                permitted = true;
                evaResult += "关联平均耗时：" + totalAssocMS + " ms" + "\n";
            }
            boolean singleBssid = true;
            if (associatedBssids.size() > 1) {
                evaResult += "关联了以下bssid：";
                for (Map.Entry<String, String> entry : associatedBssids.entrySet()) {
                    String bssid = entry.getKey();
                    evaResult += bssid + " ";
                }
                evaResult += "\n";
                singleBssid = false;
                permitted = false;
            }
            String evaProblem;
            String evaAdvice;
            JSONObject jsonObjectAssoc = new JSONObject();
            // Every branch above ends evaResult with a newline, so cutting the last character is
            // always safe here.
            jsonObjectAssoc.put("content", evaResult.substring(0, evaResult.length() - 1));
            jsonObjectAssoc.put("title", getString(R.string.signal_quality) + "-" + getString(R.string.signal_assoc));
            if (permitted) {
                jsonObjectAssoc.put("eva", "优");
                jsonArrayGood.add(jsonObjectAssoc);
            } else {
                // The problem and advice texts depend on whether the time check failed, a second
                // BSSID appeared, or both happened.
                if (!assocTimeValid && !singleBssid) {
                    evaProblem = "问题：" + "\n"
                            + "  1. 影响上线体验或在漫游切换时引发网络中断风险" + "\n"
                            + "  2. 可能存在远端关联或用户频繁漫游风险影响体验";
                    evaAdvice = "建议：" + "\n"
                            + "  1. 重新做网络规划以及排除四周干扰源" + "\n"
                            + "  2. 检查周围同ssid名称的ap功率配置";
                } else if (!assocTimeValid) {
                    evaProblem = "问题：影响上线体验或在漫游切换时引发网络中断风险";
                    evaAdvice = "建议：重新做网络规划以及排除四周干扰源";
                } else {
                    evaProblem = "问题：可能存在远端关联或用户频繁漫游风险影响体验";
                    evaAdvice = "建议：检查周围同ssid名称的ap功率配置";
                }
                jsonObjectAssoc.put("problem", evaProblem);
                jsonObjectAssoc.put("advice", evaAdvice);
                jsonObjectAssoc.put("eva", "差");
                jsonArrayBad.add(jsonObjectAssoc);
            }
        }
        // One item per ping address, read at the same index from the avg and loss lists. An
        // address recorded as -1 gets the "no ping service" text but stays permitted, consistent
        // with the experience task awarding its step when loss is -1.
        for (int i = 0; i < checkResult.getFloatListC().size(); i++) {
            boolean permitted = true;
            String evaResult = "";
            if (checkResult.getFloatListC().get(i) > thresholds.getPingDelay()) {
                evaResult += "平均延时：" + String.valueOf(checkResult.getFloatListC().get(i)) + " ms，超过达标值：" + thresholds.getPingDelay() + " ms" + "\n";
                permitted = false;
            } else if (!checkResult.getFloatListC().get(i).equals(DEFAULT_FLOAT)) {
                evaResult += "平均延时：" + String.valueOf(checkResult.getFloatListC().get(i)) + " ms" + "\n";
            } else if (checkResult.getFloatListC().get(i).equals(DEFAULT_FLOAT)) {
                evaResult += "无法连通，可能由于对端关闭了ping服务" + "\n";
            } else {
                evaResult += "无法连通" + "\n";
                permitted = false;
            }
            // A -1 loss (no measurement) adds no loss line.
            if (checkResult.getFloatListF().get(i) > thresholds.getPingLossRate()) {
                evaResult += "丢包率：" + String.valueOf(checkResult.getFloatListF().get(i)) + "% ，超过达标值：" + thresholds.getPingLossRate() + "%" + "\n";
                permitted = false;
            } else if (!checkResult.getFloatListF().get(i).equals(DEFAULT_FLOAT)) {
                evaResult += "丢包率：" + String.valueOf(checkResult.getFloatListF().get(i)) + "%" + "\n";
            }
            if (!evaResult.equals("")) {
                JSONObject jsonObjectPing = new JSONObject();
                jsonObjectPing.put("content", evaResult.substring(0, evaResult.length() - 1));
                // The configuration keywords "gateway" and "dns" get readable labels. Any label
                // longer than 15 characters is cut to its first 15 characters plus "...".
                String pingItem = thresholds.getPingAddresses().get(i);
                if (pingItem.equals("gateway"))
                    pingItem = "网关";
                else if (pingItem.equals("dns"))
                    pingItem = "DNS";
                if (pingItem.length() > 15)
                    pingItem = pingItem.substring(0, 15) + "...";
                jsonObjectPing.put("title", getString(R.string.experience_quality) + "-" + getString(R.string.exp_ping) + "(" + pingItem + ")");
                if (permitted) {
                    jsonObjectPing.put("eva", "优");
                    jsonArrayGood.add(jsonObjectPing);
                } else {
                    jsonObjectPing.put("problem", "问题：链路不顺畅");
                    jsonObjectPing.put("advice", "建议：建议排除网络干扰风险，并检查网关、dns配置");
                    jsonObjectPing.put("eva", "差");
                    jsonArrayBad.add(jsonObjectPing);
                }
            }
        }
        // One item per recorded web result. The negative markers -1 (timeout) and -2 (error) fall
        // through the first comparison, and are then caught by the equality tests.
        for (int i = 0; i < checkResult.getLongListA().size(); i++) {
            String evaResult = "";
            boolean permitted = true;
            if (checkResult.getLongListA().get(i) > thresholds.getWebDelay()) {
                evaResult += "加载耗时：" + String.valueOf(checkResult.getLongListA().get(i)) + " ms，超过达标值：" + thresholds.getWebDelay() + " ms" + "\n";
                permitted = false;
            } else if (checkResult.getLongListA().get(i).equals(DEFAULT_LONG)) {
                evaResult += "加载超时" + "\n";
                permitted = false;
            } else if (checkResult.getLongListA().get(i).equals(ERROR_LONG)) {
                evaResult += "加载出错" + "\n";
                permitted = false;
            } else {
                evaResult += "加载耗时：" + String.valueOf(checkResult.getLongListA().get(i)) + " ms" + "\n";
            }
            JSONObject jsonObjectSpeed = new JSONObject();
            jsonObjectSpeed.put("content", evaResult.substring(0, evaResult.length() - 1));
            String webItem = thresholds.getWebAddresses().get(i);
            if (webItem.length() > 15)
                webItem = webItem.substring(0, 15) + "...";
            jsonObjectSpeed.put("title", getString(R.string.experience_quality) + "-" + getString(R.string.exp_web) + "(" + webItem + ")");
            if (permitted) {
                jsonObjectSpeed.put("eva", "优");
                jsonArrayGood.add(jsonObjectSpeed);
            } else {
                jsonObjectSpeed.put("problem", "问题：网页浏览慢");
                jsonObjectSpeed.put("advice", "建议：建议确认射频部署合理并检查dns配置");
                jsonObjectSpeed.put("eva", "差");
                jsonArrayBad.add(jsonObjectSpeed);
            }
        }
        String evaResult = "";
        // Above 1 Mbps the figure is shown in Mbps. Below it, the figure is shown in Kbps: a score
        // of 512 is 0.5 Mbps and is shown as "512.0 Kbps". The grade compares the raw score, so
        // the download threshold is in the same ×1024 unit.
        Double speed_Mbps = checkResult.getScore() / 1024;
        DecimalFormat df = new DecimalFormat("#.0");
        if (speed_Mbps > 1) {
            evaResult += getString(R.string.download_speed) + " " + df.format(speed_Mbps) + " Mbps";
        } else {
            evaResult += getString(R.string.download_speed) + " " + df.format(speed_Mbps * 1024) + " Kbps";
        }
        JSONObject jsonObjectDownload = new JSONObject();
        jsonObjectDownload.put("content", evaResult);
        jsonObjectDownload.put("title", getString(R.string.experience_quality) + "-" + getString(R.string.exp_speed));
        if (checkResult.getScore() >= thresholds.getDownloadThreshold()) {
            jsonObjectDownload.put("eva", "优");
            jsonArrayGood.add(jsonObjectDownload);
        } else {
            jsonObjectDownload.put("problem", "问题：网速有点慢");
            jsonObjectDownload.put("advice", "建议：优化您的Wifi，确认链路是否存在异常");
            jsonObjectDownload.put("eva", "差");
            jsonArrayBad.add(jsonObjectDownload);
        }
        JSONObject jsonObjectEncrypt = new JSONObject();
        jsonObjectEncrypt.put("title", getString(R.string.safety_quality) + "-" + getString(R.string.safety_encrpty));
        if (checkResult.isPassed()) {
            jsonObjectEncrypt.put("content", getString(R.string.net_is_encrypted));
            jsonObjectEncrypt.put("eva", "优");
            jsonArrayGood.add(jsonObjectEncrypt);
        } else {
            jsonObjectEncrypt.put("content", getString(R.string.net_is_not_encrypted));
            jsonObjectEncrypt.put("problem", "问题：无线网络是公开网络，存在安全隐患");
            jsonObjectEncrypt.put("advice", "建议：请确认是否开启了认证，友情提示由于无线未加密存在泄密风险");
            jsonObjectEncrypt.put("eva", "差");
            jsonArrayBad.add(jsonObjectEncrypt);
        }
        JSONObject jsonObjectARP = new JSONObject();
        String evaArpContent = "";
        jsonObjectARP.put("title", getString(R.string.safety_quality) + "-" + getString(R.string.safety_arp));
        // isConnected holds readArpTable's conflict result. When it is set, each line lists an IP
        // followed by all of its MACs, or a MAC followed by all of its IPs, for example "ip: mac1
        // mac2".
        if (!checkResult.isConnected()) {
            jsonObjectARP.put("content", getString(R.string.no_arp_detected));
            jsonObjectARP.put("eva", "优");
            jsonArrayGood.add(jsonObjectARP);
        } else {
            for (Map.Entry<String, Map<String, Object>> entry : arpIpToMacs.entrySet()) {
                if (entry.getValue().size() > 1) {
                    evaArpContent += entry.getKey() + ":";
                    for (String mac : entry.getValue().keySet()) {
                        evaArpContent += " " + mac;
                    }
                    evaArpContent += "\r\n";
                }
            }
            for (Map.Entry<String, Map<String, Object>> entry : arpMacToIps.entrySet()) {
                if (entry.getValue().size() > 1) {
                    evaArpContent += entry.getKey() + ":";
                    for (String ip : entry.getValue().keySet()) {
                        evaArpContent += " " + ip;
                    }
                    evaArpContent += "\r\n";
                }
            }
            jsonObjectARP.put("content", evaArpContent + getString(R.string.arp_detected));
            jsonObjectARP.put("problem", "问题：可能受到ARP攻击，存在重大安全隐患及低性能风险");
            jsonObjectARP.put("advice", "建议：请确认网络中是否存在ARP代理，若无ARP代理，则可能存在诱骗行为，请开启路由器的ARP防火墙");
            jsonObjectARP.put("eva", "差");
            jsonArrayBad.add(jsonObjectARP);
        }
        JSONObject jsonObjectDNS = new JSONObject();
        jsonObjectDNS.put("title", getString(R.string.safety_quality) + "-" + getString(R.string.safety_dns));
        if (!checkResult.isTimedOut()) {
            jsonObjectDNS.put("content", getString(R.string.no_dns_detected));
            jsonObjectDNS.put("eva", "优");
            jsonArrayGood.add(jsonObjectDNS);
        } else {
            // The content includes the address that the test host actually resolved to, so the
            // user can see the unexpected result.
            jsonObjectDNS.put("content", DNS_TEST_HOST + getString(R.string.dns_result) + checkResult.getResultText());
            jsonObjectDNS.put("problem", "问题：可能受到dns劫持，存在重大安全隐患");
            jsonObjectDNS.put("advice", "建议：增强路由器管理权限，确认路由器dns配置（同运营商确认正确dns地址）");
            jsonObjectDNS.put("eva", "差");
            jsonArrayBad.add(jsonObjectDNS);
        }
        // Always rated good, matching SafetyCheckTask, which always awards the fishing step.
        JSONObject jsonObjectFishing = new JSONObject();
        jsonObjectFishing.put("title", getString(R.string.safety_quality) + "-" + getString(R.string.safety_fish));
        jsonObjectFishing.put("content", getString(R.string.no_fish_detected));
        jsonObjectFishing.put("eva", "优");
        jsonArrayGood.add(jsonObjectFishing);
        if (jsonArrayGood.size() != 0)
            jsonObjectEvaResult.put("good", jsonArrayGood);
        if (jsonArrayBad.size() != 0)
            jsonObjectEvaResult.put("bad", jsonArrayBad);
        return jsonObjectEvaResult;
    }

    /**
     * Hides the buttons and the device-list hint and shows the toolbar title for the capture, then
     * restores all three, so the shared image carries the title without the controls.
     */
    private void shareResult() {
        buttonsLayout.setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        findViewById(R.id.textView_look_buddy).setVisibility(View.INVISIBLE);
        headerLayout.invalidate();
        ShareUtil.saveScreenshot(this, headerLayout, captureShareBitmap(getApplicationContext(), headerLayout), "WIFICHECK_" + checkResult.getCode().replaceAll(":", "-"));
        findViewById(R.id.textView_look_buddy).setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Lists the devices found by the network scan, walking hosts 1 to 254 under subnetPrefix in
     * order, and shows them in a dialog through DeviceAdapter together with this device's address.
     */
    private void showBuddyDialog() {
        List<Map<String, String>> devices = new ArrayList<>();
        for (int i = 1; i < 255; i++) {
            String currentIp = subnetPrefix + i;
            if (ipManufacturerMap.containsKey(currentIp)) {
                Map<String, String> item = new HashMap<>();
                item.put("ip", currentIp);
                item.put("manu", ipManufacturerMap.get(currentIp));
                item.put("mac", ipMacMap.get(currentIp));
                devices.add(item);
            }
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        DeviceAdapter deviceAdapter = new DeviceAdapter(getApplicationContext(), devices, deviceAddress);
        alertBuilder.setTitle(getString(R.string.buddy));
        alertBuilder.setAdapter(deviceAdapter, null);
        alertBuilder.setPositiveButton(getString(R.string.ok), null);
        alertBuilder.show();
    }

    /**
     * Builds the share image. The footer is scaled to the view's width (a 720-px footer under a
     * 1080-px view gets a scale of 1.5). The canvas height is the view's height plus margins, plus
     * resultLayout's height plus margins, plus the scaled footer's height. The three parts are
     * drawn top to bottom on a white background, because RGB_565 has no alpha.
     */
    public Bitmap captureShareBitmap(Context context, View view) {
        int footericon = NetworkUtils.getFooterIconRes();
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), footericon);
        int tW = defaultBitmap.getWidth();
        int vW = view.getWidth();
        float scale = (float) vW / (float) tW;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap footer = Bitmap.createBitmap(defaultBitmap, 0, 0,
                defaultBitmap.getWidth(), defaultBitmap.getHeight(), matrix, true);
        int headerH = view.getHeight() + ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin +
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
        int resultH = resultLayout.getHeight() +
                ((ViewGroup.MarginLayoutParams) resultLayout.getLayoutParams()).topMargin +
                ((ViewGroup.MarginLayoutParams) resultLayout.getLayoutParams()).bottomMargin;
        Bitmap image = Bitmap.createBitmap(vW, headerH + resultH + footer.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(context.getResources().getColor(R.color.white));
        view.draw(canvas);
        Bitmap resultBitmap = Bitmap.createBitmap(vW, resultH, Bitmap.Config.RGB_565);
        Canvas resultCanvas = new Canvas(resultBitmap);
        resultCanvas.drawColor(context.getResources().getColor(R.color.white));
        resultLayout.draw(resultCanvas);
        canvas.drawBitmap(resultBitmap, 0, headerH, null);
        canvas.drawBitmap(footer, 0, headerH + resultH, null);
        return image;
    }

    /**
     * Runs four checks in order, each marking its row 0 to 3 as done through publishProgress. Each
     * of the ARP, DNS and fishing checks adds 100/3 when clean. The encryption result is stored
     * but adds no points, so the safety score takes values near 0, 33, 66 or 100.
     */
    private class SafetyCheckTask extends AsyncTask<Integer, Integer, String> {

        private final int PROGRESS_ENCRYPTION = 702;
        private final int PROGRESS_ARP = 703;
        private final int PROGRESS_DNS = 704;
        private final int PROGRESS_FISHING = 705;
        private final float SCORE_STEP = 100f / 3f;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            checkStatusList.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(WifiCheckActivity.this, R.anim.list_anim);
            LayoutAnimationController controller = new LayoutAnimationController(animation);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            controller.setDelay(0.4f);
            checkStatusList.setLayoutAnimation(controller);
        }

        @Override
        protected String doInBackground(Integer... integers) {
            if (!isCancelled()) {
                // Starts the network device scan at the beginning of the run, so its device maps
                // can arrive while the remaining stages run, before showResult reads them.
                mainHandler.sendEmptyMessage(MSG_START_ARP_SCAN);
                Log.i(LOG_TAG, "check encryption begin");
                String capabilities = "";
                List<ScanResult> srList = NetworkUtils.getScanResultsIfPermitted(getApplicationContext(), wifiManager);
                if (srList != null) {
                    for (ScanResult scanResult : srList) {
                        // Keeps the capabilities of the scan entry whose BSSID matches the current
                        // connection. If none matches, or scanning is not permitted, the string
                        // stays empty.
                        capabilities = scanResult.BSSID.equals(wifiManager.getConnectionInfo().getBSSID()) ? scanResult.capabilities : capabilities;
                    }
                }
                // The saved configuration is consulted when NetworkUtils.categoryOf returns 0
                // for the capabilities. That includes the empty string left when the current BSSID
                // was not in the scan or scanning was not permitted. If no saved network matches
                // the current id, the network is rated unencrypted.
                if (NetworkUtils.categoryOf(capabilities) == 0) {
                    boolean gotSecurity = false;
                    for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
                        if (wifiConfiguration.networkId == wifiManager.getConnectionInfo().getNetworkId()) {
                            // A secure match ends the search. An insecure match keeps looking
                            // through the remaining networks with the same id, and the last one
                            // seen decides the result.
                            if (getSecurityLevel(wifiConfiguration) != 0) {
                                checkResult.setPassed(true);
                                gotSecurity = true;
                                break;
                            } else {
                                checkResult.setPassed(false);
                                gotSecurity = true;
                            }
                        }
                    }
                    if (!gotSecurity) {
                        checkResult.setPassed(false);
                    }
                } else {
                    checkResult.setPassed(true);
                }

                publishProgress(PROGRESS_ENCRYPTION);
                Log.i(LOG_TAG, "check arp begin");
                if (!isCancelled()) {
                    // Any duplicate in the ARP table counts as an attack. Only a clean table earns
                    // the step.
                    boolean isAttacked = readArpTable();
                    checkResult.setConnected(isAttacked);
                    if (!isAttacked) {
                        safetyScore += SCORE_STEP;
                        Logger2.logError(LOG_TAG, "exp score++");

                        SystemClock.sleep(500);
                    }

                    publishProgress(PROGRESS_ARP);
                    Log.i(LOG_TAG, "check dns begin");
                    if (!isCancelled()) {
                        try {
                            // Blocks on name resolution. An unknown host counts as not hijacked
                            // but earns no points. Only an address equal to FISHING_AP_IP earns
                            // the step.
                            InetAddress dns = InetAddress.getByName(DNS_TEST_HOST);
                            String resultIp = dns.getHostAddress();
                            Logger2.logError(LOG_TAG, "dns parse " + DNS_TEST_HOST + " = " + resultIp);
                            checkResult.setResultText(resultIp);
                            if (resultIp.equals(FISHING_AP_IP)) {
                                checkResult.setTimedOut(false);
                                safetyScore += SCORE_STEP;
                                Logger2.logError(LOG_TAG, "exp score++");

                                SystemClock.sleep(500);
                            } else {
                                checkResult.setTimedOut(true);
                            }
                        } catch (UnknownHostException e) {
                            checkResult.setTimedOut(false);
                            Logger2.logInfo(LOG_TAG, "e " + e.getMessage());
                            e.printStackTrace();
                        }
                        publishProgress(PROGRESS_DNS);
                        Log.i(LOG_TAG, "check fishing ap begin");
                        // No separate probe runs here. The step is always awarded and row 3 is
                        // marked as done after a pause.
                        safetyScore += SCORE_STEP;
                        Logger2.logError(LOG_TAG, "exp score++");

                        SystemClock.sleep(500);
                        publishProgress(PROGRESS_FISHING);
                        SystemClock.sleep(1000);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            switch (values[0]) {
                case PROGRESS_ENCRYPTION:
                    checkItems.get(0).put(KEY_STATUS, STATUS_DONE);
                    animatedAdapter.notifyDataSetChanged();
                    Log.i(LOG_TAG, "check encryption end");
                    break;
                case PROGRESS_ARP:
                    checkItems.get(1).put(KEY_STATUS, STATUS_DONE);
                    animatedAdapter.notifyDataSetChanged();
                    Log.i(LOG_TAG, "check safety arp end");
                    break;
                case PROGRESS_DNS:
                    checkItems.get(2).put(KEY_STATUS, STATUS_DONE);
                    animatedAdapter.notifyDataSetChanged();
                    Log.i(LOG_TAG, "check safety dns end");
                    break;
                case PROGRESS_FISHING:
                    checkItems.get(3).put(KEY_STATUS, STATUS_DONE);
                    animatedAdapter.notifyDataSetChanged();
                    Log.i(LOG_TAG, "check safety fish end");
                    break;

            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Random random = new Random();
            // The score is truncated to int for display and storage, then matched to the 80/60
            // bands. The experience stage is posted one second later.
            final float score = safetyScore;
            safetyResultText.setText(String.valueOf((int) score));
            String summary;
            if (score > 80) {
                int index = random.nextInt(SAFETY_HIGH_LABELS.length);
                summary = SAFETY_HIGH_LABELS[index];
            } else if (score > 60) {
                int index = random.nextInt(SAFETY_MID_LABELS.length);
                summary = SAFETY_MID_LABELS[index];
            } else {
                int index = random.nextInt(SAFETY_LOW_LABELS.length);
                summary = SAFETY_LOW_LABELS[index];
            }
            reportRecord.setSafetyScore((int) score);
            reportRecord.setSafetyText(summary);
            mainHandler.sendEmptyMessageDelayed(MSG_EXP_START, 1000);
            Log.i(LOG_TAG, "safety check end");

        }
    }

    /**
     * Pings each configured address, times each configured web page, then runs one download test.
     * Every passing check adds scorePerCheck, so a fully passing run totals 100. The UI thread
     * loads the pages while this background thread waits on the shared flags.
     */
    private class ExperienceCheckTask extends AsyncTask<Integer, Integer, String> {

        /**
         * One share per ping address, per web address, and one for the speed test. For example, 3
         * pings and 2 pages give 100 / 6 ≈ 16.67 per check. It is evaluated when the task is
         * constructed, so thresholds must already be loaded.
         */
        public final float scorePerCheck = 100f / (thresholds.getPingAddresses().size() + thresholds.getWebAddresses().size() + 1);
        private final int PROGRESS_PING = 702;
        private final int PROGRESS_WEB = 703;
        private final int PROGRESS_WEB_LOAD = 704;
        private final int PROGRESS_SPEED = 705;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the safety rows with three rows, at 0, 1 and 2, which PROGRESS_PING,
            // PROGRESS_WEB and PROGRESS_SPEED mark as done.
            checkItems.clear();
            animatedAdapter.notifyDataSetChanged();
            addCheckItem(getString(R.string.wifi_check_connectivity), STATUS_PENDING, checkItems, 0);
            addCheckItem(getString(R.string.wifi_check_web), STATUS_PENDING, checkItems, 1);
            addCheckItem(getString(R.string.wifi_check_speed), STATUS_PENDING, checkItems, 2);
            animatedAdapter.notifyDataSetChanged();
            Animation animation = AnimationUtils.loadAnimation(WifiCheckActivity.this, R.anim.list_anim);
            LayoutAnimationController controller = new LayoutAnimationController(
                    animation);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            controller.setDelay(0.4f);
            checkStatusList.setLayoutAnimation(controller);
        }

        @Override
        protected String doInBackground(Integer... integers) {
                Log.i(LOG_TAG, "check ping begin");
                for (int i = 0; i < thresholds.getPingAddresses().size(); i++) {
                    if (isCancelled())
                        return null;
                    String address = thresholds.getPingAddresses().get(i);
                    int pingResult = -1;
                    // The keywords "gateway" and "dns" are replaced with the DHCP gateway and the
                    // primary DNS address. Any other entry is pinged as written.
                    if (address.equals("gateway")) {
                        address = NetworkUtils.ipToString(wifiManager.getDhcpInfo().gateway);
                        pingResult = runPing(address, thresholds.getPingTimes(), thresholds.getPingDelay(), thresholds.getPingLossRate());
                    } else if (address.equals("dns")) {
                        address = NetworkUtils.ipToString(wifiManager.getDhcpInfo().dns1);
                        pingResult = runPing(address, thresholds.getPingTimes(), thresholds.getPingDelay(), thresholds.getPingLossRate());
                    } else {
                        pingResult = runPing(address, thresholds.getPingTimes(), thresholds.getPingDelay(), thresholds.getPingLossRate());
                    }
                    // A failed ping still earns the step when its loss entry is -1, meaning no
                    // measurement was made. That index is valid because runPing adds one loss
                    // entry per address before this check.
                    if (pingResult >= 0) {
                        expScore += scorePerCheck;
                        Logger2.logError(LOG_TAG, "exp score++");

                    } else {
                        Float DEFAULT_FLOAT = -1.0f;
                        if (checkResult.getFloatListF().get(i).equals(DEFAULT_FLOAT)) {
                            expScore += scorePerCheck;
                            Logger2.logError(LOG_TAG, "exp score++");

                        }
                    }
                }
                publishProgress(PROGRESS_PING);
                // For each URL, the load is handed to the UI thread and pageFinished is polled
                // once per second, up to getWebTimeout()/1000 times after a 500 ms pause. A 10000
                // ms timeout allows about 10.5 s. If the page never finishes, a -1 result is
                // recorded. The loop then waits for webNextReady, which only MSG_WEB_READY sets
                // after a result for this URL.
                webUrlIndex = 0;
                while (webUrlIndex < thresholds.getWebAddresses().size()) {
                    if (isCancelled())
                        return null;
                    // Both flags are cleared before the load is requested, so state left from the
                    // previous URL cannot end this wait early.
                    pageFinished = false;
                    webNextReady = false;
                    publishProgress(PROGRESS_WEB_LOAD);
                    SystemClock.sleep(500);
                    for (int i = 0; i < thresholds.getWebTimeout() / 1000; i++) {
                        if (pageFinished)
                            break;
                        SystemClock.sleep(1000);
                    }
                    if (!pageFinished) {
                        pageFinished = true;
                        Logger2.logError(LOG_TAG, "WEB_TIMEOUT");
                        if (checkResult.getLongListA().size() < webUrlIndex) {
                            checkResult.recordSpeedAttempt();
                            checkResult.addLongListA(-1);
                            mainHandler.sendEmptyMessageDelayed(MSG_WEB_READY, 1000);
                        }
                    }
                    while (!webNextReady) {
                        SystemClock.sleep(1000);
                    }
                }
                publishProgress(PROGRESS_WEB);
                SystemClock.sleep(500);
                Log.i(LOG_TAG, "check speed begin");
                int retry_times = 0;
                // Waits up to 15 s, one poll per second, for serverUrl. It stops early when the
                // lookup has failed or a URL is already known. Without a URL, the last server that
                // produced a positive speed is used. If there is none, the speed counts as 0.
                while (true) {
                    if (serverNotFound)
                        break;
                    if (retry_times >= 15)
                        break;
                    if (!TextUtils.isEmpty(serverUrl))
                        break;
                    retry_times++;
                    SystemClock.sleep(1000);
                }
                Logger2.logError(LOG_TAG, "serverUrl " + serverUrl);
                if (TextUtils.isEmpty(serverUrl)) {
                    serverUrl = SpeedTestPrefs.getExServer(getApplicationContext());
                    Logger2.logError(LOG_TAG, "read last server: " + serverUrl);
                }
                if (TextUtils.isEmpty(serverUrl)) {
                    checkResult.setScore(0.0);
                } else {
                    // speedTestHandler sets speedTestDone when the average arrives, and the wait
                    // below has no deadline of its own.
                    ServerSelector.testDownloadSpeed(serverUrl, false, speedTestHandler, 6);
                    while (!speedTestDone) {
                        SystemClock.sleep(1000);
                    }
                }
                // speed test
                if (checkResult.getScore() >= thresholds.getDownloadThreshold()) {
                    expScore += scorePerCheck;
                    Logger2.logError(LOG_TAG, "exp score++");

                }
                publishProgress(PROGRESS_SPEED);
                SystemClock.sleep(1000);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            switch (values[0]) {
                case PROGRESS_PING:
                    checkItems.get(0).put(KEY_STATUS, STATUS_DONE);
                    animatedAdapter.notifyDataSetChanged();
                    Log.i(LOG_TAG, "check exp ping end");
                    break;
                case PROGRESS_WEB:
                    webView.stopLoading();
                    checkItems.get(1).put(KEY_STATUS, STATUS_DONE);
                    animatedAdapter.notifyDataSetChanged();
                    Log.i(LOG_TAG, "check exp web end");
                    break;
                case PROGRESS_WEB_LOAD:
                    Log.i(LOG_TAG, "check exp web begin");
                    webView.stopLoading();
                    webStartTime = System.currentTimeMillis();
                    String url = thresholds.getWebAddresses().get(webUrlIndex);
                    webUrlIndex++;
                    if (!url.contains("://"))
                        url = "http://" + url;
                    Logger2.logError(LOG_TAG, "web " + url);
                    webView.loadUrl(url);
                    break;
                case PROGRESS_SPEED:
                    checkItems.get(2).put(KEY_STATUS, STATUS_DONE);
                    animatedAdapter.notifyDataSetChanged();
                    Log.i(LOG_TAG, "check exp speed end");
                    break;

            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Random random = new Random();
            // The score is truncated and matched to the 80/60 bands, and the signal stage starts
            // immediately.
            final float score = expScore;
            experienceResultText.setText(String.valueOf((int) score));
            String summary;
            if (score > 80) {
                int index = random.nextInt(EXP_HIGH_LABELS.length);
                summary = EXP_HIGH_LABELS[index];
            } else if (score > 60) {
                int index = random.nextInt(EXP_MID_LABELS.length);
                summary = EXP_MID_LABELS[index];
            } else {
                int index = random.nextInt(EXP_LOW_LABELS.length);
                summary = EXP_LOW_LABELS[index];
            }
            reportRecord.setExpScore((int) score);
            reportRecord.setExperienceText(summary);
            mainHandler.sendEmptyMessage(MSG_SIGNAL_START);
            Log.i(LOG_TAG, "EXP check task end");
        }
    }

    /**
     * Takes 5 RSSI samples, 5 scan rounds for interference, and getAssocTimes()
     * disconnect/reconnect cycles. Each passing sample, round or cycle adds SCORE_STEP, so a fully
     * passing run totals 100. The cycles briefly drop the Wi-Fi connection, and the task tries to
     * restore it at the end.
     */
    private class SignalCheckTask extends AsyncTask<Integer, Integer, String> {
        private final int PROGRESS_RSSI = 702;
        private final int PROGRESS_FREQUENCY = 703;
        private final int PROGRESS_ASSOCIATE = 704;
        /**
         * The 10 covers the five RSSI samples and the five scan rounds. For example, 5 association
         * cycles give 100 / 15 ≈ 6.67 per pass.
         */
        private final float SCORE_STEP = 100f / (thresholds.getAssocTimes() + 10);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            checkStatusList.setVisibility(View.VISIBLE);
            checkItems.clear();
            animatedAdapter.notifyDataSetChanged();
            addCheckItem(getString(R.string.wifi_check_rssi), STATUS_PENDING, checkItems, 0);
            addCheckItem(getString(R.string.wifi_check_interfere), STATUS_PENDING, checkItems, 1);
            addCheckItem(getString(R.string.wifi_check_assoc), STATUS_PENDING, checkItems, 2);
            animatedAdapter.notifyDataSetChanged();
            Animation animation = AnimationUtils.loadAnimation(WifiCheckActivity.this, R.anim.list_anim);
            LayoutAnimationController controller = new LayoutAnimationController(
                    animation);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            controller.setDelay(0.4f);
            checkStatusList.setLayoutAnimation(controller);
        }

        @Override
        protected String doInBackground(Integer... integers) {
            Log.i(LOG_TAG, "check signal rssi begin");
            int currentRssi;
            int i = 0;
            // Five samples one second apart. A sample at or above the signal threshold counts as a
            // pass. A missing connection info records -1 as a failed sample.
            while (activityAlive && i < 5) {
                if (isCancelled())
                    return null;
                i++;
                if (wifiManager.getConnectionInfo() != null) {
                    currentRssi = wifiManager.getConnectionInfo().getRssi();
                    if (currentRssi >= thresholds.getSignalThreshold()) {
                        checkResult.recordWebSuccess();
                        signalScore += SCORE_STEP;
                        Logger2.logError(LOG_TAG, "signal score++");

                    } else {
                        checkResult.recordWebAttempt();
                    }
                    checkResult.addIntListA(wifiManager.getConnectionInfo().getRssi());
                } else {
                    checkResult.addIntListA(-1);
                    checkResult.recordWebAttempt();
                }
                SystemClock.sleep(1000);
            }
            publishProgress(PROGRESS_RSSI);
            Log.i(LOG_TAG, "check signal frequency begin");
            String bssid, bssid_trim;
            i = 0;
            // Each round requests a scan and waits one second before reading the results, so a
            // round may see results from an earlier scan.
            while (activityAlive && i < 5) {
                if (isCancelled())
                    return null;
                i++;
                wifiManager.startScan();
                SystemClock.sleep(1000);
                if (wifiManager.getConnectionInfo() != null &&
                        wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) {
                    if (wifiManager.getConnectionInfo().getBSSID() != null) {
                        bssid = wifiManager.getConnectionInfo().getBSSID();
                    } else {
                        bssid = "";
                    }
                } else {
                    bssid = "";
                }
                bssid_trim = bssid;
                boolean is_5ghz = false;
                // For a BSSID of full length, the first and last three characters are dropped, so
                // "aa:bb:cc:dd:ee:ff" becomes "bb:cc:dd:ee". Scan entries sharing these middle
                // octets can then be treated as the connected device.
                if (bssid.length() >= 17) {
                    bssid_trim = bssid.substring(3, bssid.length() - 3);
                    is_5ghz = true;
                }
                List<ScanResult> srList = NetworkUtils.getScanResultsIfPermitted(getApplicationContext(), wifiManager);
                if (srList != null) {
                    int currentFreq = -1;
                    for (ScanResult scanResult : srList) {
                        // The channel of the connected BSSID is taken from the scan. It falls back
                        // to the connection frequency on Lollipop and later when that BSSID is not
                        // in the scan.
                        currentFreq = scanResult.BSSID.equals(bssid) ? NetworkUtils.channelFromFrequency(scanResult.frequency) : currentFreq;
                    }
                    if (currentFreq == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && wifiManager.getConnectionInfo() != null)
                        currentFreq = NetworkUtils.channelFromFrequency(wifiManager.getConnectionInfo().getFrequency());

                    int rssi = wifiManager.getConnectionInfo().getRssi();
                    int sameFreqSameSmid = 0;
                    int sameFreqSameSmid15DBMore = 0;
                    int sameFreq = 0;
                    int sameFreqDiffSsid = 0;
                    int sameFreqSameRssi = -255;
                    int neibFreq = 0;
                    int neibFreqSameRssi = -255;

                    for (ScanResult scanResult : srList) {
                        String scanBssid = is_5ghz ? scanResult.BSSID.substring(3, scanResult.BSSID.length() - 3) : scanResult.BSSID;
                        int scanChannel = NetworkUtils.channelFromFrequency(scanResult.frequency);
                        // An entry is treated as the connected AP if its BSSID matches exactly, or
                        // if its middle octets match and its level is within ±5 dB of the
                        // connection. For example, with own RSSI −60, a match at −63 is excluded
                        // while one at −70 is counted.
                        boolean sameBssid = (scanBssid.equals(bssid_trim) && scanResult.level <= rssi + 5 && scanResult.level >= rssi - 5) || scanResult.BSSID.equals(bssid);

                        // Only when the own signal is below −70: a different BSSID with the same
                        // SSID that is at least 10 dB stronger is remembered, and the strongest
                        // across all rounds is kept. For example, own −75 accepts a candidate at
                        // −65 or above.
                        if (rssi < -70 && currentSsid.equals(NetworkUtils.stripQuotes(scanResult.SSID))
                                && scanResult.level >= rssi + 10 && !scanResult.BSSID.equals(bssid)) {
                            if (scanResult.level > sameNameStrongerRssi) {
                                sameNameStrongerRssi = scanResult.level;
                                sameNameStrongerSsid = scanResult.BSSID;
                            }
                        }
                        // Same-channel APs count only above −85 dBm. The per-BSSID maps keep the
                        // strongest level across rounds. Same-SSID APs are counted separately, and
                        // those within 15 dB of the own signal also count as strong.
                        if (scanChannel == currentFreq && scanResult.level > -85 && !sameBssid) {
                            sameFreq++;
                            if (sameChannelRssi.containsKey(scanResult.BSSID)) {
                                if (sameChannelRssi.get(scanResult.BSSID) < scanResult.level) {
                                    sameChannelRssi.put(scanResult.BSSID, scanResult.level);
                                    sameChannelSsid.put(scanResult.BSSID, NetworkUtils.stripQuotes(scanResult.SSID));
                                }
                            } else {
                                sameChannelRssi.put(scanResult.BSSID, scanResult.level);
                                sameChannelSsid.put(scanResult.BSSID, NetworkUtils.stripQuotes(scanResult.SSID));
                            }
                            if (currentSsid.equals(NetworkUtils.stripQuotes(scanResult.SSID))) {
                                sameFreqSameSmid++;
                                if (scanResult.level > rssi - 15) {
                                    sameFreqSameSmid15DBMore++;
                                }
                            } else {
                                sameFreqDiffSsid++;
                            }
                            if (scanResult.level > sameFreqSameRssi) {
                                sameFreqSameRssi = scanResult.level;
                            }
                        } else if (NetworkUtils.isAdjacentChannel(currentFreq, scanChannel)) {
                            neibFreq++;
                            if (neighborChannelRssi.containsKey(scanResult.BSSID)) {
                                if (neighborChannelRssi.get(scanResult.BSSID) < scanResult.level) {
                                    neighborChannelRssi.put(scanResult.BSSID, scanResult.level);
                                    neighborChannelSsid.put(scanResult.BSSID, NetworkUtils.stripQuotes(scanResult.SSID));
                                }
                            } else {
                                neighborChannelRssi.put(scanResult.BSSID, scanResult.level);
                                neighborChannelSsid.put(scanResult.BSSID, NetworkUtils.stripQuotes(scanResult.SSID));
                            }
                            if (scanResult.level > neibFreqSameRssi) {
                                neibFreqSameRssi = scanResult.level;
                            }
                        }
                    }
                    Logger2.logError(LOG_TAG, "same " + sameFreq + " sameFreqSameSsid " + sameFreqSameSmid + " sameFreqDiffSsid " +
                            sameFreqDiffSsid + " sameSsid15DB " + sameFreqSameSmid15DBMore + " samerssi " + sameFreqSameRssi +
                            " neib " + neibFreq + " neibrssi " + neibFreqSameRssi);
                    // A round passes only when all four figures are strictly below their
                    // thresholds.
                    if (sameFreq < thresholds.getSameFreqThreshold() && sameFreqSameRssi < thresholds.getSameFreqRssiThreshold()
                            && neibFreq < thresholds.getNeibFreqThreshold() && neibFreqSameRssi < thresholds.getNeibFreqRssiThreshold()) {
                        checkResult.recordSuccessfulSample();
                        signalScore += SCORE_STEP;
                        Logger2.logError(LOG_TAG, "signal score++");
                    } else {
                        checkResult.recordSample();
                    }
                    // These seven lists gain one entry per round, in the same order, so an index
                    // identifies the round across all of them when buildEvaluation and
                    // buildSummaryJson read them.
                    checkResult.addIntListF(sameFreq);
                    checkResult.addIntListB(sameFreqSameRssi);
                    checkResult.addIntListI(sameFreqDiffSsid);
                    checkResult.addIntListH(sameFreqSameSmid);
                    checkResult.addIntListG(sameFreqSameSmid15DBMore);
                    checkResult.addIntListJ(neibFreq);
                    checkResult.addIntListC(neibFreqSameRssi);
                } else {
                    Logger2.logInfo(LOG_TAG, "no srList!");
                    // Without scan results, every list gets -1 for the round. buildEvaluation
                    // treats a -1 in IntListF as an invalid scan.
                    checkResult.addIntListF(-1);
                    checkResult.addIntListB(-1);
                    checkResult.addIntListI(-1);
                    checkResult.addIntListH(-1);
                    checkResult.addIntListG(-1);
                    checkResult.addIntListJ(-1);
                    checkResult.addIntListC(-1);
                }
            }
            publishProgress(PROGRESS_FREQUENCY);
            Log.i(LOG_TAG, "check signal associate begin");
            i = 0;
            // the wait counter is reset for each attempt
            int retry = 0;
            long assocTime;
            while (activityAlive && i < thresholds.getAssocTimes()) {
                if (isCancelled())
                    return null;
                i++;
                retry = 0;
                wifiManager.disconnect();
                // Waits in 200 ms steps for the link to drop, up to getAssocTimeout()/200 steps
                // (25 steps for 5000 ms). The reconnect wait below continues the same counter, so
                // both waits share one budget. If dropping used 10 steps, reconnecting gets 15.
                while (activityAlive && NetworkUtils.isWifiConnected(getApplicationContext())) {
                    if (retry >= thresholds.getAssocTimeout() / 200)
                        break;
                    Logger2.logError(LOG_TAG, "waiting for disconnected");
                    retry++;
                    SystemClock.sleep(200);
                }
                if (!activityAlive)
                    return null;
                // A link that never dropped records -1 and skips the reconnect, so the timing is
                // not taken over a connection that never went down.
                if (retry >= thresholds.getAssocTimeout() / 200) {
                    Logger2.logError(LOG_TAG, "disconnect timeout");
                    checkResult.recordAssocAttempt();
                    checkResult.addLongListB(-1);
                    continue;
                }
                assocStartTime = System.currentTimeMillis();
                // Re-enables the network id still reported after the disconnect. When there is
                // none, it asks for a plain reconnect.
                int networkId = wifiManager.getConnectionInfo().getNetworkId();
                if (networkId != -1)
                    wifiManager.enableNetwork(networkId, true);
                else
                    wifiManager.reconnect();
                while (activityAlive && !NetworkUtils.isWifiConnected(getApplicationContext())) {
                    if (retry >= thresholds.getAssocTimeout() / 200)
                        break;
                    Logger2.logError(LOG_TAG, "waiting for reconnected");
                    retry++;
                    SystemClock.sleep(200);
                }
                assocEndTime = System.currentTimeMillis();
                if (!activityAlive)
                    return null;
                // A cycle is timed only when the device came back on the same SSID. It passes when
                // the time is under the threshold. Every distinct BSSID reached, other than the
                // all-zero one, is recorded to detect roaming between APs.
                if (NetworkUtils.isWifiConnected(getApplicationContext())) {
                    if (currentSsid.equals(NetworkUtils.stripQuotes(wifiManager.getConnectionInfo().getSSID()))) {
                        assocTime = assocEndTime - assocStartTime;
                        Logger2.logError(LOG_TAG, "assocTime " + assocTime);
                        if (assocTime < thresholds.getAssocTimeThreshold()) {
                            checkResult.recordAssocSuccess();
                            signalScore += SCORE_STEP;
                            Logger2.logError(LOG_TAG, "signal score++");

                        } else {
                            checkResult.recordAssocAttempt();
                        }
                        checkResult.addLongListB(assocTime);

                        String assocBssid = wifiManager.getConnectionInfo().getBSSID();
                        if (assocBssid != null && !assocBssid.equals("00:00:00:00:00:00") && !associatedBssids.containsKey(assocBssid)) {
                            associatedBssids.put(assocBssid, assocBssid);
                        }
                    } else {
                        Logger2.logError(LOG_TAG, "mSSID not equal " + wifiManager.getConnectionInfo().getSSID());
                        checkResult.recordAssocAttempt();
                        checkResult.addLongListB(-1);
                    }
                } else {
                    checkResult.recordAssocAttempt();
                    checkResult.addLongListB(-1);
                }
            }
            // If the last cycle left the device offline, one more reconnect is requested before
            // the stage ends.
            if (!NetworkUtils.isWifiConnected(getApplicationContext())) {
                Logger2.logError(LOG_TAG, "try to reconnect");
                if (wifiManager.getConnectionInfo() != null) {
                    int networkId = wifiManager.getConnectionInfo().getNetworkId();
                    if (networkId != -1)
                        wifiManager.enableNetwork(networkId, true);
                    else
                        wifiManager.reconnect();
                }
            }
            publishProgress(PROGRESS_ASSOCIATE);
            SystemClock.sleep(1000);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            switch (values[0]) {
                case PROGRESS_RSSI:
                    checkItems.get(0).put(KEY_STATUS, STATUS_DONE);
                    animatedAdapter.notifyDataSetChanged();
                    Log.i(LOG_TAG, "check signal rssi end");
                    break;
                case PROGRESS_FREQUENCY:
                    checkItems.get(1).put(KEY_STATUS, STATUS_DONE);
                    animatedAdapter.notifyDataSetChanged();
                    Log.i(LOG_TAG, "check signal frequency end");
                    break;
                case PROGRESS_ASSOCIATE:
                    checkItems.get(2).put(KEY_STATUS, STATUS_DONE);
                    animatedAdapter.notifyDataSetChanged();
                    Log.i(LOG_TAG, "check signal associate end");
                    break;

            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hides the progress list because this is the last stage. The score is truncated and
            // matched to the bands, and the results screen is posted one second later.
            checkStatusList.setVisibility(View.INVISIBLE);
            Random random = new Random();
            final float score = signalScore;
            signalResultText.setText(String.valueOf((int) score));
            String summary;
            if (score > 80) {
                int index = random.nextInt(SIGNAL_HIGH_LABELS.length);
                summary = SIGNAL_HIGH_LABELS[index];
            } else if (score > 60) {
                int index = random.nextInt(SIGNAL_MID_LABELS.length);
                summary = SIGNAL_MID_LABELS[index];
            } else {
                int index = random.nextInt(SIGNAL_LOW_LABELS.length);
                summary = SIGNAL_LOW_LABELS[index];
            }
            Logger2.logInfo(LOG_TAG, "setSignalScore=" + score);
            reportRecord.setSignalScore((int) score);
            reportRecord.setSignalText(summary);
            mainHandler.sendEmptyMessageDelayed(MSG_ALL_DONE, 1000);
        }
    }

    /**
     * Passes the evaluation JSON and the test code to the detail screen. resultJson exists only
     * after showResult.
     */
    public void onDetailClick(View view) {
        Intent intent = new Intent(this, WifiCheckResultDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("json", resultJson.toString());
        bundle.putString("date", checkResult.getCode());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the device list only when the scan reported at least one device.
     */
    public void onLookClick(View view) {
        if (ipManufacturerMap.size() > 0) {
            showBuddyDialog();
        }
    }

    /**
     * Clearing activityAlive first makes the loops and mainHandler stop. The tasks are cancelled
     * with interruption, and their loops exit at the next isCancelled or activityAlive check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activityAlive = false;
        if (safetyTask != null)
            safetyTask.cancel(true);
        if (expTask != null)
            expTask.cancel(true);
        if (signalTask != null)
            signalTask.cancel(true);
        if (webView != null)
            webView.stopLoading();
        releaseResources();
    }

    /**
     * Row states for checkItems. The adapter draws the done icon only for STATUS_DONE.
     */
    private static final int STATUS_PENDING = 0;
    private static final int STATUS_DONE = 1;
    private static final int STATUS_FAILED = 2;
    private static final int STATUS_SKIPPED = 3;
    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_WARN = 1;
    private static final int LEVEL_GOOD = 2;
    private static final int MODE_NONE = 0;
    private static final int MODE_SIMPLE = 1;
    private static final int MODE_FULL = 2;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen with the fade transition from finish.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }


    /**
     * Read arp table from proc node.
     *
     * @return returns true if duplicate entry detected.
     */
    public boolean readArpTable() {
        // Reads at most 1024 lines, taking the IP from column 0 and the MAC from column 3. It
        // skips the header row and all-zero MACs. The conflict flag is raised only when an already
        // known IP shows a new MAC, or a known MAC shows a new IP. For example, two IPs sharing
        // one MAC flag a conflict. The maps are fields, so repeated calls add to what earlier
        // calls collected.
        int readCount = 0;
        boolean arpConnected = false;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(new File("/proc/net/arp")));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (readCount >= 1024)
                    break;
                readCount++;
                String[] items = line.split("[ ]+");
                // matches() requires the whole token to equal "IP", so only the column header is
                // skipped.
                if (!items[0].matches("IP")) {
                    String ip = items[0];
                    String mac = items[3];
                    Logger2.logError(LOG_TAG, "read ip [" + ip + "], mac [" + mac + "]");
                    if (mac.equals("00:00:00:00:00:00"))
                        continue;
                    if (!arpIpToMacs.containsKey(ip)) {
                        Map<String, Object> maping = new HashMap<>();
                        maping.put(mac, "");
                        arpIpToMacs.put(ip, maping);
                    } else {
                        Map<String, Object> maping = arpIpToMacs.get(ip);
                        if (!maping.containsKey(mac)) {
                            maping.put(mac, "");
                            arpIpToMacs.put(ip, maping);
                            arpConnected = true;
                        }
                    }
                    if (!arpMacToIps.containsKey(mac)) {
                        Map<String, Object> maping = new HashMap<>();
                        maping.put(ip, "");
                        arpMacToIps.put(mac, maping);
                    } else {
                        Map<String, Object> maping = arpMacToIps.get(mac);
                        if (!maping.containsKey(ip)) {
                            maping.put(ip, "");
                            arpMacToIps.put(mac, maping);
                            arpConnected = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger2.logInfo(LOG_TAG, e.getMessage());
                }
            }
        }
        return arpConnected;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
