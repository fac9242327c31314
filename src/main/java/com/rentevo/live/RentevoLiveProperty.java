/*
 * Holds the game's identity, the signed-in user's profile and the game's sharing data in static
 * fields, readable anywhere in the app. Most members are plain setters and getters.
 * loadSharingInfo is the one that goes to the server, through the shared NetworkPduManager, and
 * fills the sharing fields from the reply.
 */
package com.rentevo.live;

import android.graphics.Bitmap;

public class RentevoLiveProperty {
	private static int gameID;
	private static byte game_market_code;
	private static byte game_sale_code;
	private static String game_name=null;

	private static String userName;
	private static String userIntro;
	private static String userImageIdx;
	private static byte userGender;
	private static int userSeq;
	private static boolean needReloadImage=true;
	private static Bitmap userImage = null;
	private static String userEmail = null;
	private static String userPhoneNumber = null;	
	private static byte userAutoRegFriend;
	
	private static String sharingImageIdx;
	private static String sharingURL;
	private static String sharingMsg;
	
	/**
	 * Read when a sharing request completes, not when it starts, so a second loadSharingInfo
	 * before the first finishes sends both completions to the newer listener.
	 */
	private static NetworkPduManager.PduListener pduListener;
	
	public static void setGameInfo( int gameid, byte marketcode, byte salecode) { 
		gameID = gameid; 
		game_market_code=marketcode;		
		game_sale_code=salecode;		
	}
	public static int getGameID() { return gameID; }
	public static byte getMarketCode() { return game_market_code; }
	public static byte getSaleCode() { return game_sale_code; }
	
	public static void setGameName(String name) { game_name = name; }
	public static String getGameName() { return game_name; }

	
	/**
	 * The request is built from the game fields at call time, so setGameInfo must come first.
	 */
	public static void loadSharingInfo(final byte sharingtype, final NetworkPduManager.PduListener listener) {
		pduListener=listener;
		
		PDU pdu=new PDU.GetGameSharingInfo(sharingtype,gameID,game_market_code,game_sale_code);
		NetworkPduManager.shared().startTransaction(pdu, new NetworkPduManager.PduListener() { 
			// The caller's listener gets only the ack, with a null PDU; results are read back
			// through the sharing getters.
			public void onComplete(int ack, PDU pdu) {
				if(ack == PDU.ACK_OK) {
					// On ACK_OK the manager has decoded the reply into this same request object,
					// so the cast to its request type holds.
					PDU.GetGameSharingInfo sharePdu = (PDU.GetGameSharingInfo)pdu;
					
					sharingImageIdx=sharePdu.GetImageIdx();
					sharingURL = sharePdu.GetUrl();
					sharingMsg = sharePdu.GetMessage();
				}
				// the caller hears of a failure too, and the sharing fields stay as they were
				if(pduListener!=null)
					pduListener.onComplete(ack, null); 
			}			
		});
	}
	
	public static void setSharingInfo( String image, String url ,String msg) { 
		sharingImageIdx = image; 
		sharingURL = url; 
		sharingMsg= msg; 
	}
	public static String getSharingImageIdx() { return sharingImageIdx; }
	public static String getSharingURL() { return sharingURL; }
	public static String getSharingMsg() { return sharingMsg; }
	
	/**
	 * Clears the text fields and the bitmap reference only; gender, sequence, auto-friend flag and
	 * the reload flag keep their values, and the bitmap is dropped without recycle().
	 */
	public static void releaseUser() {
		userName=null;
		userIntro=null;
		userImageIdx=null;
		userImage = null;
		userEmail=null;
		userPhoneNumber = null;
	}
	
	public static void setUserName(String name) { userName=name; }

	public static void setUserIntro(String msg) { userIntro=msg; }

	/**
	 * A new image index marks the bitmap stale; needRefreshImage() reports this until
	 * setUserBitmap stores a new one.
	 */
	public static void setUserImage(String img) { userImageIdx=img; needReloadImage=true; }

	public static void setUserGender(byte gender) { userGender=gender; }
	
	public static void setUserSeq(int seq) { userSeq=seq; }
	
	public static void setUserBitmap(Bitmap image) { 
		// The previous bitmap is recycled, so any reference obtained earlier from getUserBitmap
		// must not be drawn any more.
		if (userImage != null) userImage.recycle(); 
		userImage = null; 
		userImage = image; 
		needReloadImage=false; 
	}
	
	public static void setUserEmail(String useremail){
		userEmail = useremail;
	}
	
	public static void setUserPhoneNumber(String phonenumber){
		userPhoneNumber = phonenumber;
	}
	
	public static void setUserAutoRegFriend(byte autoregfriend){
		userAutoRegFriend = autoregfriend;
	}
	
	public static String getUserName() { return userName; }
	public static String getUserIntro() { return userIntro; }
	public static String getUserImage() { return userImageIdx; }
	public static byte getUserGender() { return userGender; }
	public static int getUserSeq() { return userSeq; }
	public static boolean needRefreshImage() { return needReloadImage; }
	public static Bitmap getUserBitmap() { return userImage; }	
	public static String getUserEmail(){return userEmail;}
	public static String getUserPhoneNumber(){return userPhoneNumber;}
	public static byte getUserAutoRegFriend(){return userAutoRegFriend;}
 
}
