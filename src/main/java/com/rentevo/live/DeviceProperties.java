package com.rentevo.live;

import android.app.Activity;
import android.content.Context;

import com.rentevo.nexus2.xml.NexusUtils;

public class DeviceProperties
{
	/** The device's own number, or "" where it has none (NexusUtils reports "0" then). */
	public static String getPhoneNumber(Activity activity)
	{
		String number = NexusUtils.getPhoneNumber(activity);
		// Only the exact string "0" is mapped; null and every other value pass through unchanged.
		return "0".equals(number) ? "" : number;
	}

	public static String getMacAddress(Context context)
	{
		return NexusUtils.getMacAddress(context);
	}
}
