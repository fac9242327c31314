package com.rentevo.live;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.LiveGameServer;

/** Points the Live client at the local game server stand-in and waits for its answers. */
public class LiveTestSupport
{
	/**
	 * Seeded from the clock so ids differ between runs; it starts with at most 8 digits.
	 */
	private static long serial = System.currentTimeMillis() % 100000000L;

	public static void start() throws IOException
	{
		// Set before the shared manager is dropped, so the next one connects to the local server.
		System.setProperty("live.server.host", "127.0.0.1");
		LiveGameServer.ensureStarted();
		NetworkPduManager.release();
	}

	/** A fresh 9-digit number for unique ids, e-mails and phones. */
	public static String unique()
	{
		// The increment runs first and % binds before +: serial 12345 gives 100012346; the result
		// always has 9 digits.
		return String.valueOf(100000000L + ++serial % 900000000L);
	}

	/** Runs the main looper until done holds (10 s at most). */
	public static void waitFor(BooleanSupplier done)
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			// Short sleeps let the network thread deliver its answer.
			try { Thread.sleep(5); } catch (InterruptedException e) { }
		}
	}

	/** Makes an account through the client's own join request; returns its ack. */
	public static int join(String id, String password, String email, String phone)
	{
		final int[] ack = { 0 };
		NetworkPduManager.shared().startTransaction(new PDU.ReqJoin(id, password, email, phone, -1, "dev"),
			new NetworkPduManager.PduListener() {
				public void onComplete(int a, PDU pdu) { ack[0] = a; }
			});
		// Ends when an ack other than 0 arrives.
		waitFor(() -> ack[0] != 0);
		return ack[0];
	}
}
