/*
 * Stand-in for the Live game server, which can't be reached here. It listens on 127.0.0.1:29900
 * and reads the frames NetworkPduManager writes: stx (2), the 2-byte little-endian length of the
 * Base64 body, the 2-byte little-endian command, the Base64 body, etx (3, 3, 4). Each reply is a
 * 2-byte little-endian total length counting the 4-byte header, the 2-byte command, then the body
 * the PDU's DecodeStream reads (an ack byte first). Accounts live in memory only.
 * ReqLogin 514, ReqJoin 512, CheckUserId 1040, ReqSmsAuth 260 (the auth number it "sends" is
 * printed), SendEmailPassword 518 and GetGameSharingInfo 1288 are answered; others get ack -1.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class LiveGameServer {

	public static final int PORT = 29900;

	static class Account {
		String password, email, phone;
		int seq;
	}

	private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private static final Map<String, Integer> smsSent = new ConcurrentHashMap<String, Integer>();
	private static final Random random = new Random();
	private static ServerSocket server;
	private static Thread acceptor;

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("[LiveGameServer] listening on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}

	public static synchronized void ensureStarted() throws IOException {
		if (server != null)
			return;
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
		server = ss;
		acceptor = daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = ss.accept();
						daemon(new Runnable() {
							public void run() { serve(s); }
						});
					}
				} catch (IOException e) {
					System.out.println("[LiveGameServer] stopped");
				}
			}
		});
	}

	// Takes the server down (the accounts stay), so a test can see the client's network error.
	// The socket keeps listening until its blocked accept returns, so this waits for that.
	public static synchronized void stop() throws IOException {
		if (server != null) {
			server.close();
			try { acceptor.join(); } catch (InterruptedException e) { }
		}
		server = null;
	}

	// The last auth number "sent" by SMS to the phone, as a user would read it; null if none.
	public static Integer smsSentTo(String phone) {
		return smsSent.get(phone);
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "LiveGameServer");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				if (in.readUnsignedByte() != 2)
					throw new IOException("no stx");
				int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
				int command = in.readUnsignedByte() | in.readUnsignedByte() << 8;
				byte[] encoded = new byte[length];
				in.readFully(encoded);
				in.readFully(new byte[3]);
				byte[] body = Base64.getDecoder().decode(encoded);
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				answer(command, new DataInputStream(new ByteArrayInputStream(body)), reply);
				byte[] r = reply.toByteArray();
				int total = r.length + 4;
				out.write(new byte[] { (byte) total, (byte) (total >> 8), (byte) command, (byte) (command >> 8) });
				out.write(r);
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try { s.close(); } catch (IOException e) { }
		}
	}

	private static void answer(int command, DataInputStream in, ByteArrayOutputStream out) throws IOException {
		switch (command) {
		case 514: { // ReqLogin: id, password, game info
			String id = string(in, 12);
			String password = string(in, 16);
			Account a = accounts.get(id);
			if (a == null)
				out.write(-12);
			else if (!a.password.equals(password))
				out.write(-8);
			else {
				out.write(1);
				int seq = a.seq;
				out.write(new byte[] { (byte) seq, (byte) (seq >> 8), (byte) (seq >> 16), (byte) (seq >> 24) });
			}
			break;
		}
		case 512: { // ReqJoin: id, password, email, phone, auth number, device id
			String id = string(in, 12);
			String password = string(in, 16);
			String email = string(in, 50);
			String phone = string(in, 20);
			int auth = int32(in);
			Integer sent = smsSent.get(phone);
			synchronized (accounts) {
				if (accounts.containsKey(id))
					out.write(-13);
				else if (findBy(email, null) != null)
					out.write(-6);
				else if (findBy(null, phone) != null)
					out.write(-14);
				else if (auth != -1 && (sent == null || sent != auth))
					out.write(-10);
				else {
					Account a = new Account();
					a.password = password;
					a.email = email;
					a.phone = phone;
					a.seq = accounts.size() + 1;
					accounts.put(id, a);
					smsSent.remove(phone);
					System.out.println("[LiveGameServer] joined " + id + " (user " + a.seq + ")");
					out.write(1);
				}
			}
			break;
		}
		case 1040: // CheckUserId
			out.write(accounts.containsKey(string(in, 12)) ? -13 : 1);
			break;
		case 260: { // ReqSmsAuth: phone
			String phone = string(in, 20);
			if (findBy(null, phone) != null) {
				out.write(-14);
				break;
			}
			int number = 1000 + random.nextInt(9000);
			smsSent.put(phone, number);
			System.out.println("[LiveGameServer] SMS to " + phone + ": auth number " + number);
			out.write(1);
			break;
		}
		case 518: { // SendEmailPassword: email
			String email = string(in, 50);
			if (findBy(email, null) == null)
				out.write(-7);
			else {
				System.out.println("[LiveGameServer] password mail sent to " + email);
				out.write(1);
			}
			break;
		}
		case 1288: { // GetGameSharingInfo: type, game id, market, sale
			int type = in.readByte();
			int game = int32(in);
			out.write(1);
			fixed(out, "share_" + game + "_" + type, 20);
			fixed(out, "http://127.0.0.1/live/game/" + game, 100);
			fixed(out, "Come and play game " + game + " with me on Live!", 500);
			break;
		}
		default:
			out.write(-1);
		}
	}

	private static Account findBy(String email, String phone) {
		for (Account a : accounts.values())
			if (a.email.equals(email) || a.phone.equals(phone))
				return a;
		return null;
	}

	private static String string(DataInputStream in, int length) throws IOException {
		byte[] b = new byte[length];
		in.readFully(b);
		int end = 0;
		while (end < length && b[end] != 0)
			end++;
		return new String(b, 0, end, StandardCharsets.UTF_8).trim();
	}

	private static int int32(DataInputStream in) throws IOException {
		int v = 0;
		for (int i = 0; i < 4; i++)
			v |= in.readUnsignedByte() << (8 * i);
		return v;
	}

	private static void fixed(ByteArrayOutputStream out, String text, int length) {
		byte[] b = new byte[length];
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(t, 0, b, 0, Math.min(t.length, length));
		out.write(b, 0, length);
	}
}
