package com.rentevo.nexus2.xml;

import android.util.Base64;

/**
 * Standard Base64 for ProfileSender's encrypted frames, on one line.
 */
public class Base64Nexus2 {

	public static String encode(byte[] data) {
		// Gives the same output as RentevoLiveUtils.Base64encode.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
