/*
 * Detects a wired eth0 interface by running "cat /proc/net/dev" in a shell and checking whether
 * any output line, once trimmed, starts with "eth0". One instance is created when the class loads
 * and is returned by getInstance, although hasEth0 is itself static. The static block also
 * constructs a Handler on the loading thread, which needs that thread to have a Looper.
 */
package com.meltara.measuresdk.util;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class NetworkChecker {
    private static NetworkChecker instance;

    static {
        // Binds a Handler to the Looper of the thread that loads this class
        new Handler();
        instance = new NetworkChecker();
    }

    public static NetworkChecker getInstance() {
        return instance;
    }

    public static boolean hasEth0() {
        boolean found = false;
        try {
            // Any exception here leaves found false. If the shell fails with an IOException,
            // execCommand returns an empty list, which gives the same result.
            List list = execCommand("cat /proc/net/dev");
            int size = list.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    // Once found is true it stays true for the remaining lines. The expression
                    // reduces to found = found || line starts with "eth0".
                    found = ((String) list.get(i)).trim().startsWith("eth0") ? true : found ? true
                            : found;
                }
            }
        } catch (Exception e) {
        }
        return found;
    }

    // Runs the command in a shell and collects its standard output, then its error output, line by line
    private static List execCommand(String cmd) {
        List list = new ArrayList();
        try {
            String[] cmdarrays = { "sh", "-c", cmd };
            // Running through "sh -c" lets the shell parse the whole command string.
            Process process = Runtime.getRuntime().exec(cmdarrays);

            BufferedReader bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader bufErrReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            while (true) {
                String res= bufReader.readLine();

                if (res== null)
                    break;

                if (res!= null)
                    list.add(res);
            }

            for (;;) {
                String res= bufErrReader.readLine();

                if (res== null)
                    break;

                if (res!= null)
                    list.add(res);
            }

        } catch (IOException ioe) {
            // On an IOException, the lines read so far are still returned.
            ioe.printStackTrace();
        }

        return list;
    }
}
