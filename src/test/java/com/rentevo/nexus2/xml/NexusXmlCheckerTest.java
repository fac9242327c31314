/*
 * Checks that NexusXmlChecker fetches a news document and a period document over HTTP, and that
 * after the engine reports UI status 19 the news frame shows their combined text and a link. A
 * fetch that fails or comes back empty leaves the frame hidden. setUp starts a local HTTP server
 * on a free port with fixed bodies and builds a launcher activity. check runs one checker, pumps
 * the main looper until the task finishes, then delivers the status.
 */
package com.rentevo.nexus2.xml;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rentevo.nexus2.Natives;
import com.rentevo.skelneo.skt.R;
import com.rentevo.zenonia4.skt.plus.SkeletonLauncher;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CertificationServer;

@RunWith(RobolectricTestRunner.class)
public class NexusXmlCheckerTest {

	HttpServer http;
	String base;
	SkeletonLauncher act;

	@Before
	public void setUp() throws Exception {
		// The launcher's own start sends a profile to the certification host (see
		// SkeletonLauncherProfileTest), so a local server is listening before the activity is
		// built.
		CertificationServer.ensureStarted();
		System.setProperty("cert.server.host", "127.0.0.1");
		// Port 0 lets the system pick a free port; base reads the chosen port back after start.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/ad", "<news><text>Event!</text><link>http://127.0.0.1/event</link></news>");
		serve("/time", "<time>5.1 - 5.31</time>");
		serve("/empty", "<news/>");
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		act = Robolectric.buildActivity(SkeletonLauncher.class).setup().get();
	}

	@After
	public void tearDown() {
		http.stop(0);
	}

	/**
	 * Each context answers every request under its path with 200 and the fixed body. A path with
	 * no context, such as /missing, gets the server's 404.
	 */
	void serve(String path, String body) {
		http.createContext(path, ex -> {
			// The length header must be the byte count, not the character count, so the body is
			// encoded first.
			byte[] b = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
		});
	}

	void check(String ad, String time) throws Exception {
		NexusXmlChecker c = new NexusXmlChecker(act);
		c.execute(base + ad, base + time);
		long end = System.currentTimeMillis() + 20000;
		// The background work finishes on its own thread, but the result callback is posted to the
		// paused main looper, so idle() must run it. The loop gives up after 20 seconds, and then
		// the assertions fail.
		while (c.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Assertions come only after status 19 and a further idle, since the frame's state is
		// checked after that status is handled.
		Natives.uiListener.OnUIStatusChange(19);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void engineShowsAndHidesKeptNews() throws Exception {
		check("/ad", "/time");
		View frame = act.findViewById(R.id.FrameNews);
		assertEquals(View.VISIBLE, frame.getVisibility());
		// The shown text is the news text, a newline, then the period text.
		assertEquals("Event!\n5.1 - 5.31", ((TextView) act.findViewById(R.id.button_news)).getText().toString());
		act.findViewById(R.id.button_go).performClick();
		Intent go = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		assertEquals("http://127.0.0.1/event", go.getDataString());

		// Status 14 hides the frame again.
		Natives.uiListener.OnUIStatusChange(14);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, frame.getVisibility());
	}

	@Test
	public void failedOrEmptyCheckKeepsNothing() throws Exception {
		check("/missing", "/time");
		assertEquals(View.GONE, act.findViewById(R.id.FrameNews).getVisibility());
		// The second check runs on the same activity right after the failed one, and still keeps
		// nothing.
		check("/empty", "/time");
		assertEquals(View.GONE, act.findViewById(R.id.FrameNews).getVisibility());
	}
}
