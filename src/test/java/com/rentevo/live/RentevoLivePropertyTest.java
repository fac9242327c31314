package com.rentevo.live;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RentevoLivePropertyTest {

	@After
	public void tearDown() {
		NetworkPduManager.release();
	}

	@Test
	public void sharingInfoIsLoadedFromTheServer() throws Exception {
		LiveTestSupport.start();
		RentevoLiveProperty.setGameInfo(18708, (byte) 1, (byte) 10);
		final int[] ack = { 0 };
		RentevoLiveProperty.loadSharingInfo((byte) 2, new NetworkPduManager.PduListener() {
			public void onComplete(int a, PDU pdu) { ack[0] = a; }
		});
		LiveTestSupport.waitFor(() -> ack[0] != 0);
		assertEquals(PDU.ACK_OK, ack[0]);
		assertEquals("share_18708_2", RentevoLiveProperty.getSharingImageIdx());
		assertEquals("http://127.0.0.1/live/game/18708", RentevoLiveProperty.getSharingURL());
		assertEquals("Come and play game 18708 with me on Live!", RentevoLiveProperty.getSharingMsg());
	}
}
