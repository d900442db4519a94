/*
 * Keeps one TCP link to a server and carries DES-encrypted JSON commands over it. connect() clears
 * any old link, opens a socket with a 3 s connect timeout and a 180500 ms read timeout, and starts
 * a read thread and a write thread. It then sends auth command "01" and fires connected only if a
 * reply payload arrives. login() sends gateway login command "03" and, on any reply, schedules
 * heartbeat command "00". The heartbeat fires disconnect reason 5 once nothing has been received
 * for over 180500 ms. setRegisterInfo must be called first, because both the auth fields and the
 * cipher key come from it.
 */
package cc.talletro.ihome.wan.core.network;

import cc.talletro.ihome.wan.core.Configuration;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.core.packet.AbstractPacketConnection;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.util.DesCipher;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;
import cc.talletro.ihome.wan.util.TaskExecutor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TcpConnection extends AbstractPacketConnection {

    private Socket socket;
    private ReadThread readThread;
    private WriteThread writeThread;


    /**
     * Static and public, so one value is shared by every instance; it is read each time
     * scheduleHeartbeat runs. The default of 60000 ms gives one heartbeat a minute.
     */
    public static long heartbeatInterval = 60 * 1000;
    private RegisterInfo registerInfo;

    private DesCipher codec;

    private Runnable heartbeatTask = new Runnable() {

        @Override
        public void run() {
            Logger.debug("check heatHeart");
            if (isConnected()) {
                sendHeartbeat();
                long current = new Date().getTime();
                // The 180500 ms limit matches the socket read timeout. For example, with the last
                // receipt at t=0 and now at 181000, the gap of 181000 exceeds 180500, so the link
                // is dropped with reason 5.
                if (current - getLastTimeStampWhenRevMsg() > 3 * 60 * 1000 + 500) {
                    fireDisconnected(5);
                }
            }

        }
    };

    @Override
    public synchronized int connect(String host, int port) {
        int rc = 0;
        try {
            if (isConnected()) {
                return rc;
            }
            currentPort = port;
            currentHost = host;
            // Nulls the old socket and threads so that the socket == null guard in openSocket lets
            // a fresh socket be built.
            close();
            openSocket();
            JSONObject payload = sendAuthRequest(this.registerInfo.getDeviceId(), registerInfo.getSdkToken());
            if (payload != null) {
                // connected success
                fireConnected();
                return rc;
            } else {
                // connected failse
                close();
            }

        } catch (Exception e) {
            Logger.error(e);
        }
        return -1;
    }

    public void setRegisterInfo(RegisterInfo registerInfo) {
        this.registerInfo = registerInfo;
    }


    @Override
    public boolean isConnected() {
        // Depends on close() nulling the field; once that happens, this reports false.
        return socket != null && socket.isConnected();
    }

    @Override
    public synchronized void close() {
        try {
            cancelHeartbeat();
            if (readThread != null) {
                readThread.stopReading();
                readThread = null;
            }
            if (writeThread != null) {
                writeThread.stopWriting();
                writeThread = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }


    @Override
    public void sendPacket(Packet packet) {
        // Packets sent while disconnected or before the write thread exists are silently dropped.
        if (isConnected() && writeThread != null) {
            writeThread.write(packet);
        }
    }

    public DesCipher getCodec() {
        if (registerInfo == null || StringUtil.isNullOrEmpty(registerInfo.getDeviceId())) {
            throw new UnsupportedOperationException("设备imei必须的");
        }
        // The cipher is built once and cached, so it stays keyed to the first device id even if
        // setRegisterInfo is called again later.
        if (codec == null) {
            codec = createCodec(this.registerInfo.getDeviceId());
        }
        return codec;
    }

    public String encrypt(String packet) {
        return getCodec().encrypt(packet);
    }

    @Override
    public String decode(String packet) {
        // Called by ReadThread for every incoming line. The UnsupportedOperationException from
        // getCodec is a RuntimeException, so ReadThread skips the line instead of dying.
        return getCodec().decrypt(packet);
    }

    /**
     * send auth command
     */
    protected JSONObject sendAuthRequest(String imei, String sdkToken) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("cmd", "01");
            payload.put("imeiId", imei);
            if (!StringUtil.isNullOrEmpty(sdkToken)) {
                payload.put("sdkToken", sdkToken);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet packet = new Packet("ACTION_WRITE", payload);
        packet.setNeedResponse(false);
        Packet resultPacket = sendPacketCallBack(packet);
        return resultPacket != null ? resultPacket.getPayload() : null;
    }

    protected DesCipher createCodec(String imei) {
        // The key is the first 8 characters of MD5Util.encrypt(imei), so every connection for the
        // same device id uses the same key.
        String ivKey = MD5Util.encrypt(imei).substring(0, 8);
        DesCipher desCipher = new DesCipher();
        desCipher.setKey(ivKey);
        return desCipher;
    }

    /**
     * 发送登录报文
     * 
     * @param gwId 网关ID
     * @param gwPwd 网关登录密码
     * @param registerInfo 用户注册信息
     * @return 报文载荷
     */
    protected JSONObject sendGatewayLogin(String gwId, String gwPwd, RegisterInfo registerInfo) {
        if (registerInfo == null) {
            throw new IllegalArgumentException("注册信息不可以为空");
        }
        JSONObject payload = new JSONObject();

        try {
            JSONObject gateway = new JSONObject();
            gateway.put("gwID", gwId);
            gateway.put("gwPwd", gwPwd);

            JSONArray data = new JSONArray();
            data.add(gateway);
            payload.put("data", data);

            payload.put("cmd", "03");
            payload.put("appID", registerInfo.getAppID());
            payload.put("appType", registerInfo.getAppType());
            payload.put("appVer", registerInfo.getAppVersion());
            if (!StringUtil.isNullOrEmpty(registerInfo.getSdkToken())) {
                payload.put("sdkToken", registerInfo.getSdkToken());
            }
            payload.put("imeiId", registerInfo.getDeviceId());
            payload.put("imsiId", registerInfo.getSimId());

            payload.put("netType", registerInfo.getNetType());
            payload.put("simSerialNo", registerInfo.getSimSerialNo());
            payload.put("simCountryIso", registerInfo.getSimCountryIso());
            payload.put("simOperatorName", registerInfo.getSimOperatorName());
            payload.put("phoneType", registerInfo.getPhoneType());
            payload.put("phoneOS", registerInfo.getPhoneOS());
            payload.put("lang", registerInfo.getLang());
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet packet = new Packet("ACTION_WRITE", payload);
        // Tags the login packet with the gateway id, in addition to carrying it inside the "data"
        // array.
        packet.setGwId(gwId);
        Packet resultPacket = sendPacketCallBack(packet);
        return resultPacket != null ? resultPacket.getPayload() : null;
    }

    @Override
    public void fireDisconnected(int reason) {
        // The link is torn down before listeners are told, so they already see isConnected() as
        // false. This can run on the read thread itself.
        this.close();
        cancelHeartbeat();
        super.fireDisconnected(reason);
    }

    protected void openSocket() throws IOException {
        // Does nothing if a socket already exists; connect() relies on close() having run first.
        if (!isConnected() && socket == null) {
            Logger.debug("connect host:" + currentHost + ";port:" + currentPort);
            socket = new Socket();
            InetSocketAddress remoteAddr = new InetSocketAddress(currentHost, currentPort);
            socket.connect(remoteAddr, 3000);
            // If no line arrives within 180500 ms, ReadThread gets a SocketTimeoutException and
            // fires reason 2.
            socket.setSoTimeout((int) (3 * 60 * 1000 + 500));// 设置读取超时时间
            readThread = new ReadThread(socket, this);
            writeThread = new WriteThread(socket, this);
            readThread.startReading();
            writeThread.startWriting();
        }
    }

    protected void scheduleHeartbeat() {
        // The initial delay of 0 sends the first heartbeat immediately, then one every
        // heartbeatInterval milliseconds.
        TaskExecutor.getInstance().addScheduled(heartbeatTask, 0, heartbeatInterval,
                TimeUnit.MILLISECONDS);
    }

    protected void cancelHeartbeat() {
        try {
            TaskExecutor.getInstance().removeScheduled(heartbeatTask);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    protected JSONObject sendHeartbeat() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("cmd", "00");
        } catch (JSONException e) {
            Logger.error(e);
        }
        Packet packet = new Packet("ACTION_WRITE", payload);
        Packet resultPacket = sendPacketCallBack(packet);
        return resultPacket != null ? resultPacket.getPayload() : null;
    }

    @Override
    public int login(Configuration configuration) {
        String gwId = configuration.getString("KEY_GATEWAY_ID");
        String gwPwd = configuration.getString("KEY_GATEWAY_PASSWORD");
        if (registerInfo == null) {
            throw new UnsupportedOperationException("注册信息是必须的");
        } else if (StringUtil.isNullOrEmpty(registerInfo.getDeviceId())) {
            throw new UnsupportedOperationException("设备imei是必须的");
        } else if (StringUtil.isNullOrEmpty(gwId)) {
            throw new UnsupportedOperationException("网关ID是必须的");
        } else if (StringUtil.isNullOrEmpty(gwPwd)) {
            throw new UnsupportedOperationException("网关密码是必须的");
        }
        JSONObject payload = sendGatewayLogin(gwId, gwPwd, registerInfo);
        int rc = -1;
        if (payload != null) {
            GatewayInfo info = new GatewayInfo(payload);
            configuration.put("KEY_GATEWAYINFO", info);
            rc = StringUtil.toInteger(info.getData());
            // The info object is already stored in the configuration, so the stored entry also
            // sees this host.
            info.setGwSerIP(currentHost);
            // For example, a reply whose data is "14" gives rc 14, and its gwSerIP value is saved
            // under KEY_OTHER_IP.
            if (14 == rc) {
                configuration.put("KEY_OTHER_IP", payload.getString("gwSerIP"));
            }
            scheduleHeartbeat();
        }
        return rc;
    }

    @Override
    public String getAppID() {
        return this.registerInfo.getAppID();
    }

}
