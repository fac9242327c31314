/*
 * Implements the client side of a binary request and reply protocol. Each nested message class
 * writes one request into a DataOutputStream and parses the matching reply from a DataInputStream.
 * A request begins with its total byte size and a numeric packet id, followed by fixed-width
 * fields whose widths come from the length constants; strings travel as zero-padded UTF-8 slots
 * through StringUtil. A reply begins with one signed status byte, and in most classes the rest is
 * read only when that byte equals ACK_OK. The decoded values land on the same object that sent the
 * request, where getters expose them once DecodeStream has returned.
 */
package com.rentevo.live;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Contract shared by every message class: FillStream serializes the request and DecodeStream
 * parses the reply and returns its status byte. Fields declared in an interface are implicitly
 * public static final, and nested classes are implicitly static, so any message can be created
 * without an enclosing instance.
 */
public interface PDU{

	/**
	 * Reply status codes. DecodeStream returns the raw status byte, sign-extended to an int, so
	 * callers compare it against these values; decoders themselves only test it against ACK_OK to
	 * decide whether payload follows.
	 */
	public static final int ACK_NETWORK_ERROR 		= -55;
	public static final int ACK_OK					= 1;
	public static final int ACK_PENDING				= 0;
	public static final int ACK_ERROR				= -1;
	public static final int ACK_DB_ERROR			= -2;
	public static final int ACK_NO_DATA				= -3;
	public static final int ACK_INVALID_DATA		= -4;
	public static final int ACK_RESTRICTED_ID		= -5;
	public static final int ACK_ALREADY_EXIST_EMAIL	= -6;
	public static final int ACK_NOT_EXIST_EMAIL		= -7;
	public static final int ACK_WRONG_PASSWORD		= -8;
	public static final int ACK_WRONG_OLD_PASSWORD	= -9;
	public static final int ACK_WRONG_AUTH_NUMBER	= -10;
	public static final int ACK_EXCEED_PAGE			= -11;
	public static final int ACK_NOT_EXIST_USER		= -12;
	public static final int ACK_ALREADY_EXIST_ID	= -13;
	public static final int ACK_ALREADY_EXIST_PHONE	= -14;
	
	/**
	 * One-byte option codes. Their byte type matches the one-byte type, market and sale fields
	 * that the request classes write with writeByte.
	 */
	public static final byte GVL_FRIENDS_ALL		= 0;
	public static final byte GVL_FRIENDS_GAME		= 1;
	public static final byte GVL_FRIENDS_NO_GAME	= 2;
	public static final byte GVL_FRIENDS_FRIENDS	= 3;
	
	public static final byte GVL_GAME_ALL			= 0;
	public static final byte GVL_GAME_MINE			= 1;
	
	public static final byte GVL_PENDING_NORMAL		= 0;
	public static final byte GVL_PENDING_FACEBOOK	= 1;
	public static final byte GVL_PENDING_TWITTER	= 2;
	
	public static final byte GVL_ADD_PHONEBOOK		= 0;
	public static final byte GVL_ADD_FACEBOOK		= 1;
	public static final byte GVL_ADD_TWITTER		= 2;
	public static final byte GVL_ADD_LIVE			= 3;
	
	public static final byte GVL_GENDER_MALE		= 0;
	public static final byte GVL_GENDER_FEMALE		= 1;
	public static final byte GVL_GENDER_NONE		= -1;
	
	/**
	 * The sale codes in this and the later groups share one value space, and no number repeats
	 * across them. The iPhone and iPod codes from 100 to 105 still fit in a signed byte.
	 */
	public static final byte GVL_SALE_APP_STORE			= 7;
	public static final byte GVL_SALE_ANDROID_REGULAR	= 10;
	public static final byte GVL_SALE_ANDROID_FREEMIUM	= 13;
	public static final byte GVL_SALE_ANDROID_FREE		= 14;
	public static final byte GVL_SALE_ANDROID_PLAYER_FREE	= 16;
	
	/**
	 * Market codes run from 1 to 5 and travel in the one-byte marketCode fields of the game
	 * requests.
	 */
	public static final byte GVL_MARKET_APPLE		= 4;
	public static final byte GVL_MARKET_ANDROID		= 5;
	public static final byte GVL_MARKET_KT			= 2;
	public static final byte GVL_MARKET_LGT			= 3;
	public static final byte GVL_MARKET_SKT			= 1;
	
	public static final byte GVL_SALE_REGULAR_PAID	= 1;
	public static final byte GVL_SALE_REGULAR_SALE	= 2;
	public static final byte GVL_SALE_REGULAR_BIGI	= 4;
	public static final byte GVL_SALE_FREE_DEMO		= 9;
	public static final byte GVL_SALE_LIMITED		= 6;
	public static final byte GVL_SALE_REGULAR_FREE	= 3;
	public static final byte GVL_SALE_ALZZA			= 8;
	public static final byte GVL_SALE_W2P			= 5;
	public static final byte GVL_SALE_LITE			= 11;
	public static final byte GVL_SALE_MOBIGO		= 12;
	public static final byte GVL_SALE_WM_FREE		= 15;
	
	public static final byte GVL_SALE_IPHONE_REGULAR= 100;
	public static final byte GVL_SALE_IPHONE_FREE	= 101;
	public static final byte GVL_SALE_IPHONE_SALE	= 102;
	public static final byte GVL_SALE_IPOD_REGULAR	= 103;
	public static final byte GVL_SALE_IPOD_FREE		= 104;
	public static final byte GVL_SALE_IPOD_SALE		= 105;
	public static final byte GVL_SALE_NONE			= 0;
	
	/**
	 * Page value of zero, typed short to match the two-byte page fields that the list requests
	 * write.
	 */
	public static final short GVL_PAGE_INIT		=0;
	
	/**
	 * Byte widths of the fixed wire fields. headerLength covers the two values every FillStream
	 * writes first, the packet size and the pid. Each packetSize is headerLength plus the widths
	 * of the fields that follow, so the size counts the header itself; for example Ping sends 4.
	 */
	public static final short headerLength= 4;
	public static final short idLength = 12;
	public static final short pwLength = 16;
	public static final short deviceIdLength = 64;
	public static final short seqLength = 4;
	public static final short emailLength = 50;
	public static final short pageLength = 2;
	/**
	 * gameLength is not a single field. It is the 4-byte game id plus the market byte and the sale
	 * byte, which the game requests write back to back, so it totals 6.
	 */
	public static final short gameLength = 6;
	public static final short urlLength = 100;
	public static final short titleLength = 50;
	public static final short commentLength = 50;
	/**
	 * Each coordinate in RegMyPosition is written as a 4-byte int, and packetSize counts posLength
	 * once for each of the two coordinates.
	 */
	public static final short posLength = 4;
	public static final short imgIndexLength = 20;
	public static final short introMsgLength = 30;
	public static final short typeLength = 1;
	public static final short countLength = 1;
	public static final short descLength = 35;
	public static final short gameNameLength = 30;
	public static final short sharingMsgLength = 500;
	public static final short verStringLength = 10;
	public static final short devTypeLength = 16;
	public static final short ackLength = 1;
	public static final short codeLength = 1;
	public static final short authLength = 4;
	/**
	 * Not a width. It is the type value of -128 stamped on every Game decoded by
	 * GetLatestPlayingGame, because that reply carries no type byte of its own.
	 */
	public static final byte playedGameType = -128;
	public static final short accountLength = 20;
	public static final short playingFriendCountLength = 4;
	public static final short phoneNumLength = 20;
	public static final short serverUrlLength = 100;
	public static final short listCountLength = 1;
	/**
	 * The largest slot. GetNewsContents reads the whole news body as one 2000-byte string.
	 */
	public static final short newsLength = 2000;
	public static final short linkInfoLength = 100;
	public static final short gameDescLength = 35;
	public static final short inviteMsgLength = 30;
	
	
	 /**
	  * Fixed-width string codec that keeps positional fields aligned. writeString emits exactly
	  * maxLength bytes unless the stream fails, and readString reads one slot of maxLength bytes.
	  */
	 class StringUtil{
		/**
		 * A null msg writes maxLength zero bytes. A shorter string gets zero padding: "abc" in the
		 * 12-byte id slot becomes 3 bytes plus 9 zeros. An IOException, including one from the
		 * UTF-8 lookup, is printed and not rethrown, so the calling FillStream carries on with the
		 * next field.
		 */
		public static void writeString(OutputStream os, String msg, int maxLength)
		{
			try
			{
				if(msg == null) {
					byte ret[] = new byte[maxLength];
					Arrays.fill(ret, (byte)0);
					os.write(ret);
					return;
				}
				
				byte temp[] = msg.getBytes("utf-8");
				int strLen = temp.length;

				// When the encoding is exactly maxLength bytes, cut equals strLen and the loop
				// body never runs. The slot is then filled completely with no zero byte, and
				// readString stops at the end of the slot instead.
				if(strLen >= maxLength) {
					// cut before a UTF-8 character that does not fit whole, and pad with zeros
					int cut = maxLength;
					// A byte matching 10xxxxxx is a UTF-8 continuation byte, so cut moves back to
					// the start of the character it belongs to. Example with maxLength 12 and a
					// 3-byte character at indexes 10 to 12: temp[12] and temp[11] are continuation
					// bytes, cut drops to 10, and 10 bytes plus 2 zeros are written.
					while(cut < strLen && cut > 0 && (temp[cut] & 0xC0) == 0x80)
						cut--;
					os.write(temp, 0, cut);
					os.write(new byte[maxLength - cut]);
				}
				else {
					// The padding size is always positive here, because this branch runs only when
					// strLen is below maxLength.
					int diff = maxLength - strLen;
					byte targetBuf[] = new byte[diff];
					Arrays.fill(targetBuf, (byte)0);
					os.write(temp);
					os.write(targetBuf);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Decodes UTF-8 up to the first zero byte in the slot, then trims leading and trailing
		 * whitespace. Example: a slot holding 'a', 'b', ' ' and then zeros yields "ab". A slot
		 * with no zero byte is decoded whole. If an IOException occurs it is printed and null is
		 * returned.
		 */
		public static String readString(InputStream is, int maxLength)
		{
			String str = null;
			try
			{
				byte[] buf = new byte[maxLength];
				is.read(buf);
				int maxIdx = maxLength;
				int endIdx = 0;
				// After this loop, endIdx is the index of the first zero byte, or maxIdx when the
				// slot has none.
				for(endIdx=0; endIdx<maxIdx; endIdx++)
				{
					if(buf[endIdx] == (byte)0) {
						break;
					}
				}
				str = new String(buf, 0, endIdx, "utf-8");
				str = str.trim();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			return str;
		}
	};
	
	/**
	 * Returns the reply's status byte. Most implementations read payload only after ACK_OK and
	 * leave their result fields at their defaults otherwise.
	 */
	public int DecodeStream(InputStream is)  throws IOException;
	/**
	 * Writes the complete request: the size, then the pid, then the body fields in wire order.
	 */
	public void FillStream(OutputStream os) throws IOException;
	
	/**
	 * Looks up one user by id with a 16-byte request: the 4-byte header plus a 12-byte id slot. An
	 * ACK_OK reply carries a 20-byte image index, a gender byte, a 4-byte user sequence and a
	 * friend byte; on any other status these fields keep null or 0.
	 */
	class SearchMyFriend implements PDU
	{
		/**
		 * pid is the packet id written right after the size. Each message class has its own value,
		 * and no two classes share one.
		 */
		final int pid = 1548;
		int packetSize;
		
		String glId;
		
		String imageIdx;
		byte gender;
		int userSeq;
		byte friend;
		
		public String getImageIdx()
		{
			return imageIdx;
		}
		
		public byte GetGender()
		{
			return gender;
		}
		
		public int GetSeq()
		{
			return userSeq;
		}
		
		public byte isFriend()
		{
			return friend;
		}
		
		public SearchMyFriend(String _glId) {
			packetSize = headerLength + idLength;
			glId = _glId;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			// The cast throws ClassCastException unless the caller passes a DataOutputStream. The
			// same holds for every FillStream here, and for every DecodeStream with
			// DataInputStream.
			DataOutputStream dos = (DataOutputStream)os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			StringUtil.writeString(dos, glId, idLength);
		}
		
		/**
		 * Reply fields are positional, so they must be read in exactly this order and at these
		 * widths. A wrong width would shift every field read after it.
		 */
		@Override
		public int DecodeStream(final InputStream is) throws IOException{
			
			DataInputStream dis = (DataInputStream)is;
			
			int ack = dis.readByte();
			if(ack==ACK_OK) {
				imageIdx = StringUtil.readString(dis, imgIndexLength);
				gender = dis.readByte();
				userSeq = RentevoLiveUtils.readInt(dis);
				// The friend byte is stored raw; isFriend returns it without turning it into a
				// boolean.
				friend = dis.readByte();
			}
			return ack;
		}
	};
	/**
	 * Fetches the current user's profile with a header-only request of 4 bytes. The ACK_OK payload
	 * is 134 bytes: image index 20, gender 1, id 12, intro 30, email 50, phone 20 and the
	 * auto-register byte 1. The getters are package-private.
	 */
	class GetMyProfile implements PDU{

		final int pid = 516;
		int packetSize;
		
		String imageIdx;
		byte gender;
		String glId;
		String introMsg;
		String userEmail;
		String phoneNumber;
		byte is_auto_reg_friend;
		
		String GetImageIdx()
		{
			return imageIdx;
		}
		byte GetGender()
		{
			return gender;
		}
		String GetId()
		{
			return glId;
		}
		String GetIntro()
		{
			return introMsg;
		}
		String GetEmail()
		{
			return userEmail;
		}
		String GetPhoneNumber()
		{
			return phoneNumber;
		}
		byte GetAutoRegFriend()
		{
			return is_auto_reg_friend;
		}
		
		public GetMyProfile() {
			packetSize = headerLength;
		}
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream)os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
		}
		@Override
		public int DecodeStream(final InputStream is) throws IOException {
			
			int ack;
			DataInputStream dis = (DataInputStream)is;

			ack = dis.readByte();
			if( ack == ACK_OK) {
				imageIdx = StringUtil.readString(dis, imgIndexLength);
				gender = dis.readByte();
				glId = StringUtil.readString(dis, idLength);
				introMsg = StringUtil.readString(dis, introMsgLength);
				userEmail = StringUtil.readString(dis, emailLength);
				phoneNumber = StringUtil.readString(dis, phoneNumLength);
				is_auto_reg_friend = dis.readByte();
			}
			
			return ack;
		}
		
	};
	
	/**
	 * Sends a 12-byte id slot, for a 16-byte packet. No payload is decoded, so the caller learns
	 * the outcome from the returned status byte alone.
	 */
	class CheckUserId implements PDU{

		final int pid = 1040;
		int packetSize;
		
		String userId;
		
		public CheckUserId(String id) {
			
			packetSize = headerLength + idLength;
			userId = id;
		}

		@Override
		public void FillStream(OutputStream os) throws IOException {

			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			StringUtil.writeString(dos, userId, idLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{
			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			
			return ack;
		}
	};
	
	
	/**
	 * Requests one page of games for a user with a 10-byte packet: the header, a 4-byte sequence
	 * and a 2-byte page. An ACK_OK reply holds a 4-byte total, a 1-byte page count and that many
	 * 91-byte entries: id 4, mode 1, sale 1, image 20, name 30 and description 35.
	 */
	public static class GetLatestPlayingGame implements PDU{

		final int pid = 1024;
		int packetSize;
		
		int userSeq;
		short pageNum;
		int totalCount;
		/**
		 * The list is created with the object and only appended to. Decoding twice into one
		 * instance would therefore mix two pages, and a page count that is not positive replaces
		 * the list with null.
		 */
		ArrayList<Game> gameList = new ArrayList<PDU.Game>();
		
		public GetLatestPlayingGame(int seq, short page) {
			packetSize = headerLength + seqLength + pageLength;
			
			userSeq = seq;
			pageNum = page;
		}
		
		public int GetTotalCount()
		{
			return totalCount;
		}
		
		public ArrayList<Game> GetGameList()
		{
			return gameList;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {

			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			RentevoLiveUtils.writeInt(dos, userSeq);
			RentevoLiveUtils.writeShort(dos, pageNum);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{
			
			DataInputStream dis = (DataInputStream)is;
			
			int ack = dis.readByte();
			
			if(ack == ACK_OK) {
				totalCount = RentevoLiveUtils.readInt(dis);
				// readByte is signed, so only counts from 1 to 127 enter the loop. Any other value
				// sets gameList to null, and GetGameList then returns null rather than an empty
				// list.
				int count = dis.readByte();
				
				if(count > 0) {
					for(int i = 0; i < count; i++){
						int gid = RentevoLiveUtils.readInt(dis);
						byte mode = dis.readByte();
						byte sale = dis.readByte();
						String imageIndex = StringUtil.readString(dis, imgIndexLength);
						String name = StringUtil.readString(dis, gameNameLength);
						String desc = StringUtil.readString(dis, gameDescLength);
							
						// The mode byte is passed into Game's market-code position, and the type
						// is fixed at playedGameType, because this reply has no type byte.
						Game playGame = new Game(playedGameType, gid, mode, sale, imageIndex, name, desc);
						gameList.add(playGame);
					}
				}
				else {
					gameList = null;
				}
			}
			return ack;
		}
		
	};
	
	/**
	 * Pages through games by category with a 7-byte request: the header, a type byte and a 2-byte
	 * page. Each reply entry is 92 bytes, laid out like GetLatestPlayingGame's entries but with a
	 * leading type byte; this reply has no total count.
	 */
	public static class GetGameList implements PDU{

		final int pid = 1280;
		int packetSize;
		
		byte gameType;
		short pageNum;
		ArrayList<Game> gameList = new ArrayList<PDU.Game>();
		
		public GetGameList(byte type, short page) {
			packetSize = headerLength + typeLength + pageLength;
			
			gameType = type;
			pageNum = page;
		}
		
		public ArrayList<Game> GetGames()
		{
			return gameList;
		}
	
		@Override
		public void FillStream(OutputStream os) throws IOException {

			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			dos.writeByte(gameType);
			RentevoLiveUtils.writeShort(dos, pageNum);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{
			
			DataInputStream dis = (DataInputStream)is;
			
			int ack = dis.readByte();
			if(ack == ACK_OK){
				// Uses the same rule as the other list replies: a count byte of 0 or less leaves
				// gameList null after an ACK_OK reply.
				byte count = dis.readByte();
				
				if(count > 0) {
					for(int i = 0; i < count; i++){
						byte type = dis.readByte();
						int gid = RentevoLiveUtils.readInt(dis);
						byte mode = dis.readByte();
						byte sale = dis.readByte();
						String imgIdx = StringUtil.readString(dis, imgIndexLength);
						String name = StringUtil.readString(dis, gameNameLength);
						String desc = StringUtil.readString(dis, gameDescLength);
						
						// As in GetLatestPlayingGame, the mode byte is stored as Game's market
						// code.
						Game game = new Game(type, gid, mode, sale, imgIdx,name,desc);
						gameList.add(game);
					}
				}
				else {
					gameList = null;
				}
			}
			
			return ack;
		}
		
	};
	
	/**
	 * Requests one page of friends filtered by type and game with a 17-byte packet: header 4, type
	 * 1, game id with market and sale 6, page 2 and user sequence 4. Each reply entry is 67 bytes:
	 * image 20, gender 1, sequence 4, id 12 and intro 30.
	 */
	public static class GetMyFriendList implements PDU{

		final int pid = 1536;
		int packetSize;
		
		byte friendType;
		int gameId;
		byte marketCode;
		byte saleCode;
		/**
		 * pageNum is public, so a caller can change the page on an instance, or on a copy, before
		 * sending it again.
		 */
		public short pageNum;
		int userSeq;
		
		ArrayList<Friend> friends = new ArrayList<PDU.Friend>();
		
		/** 
		 * Max friend list count of each page is "30".
		 */
		static final int pageMax = 30;	
		
		public GetMyFriendList(byte type, int gid, byte market, byte sale, short page, int user) {
			packetSize = headerLength + typeLength + gameLength + pageLength + seqLength;
			
			friendType = type;
			gameId = gid;
			marketCode = market;
			saleCode = sale;
			pageNum = page;
			userSeq = user;
		}
		
		/** 
		 * Copy Constructor
		 * @param src
		 */
		public GetMyFriendList(GetMyFriendList src) {
			// Copies only the request parameters. The new object's friends list comes fresh and
			// empty from the field initializer, so no decoded results carry over from src.
			packetSize = headerLength + typeLength + gameLength + pageLength + seqLength;
			
			friendType = src.friendType;
			gameId = src.gameId;
			marketCode = src.marketCode;
			saleCode = src.saleCode;
			pageNum = src.pageNum;
			userSeq = src.userSeq;
		}
		
		public ArrayList<Friend> GetFriends()
		{
			return friends;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {

			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

			dos.writeByte(friendType);
			RentevoLiveUtils.writeInt(dos, gameId);
			dos.writeByte(marketCode);
			dos.writeByte(saleCode);
			RentevoLiveUtils.writeShort(dos, pageNum);
			RentevoLiveUtils.writeInt(dos, userSeq);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{
			
			DataInputStream dis = (DataInputStream)is;
			
			int ack = dis.readByte();
			if(ack == ACK_OK){
				int count = dis.readByte();
				
				if(count > 0) {
					for(int i = 0; i < count; i++){
						String imgIdx = StringUtil.readString(dis, imgIndexLength);
						byte gender = dis.readByte();
						// This local variable shadows the userSeq field, so the field keeps the
						// requested user while each friend gets the sequence read from the reply.
						int userSeq = RentevoLiveUtils.readInt(dis);
						String id = StringUtil.readString(dis, idLength);
						String introMsg = StringUtil.readString(dis, introMsgLength);
						Friend ff = new Friend(imgIdx,gender, userSeq, id, introMsg);
						friends.add(ff);
					}
				}
				else {
					// Callers must handle a null list after an ACK_OK reply whose count is 0 or
					// less.
					friends = null;
				}
			}
			return ack;
		}
		
	};
	
	/**
	 * Requests one page of pending friends with a 7-byte packet: the header, a pending type and a
	 * page. Each reply entry is 57 bytes: image 20, gender 1, sequence 4, id 12 and account 20.
	 */
	public static class GetMyPendingFriendList implements PDU{

		final int pid = 1538;
		int packetSize;
		
		byte pendingType;
		public short pageNum;
		
		ArrayList<Friend> pendingFriends = new ArrayList<PDU.Friend>();
		
		/** 
		 * Max friend list count of each page is "20".
		 */
		static final int pageMax = 20;	
		
		public GetMyPendingFriendList(byte type, short page) {
			packetSize = headerLength + typeLength + pageLength;
			
			pendingType = type;
			pageNum = page;
		}
		
		/** 
		 * Copy Constructor
		 * @param src
		 */
		public GetMyPendingFriendList(GetMyPendingFriendList src) {
			// Copies the type and page only; pendingFriends starts out as a new empty list.
			packetSize = headerLength + typeLength + pageLength;
			
			pendingType = src.pendingType;
			pageNum = src.pageNum;
		}
		
		public ArrayList<Friend> GetPendginFriends()
		{
			return pendingFriends;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {

			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

			dos.writeByte(pendingType);
			RentevoLiveUtils.writeShort(dos, pageNum);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{

			DataInputStream dis = (DataInputStream)is;
			
			int ack = dis.readByte();
			if(ack == ACK_OK){
				int count = dis.readByte();
				
				if(count > 0) {
					for(int i = 0; i < count; i++){
						String imgIdx = StringUtil.readString(dis, imgIndexLength);
						byte gender = dis.readByte();
						int userSeq = RentevoLiveUtils.readInt(dis);
						String glId = StringUtil.readString(dis, idLength);
						// The 20-byte account slot is stored as the friend's snsAccount, while the
						// 12-byte id becomes account. The intro is set to an empty string rather
						// than null.
						String id = StringUtil.readString(dis, accountLength);
						
						Friend friend = new Friend(imgIdx, gender, userSeq, glId, "");
						friend.setSnsAccount(id);
						
						pendingFriends.add(friend);
					}
				}
				else {
					pendingFriends = null;
				}
			}
			
			return ack;
		}
		
	};
	
	/**
	 * Sends a 9-byte request: the header, a member type byte and the 4-byte sequence of the user
	 * to add. Only the status byte is decoded.
	 */
	public static class AddFriend implements PDU{

		final int pid = 1542;
		int packetSize;
		
		byte memberType;
		int userSeq;
		
		public AddFriend(byte type, int seq) {
			packetSize = headerLength + typeLength + seqLength;
			
			memberType = type;
			userSeq = seq;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {

			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

			dos.writeByte(memberType);
			RentevoLiveUtils.writeInt(dos, userSeq);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{

			DataInputStream dis = (DataInputStream)is;
			
			int ack = dis.readByte();
			
			return ack;
		}
		
	};
	
	/**
	 * Sends an 8-byte request carrying the sequence of the user to remove. The reply is read as a
	 * status byte only.
	 */
	public static class DeleteFriend implements PDU{

		final int pid = 1544;
		int packetSize;
		
		int userSeq;
		
		public DeleteFriend(int seq) {
			packetSize = headerLength + seqLength;
			
			userSeq = seq;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {

			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

			RentevoLiveUtils.writeInt(dos, userSeq);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			
			return ack;
		}
		
	};
	
	/**
	 * Sends a 14-byte request: header 4, user sequence 4, plus gameLength 6 for the game id and
	 * the market and sale bytes. The market and sale values are ints here, but writeByte keeps
	 * only their low 8 bits.
	 */
	public static class CheckGameUser implements PDU{

		final int pid = 262;
		int packetSize;
		
		int userSeq;
		int gid;
		int marketCode;
		int saleCode;
		
		boolean isExistUser;
		boolean isFriend;
		String inviteMsg;
		
		public CheckGameUser(int user, int game, int market, int sale) {
			packetSize = headerLength + seqLength + gameLength;
			
			userSeq = user;
			gid = game;
			marketCode = market;
			saleCode = sale;
		}
		
		public boolean isGameUser()
		{
			return isExistUser;
		}
		
		public boolean isMyFriend()
		{
			return isFriend;
		}
		
		public String getInviteMessage()
		{
			return inviteMsg;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {

			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

			RentevoLiveUtils.writeInt(dos, userSeq);
			RentevoLiveUtils.writeInt(dos, gid);
			dos.writeByte(marketCode);
			dos.writeByte(saleCode);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{
			
			DataInputStream dis = (DataInputStream)is;
			
			int ack = dis.readByte();
			if(ack == ACK_OK){
				// Each flag is true only for the byte value 1. Any other value, including other
				// nonzero bytes, yields false.
				isExistUser = (dis.readByte() == 1);
				isFriend = (dis.readByte() == 1);
				// The invite text fills a 30-byte slot and is cut at its first zero byte.
				inviteMsg = StringUtil.readString(dis, inviteMsgLength);
			}

			return ack;
		}
		
	};
	
	/**
	 * Keep-alive exchange: a 4-byte header-only request and a one-byte status reply, with no
	 * payload in either direction.
	 */
	public static class Ping implements PDU{

		final int pid = 256;
		int packetSize;
		
		public Ping() {
			packetSize = headerLength;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{
			
			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			
			return ack;
		}
		
	};
	/**
	 * Requests one page of news headlines with a 6-byte packet. An ACK_OK reply has a count byte
	 * followed by 54-byte entries, each a 4-byte sequence and a 50-byte title.
	 */
	public static class GetNewsList implements PDU
	{
		final int pid = 772;
		int packetSize;
		
		short pageNo;
		ArrayList<News> newsList = new ArrayList<PDU.News>();
		
		public GetNewsList(short page) {
			packetSize = headerLength + pageLength;
			
			pageNo = page;
		}
		
		public ArrayList<News> getNewsList(){
			return newsList;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

			RentevoLiveUtils.writeShort(dos, pageNo);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{

			DataInputStream dis = (DataInputStream)is;

			int ack = dis.readByte();
			
			if(ack==ACK_OK) {
				int nCount = dis.readByte();
				if(nCount > 0) {
					for(int i = 0; i < nCount ; i++)
					{
						int seq = RentevoLiveUtils.readInt(dis);
						String title = StringUtil.readString(dis, titleLength);
						News news = new News(seq, title);
						newsList.add(news);
					}
				}
				else {
					// A count of 0 or less leaves newsList null, so getNewsList can return null
					// after a successful reply.
					newsList = null;
				}
			}
			
			return ack;
		}
	}
	
	/**
	 * Holds one headline. Its sequence is the value GetNewsContents takes to request the matching
	 * body.
	 */
	class News
	{
		int newsSeq;
		String newsTitle;
		
		public News(int seq, String title)
		{
			newsSeq = seq;
			newsTitle = title;
		}
		
		public int getSeq()
		{
			return newsSeq;
		}
		
		public String getTitle()
		{
			return newsTitle;
		}
	}
	
	/**
	 * Sends a 7-byte request with a member type and a page. The reply is a count byte followed by
	 * that many 20-byte account strings, collected as plain Strings.
	 */
	public static class GetNoMemberList implements PDU
	{
		final int pid = 1540;
		int packetSize;
		byte memberType;
		short pageNum;
		ArrayList<String> members;
		
		public GetNoMemberList(byte type, short page)
		{
			packetSize = headerLength + typeLength + pageLength; 
			
			memberType = type;
			pageNum = page;
			// The list is built here rather than in the field declaration, but the rule is the
			// same: it is appended to on success and set to null when the count is 0 or less.
			members = new ArrayList<String>();
		}
		
		public ArrayList<String> GetNoMembers(){
			return members;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			dos.writeByte(memberType);
			RentevoLiveUtils.writeShort(dos, pageNum);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{
			
			DataInputStream dis = (DataInputStream)is;

			int ack = dis.readByte();
			
			if(ack == ACK_OK) {
				int count = dis.readByte();
				
				if(count > 0) {
					for(int i = 0; i < count; i++) {
						String account = StringUtil.readString(dis, accountLength);
						members.add(account);
					}
				}
				else {
					members = null;
				}
			}
	
			return ack;
		}
			
	}
	
	/**
	 * Sends a 10-byte request: the header and the 6-byte game key. An ACK_OK reply is 175 bytes:
	 * image 20, name 30, friend count 4, banner image 20, banner type 1 and link 100.
	 */
	public static class GetGameInfo implements PDU{

		final int pid = 768;
		int packetSize;
		
		int gameId;
		byte marketCode;
		byte saleCode;
		
		String gameImageIdx;
		String gameName;
		int playFriendCount;
		String bannerImageIdx;
		byte bannerType;
		String bannerLinkInfo;
		
		public GetGameInfo(int gid, byte market, byte sale) {
			packetSize = headerLength + gameLength;
			
			gameId = gid;
			marketCode = market;
			saleCode = sale;
		}
		
		public String GetGameImageIdx()
		{
			return gameImageIdx;
		}
		
		public String GetGameName()
		{
			return gameName;
		}
		
		public int GetPlayFriendCount()
		{
			return playFriendCount;
		}
		
		public String GetBannerImageIdx()
		{
			return bannerImageIdx;
		}
		
		public byte GetBannerType()
		{
			return bannerType;
		}
		
		public String GetBannerLink()
		{
			return bannerLinkInfo;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {

			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

	
			// Each value is logged with Log.d under the "[Packet]" tag just before it is written.
			// The logging does not change the bytes sent.
			Log.d("[Packet]", "Game Id = " + gameId);
			RentevoLiveUtils.writeInt(dos, gameId);
			Log.d("[Packet]", "Market Code = " + marketCode);
			dos.writeByte(marketCode);
			Log.d("[Packet]", "Sale Code = " + saleCode);
			dos.writeByte(saleCode);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{

			DataInputStream dis = (DataInputStream)is;

			int ack = dis.readByte();
			if(ack == ACK_OK){
				gameImageIdx = StringUtil.readString(dis, imgIndexLength);
				gameName = StringUtil.readString(dis, gameNameLength);
				playFriendCount = RentevoLiveUtils.readInt(dis);
				
				bannerImageIdx = StringUtil.readString(dis, imgIndexLength);
				bannerType = dis.readByte();
				bannerLinkInfo = StringUtil.readString(dis, linkInfoLength);
			}
			
			return ack;
		}
		
	};
	
	/**
	 * Sends an 11-byte request: the header, a share type byte and the 6-byte game key. An ACK_OK
	 * reply is 620 bytes: image 20, URL 100 and a 500-byte message slot.
	 */
	public static class GetGameSharingInfo implements PDU{

		final int pid = 1288;
		int packetSize;
		
		byte shareType;
		int gameId;
		byte marketCode;
		byte saleCode;
		
		String imageIdx;
		String url;
		String message;
		
		public GetGameSharingInfo(byte type, int gid, byte market, byte sale) {
			packetSize = headerLength + typeLength + gameLength;
			
			shareType = type;
			gameId = gid;
			marketCode = market;
			saleCode = sale;
		}
		
		public String GetImageIdx()
		{
			return imageIdx;
		}
		
		public String GetUrl()
		{
			return url;
		}
		
		public String GetMessage()
		{
			return message;
		}
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

			dos.writeByte(shareType);
			RentevoLiveUtils.writeInt(dos, gameId);
			dos.writeByte(marketCode);
			dos.writeByte(saleCode);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{

			DataInputStream dis = (DataInputStream)is;

			int ack = dis.readByte();
			if(ack == ACK_OK){
				imageIdx = StringUtil.readString(dis, imgIndexLength);
				url = StringUtil.readString(dis, urlLength);
				message = StringUtil.readString(dis, sharingMsgLength);
			}
			return ack;
		}	
	};
	
	/**
	 * Sends a 10-byte request with the game key. The ACK_OK reply has a fixed 510-byte part (image
	 * 20, name 30, description 35, friend count 4, four 100-byte URLs, banner image 20 and a
	 * downloaded byte 1). A count byte and that many 100-byte screenshot URLs follow it.
	 */
	public static class GetGameDesc implements PDU{

		final int pid = 1282;
		int packetSize;
		
		int gameId;
		byte marketCode;
		byte saleCode;
		
		String gameImageIdx;
		String gameName;
		String gameDesc;
		int playFriendCount;
		String youtubeUrl;
		String forumUrl;
		String bannerImageIdx;
		String bannerUrl;
		byte downloaded;
		String buyURL;
		ArrayList<String> screenShots = new ArrayList<String>();
		
		public GetGameDesc(int gid, byte market, byte sale) {
			packetSize = headerLength + gameLength;
			
			gameId = gid;
			marketCode = market;
			saleCode = sale;
		}
		
		public String getImageIdx()
		{
			return gameImageIdx;
		}
		
		public String getName()
		{
			return gameName;
		}
		
		public String getDesc()
		{
			return gameDesc;
		}
		
		public int getFriendCount()
		{
			return playFriendCount;
		}
		
		public String getYoutubeUrl()
		{
			return youtubeUrl;
		}
		
		public String getForumUrl()
		{
			return forumUrl;
		}
		
		public String getBannerImageIdx()
		{
			return bannerImageIdx;
		}
		
		public String getBannerUrl()
		{
			return bannerUrl;
		}
		
		/**
		 * Returns the raw downloaded byte without interpreting it.
		 */
		public byte isDownloaded()
		{
			return downloaded;
		}
		
		public String getBuyURL()
		{
			return buyURL;
		}
		
		public ArrayList<String> getScreenShots()
		{
			return screenShots;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

			RentevoLiveUtils.writeInt(dos, gameId);
			dos.writeByte(marketCode);
			dos.writeByte(saleCode);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{

			DataInputStream dis = (DataInputStream)is;

			int ack = dis.readByte();
			if(ack == ACK_OK){
				gameImageIdx = StringUtil.readString(dis, imgIndexLength);
				gameName = StringUtil.readString(dis, gameNameLength);
				gameDesc = StringUtil.readString(dis, gameDescLength);
				playFriendCount = RentevoLiveUtils.readInt(dis);
				youtubeUrl = StringUtil.readString(dis, urlLength);
				forumUrl = StringUtil.readString(dis, urlLength);
				bannerImageIdx = StringUtil.readString(dis, imgIndexLength);
				bannerUrl = StringUtil.readString(dis, urlLength);
				downloaded = dis.readByte();
				buyURL = StringUtil.readString(dis, urlLength);
				
				int count = dis.readByte();
				if(count > 0) {
					for(int i = 0; i < count; i++) {
						String url = StringUtil.readString(dis, urlLength);
						screenShots.add(url);
					}
				}
				else {
					// Only the screenshot list becomes null on a count of 0 or less; the fixed
					// fields read before it keep their decoded values.
					screenShots = null;
				}
			}
			return ack;
		}
	};
	
	/**
	 * Sends a 13-byte request: header 4, comment type 1, game key 6 and page 2. Each reply entry
	 * is 83 bytes: image 20, gender 1, id 12 and comment 50.
	 */
	public static class GetGameCommentsData implements PDU{

		final int pid = 1284;
		int packetSize;
		
		byte commentType;
		int gameId;
		byte marketCode;
		byte saleCode;
		short pageNum;
		
		ArrayList<GameComment> gameComments = new ArrayList<PDU.GameComment>();
		
		public GetGameCommentsData(byte type, int gid, byte market, byte sale, short page) {
			packetSize = headerLength + typeLength + gameLength + pageLength;
			
			commentType = type;
			gameId = gid;
			marketCode = market;
			saleCode = sale;
			pageNum = page;
		}
		
		public ArrayList<GameComment> GetGameComments()
		{
			return gameComments;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

			dos.writeByte(commentType);
			RentevoLiveUtils.writeInt(dos, gameId);
			dos.writeByte(marketCode);
			dos.writeByte(saleCode);
			RentevoLiveUtils.writeShort(dos, pageNum);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{

			DataInputStream dis = (DataInputStream)is;

			int ack = dis.readByte();
			if(ack == ACK_OK){
				int count = dis.readByte();
				
				if(count > 0) {
					for(int i = 0; i < count; i++) {
						String imgIdx = StringUtil.readString(dis, imgIndexLength);
						byte gender = dis.readByte();
						String id = StringUtil.readString(dis, idLength);
						String comment = StringUtil.readString(dis, commentLength);
						GameComment gameComment = new GameComment(imgIdx, gender, id, comment);
						gameComments.add(gameComment);
					}
				}
				else {
					gameComments = null;
				}
			}
			return ack;
		}
	};
	
	/**
	 * Sends a 64-byte request: header 4, game key 6, user sequence 4 and a 50-byte comment slot. A
	 * longer comment is cut by writeString at a UTF-8 character boundary, and a null comment is
	 * sent as 50 zeros.
	 */
	public static class WriteGameComment implements PDU{

		final int pid = 1286;
		int packetSize;
		
		int gameId;
		byte marketCode;
		byte saleCode;
		int userSeq;
		String comments;
		
		public WriteGameComment(int gid, byte market, byte sale, int user, String comment) {
			packetSize = headerLength + gameLength + seqLength + commentLength;
			
			gameId = gid;
			marketCode = market;
			saleCode = sale;
			userSeq = user;
			comments = comment;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

			RentevoLiveUtils.writeInt(dos, gameId);
			dos.writeByte(marketCode);
			dos.writeByte(saleCode);
			RentevoLiveUtils.writeInt(dos, userSeq);
			StringUtil.writeString(dos, comments, commentLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Holds one decoded comment. The constructor parameter named isFemale is stored unchanged as
	 * the gender byte.
	 */
	public class GameComment {
		String imageIdx;
		byte gender;
		String glId;
		String comments;
		
		public String getImageIdx()
		{
			return imageIdx;
		}
		public byte getGender()
		{
			return gender;
		}
		public String getGlId()
		{
			return glId;
		}
		public String getComments()
		{
			return comments;
		}
		public GameComment(String imgIdx, byte isFemale, String id, String comment)
		{
			imageIdx = imgIdx;
			gender = isFemale;
			glId = id;
			comments = comment;
		}
	};
	
	/**
	 * Sends an 8-byte request carrying a news sequence. The ACK_OK reply is one 2000-byte slot,
	 * decoded up to its first zero byte and trimmed.
	 */
	public class GetNewsContents implements PDU	{

		final int pid = 774;
		int packetSize;
		
		int newsSeq;
		String newsContent;
		
		public GetNewsContents(int seq) {
			packetSize = headerLength + seqLength;
			
			newsSeq = seq;
		}
		
		public String GetNewsContent()
		{
			return newsContent;
		}
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			RentevoLiveUtils.writeInt(dos, newsSeq);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException{
			
			DataInputStream dis = (DataInputStream)is;

			int ack = dis.readByte();
			if(ack == ACK_OK) {
				newsContent = StringUtil.readString(dis, newsLength);
			}

			return ack;
		}	
	};
	
	/**
	 * Holds one game built by the game list decoders. Its getters are package-private, so only
	 * code in this package can read them.
	 */
	public static class Game {
		byte gameType;
		int gameId;
		byte marketCode;
		byte saleCode;
		String gameImageIdx;
		String gameName;
		String gameDesc;
		
		public Game(byte type, int gid, byte market, byte sale, String imageIdx, String name, String desc) {
			gameType = type;
			gameId = gid;
			marketCode = market;
			saleCode = sale;
			gameImageIdx = imageIdx;
			gameName = name;
			gameDesc = desc;
		}
		
		byte getType() {
			return gameType;
		}
		
		int getId() {
			return gameId;
		}
		
		byte getMarketCode() {
			return marketCode;
		}
		
		byte getSaleCode() {
			return saleCode;
		}
		
		String getImageIdx() {
			return gameImageIdx;
		}
		
		String getName() {
			return gameName;
		}
		
		String getDesc() {
			return gameDesc;
		}
	};
	
	/**
	 * Holds one friend entry. The first constructor, used by the list decoders, sets the intro and
	 * leaves snsAccount null with isGLjoin true and isInvited false. The second sets both flags
	 * and leaves introMsg and snsAccount null.
	 */
	public  class Friend{
		String imageIdx;
		byte gender;
		int userSeq;
		String account;
		String snsAccount;
		String introMsg;
		
		/**
		 * These defaults stand unless the second constructor overrides them.
		 */
		boolean isGLjoin = true;
		boolean isInvited = false;
		
		public String getImageIdx()
		{
			return imageIdx;
		}
		public byte getGender()
		{
			return gender;
		}
		public int GetUserSeq()
		{
			return userSeq;
		}
		public String getAccount()
		{
			return account;
		}
		public String getSnsAccount()
		{
			return snsAccount;
		}
		/**
		 * The only mutator on Friend. GetMyPendingFriendList calls it to store the 20-byte account
		 * slot.
		 */
		public void setSnsAccount(String account)
		{
			this.snsAccount = account;
		}
		public String getIntroMsg()
		{
			return introMsg;
		}
		public Friend(String idx, byte isFemale, int seq, String id, String intro)
		{
			imageIdx = idx;
			gender = isFemale;
			userSeq = seq;
			account = id;
			introMsg = intro;
		}
		
		public Friend(String idx, byte isFemale, int seq, String id, boolean GLjoin, boolean invite)
		{
			imageIdx = idx;
			gender = isFemale;
			userSeq = seq;
			account = id;
			
			isGLjoin = GLjoin;
			isInvited = invite;
		}
		
		public boolean getGLjoin() {
			return isGLjoin;
		}
		
		public boolean getInvite() {
			return isInvited;
		}
	};
	
	/**
	 * Sends a 36-byte request: the header plus two 16-byte slots, old password first and then the
	 * new one. Each password passes through getMd5Key, and the result, not the plain text, is
	 * written, cut or padded to 16 bytes.
	 */
	public class ChangePassword implements PDU{
		final int pid = 1028;
		int packetSize;
		
		String oldPassword;
		String newPassword;
		
		public ChangePassword(String oldPw, String newPw) {
			packetSize = headerLength + pwLength + pwLength;
			oldPassword = oldPw;
			newPassword = newPw;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			String encrypted = RentevoLiveUtils.getMd5Key(oldPassword);
			StringUtil.writeString(dos, encrypted, pwLength);
			encrypted = RentevoLiveUtils.getMd5Key(newPassword);
			StringUtil.writeString(dos, encrypted, pwLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;

			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends a 54-byte request with a 50-byte email slot. getEmail returns the address as passed
	 * in, not anything read from the reply.
	 */
	public class ChangeEmail implements PDU{
		
		final int pid = 1026;
		int packetSize;
		
		String emailAddress;
		
		public ChangeEmail(String email) {
			packetSize = headerLength + emailLength;
			emailAddress = email;
		}
		
		public String getEmail()
		{
			return emailAddress;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			StringUtil.writeString(dos, emailAddress, emailLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends a 92-byte request with fields in wire order: phone 20, auth number as a 4-byte int,
	 * then device id 64.
	 */
	public class ChangePhoneNumber implements PDU	{
		
		final int pid = 1030;
		int packetSize;
		
		String phoneNumber;
		int authNumber;
		String deviceId;
		
		public ChangePhoneNumber(String phone, int auth, String deviceId) {
			packetSize = headerLength + phoneNumLength + authLength + deviceIdLength;
			phoneNumber = phone;
			authNumber = auth;
			this.deviceId = deviceId;
		}
		
		public String getPhoneNumber()
		{
			return phoneNumber;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			StringUtil.writeString(dos, phoneNumber, phoneNumLength);
			RentevoLiveUtils.writeInt(dos, authNumber);
			StringUtil.writeString(dos, deviceId, deviceIdLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			
			int ack = dis.readByte();
			
			return ack;
		}
	};
	
	/**
	 * Sends a 5-byte request. The gender byte sits in a slot sized by typeLength.
	 */
	public class ChangeGender implements PDU{
		
		final int pid = 1042;
		int packetSize;
		
		byte userGender;
		
		public ChangeGender(byte gender) {
			packetSize = headerLength + typeLength;
			userGender = gender;
		}
		
		public byte getGender()
		{
			return userGender;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			dos.writeByte(userGender);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends a 24-byte request holding a 20-byte image index slot. Only the status is decoded.
	 */
	public class RegMyImageIdx implements PDU{
		
		final int pid = 1032;
		int packetSize;
		
		String myImageIdx;
		
		public RegMyImageIdx(String imageIdx) {
			packetSize = headerLength + imgIndexLength;
			myImageIdx = imageIdx;
		}
		
		public String getImageIdx()
		{
			return myImageIdx;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			StringUtil.writeString(dos, myImageIdx, imgIndexLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends a 34-byte request. An intro longer than 30 UTF-8 bytes is cut at a character boundary.
	 */
	public class RegMyIntroMsg implements PDU{
		
		final int pid = 1034;
		int packetSize;
		
		String myIntroMsg;
		
		public RegMyIntroMsg(String msg) {
			packetSize = headerLength + introMsgLength;
			myIntroMsg = msg;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			StringUtil.writeString(dos, myIntroMsg, introMsgLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends a 12-byte request with latitude and then longitude as 4-byte ints. The values are
	 * written as given, with no scaling here.
	 */
	public class RegMyPosition implements PDU{
		
		final int pid = 1036;
		int packetSize;
		
		int latitude;
		int longitude;
		
		public RegMyPosition(int lat, int lon) {
			packetSize = headerLength + posLength + posLength;
			latitude = lat;
			longitude = lon;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			RentevoLiveUtils.writeInt(dos, latitude);
			RentevoLiveUtils.writeInt(dos, longitude);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends a 6-byte request: the option type byte followed by the status byte, both sized by
	 * typeLength.
	 */
	public class SetUserOption implements PDU{
		
		final int pid = 1038;
		int packetSize;
		
		byte optionType;
		byte optionStatus;
		
		public SetUserOption(byte type, byte status) {
			packetSize = headerLength + typeLength + typeLength;
			optionType = type;
			optionStatus = status;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			dos.writeByte(optionType);
			dos.writeByte(optionStatus);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends a 170-byte request: id 12, hashed password 16, email 50, phone 20, auth number 4 and
	 * device id 64. Only the password goes through getMd5Key; the other strings are sent as UTF-8.
	 */
	public class ReqJoin implements PDU{
		
		final int pid = 512;
		int packetSize;
		
		String glId;
		String password;
		String userEmail;
		String phoneNumber;
		int authNum;
		String deviceId;
		
		public	ReqJoin(String id, String passwd, String email, String phone, int auth, String deviceId) {
			packetSize = headerLength + idLength + pwLength + emailLength + phoneNumLength + authLength + deviceIdLength; 
			glId = id;
			password = passwd;
			userEmail = email;
			phoneNumber = phone;
			authNum = auth;
			this.deviceId = deviceId;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			StringUtil.writeString(dos, glId, idLength);
			String encryptedPass = RentevoLiveUtils.getMd5Key(password);
			StringUtil.writeString(dos, encryptedPass, pwLength);
			StringUtil.writeString(dos, userEmail, emailLength);
			StringUtil.writeString(dos, phoneNumber, phoneNumLength);
			RentevoLiveUtils.writeInt(dos, authNum);
			StringUtil.writeString(dos, deviceId, deviceIdLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends a 74-byte request: id 12, hashed password 16, game key 6, app version 10, device type
	 * 16 and OS version 10. An ACK_OK reply carries the user's 4-byte sequence; on any other
	 * status getUserSeq returns 0.
	 */
	public class ReqLogin implements PDU{
		
		final int pid = 514;
		int packetSize;
		
		String glId;
		String password;
		
		int gameId;
		byte marketCode;
		byte saleCode;
		
		String appVersion;
		String deviceType;
		String deviceOsVer;
		
		int userSeq;
		
		public ReqLogin(String id, String passwd, int gid, byte market, byte sale, String appVer, String devType, String devOsVer) {
			packetSize = headerLength + idLength + pwLength + gameLength + verStringLength + devTypeLength + verStringLength;
			
			glId = id;
			password = passwd;
			
			gameId = gid;
			marketCode = market;
			saleCode = sale;
			
			appVersion = appVer;
			deviceType = devType;
			deviceOsVer = devOsVer;
		}
		
		public int getUserSeq() {
			return userSeq;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			StringUtil.writeString(dos, glId, idLength);
			String encryptedPass = RentevoLiveUtils.getMd5Key(password);
			StringUtil.writeString(dos, encryptedPass, pwLength);
			
			RentevoLiveUtils.writeInt(dos, gameId);
			dos.writeByte(marketCode);
			dos.writeByte(saleCode);
			
			StringUtil.writeString(dos, appVersion, verStringLength);
			StringUtil.writeString(dos, deviceType, devTypeLength);
			StringUtil.writeString(dos, deviceOsVer, verStringLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			
			if(ack == ACK_OK) {
				userSeq = RentevoLiveUtils.readInt(dis);
			}
			return ack;
		}
	};
	
	/**
	 * Sends a 24-byte request containing the phone number in a 20-byte slot. The reply is a status
	 * byte only.
	 */
	public class ReqSmsAuth implements PDU{
		
		final int pid = 260;
		int packetSize;
		
		String phoneNumber;
		
		public ReqSmsAuth(String number) {
			packetSize = headerLength + phoneNumLength;
			phoneNumber = number;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			StringUtil.writeString(dos, phoneNumber, phoneNumLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends a header-only request. An ACK_OK reply holds two 100-byte URL slots, the upload URL
	 * first and the download URL second.
	 */
	public static class GetImageServerInfo implements PDU{
		
		final int pid = 258;
		int packetSize;
		
		String uploadUrl;
		String downloadUrl;
		
		public GetImageServerInfo() {
			packetSize = headerLength;
		}
		
		public String getUploadUrl()
		{
			return uploadUrl;
		}
		
		public String getDownloadUrl() {
			return downloadUrl;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			
			int ack = dis.readByte();
			
			if(ack == ACK_OK) {
				uploadUrl = StringUtil.readString(dis, serverUrlLength);
				downloadUrl = StringUtil.readString(dis, serverUrlLength);
			}
			
			return ack;
		}
	};
	
	/**
	 * Sends a 54-byte request with the email in a 50-byte slot, and returns the status byte.
	 */
	public class SendEmailPassword implements PDU{
		
		final int pid = 518;
		int packetSize;
		
		String userEmail;
		
		public SendEmailPassword(String email) {
			packetSize = headerLength + emailLength;
			
			userEmail = email;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			StringUtil.writeString(dos, userEmail, emailLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends a 25-byte request: a member type byte and a 20-byte account slot.
	 */
	public class RegSocialAccount implements PDU{
		
		final int pid = 1546;
		int packetSize;
		
		byte memberType;
		String account;
		
		public RegSocialAccount(byte type, String id) {
			packetSize = headerLength + typeLength + accountLength;
			
			memberType = type;
			account = id;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			dos.writeByte(memberType);
			StringUtil.writeString(dos, account, accountLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends a variable-length request: 6 bytes of header, type and count, plus 20 bytes per
	 * account. Three accounts give 66 bytes.
	 */
	public class RegMySocialFriendList implements PDU{
		final int pid = 1552;
		int packetSize;
		
		byte accountType;
		ArrayList<String> numberList;
		
		public RegMySocialFriendList(byte type, ArrayList<String> list)
		{
			packetSize = headerLength + typeLength + countLength;
			
			accountType = type;
			numberList = list;
			// The size is taken from the list at construction time, so a null list throws
			// NullPointerException here.
			packetSize += numberList.size() * accountLength;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			dos.writeByte(accountType);
			// writeByte keeps only the low 8 bits of size(), which is all the one-byte count field
			// can hold.
			dos.writeByte(numberList.size());
			
			// Accounts go out in list order, each in its own 20-byte slot; a null entry becomes a
			// slot of zeros.
			for(int i = 0 ; i < numberList.size(); i++)
			{
				String account = numberList.get(i);
				StringUtil.writeString(dos, account, accountLength);
			}
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends the id of each phonebook record, up to 255 of them, after the device id. Because both
	 * packetSize and the count are capped at 255, the declared size matches the bytes written.
	 */
	public class RegMyPhonebookList implements PDU{
		final int pid = 1550;
		int packetSize;
		
		String deviceId;
		
		HashMap<String, FriendDataManager.FriendRecord> numberList;
		
		public RegMyPhonebookList(HashMap<String, FriendDataManager.FriendRecord> list, String deviceId)
		{
			packetSize = headerLength + deviceIdLength + countLength;
			
			numberList = list;
			// Example: a map of 300 records gives 4 + 64 + 1 + 255 * 20 = 5169 bytes, and a map of
			// 10 records gives 269.
			packetSize += Math.min(numberList.size(), 255) * accountLength;
			this.deviceId = deviceId; 
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);
			
			StringUtil.writeString(dos, deviceId, deviceIdLength);
			
			// the count is one byte: at most 255 records are sent
			if(numberList.size() < 255) {
				dos.writeByte(numberList.size());
			}
			else {
				dos.writeByte(255);
			}
			
			// The keys are copied into a new HashSet, so records go out in the set's unspecified
			// order. When the map holds more than 255 records, which ones are sent is not chosen
			// by the caller.
			Set<String> keys = new HashSet<String>(numberList.keySet());
			Iterator<String> iter = keys.iterator();
			// total stops the loop at 255 records, matching the count byte. The loop also ends
			// early when the keys run out.
			int total = 255;
			for(int i = 0 ; i < total && iter.hasNext(); i++)
			{
				String key = iter.next();
				FriendDataManager.FriendRecord friend = numberList.get(key);
				StringUtil.writeString(dos, friend.getId(), accountLength);
			}
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			
			int ret = dis.readByte();
			
			return ret;
		}
	};
	/**
	 * Sends a 31-byte request: header 4, game key 6, account type 1 and a 20-byte account slot.
	 */
	public class RegInviteFriendInfo implements PDU{
		final int pid = 1554;
		int packetSize;
		
		int gameId;
		byte marketCode;
		byte saleCode;
		byte accountType;
		String account;
		
		public RegInviteFriendInfo(int gid, byte market, byte sale, byte type, String id)
		{
			packetSize = headerLength + gameLength + typeLength + accountLength;
			
			gameId = gid;
			marketCode = market;
			saleCode = sale;
			
			accountType = type;
			account = id;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

			RentevoLiveUtils.writeInt(dos, gameId);
			dos.writeByte(marketCode);
			dos.writeByte(saleCode);
			dos.writeByte(accountType);
			StringUtil.writeString(dos, account, accountLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			int ack = dis.readByte();
			return ack;
		}
	};
	
	/**
	 * Sends a 68-byte request with the device id in a 64-byte slot. Its reply is a status byte
	 * followed by a 4-byte status value.
	 */
	public class RegMyPhonebookCheck implements PDU{
		final int pid = 1558;
		int packetSize;
		
		String devId;
		
		int status;
		
		public RegMyPhonebookCheck(String deviceId)
		{
			packetSize = headerLength + deviceIdLength;
			
			devId = deviceId;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		@Override
		public void FillStream(OutputStream os) throws IOException {
			
			DataOutputStream dos = (DataOutputStream) os;
			RentevoLiveUtils.writeShort(dos, packetSize);
			RentevoLiveUtils.writeShort(dos, pid);

			StringUtil.writeString(dos, devId, deviceIdLength);
		}
		
		@Override
		public int DecodeStream(final InputStream is) throws IOException {

			DataInputStream dis = (DataInputStream)is;
			
			int ack = dis.readByte();
			// Unlike the other decoders, this one reads the int whatever the ack value, so the
			// reply must always contain it.
			status = RentevoLiveUtils.readInt(dis);
			
			return ack;
		}
	};
}
