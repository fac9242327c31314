/*
 * Checks that RentevoLiveProperty.loadSharingInfo, for the game set with setGameInfo, fills in the
 * sharing image, URL and message from the server, and that a failed load still reaches the
 * listener, as ACK_NETWORK_ERROR. The expected strings are what the local test server builds from
 * game 18708 and sharing type 2.
 */
package com.rentevo.live;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LiveGameServer;

@RunWith(RobolectricTestRunner.class)
public class RentevoLivePropertyTest {

	@After
	public void tearDown() throws Exception {
		NetworkPduManager.release();
		LiveGameServer.ensureStarted();
	}

	@Test
	public void sharingInfoIsLoadedFromTheServerAndAFailureReachesTheListener() throws Exception {
		LiveTestSupport.start();
		RentevoLiveProperty.setGameInfo(18708, (byte) 1, (byte) 10);
		// 0 means no reply yet; waitFor polls until the listener writes a code.
		final int[] ack = { 0 };
		NetworkPduManager.PduListener listener = new NetworkPduManager.PduListener() {
			public void onComplete(int a, PDU pdu) { ack[0] = a; }
		};
		RentevoLiveProperty.loadSharingInfo((byte) 2, listener);
		LiveTestSupport.waitFor(() -> ack[0] != 0);
		assertEquals(PDU.ACK_OK, ack[0]);
		assertEquals("share_18708_2", RentevoLiveProperty.getSharingImageIdx());
		assertEquals("http://127.0.0.1/live/game/18708", RentevoLiveProperty.getSharingURL());
		assertEquals("Come and play game 18708 with me on Live!", RentevoLiveProperty.getSharingMsg());

		// Releasing the manager first makes the second load open a new connection, which the
		// stopped server refuses; the ack is reset so the wait sees only the new reply.
		NetworkPduManager.release();
		LiveGameServer.stop();
		ack[0] = 0;
		RentevoLiveProperty.loadSharingInfo((byte) 2, listener);
		LiveTestSupport.waitFor(() -> ack[0] != 0);
		assertEquals(PDU.ACK_NETWORK_ERROR, ack[0]);
	}
}
