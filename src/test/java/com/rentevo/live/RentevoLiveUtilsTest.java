/*
 * Checks the id, password and email rules of RentevoLiveUtils and its little-endian short and int
 * helpers.
 */
package com.rentevo.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RentevoLiveUtilsTest {

	@Test
	public void fieldRulesAndLittleEndianNumbers() throws Exception {
		// Twelve characters pass, thirteen fail, three are too short, and an underscore is
		// refused.
		assertTrue(RentevoLiveUtils.checkId("hero12345678"));
		assertFalse(RentevoLiveUtils.checkId("hero123456789"));
		assertFalse(RentevoLiveUtils.checkId("abc"));
		assertFalse(RentevoLiveUtils.checkId("hero_1"));
		assertTrue(RentevoLiveUtils.checkPassword("pass1234"));
		assertFalse(RentevoLiveUtils.checkPassword("pas"));
		assertFalse(RentevoLiveUtils.checkPassword("pass 12"));
		assertTrue(RentevoLiveUtils.checkEmail("hero@mail.example"));
		assertFalse(RentevoLiveUtils.checkEmail("hero.mail.example"));
		// The form is valid, but a local part of 40 characters makes the address too long.
		assertFalse(RentevoLiveUtils.checkEmail("a234567890123456789012345678901234567890@mail.example"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(out);
		// 0xfffe is written low byte first as fe ff; -70000 is 0xFFFEEE90, so it is written as 90
		// ee fe ff.
		RentevoLiveUtils.writeShort(dos, 0xfffe);
		RentevoLiveUtils.writeInt(dos, -70000);
		assertArrayEquals(new byte[] { (byte) 0xfe, (byte) 0xff, (byte) 0x90, (byte) 0xee, (byte) 0xfe, (byte) 0xff }, out.toByteArray());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		// readShort sign-extends, so the written 0xfffe reads back as -2, not 65534.
		assertEquals(-2, RentevoLiveUtils.readShort(in));
		assertEquals(-70000, RentevoLiveUtils.readInt(in));
	}
}
