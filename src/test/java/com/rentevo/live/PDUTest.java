/*
 * Checks the byte layout the PDU classes write and read, using in-memory streams. A login request
 * is encoded and checked at fixed offsets. A friend-list reply is built field by field and
 * decoded. A phonebook of 600 entries is encoded to check that its length header and record count
 * agree with the bytes actually produced.
 */
package com.rentevo.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PDUTest {

	@Test
	public void aLoginRequestsBytes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PDU.ReqLogin("hero", "pass1", 18708, (byte) 1, (byte) 10, "1.0", "dev", "15").FillStream(new DataOutputStream(out));
		byte[] b = out.toByteArray();

		// The first two bytes hold the total length low byte first (74, 0), followed by two bytes
		// asserted as 2, 2 and then the zero-terminated id.
		assertEquals(74, b.length);
		assertArrayEquals(new byte[] { 74, 0, 2, 2, 'h', 'e', 'r', 'o', 0 }, Arrays.copyOf(b, 9));
		// Bytes 16 to 31 carry the first 16 characters of the password's MD5 key as text, not the
		// password itself.
		assertEquals(RentevoLiveUtils.getMd5Key("pass1").substring(0, 16), new String(b, 16, 16, "utf-8"));
		// 18708 is 0x4914, so it appears low byte first as 0x14, 0x49 padded to four bytes, then
		// the byte arguments 1 and 10, then "1.0" with its terminator.
		assertArrayEquals(new byte[] { 0x14, 0x49, 0, 0, 1, 10, '1', '.', '0', 0 }, Arrays.copyOfRange(b, 32, 42));
	}

	@Test
	public void aFriendListReplyIsParsed() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(out);
		// The reply opens with the ack byte and a count of 2, then each record in the field order
		// DecodeStream reads, with strings padded to the PDU length constants.
		dos.writeByte(PDU.ACK_OK);
		dos.writeByte(2);
		for (int i = 1; i <= 2; i++) {
			PDU.StringUtil.writeString(dos, "img" + i, PDU.imgIndexLength);
			dos.writeByte(PDU.GVL_GENDER_FEMALE);
			// Sequence numbers 70000 and 140000 need more than 16 bits, so the decoded 140000
			// shows the whole int is read.
			RentevoLiveUtils.writeInt(dos, 70000 * i);
			PDU.StringUtil.writeString(dos, "friend" + i, PDU.idLength);
			PDU.StringUtil.writeString(dos, "hello " + i, PDU.introMsgLength);
		}
		PDU.GetMyFriendList pdu = new PDU.GetMyFriendList(PDU.GVL_FRIENDS_ALL, 18708, (byte) 1, (byte) 10, (short) 0, 7);

		assertEquals(PDU.ACK_OK, pdu.DecodeStream(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));
		ArrayList<PDU.Friend> friends = pdu.GetFriends();
		assertEquals(2, friends.size());
		assertEquals("friend2", friends.get(1).getAccount());
		assertEquals(140000, friends.get(1).GetUserSeq());
		assertEquals("img1", friends.get(0).getImageIdx());
		assertEquals("hello 1", friends.get(0).getIntroMsg());
	}

	@Test
	public void aLongPhonebookCountsAndSizesTheRecordsItWrites() throws Exception {
		HashMap<String, FriendDataManager.FriendRecord> book = new HashMap<String, FriendDataManager.FriendRecord>();
		for (int i = 0; i < 600; i++)
			book.put("010" + (5550000 + i), new FriendDataManager.FriendRecord("010" + (5550000 + i)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PDU.RegMyPhonebookList(book, "dev").FillStream(new DataOutputStream(out));
		byte[] b = out.toByteArray();

		// The little-endian length in bytes 0 and 1 must equal the real array length.
		assertEquals(b.length, (b[0] & 0xff) | (b[1] & 0xff) << 8);
		// The count is read as one unsigned byte after the 4 header bytes and the device id, so it
		// cannot be 600; it must match the number of account-sized records that follow, which
		// shows the count covers only the records actually written.
		assertEquals((b.length - 4 - PDU.deviceIdLength - PDU.countLength) / PDU.accountLength, b[4 + PDU.deviceIdLength] & 0xff);
	}
}
