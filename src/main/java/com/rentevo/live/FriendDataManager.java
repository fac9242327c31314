package com.rentevo.live;

import java.util.HashMap;

/** The friends of the logged-in user, kept while Live is in use (see PDU.RegMyPhonebookList). */
public class FriendDataManager
{
	private static final HashMap<String, FriendRecord> friends = new HashMap<String, FriendRecord>();

	public static void release()
	{
		friends.clear();
	}

	public static class FriendRecord
	{
		private final String id;

		public FriendRecord(String id)
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}
	}
}
