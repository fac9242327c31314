package com.rentevo.live;

/** The friends of the logged-in user (see PDU.RegMyPhonebookList). */
public class FriendDataManager
{
	/** Drops the friend data when Live is left; this part of the client keeps none yet. */
	public static void release()
	{
	}

	/**
	 * Only the id is kept; records compare by identity, since equals is not overridden.
	 */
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
