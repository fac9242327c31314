/*
 * Checks the shared NetworkPduManager against a local LiveGameServer. Each transaction gets the
 * same listener, which appends its ack code to acks, and waitFor polls until the expected count
 * has arrived. Every test starts with LiveTestSupport.start and ends by releasing the shared
 * manager and restarting the server if needed, so a test that stops the server does not affect the
 * next one. The cases are a server that is down, two queued transactions that must finish in
 * order, and a connection the peer closes.
 */
package com.rentevo.live;

import static com.rentevo.live.LiveTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LiveGameServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkPduManagerTest {

	/**
	 * Filled from listener callbacks in arrival order; its size is what every waitFor condition
	 * watches.
	 */
	final List<Integer> acks = new ArrayList<Integer>();
	final NetworkPduManager.PduListener record = new NetworkPduManager.PduListener() {
		public void onComplete(int ack, PDU pdu) { acks.add(ack); }
	};

	@Before
	public void setUp() throws Exception {
		LiveTestSupport.start();
	}

	@After
	public void tearDown() throws Exception {
		NetworkPduManager.release();
		LiveGameServer.ensureStarted();
	}

	@Test
	public void aServerThatIsDownIsTheNetworkError() throws Exception {
		// With the server stopped before the first transaction, the connect itself fails, so the
		// only ack is the network error and the manager stays unconnected.
		LiveGameServer.stop();
		NetworkPduManager.shared().startTransaction(new PDU.CheckUserId("nobody"), record);
		waitFor(() -> acks.size() == 1);
		assertEquals(Arrays.asList(PDU.ACK_NETWORK_ERROR), acks);
		assertEquals(false, NetworkPduManager.shared().isConnected());
	}

	@Test
	public void transactionsQueueBehindTheRunningOneInOrder() {
		// A one-element array, so the anonymous adapter can set the flag.
		final boolean[] connected = { false };
		NetworkPduManager manager = NetworkPduManager.shared();
		manager.startService(new NetworkPduManager.NetworkAdapter() {
			public void onConnect() { connected[0] = true; }
			public void onError(IOException e) { }
			public void onClose() { }
		});
		waitFor(() -> connected[0]);
		String id = "q" + LiveTestSupport.unique();
		// The join registers id first, so the CheckUserId queued behind it sees the id as taken;
		// getting ACK_OK and then ACK_ALREADY_EXIST_ID shows the second transaction ran after the
		// first had finished.
		manager.startTransaction(new PDU.ReqJoin(id, "pass1", id + "@mail.example", "017" + id.substring(2), -1, "dev"), record);
		manager.startTransaction(new PDU.CheckUserId(id), record);
		waitFor(() -> acks.size() == 2);
		assertEquals(Arrays.asList(PDU.ACK_OK, PDU.ACK_ALREADY_EXIST_ID), acks);
	}

	@Test
	public void aDroppedConnectionEndsItsTransactionAndTheNextOneConnectsAgain() throws Exception {
		LiveGameServer.stop();
		// A bare socket on the game port with a backlog of 1 accepts the connection and closes it
		// at once, so the transaction ends without a reply; the 10 s accept timeout stops the test
		// hanging if no connection comes.
		try (ServerSocket dropping = new ServerSocket(LiveGameServer.PORT, 1, InetAddress.getByName("127.0.0.1"))) {
			dropping.setSoTimeout(10000);
			NetworkPduManager.shared().startTransaction(new PDU.CheckUserId("nobody"), record);
			dropping.accept().close();
			waitFor(() -> acks.size() == 1);
		}
		LiveGameServer.ensureStarted();
		NetworkPduManager.shared().startTransaction(new PDU.CheckUserId("nobody"), record);
		waitFor(() -> acks.size() == 2);
		// Only a negative ack is required for the dropped transaction; the next one must reconnect
		// on its own to the restarted server and get ACK_OK.
		assertTrue(acks.get(0) < 0);
		assertEquals(PDU.ACK_OK, (int) acks.get(1));
	}
}
