package cc.talletro.ihome.wan.core;

/**
 * 数据监听
 */
public interface PacketListener {
    /**
     * 处理数据
     * @param packet
     */
    public void processPacket(Packet packet);
}
