/*
 * Serves fixed bodies from an in-process JDK HttpServer on a free loopback port and checks
 * NexusUtils.GetFileFromHttp. Plain files are saved under GetAbsolutPath, zips are unpacked into
 * the target folder and then deleted, and failures come back as the ERROR_ codes. The tests also
 * cover a download cut off by pausing the activity, downloads refused after that pause, and the
 * phone-number rules of getPhoneNumber. The server is stopped after each test, and the url is
 * built from the port it actually got.
 */
package com.rentevo.nexus2.xml;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.rentevo.zenonia4.skt.plus.SkeletonLauncher;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {

	private ActivityController<SkeletonLauncher> controller;
	private HttpServer http;
	private String url;

	@Before
	public void start() throws Exception {
		System.setProperty("cert.server.host", "127.0.0.1");
		// The phone's internal storage has room for the downloads (4 MB free).
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 1024, 1024);
		controller = Robolectric.buildActivity(SkeletonLauncher.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Port 0 lets the system choose a free port; url reads it back after start.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/plain", "hello".getBytes());
		serve("/pack.zip", zip("map.txt"));
		serve("/evil.zip", zip("../evil.txt"));
		serve("/tree.zip", zip("maps/", "maps/a.txt", "more/b.txt"));
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/**
	 * Every file entry holds "map"; names ending in a slash become folder entries with no data.
	 */
	private static byte[] zip(String... entries) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				if (!entry.endsWith("/"))
					out.write("map".getBytes());
			}
		}
		return zip.toByteArray();
	}

	/**
	 * Each path answers 200 with the exact body length, then closes the exchange.
	 */
	private void serve(String path, byte[] body) {
		http.createContext(path, ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	@After
	public void stop() {
		http.stop(0);
	}

	private String read(String path) throws Exception {
		// Paths are relative to the engine's storage root.
		return new String(Files.readAllBytes(new File(NexusUtils.GetAbsolutPath() + path).toPath()));
	}

	@Test
	public void engineDownloadsFilesAndZips() throws Exception {
		// A plain download returns 5 here, the length of "hello", and is saved under the given
		// folder and name.
		assertEquals(5, NexusUtils.GetFileFromHttp(url + "/plain", "dl/", "plain.dat", 5));
		assertEquals("hello", read("dl/plain.dat"));

		// A zip gives a positive result, is unpacked into pack/, and the archive file itself is
		// removed.
		assertTrue(NexusUtils.GetFileFromHttp(url + "/pack.zip", "pack/", "pack.zip", 0) > 0);
		assertEquals("map", read("pack/map.txt"));
		assertFalse(new File(NexusUtils.GetAbsolutPath() + "pack/pack.zip").exists());
		// Folder entries and files in folders not yet made
		assertTrue(NexusUtils.GetFileFromHttp(url + "/tree.zip", "tree/", "tree.zip", 0) > 0);
		assertEquals("map", read("tree/maps/a.txt"));
		assertEquals("map", read("tree/more/b.txt"));

		// An unknown path fails the download and leaves no empty file behind.
		assertEquals(NexusUtils.ERROR_DOWNLOAD_FAIL, NexusUtils.GetFileFromHttp(url + "/missing", "dl/", "none.dat", 0));
		assertFalse(new File(NexusUtils.GetAbsolutPath() + "dl/none.dat").exists());

		// A download under way is given up when the game pauses, and nothing is downloaded then
		CountDownLatch halfSent = new CountDownLatch(1), resume = new CountDownLatch(1);
		// Declares 4096 bytes, sends half, then blocks until resume, so the client is stuck
		// partway through.
		http.createContext("/slow", ex -> {
			ex.sendResponseHeaders(200, 4096);
			ex.getResponseBody().write(new byte[2048]);
			ex.getResponseBody().flush();
			halfSent.countDown();
			try { resume.await(); } catch (InterruptedException e) { }
			ex.getResponseBody().write(new byte[2048]);
			ex.close();
		});
		FutureTask<Integer> slow = new FutureTask<>(() -> NexusUtils.GetFileFromHttp(url + "/slow", "dl/", "slow.dat", 0));
		new Thread(slow).start();
		halfSent.await();
		// The pause happens while the transfer is known to be half done; resume then lets the
		// server finish, but the download must still fail and leave no partial file.
		controller.pause();
		resume.countDown();
		assertEquals(NexusUtils.ERROR_FAIL, (int) slow.get());
		assertFalse(new File(NexusUtils.GetAbsolutPath() + "dl/slow.dat").exists());
		// After the pause, a new request returns -1 at once and creates nothing.
		assertEquals(-1, NexusUtils.GetFileFromHttp(url + "/plain", "dl/", "again.dat", 5));
		assertFalse(new File(NexusUtils.GetAbsolutPath() + "dl/again.dat").exists());
	}

	@Test
	public void zipFailures() {
		// An entry outside the target folder fails the unzip
		assertEquals(NexusUtils.ERROR_UNZIP_FAIL, NexusUtils.GetFileFromHttp(url + "/evil.zip", "evil/", "evil.zip", 0));
		// The check looks in the parent of evil/, where the entry's path would have led.
		assertFalse(new File(NexusUtils.GetAbsolutPath() + "evil.txt").exists());
		// A zip is not fetched into a folder that already exists
		assertEquals(5, NexusUtils.GetFileFromHttp(url + "/plain", "dl/", "plain.dat", 5));
		// dl/ already exists from the plain download just before, so the zip aimed at it fails
		// while making the folder.
		assertEquals(NexusUtils.ERROR_MAKEFOLDER_FAIL, NexusUtils.GetFileFromHttp(url + "/pack.zip", "dl/", "pack.zip", 0));
	}

	@Test
	public void phoneNumberRules() {
		Context context = controller.get();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A leading 82 becomes 0, eleven- and seven-digit numbers are kept, and a short number or
		// none gives "0".
		String[][] cases = { { "821012345678", "01012345678" }, { "01098765432", "01098765432" }, { "0101234", "0101234" },
				{ "1234", "0" }, { null, "0" } };
		for (String[] c : cases) {
			shadowOf(tm).setLine1Number(c[0]);
			assertEquals(c[1], NexusUtils.getPhoneNumber(context));
		}
		// Without a line number, the wifi MAC address stands for it
		assertEquals(NexusUtils.getMacAddress(context), NexusUtils.checkPhonNumber(context));
	}
}
