/*
 * Stand-in for the publisher's certification server, which can't be reached here. It speaks
 * ProfileSender's framing on 127.0.0.1: port 32014 plain, port 32314 with the body Base64-encoded
 * (the command stays plain). A frame is a 2-byte little-endian length that counts itself, the
 * 2-byte little-endian command, then the body; replies are always plain.
 * AU_CS_APP_AUTH_V8 (274) gets AU_SC_APP_AUTH_V8 (275) with ack 1 and isSms 1 when the phone
 * number has agreed to SMS, else 0; AU_CS_SMS_AGREE (512) gets AU_SC_SMS_AGREE (513) with ack 1,
 * and the agreement is kept in memory. Numbers are compared on the 12 bytes the SMS request
 * carries.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CertificationServer {

	public static final int PORT = 32014;
	public static final int BASE64_PORT = 32314;

	private static final Set<String> smsAgreed = ConcurrentHashMap.newKeySet();
	private static final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
	private static final List<Thread> acceptors = new ArrayList<Thread>();

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("[CertificationServer] listening on 127.0.0.1:" + PORT + " and " + BASE64_PORT);
		Thread.currentThread().join();
	}

	public static synchronized void ensureStarted() throws IOException {
		if (!sockets.isEmpty())
			return;
		listen(PORT, false);
		listen(BASE64_PORT, true);
	}

	// Takes the server down (the agreements stay), so a test can see the client's network error.
	// A socket keeps listening until its blocked accept returns, so this waits for that.
	public static synchronized void stop() throws IOException {
		for (ServerSocket ss : sockets)
			ss.close();
		for (Thread t : acceptors)
			try { t.join(); } catch (InterruptedException e) { }
		sockets.clear();
		acceptors.clear();
	}

	private static void listen(int port, final boolean base64) throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		sockets.add(ss);
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						Thread c = new Thread(new Runnable() {
							public void run() {
								serve(s, base64);
							}
						});
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						System.out.println("[CertificationServer] accept failed : " + e);
					}
				}
			}
		}, "CertificationServer-" + port);
		t.setDaemon(true);
		t.start();
		acceptors.add(t);
	}

	private static void serve(Socket s, boolean base64) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			while (true) {
				int lo = in.read();
				if (lo < 0)
					return;
				int length = lo | in.readUnsignedByte() << 8;
				int command = in.readUnsignedByte() | in.readUnsignedByte() << 8;
				byte[] body = new byte[length - 4];
				in.readFully(body);
				if (base64)
					body = Base64.getDecoder().decode(body);
				String phone = new String(body, 0, Math.min(12, body.length), "ISO-8859-1").trim();
				System.out.println("[CertificationServer] command " + command + " from " + phone);
				if (command == 274) {
					reply(out, 275, smsAgreed.contains(phone) ? 1 : 0);
				} else if (command == 512) {
					smsAgreed.add(phone);
					reply(out, 513, 1);
				} else {
					return;
				}
			}
		} catch (IOException e) {
			System.out.println("[CertificationServer] connection ended : " + e);
		}
	}

	// Reply body: command, ack, isSms (the SMS reply carries 1: the number has now agreed).
	private static void reply(OutputStream out, int command, int isSms) throws IOException {
		out.write(new byte[] { 6, 0, (byte) command, (byte) (command >> 8), 1, (byte) isSms });
		out.flush();
	}
}
