/*
 * Checks PacketCollector with a PacketCmdFilter on cmd 00. offerPacket must decline other packets,
 * accept the match and let nextPacket hand it out once, and a filter built from a request without
 * cmd must throw.
 */
package cc.talletro.ihome.wan.core.packet;

import cc.talletro.ihome.wan.core.Packet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A request waiting for its answer takes only that answer; whatever else arrives goes on to the listeners. */
public class PacketCollectorTest {

	@Test
	public void aWaitingRequestTakesOnlyItsAnswer() throws Exception {
		PacketCollector collector = new PacketCollector(new PacketCmdFilter(JSON.parseObject("{\"cmd\":\"00\"}")));
		// false means the packet was not taken, so it is left for the listeners.
		assertFalse(collector.offerPacket(new Packet("ACTION_READ", JSON.parseObject("{\"cmd\":\"13\",\"devID\":\"D1\"}"))));
		assertTrue(collector.offerPacket(new Packet("ACTION_READ", JSON.parseObject("{\"cmd\":\"00\"}"))));
		assertEquals("00", collector.nextPacket(0).getPayload().getString("cmd"));
		// The answer is removed when read, so a second call finds nothing.
		assertNull(collector.nextPacket(0));
	}

	@Test(expected = RuntimeException.class)
	public void aRequestWithoutCmdCannotBeAwaited() {
		new PacketCmdFilter(new JSONObject());
	}
}
