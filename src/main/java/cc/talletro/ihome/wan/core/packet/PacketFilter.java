package cc.talletro.ihome.wan.core.packet;

import cc.talletro.ihome.wan.core.Packet;

/**
 * An interface for controlling the filtering of Packet objects.
 * 
 */
public interface PacketFilter {

    /**
     * Tests whether or not the specified packet should pass the filter.
     * 
     * @param packet
     *            the packet to test.
     * @return true if and only if <tt>packet</tt> passes the filter.
     */
    public boolean accept(Packet packet);
}
