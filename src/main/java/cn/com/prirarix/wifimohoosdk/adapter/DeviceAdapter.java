/*
 * List adapter that shows one row per device map, with manufacturer, ip, mac and a brand logo. The
 * constructor records the local ip it is given and reads the local MAC once through
 * WifiDeviceInfo. getView reuses rows through a ViewHolder kept in the view tag. For the row whose
 * ip equals the local ip, it shows the ll_me container and replaces the manufacturer with a lookup
 * from the normalized local MAC. Every other row hides that container.
 */
package cn.com.prirarix.wifimohoosdk.adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifimohoosdk.R;
import cn.com.prirarix.wifimohoosdk.speedtest.NetworkUtils;
import cn.com.prirarix.wifimohoosdk.speedtest.OuiLookup;
import cn.com.prirarix.wifimohoosdk.speedtest.WifiDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceAdapter extends BaseAdapter {
    private Context context;
    private WifiManager wifiManager;
    private String localIp;
    private final String localMac;
    /**
     * Each map is read through the keys manu, ip and mac. The constructor stores the caller's list
     * itself rather than a copy, so the caller and the adapter share it.
     */
    private List<Map<String, String>> devices = new ArrayList<>();

    public DeviceAdapter(Context context, List devices, String ip) {
        this.devices = devices;
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService
                (Context.WIFI_SERVICE);
        localIp = ip;
        WifiDeviceInfo wdi = new WifiDeviceInfo(this.context);
        localMac = wdi.getMacAddress();
        Log.d("Mohoo", "ip " + ip + " mac " + localMac);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Holder pattern
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .adapter_device_item, parent, false);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_me);
            holder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.manuView = (TextView) convertView.findViewById(R.id.tv_manu_name);
            holder.ipView = (TextView) convertView.findViewById(R.id.tv_ip);
            holder.macView = (TextView) convertView.findViewById(R.id.tv_mac);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String manuName = devices.get(position).get("manu");
        // Null or empty manu text falls back to the unknown_manu label. Only the label changes, so
        // manuName stays empty for the logo call unless the local-ip branch replaces it.
        if (TextUtils.isEmpty(manuName)) {
            holder.manuView.setText(context.getString(R.string.unknown_manu));
        } else {
            holder.manuView.setText(manuName);
        }

        String ipStr = devices.get(position).get("ip");
        holder.ipView.setText(ipStr);

        String macStr = devices.get(position).get("mac");
        // The VISIBLE branch must reset visibility, because a reused row may still be hidden from
        // a device that had no mac.
        if (TextUtils.isEmpty(macStr)) {
            holder.macView.setVisibility(View.GONE);
        } else {
            holder.macView.setVisibility(View.VISIBLE);
            holder.macView.setText(macStr);
        }

        // localIp must not be null or this throws. Matching is exact string equality with the
        // row's ip.
        if (localIp.equals(ipStr)) {
            holder.container.setVisibility(View.VISIBLE);
            String mac = OuiLookup.normalizeMac(localMac);
            manuName = OuiLookup.lookupVendor(context, mac, true);
            holder.manuView.setText(manuName);
        } else {
            // INVISIBLE rather than GONE keeps the container's space, so local and non-local rows
            // have the same layout.
            holder.container.setVisibility(View.INVISIBLE);
        }
        // Called on every bind with the final manuName. For the local row that is the vendor
        // looked up from its own MAC.
        NetworkUtils.setBrandLogo(manuName, holder.logoView);
        return convertView;
    }

    static class ViewHolder { // 用来 存放 视图数据的容器
        TextView manuView;
        TextView ipView;
        TextView macView;
        ImageView logoView;
        LinearLayout container;
    }

}
