/*
 * Loads two MAC-prefix-to-vendor tables from asset files into static maps, then answers vendor
 * lookups from them. loadOuiTables must finish before lookupVendor returns anything other than the
 * unknown-manufacturer string. The loaded and loading flags let callers use needsLoading to decide
 * whether to start a load. Lookups search the wireless table first and the other table second.
 */
package cn.com.prirarix.wifimohoosdk.speedtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import cn.com.prirarix.wifimohoosdk.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "NewApi" })
public class OuiLookup {
	// Keys are stored exactly as they appear in the asset files. lookupVendor queries with
	// lower-case colon-separated prefixes, so the keys must use that form to match.
	private static Map<String, String> wirelessOuiMap;
	private static Map<String, String> otherOuiMap;

    private static Pattern macLinePattern = Pattern.compile("(.*)=(.*)");
    // loaded becomes true only after both tables have been read in full. loading is true while a
    // load is in progress and is reset on failure.
    private static boolean loaded = false;
    private static boolean loading = false;

    // True when no load has succeeded and none is running, for example before the first call or
    // after a failed load.
    public static boolean needsLoading() {
        return !loaded && !loading;
    }

    // The MAC must be colon-separated and at least 8 characters long, or substring throws. With
    // ignoreFirst false, a miss on the three-octet prefix retries with the first octet dropped.
    // Any miss, an empty MAC, or tables not yet loaded all return the unknown_manu string.
    public static String lookupVendor(final Context ctx,String mac,boolean ignoreFirst) {
        String vendor = null;
        if (!loaded || TextUtils.isEmpty(mac)) {
            return ctx.getString(R.string.unknown_manu);
        } else {
            // Keeps the first three octets. For example, "AA:BB:CC:DD:EE:FF" becomes "aa:bb:cc".
            mac = mac.substring(0, 8).toLowerCase();
            vendor = wirelessOuiMap.get(mac);
            if (TextUtils.isEmpty(vendor)) {
                vendor = otherOuiMap.get(mac);
                if (TextUtils.isEmpty(vendor)) {
                	if (!ignoreFirst) {
                		// Characters 3 to 8 drop the first octet, so "aa:bb:cc" becomes "bb:cc"
                		// for the second pair of lookups.
                		String tmp = mac.substring(3, 8).toLowerCase();
                		vendor = wirelessOuiMap.get(tmp);
                		if (TextUtils.isEmpty(vendor)) {
                			vendor = otherOuiMap.get(tmp);
                		}
					}
					
				}
			}
        }

        if (TextUtils.isEmpty(vendor)){
            return ctx.getString(R.string.unknown_manu);
        }
        return vendor;
    }

    // Converts dash-separated MACs to the colon form lookupVendor expects. For example,
    // "AA-BB-CC-DD-EE-FF" becomes "aa:bb:cc:dd:ee:ff".
    public static String normalizeMac(String mac) {
        return mac.replaceAll("-", ":").toLowerCase();
    }

    // Synchronized so that concurrent calls run one load at a time. Each call replaces both maps
    // with fresh ones before reading the assets.
    public static synchronized void loadOuiTables(Context ctx) {
        try {
            loading = true;
            Logger2.logError("Mohoo","initOuiMap starts");
            InputStream in = null;
            Scanner scanner = null;
            wirelessOuiMap = new HashMap<String, String>();
            in = ctx.getResources().getAssets().open("oui_fix_wireless.txt");
            scanner = new Scanner(in);
            scanner.useDelimiter("\n");
            String line,key,value;
            Matcher m;
            while (scanner.hasNext()) {
                line = scanner.next().trim();
                if (line.length() > 0) {
                    // Lines are split on "\n" and trimmed, which also removes a trailing carriage
                    // return. The greedy first group makes the key everything before the last '='.
                    // Lines without '=' are skipped.
                    m = macLinePattern.matcher(line);
                    if (m.matches()) {
                    	key = m.group(1);
                    	value = m.group(2);
						wirelessOuiMap.put(key, value);
                    }
                }
            }
            in.close();
            
            otherOuiMap = new HashMap<String, String>();
            in = ctx.getResources().getAssets().open("oui_fix_others.txt");
            scanner = new Scanner(in);
            scanner.useDelimiter("\n");
            while (scanner.hasNext()) {
            	line = scanner.next().trim();
            	if (line.length() > 0) {
            		m = macLinePattern.matcher(line);
            		if (m.matches()) {
            			key = m.group(1);
            			value = m.group(2);
            			otherOuiMap.put(key, value);
            		}
            	}
            }
            in.close();
            
            Logger2.logError("Mohoo","oui wireless size " + wirelessOuiMap.size() + "" + otherOuiMap.size());
            // loaded is set only after both files are read, so a partial table never counts as
            // loaded.
            loading = false;
            loaded = true;
        } catch (Exception e) {
            // On any failure, loaded keeps its earlier value and loading is cleared. needsLoading
            // therefore returns true again if no load had succeeded before.
            loading = false;
            e.printStackTrace();
        }
    }

}
