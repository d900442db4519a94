/*
 * Sets the shared DialTypeHolder.netType from the outcome of a network request. On a result it
 * sets 2 if an eth0 interface exists, otherwise 1 if Wi-Fi is connected. On error it sets 0.
 */
package com.meltara.measuresdk.util;

import android.content.Context;

import com.meltara.measuresdk.listener.NetStateListener;
import com.meltara.measuresdk.log.LogLevel;
import com.meltara.measuresdk.log.Logger2;

final class NetTypeCallback implements NetStateListener {
    private final Context context;

    NetTypeCallback(Context context)
    {
        this.context = context;
    }

    @Override
    public final void onResult(XmlDom response)
    {
        // The response itself is never read. If neither eth0 nor Wi-Fi is found, netType keeps
        // whatever value it had before.
        NetworkChecker checker = NetworkChecker.getInstance();
        if (checker.hasEth0())
        {
            DialTypeHolder.netType = 2;
            Logger2.log(LogLevel.E, DialTypeHolder.TAG, "netType = NET_TYPE_ETH");
        } else
        {
            if (DialTypeHolder.isWifiConnected(context))
            {
                DialTypeHolder.netType = 1;
                Logger2.log(LogLevel.E, DialTypeHolder.TAG, "netType = NET_TYPE_WIFI");
            }
        }
    }

    @Override
    public final void onError(String message)
    {
        DialTypeHolder.netType = 0;
        Logger2.log(LogLevel.E, DialTypeHolder.TAG, "netType = NET_TYPE_NONET");
    }
}
