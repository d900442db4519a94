package cc.talletro.ihome.wan.core.packet;

import cc.talletro.ihome.wan.core.Packet;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Provides a mechanism to collect packets into a result queue that pass a
 * specified filter. The collected packets can then be polled with a timeout.
 * Packet collectors are useful when you need to wait for specific response
 * packets. In contrast, when simply processing packets asynchronously as they
 * come in, use a PacketListener.
 * 
 */
public class PacketCollector {
	private boolean cancelled = false;
	private PacketFilter filter;
	private ArrayBlockingQueue<Packet> queue;

	/**
	 * Creates a new packet collector. If the packet filter is <tt>null</tt>,
	 * then all packets will match this collector.
	 * 
	 * @param filter
	 *            the packet filter to use.
	 * @param maxSize
	 *            the max size of queue.
	 */
	protected PacketCollector(PacketFilter filter, int maxSize) {
		this.filter = filter;
		// Capacity must be at least 1; ArrayBlockingQueue throws IllegalArgumentException
		// otherwise.
		this.queue = new ArrayBlockingQueue<Packet>(maxSize);
	}

	/**
	 * Creates a new packet collector. If the packet filter is <tt>null</tt>,
	 * then all packets will match this collector.
	 * 
	 * @param filter
	 *            the packet filter to use.
	 */
	public PacketCollector(PacketFilter filter) {
		// Capacity 1: only the newest matching packet is held until it is polled.
		this(filter, 1);
	}

	/**
	 * Waits up to the given timeout in milliseconds for a packet in the result
	 * queue.
	 * 
	 * @return the next packet in the result queue or <tt>null</tt> if the
	 *         timeout elapses.
	 */
	public Packet nextPacket(long timeout) throws InterruptedException {
		// Removes the packet, so a second call waits for a new one. A timeout of 0 or less returns
		// at once.
		return queue.poll(timeout, TimeUnit.MILLISECONDS);

	}

	/**
	 * Adds the packet to the result queue if it passes the filter, dropping
	 * the oldest packets when the queue is full.
	 * 
	 * @param packet
	 *            the packet to offer.
	 * @return <tt>true</tt> if the packet passed the filter.
	 */
	public boolean offerPacket(Packet packet) {
		if (packet == null) {
			return false;
		}
		boolean accepted = filter == null || filter.accept(packet);
		if (accepted) {
			// Loops because another thread may refill the queue between poll and offer. With
			// capacity 1, if A is queued and B arrives, A is dropped and B kept.
			while (!queue.offer(packet)) {
				// Since we want the queue to have the latest elements, remove
				// the earliest one in order to make room for the new element
				queue.poll();
			}
		}
		return accepted;
	}

}
