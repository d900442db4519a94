package cc.talletro.ihome.wan.core;

import java.util.List;

/**
 * connection 监听
 */
public interface ConnectionListener {
    /**
     * Receives the disconnect code together with the configurations that used the connection.
     */
    public void onConnected();
    /**
     * 断开连接
     * @param code 断开的原因
     */
    public void onDisconnected(int code, List<Configuration> removLists);
    
    
}
