/*
 * Registers this app's device profile with a remote server over a raw TCP socket and drives the
 * on-screen dialogs that follow. doInBackground picks a flow from its first argument. Each flow
 * checks connectivity, opens one socket, sends one request packet, reads one reply and closes the
 * socket. A successful reply stores the sent version in SharedPreferences, so later launches skip
 * the profile flows. GVOutputPacket builds the little-endian request and flush frames it,
 * optionally Base64-encoding the body. readPacket parses the reply with GVInputPacket into
 * ack_value and isSms, which onPostExecute uses to choose the next dialog. setProfileData must run
 * before execute, because it sets the context and the port.
 */
package com.rentevo.nexus2.xml;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentevo.skelneo.skt.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Only the first String argument of execute is read, and it selects the flow. The progress type is
 * not used, and doInBackground returns null.
 */
public class ProfileSender extends AsyncTask<String,String,String>{
	
//---------------------------------------------
//call State
	public static final String TYPE_AUTHENTICATION = "0";
	public static final String TYPE_SMS_AGREE = "1";
	public static final String TYPE_AUTHENTICATION_BACKGROUND = "2";
	
	
	/**
	 * Set to 0, 1 or 2 only after a socket opens, so a failed connect on a new instance leaves it
	 * at 0 with ack_value 0, and onPostExecute then shows nothing. Value 2 is not handled by
	 * onPostExecute.
	 */
	private int profileState;

//---------------------------------------------
//Certification
	
	public static final int SERVER_GVM_PORT = 32011;
	public static final int SERVER_KTF_AP_PORT = 32012;
	public static final int SERVER_KTF_WIPI_PORT = 32015;
	public static final int SERVER_SKVM_PORT = 32010;
	public static final int SERVER_LGT_WIPI_PORT = 32016;
	public static final int SERVER_MIDP_PORT = 32013;
	public static final int SERVER_SKT_WIPI_PORT = 32014;
	public static final int SERVER_GNEX_PORT = 32017;
	public static final int SERVER_SKT_NET_BATTLE_PORT = 32018;
	public static final int ENCRYPT_SERVER_SKT_NET_BATTLE_PORT = 32318;
	
	public static final int ENCRYPT_SERVER_GVM_PORT = 32311;
	public static final int ENCRYPT_SERVER_KTF_AP_PORT = 32312;
	public static final int ENCRYPT_SERVER_KTF_WIPI_PORT = 32315;
	public static final int ENCRYPT_SERVER_SKVM_PORT = 320310;
	public static final int ENCRYPT_SERVER_LGT_WIPI_PORT = 32316;
	public static final int ENCRYPT_SERVER_MIDP_PORT = 32313;
	public static final int ENCRYPT_SERVER_SKT_WIPI_PORT = 32314;
	public static final int ENCRYPT_SERVER_GNEX_PORT = 32317;
	
	
	/**
	 * These are negative so they can share errorCode with the ERROR_NET values without clashing.
	 * showNetError1 switches on that shared code.
	 */
	private static final int ACK_ERROR = -1;
	private static final int ACK_DB_ERROR = -2;
	private static final int ACK_AUTH_FAIL = -3;
	private static final int ACK_OK = 1;
	
	/**
	 * These are offsets into the reply body after the 2-byte length header is removed: the command
	 * short is at 0 and 1, and the ack byte is at 2. readPacket reads the SMS flag from byte 3.
	 */
	private static final int POS_COMMAND = 0;
	private static final int POS_ACK = 2;

	/**
	 * These are fixed field widths in bytes for writeString(str, len), which pads shorter values
	 * with zeros and cuts longer ones.
	 */
	private static final int SIZE_OF_PHONE_NUMBER   = 64;
	private static final int SIZE_OF_PHONE_MODEL    = 16;
	private static final int SIZE_OF_APP_VERSION   	= 10;
	private static final int SIZE_OF_DEVICE_TOKEN  	= 64;
	private static final int SIZE_OF_OS_VERSION  	= 20;
	private static final int SIZE_OF_DEVICE_TYPE  	= 20;

	/**
	 * setProfileData copies these into the instance fields that are sent.
	 */
	public static final int GAME_ID = 18708;
	public static final byte SALE_CODE = 10;
	public static final byte TRIAL_CODE = 0;
	
	public static final String DEVICE_TOKEN = "NONE";
	public static final String DEVICE_TYPE = "AD Default";
	/**
	 * The value depends on the device, for example API level 30 gives "AD OS_30". Eight bytes fit
	 * easily in the 20-byte field.
	 */
	public static final String OS_VERSION = "AD OS_" + Build.VERSION.SDK_INT;
	
	public static final String MCID = "NONE";
	private static final int SIZE_OF_PHONE_ESN = 16;
	private static final int SIZE_OF_SERVER_ADDR = 16;
	private static final int SIZE_OF_SKT_MCID = 12;
	
	/**
	 * Each reply code is its request code plus one (274 to 275, 512 to 513). readPacket matches
	 * replies by these reply codes.
	 */
	private static final int AU_CS_APP_AUTH_V8 = 274;
	private static final int AU_SC_APP_AUTH_V8 = 275;
	private static final int AU_CS_SMS_AGREE = 512;
	private static final int AU_SC_SMS_AGREE = 513;

	/**
	 * Failure codes kept in errorCode. showNetError1 picks its message text from them.
	 */
	private static final int ERROR_NET = -9999;
	private static final int ERROR_NET_TIMEOUT = -999;
	private static final int ERROR_NET_NOT_AVAILABLE = -99;
	
	private static final int SIZE_OF_CERTIFICATION_CODE = 40;
	private GVInputPacket inputPacket;
	
	
	/**
	 * readPacket writes both fields on the worker thread, and onPostExecute reads them. An ack
	 * value of 0 or below counts as failure.
	 */
	private int ack_value;
	private int isSms;
	
	/**
	 * Static, so every ProfileSender shares it. flush fills it from outputPacket and sets it back
	 * to null after the write.
	 */
	private static byte[] buffer;
	// Base64 encryption
	private static boolean isUsingBase64=false;
	
	/**
	 * The runnable posted by showNetError1 reads this when it runs, not when it is posted. An
	 * assignment made in between changes which message appears.
	 */
	int errorCode;
	
	
	
	/**
	 * Read by setProfileData to choose the port and by flush to decide whether to encode the body.
	 * Call it before setProfileData so the port and the encoding match.
	 */
	public static void setUsingNetworkEncryption(boolean _useEncryption){
		isUsingBase64 = _useEncryption;
	}
	
	
	
	
	//---------------------------------------------
	//ServerIP & Port
	private String ServerIP = System.getProperty("cert.server.host", "203.0.113.36");
	/**
	 * Zero until setProfileData assigns it.
	 */
	private int ServerPort;
	
	//---------------------------------------------
	// Network
	private DataOutputStream dataOutputStream;
	private DataInputStream dataInputStream;
	private GVOutputPacket outputPacket;

	/**
	 * A non-null value means a connection is open. Both open methods return early on it, and
	 * closeTCPConnection sets it back to null.
	 */
	private Socket socketConnection = null;

	//---------------------------------------------
	// Context
	private Context mContext;
	/**
	 * A Handler created with no arguments uses the Looper of the constructing thread. Every UI
	 * method posts here, so construct this object on the UI thread for its view changes to run
	 * there.
	 */
	private Handler mHandler;
	
	///////////////////////////////////////////////
	// Profile Data
	
	public String phoneNumber = "NONE";
	public String phoneModel = "NONE";
	public String version = "NONE";
	
	public int GID = 0;
	public byte saleCode = 1;
	public byte trial_code = 0;
	public int totalMem = 0;
	public int totalFileMem = 0;
	
	public String sktMCID = "NONE";
	public String device_os_version = "1.0.0";
	public String device_type = "NONE";
	
	public String device_token = "NONE";
	public byte accept_terms = 0;
	
	//---------------------------------------------
	//Constructor
	public ProfileSender()
	{
		// The constructor throws if the constructing thread has no Looper.
		mHandler = new Handler();
	}
	
	/**
	 * mContext must be an Activity, because every UI helper casts it to find views.
	 */
	public void setProfileData(Context _context
							, String _phoneNum
							, String _model
							, String _version
							, byte _accept_terms)
	{
		mContext = _context;
		
		phoneNumber = _phoneNum;
		phoneModel = _model;
		version = _version;
		
		// These come only from constants; both memory fields are sent as 0.
		GID = ProfileSender.GAME_ID;
		saleCode = ProfileSender.SALE_CODE;
		trial_code = ProfileSender.TRIAL_CODE;
		totalMem = 0;
		totalFileMem = 0;
		
		sktMCID = ProfileSender.MCID;
		device_os_version =ProfileSender. OS_VERSION;
		device_type = ProfileSender.DEVICE_TYPE;
		device_token = ProfileSender.DEVICE_TOKEN;
		
		accept_terms = _accept_terms;
		
		//encrypted port
		if(isUsingBase64)
		{
			// Chooses the encoded-body port or the plain port, matching the isUsingBase64 check
			// that flush makes later.
			ServerPort =  ProfileSender.ENCRYPT_SERVER_SKT_WIPI_PORT;
		}
		else
		{
			ServerPort =  ProfileSender.SERVER_SKT_WIPI_PORT;
		}
		
		
	}

	/**
	 * Each flow runs open, send, close in that order. The three type strings differ, so at most
	 * one branch runs; any other argument does nothing but show and later hide the loading bar.
	 */
	@Override
	protected String doInBackground(String... arg0) {

		System.out.println("=========================");
		System.out.println("|Start doInBackground() ");
		System.out.println("=========================");
		
		// onPostExecute posts the matching hide after the flow finishes.
		showLoadingDialog();
		// Any connected network type (0 or above) counts. A value of -1 means none, and that
		// selects the ERROR_NET_NOT_AVAILABLE message.
		int netType = isNetAvailable();	
		
		System.out.println("=========================");
		System.out.println("|isNetAvailable ");
		System.out.println("|netType = " + netType);
		System.out.println("=========================");
		
		// execute must be given at least one argument, or this index throws.
		if(arg0[0].equals(TYPE_AUTHENTICATION))
		{
			hideCertifiDialog();
			
			// Skips the request when the saved profile already covers the current version.
			if( !isProfileSaved()) {
				if(netType >= 0 ) {
					if (openTCPConnection()) {
						// The flow code is set only after the socket opens, so onPostExecute
						// reacts only to attempts that reached the server.
						profileState = 0;
						sendPutProfile();
					}
					
					// Runs even when opening failed; its null checks make it a no-op when nothing
					// is open.
					closeTCPConnection();
				}
				else
				{
					errorCode = ERROR_NET_NOT_AVAILABLE;
					showNetError1();
				}	
			}
		}
		else if(arg0[0].equals(TYPE_SMS_AGREE))
		{
			System.out.println("=========================");
			System.out.println("|SMS Agree ");
			System.out.println("=========================");
			
			// Unlike the other two flows, this one does not check isProfileSaved.
			hideSmsDialog();
			
			if(netType >= 0 ) {
				if (openTCPConnection()) {
					profileState = 1;
					sendPutSmsAgree();
				}
				
				closeTCPConnection();
			}
			else
			{
				errorCode = ERROR_NET_NOT_AVAILABLE;
				showNetError1();
			}	
		}
		
		
		// This flow hides the loading bar at once and opens the socket without showing connect
		// errors. onPostExecute does not handle state 2, so no follow-up dialog appears.
		if(arg0[0].equals(TYPE_AUTHENTICATION_BACKGROUND))
		{
			hideLoadingDialog();
			hideCertifiDialog();
			
			if( !isProfileSaved()) {
				if(netType >= 0 ) {
					if (openTCPConnectionBackground()) {
						profileState = 2;
						sendPutProfileBackground();
					}
					
					closeTCPConnection();
				}
				else
				{
					errorCode = ERROR_NET_NOT_AVAILABLE;
					showNetError1();
				}	
			}
		}
			
		
		System.out.println("=========================");
		System.out.println("|End doInBackground() ");
		System.out.println("=========================");
		return null;
	}
	
	
	protected void onProgressUpdate(Integer... progress) 
	{

	}

	/**
	 * Runs on the UI thread after doInBackground returns. For the profile flow, a reply with ack 1
	 * and SMS flag 0 shows the SMS agreement dialog, and a nonzero flag shows the thank-you text.
	 * For the SMS flow, any positive ack shows the thank-you text.
	 */
	@Override
	protected void onPostExecute(String result) {


		System.out.println("[ProfileData][DEBUG] onPostExecute ###################" );
		
		hideLoadingDialog();

		if(profileState == 0)
		{
			
			if(ack_value > 0)
			{
				if(isSms == 0)
				{
					showSmsDialog();				
				}
				else
				{
					showThankyou();
				}
			}
		}
		else if(profileState == 1)
		{
			if(ack_value > 0)
			{
				showThankyou();
			}
			
		}			
	}
	
	/**
	 * getActiveNetworkInfo returns null when no network is active, and that case is checked before
	 * getType is read.
	 */
	private int isNetAvailable()
	{
		int network_type = -1;	
		
		boolean _reachable = false;	
		
		ConnectivityManager conn_manager = (ConnectivityManager)mContext.getSystemService(
		        Context.CONNECTIVITY_SERVICE);			
		
		NetworkInfo network_info = conn_manager.getActiveNetworkInfo();
		if (network_info != null && network_info.isConnected())
			_reachable = true;		
		
		if(_reachable)
			network_type = network_info.getType();	
		
		return network_type;
	}
	
	//---------------------------------------------
	//Network Process
	public boolean openTCPConnection()
	{
		boolean success = false;

		// Reuses a socket that is already open instead of connecting again.
		if ( socketConnection != null ){
			return true;
		}

		try {
			System.out.println("=========================");
			System.out.println("|openTCPConnection ");
			System.out.println("|ServerIP = " + ServerIP);
			System.out.println("|ServerPort = " + ServerPort);
			System.out.println("=========================");
			
			InetAddress serverAddr = InetAddress.getByName(ServerIP);			
			this.socketConnection = new Socket(serverAddr, ServerPort);
			// This 50-second read timeout makes the readFully calls in readPacket throw if the
			// server stays silent, and readPacket reports that as ERROR_NET.
			this.socketConnection.setSoTimeout(50000);

			// A constructor never returns null, so success becomes true whenever the Socket
			// constructor completes.
			if ( socketConnection != null  ){
				success = true;
				System.out.println("[ProfileData][DEBUG] openTCPConnection Connected" );
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			closeTCPConnection();
			errorCode = ERROR_NET_TIMEOUT;
			showNetError1();
		}catch (Exception e) {
			e.printStackTrace();
			closeTCPConnection();
			errorCode = ERROR_NET;
			showNetError1();
		}

		return success;
	}

	/**
	 * Sends AU_CS_APP_AUTH_V8 (client -> server) and reads the ACK.
	 *       
	 * @return
	 *       true if the server accepted the profile
	 */
	public boolean sendPutProfile(){
		boolean success = false;

		try {
			outputPacket = new GVOutputPacket();

			// The stream is created once per connection and reused. closeTCPConnection sets it to
			// null so the next connection gets a new one.
			if ( dataOutputStream == null )
			{
				dataOutputStream = new DataOutputStream(this.socketConnection.getOutputStream());
			}

			// The body is the 2-byte command, then 64+16+10 bytes of text, int GID, two bytes, two
			// ints, then 12+20+20 bytes of text, 64 bytes of token and one byte. That is 223
			// bytes, and 159 when device_token is null.
			outputPacket.initCommand(ProfileSender.AU_CS_APP_AUTH_V8);
			outputPacket.writeString(this.phoneNumber, SIZE_OF_PHONE_NUMBER);
			outputPacket.writeString(this.phoneModel, SIZE_OF_PHONE_MODEL);
			outputPacket.writeString(this.version, SIZE_OF_APP_VERSION);
			outputPacket.writeInt(this.GID);
			outputPacket.writeByte(this.saleCode);
			outputPacket.writeByte(this.trial_code);
			outputPacket.writeInt(this.totalMem);
			outputPacket.writeInt(this.totalFileMem);
			outputPacket.writeString(this.sktMCID, SIZE_OF_SKT_MCID);
			outputPacket.writeString(this.device_os_version, ProfileSender.SIZE_OF_OS_VERSION);
			outputPacket.writeString(this.device_type, ProfileSender.SIZE_OF_DEVICE_TYPE);

			// A null token leaves out the whole 64-byte field rather than padding it, so the
			// server receives a shorter packet.
			if ( device_token != null ){
				outputPacket.writeString(this.device_token, SIZE_OF_DEVICE_TOKEN);
			}

			outputPacket.writeByte(this.accept_terms);

			System.out.println("=========================");
			System.out.println("|sendPutProfile ");
			System.out.println("|phoneNumber = " + phoneNumber);
			System.out.println("|phoneModel = " + phoneModel);
			System.out.println("|version = " + version);
			System.out.println("|GID = " + GID);
			System.out.println("|saleCode = " + saleCode);
			System.out.println("|trial_code = " + trial_code);
			System.out.println("|totalMem = " + totalMem);
			System.out.println("|totalFileMem = " + totalFileMem);
			System.out.println("|sktMCID = " + sktMCID);
			System.out.println("|device_os_version = " + device_os_version);	
			System.out.println("|device_type = " + device_type);	
			System.out.println("|device_token = " + device_token);	
			System.out.println("|accept_terms = " + accept_terms);	
			System.out.println("=========================");
			
			// flush overwrites this right away; clearing it first leaves nothing from an earlier
			// packet in the shared static.
			buffer = null;
			flush();

			if ( dataInputStream == null ){
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			// A rejected ack and a read failure both end in ACK_ERROR here. readPacket posts its
			// own ERROR_NET dialog first when it fails on an exception.
			if ( readPacket() ) {
				// Saved only after an accepted reply, so a failed attempt is retried on the next
				// launch.
				saveProfileStatus();
				success = true;
			}
			else{
				errorCode = ACK_ERROR;
				showNetError1();
			}

		} catch ( Exception e ) {
			e.printStackTrace();
			
			errorCode = ERROR_NET;
			showNetError1();

			return false;
		}

		return success;
	}
	
	
	
	/**
	 * Sends AU_CS_SMS_AGREE (client -> server) and reads AU_SC_SMS_AGREE.
	 *       
	 * @return
	 *       false on a network error, with errorCode set
	 */
	public boolean sendPutSmsAgree()
	{
		boolean isResult = true;
		try {
			outputPacket = new GVOutputPacket();

			if ( dataOutputStream == null )
			{
				dataOutputStream = new DataOutputStream(this.socketConnection.getOutputStream());
			}
			
			// The body is the 2-byte command, phoneNumber cut or zero-padded to 12 bytes, and the
			// 4-byte GID: 18 bytes, or 20 bytes framed.
			outputPacket.initCommand(ProfileSender.AU_CS_SMS_AGREE);
			outputPacket.writeString(this.phoneNumber, SIZE_OF_SKT_MCID);
			outputPacket.writeInt(this.GID);


			buffer = null;
			flush();	

			if ( dataInputStream == null ){
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			// readPacket accepts any AU_SC_SMS_AGREE reply whatever its ack, so the profile status
			// is saved in that case too.
			if ( readPacket() ) {
				saveProfileStatus();
			}
			
			// True whenever no exception reached this method, even if readPacket returned false.
			// Only the catch below returns false.
			isResult = true;
		} catch (Exception e) {
			
			e.printStackTrace();
			errorCode = ERROR_NET;
			showNetError1();
			isResult = false;
		}
		
		
		return isResult;
	}
	
	
//background
	
public boolean openTCPConnectionBackground()
	{
		boolean success = false;

		if ( socketConnection != null ){
			return true;
		}

		try {
			System.out.println("=========================");
			System.out.println("|openTCPConnection ");
			System.out.println("|ServerIP = " + ServerIP);
			System.out.println("|ServerPort = " + ServerPort);
			System.out.println("=========================");
			
			InetAddress serverAddr = InetAddress.getByName(ServerIP);			
			this.socketConnection = new Socket(serverAddr, ServerPort);
			this.socketConnection.setSoTimeout(50000);

			if ( socketConnection != null  ){
				success = true;
				System.out.println("[ProfileData][DEBUG] openTCPConnection Connected" );
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			closeTCPConnection();
		}catch (Exception e) {
			e.printStackTrace();
			closeTCPConnection();
		}

		return success;
	}

	/**
	 * Sends the profile request while running in the background.
	 *       
	 * @return
	 *       true if the server accepted the profile
	 */
	
	
	public boolean sendPutProfileBackground(){
		boolean success = false;

		try {
			outputPacket = new GVOutputPacket();

			if ( dataOutputStream == null )
			{
				dataOutputStream = new DataOutputStream(this.socketConnection.getOutputStream());
			}
			
			
			
			outputPacket.initCommand(ProfileSender.AU_CS_APP_AUTH_V8);
			outputPacket.writeString(this.phoneNumber, SIZE_OF_PHONE_NUMBER);
			outputPacket.writeString(this.phoneModel, SIZE_OF_PHONE_MODEL);
			outputPacket.writeString(this.version, SIZE_OF_APP_VERSION);
			outputPacket.writeInt(this.GID);
			outputPacket.writeByte(this.saleCode);
			outputPacket.writeByte(this.trial_code);
			outputPacket.writeInt(this.totalMem);
			outputPacket.writeInt(this.totalFileMem);
			outputPacket.writeString(this.sktMCID, SIZE_OF_SKT_MCID);
			outputPacket.writeString(this.device_os_version, ProfileSender.SIZE_OF_OS_VERSION);
			outputPacket.writeString(this.device_type, ProfileSender.SIZE_OF_DEVICE_TYPE);

			if ( device_token != null ){
				outputPacket.writeString(this.device_token, SIZE_OF_DEVICE_TOKEN);
			}

			outputPacket.writeByte(this.accept_terms);

			System.out.println("=========================");
			System.out.println("|sendPutProfile background");
			System.out.println("|phoneNumber = " + phoneNumber);
			System.out.println("|phoneModel = " + phoneModel);
			System.out.println("|version = " + version);
			System.out.println("|GID = " + GID);
			System.out.println("|saleCode = " + saleCode);
			System.out.println("|trial_code = " + trial_code);
			System.out.println("|totalMem = " + totalMem);
			System.out.println("|totalFileMem = " + totalFileMem);
			System.out.println("|sktMCID = " + sktMCID);
			System.out.println("|device_os_version = " + device_os_version);	
			System.out.println("|device_type = " + device_type);	
			System.out.println("|device_token = " + device_token);	
			System.out.println("|accept_terms = " + accept_terms);	
			System.out.println("=========================");
			
			buffer = null;
			flush();

			if ( dataInputStream == null ){
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			if ( readPacket() ) {
				saveProfileStatus();
				success = true;
			}
			else{
				errorCode = ACK_ERROR;
				showNetError1();
			}

		} catch ( Exception e ) {
			e.printStackTrace();			
			errorCode = ERROR_NET;
			showNetError1();
			return false;
		}

		return success;
	}
	
	
	
	/**
	 * Frames the built packet and writes it to the socket. The layout is a 2-byte little-endian
	 * total length (which counts these two bytes), then the 2-byte command, then the body. For
	 * example, a 250-byte body gives a 252-byte buffer, so packetLength is 254 and the header
	 * bytes are 0xFE, 0x00. A failed write is thrown on to the caller, which reports ERROR_NET
	 * instead of waiting for a reply to a request that was never sent.
	 */
	public void flush() throws IOException {
		
		int packetLength;
		byte[] inputData;
		
		try {
			
			// Resetting empties the builder, so buffer holds the only copy of these bytes until
			// the write ends.
			buffer = outputPacket.toByteArray();
			outputPacket.reset();
			
			// Add Base64 Algorithm.
			if(isUsingBase64)
			{
				System.out.println("[Base64] buffer :" + new String(buffer));
				
				int testLength = buffer.length;
				// The body starts after the 2 command bytes, which are copied unencoded to
				// positions 2 and 3 of the framed packet.
				byte[] bodyData = new byte[testLength-2];  		// "-2" skips the command bytes
				
				System.arraycopy(buffer, 2, bodyData, 0, buffer.length-2);
				
				String enStr = Base64Nexus2.encode(bodyData);
				
				System.out.println("[Base64] Encoded :" + enStr);
				
				byte[] enStrBodyData = enStr.getBytes();
				int enBodyLength = enStrBodyData.length;
				
				// For example, if the encoded body is 296 bytes, packer_length is 300 and the
				// header bytes are 0x2C, 0x01.
				int packer_length = enBodyLength + 4; 			// "+4" is the length and command header
				
				inputData = new byte[packer_length];
				// Only the low 16 bits of the length are sent, so a framed packet must stay under
				// 65536 bytes.
				inputData[0] = (byte)(packer_length>>>0&0xFF);
				inputData[1] = (byte)(packer_length>>>8&0xFF);
				inputData[2] = buffer[0];
				inputData[3] = buffer[1];
				
				
				// Base64 Encoded body inserted.
				System.arraycopy(enStrBodyData, 0, inputData, 4, enBodyLength);		
				System.out.println("[Base64] output Data :" + new String(inputData));
				

				packetLength = packer_length;
			}
			else
			{
				packetLength = buffer.length + 2;
				// Packet buffer with a two-byte length header.
				inputData = new byte[packetLength];
			
				inputData[0] = (byte)(packetLength>>>0&0xFF);
				inputData[1] = (byte)(packetLength>>>8&0xFF);
	
				System.arraycopy(buffer, 0, inputData, 2, buffer.length);				
			}

			dataOutputStream.write(inputData,0,packetLength);

			dataOutputStream.flush();

			buffer = null;	

		} catch (Exception e) {
			// Rethrows unchanged, so each caller's catch sets ERROR_NET.
			throw e;
		}			
	}
	
	/**
	 * Reads the server's reply packet and evaluates its result.
	 * 
	 */
	private boolean readPacket()
	{
		boolean isResultSuccess = false;
		
		try {
			
			// Polls every 200 ms until an input stream exists. Each caller creates the stream
			// before calling this method.
			while(dataInputStream == null) {
				Thread.sleep(200);
			}
			
			byte[] readTemp = new byte[1024];
			
			int HEADER_LENGTH = 2;
			
			dataInputStream.readFully(readTemp, 0, HEADER_LENGTH);
			
			int len1 = readTemp[0];
			int len2 = readTemp[1];
			// Little-endian, and the total includes the two header bytes: header bytes 0x08, 0x00
			// give length 8 and a 6-byte body. A length below 2 makes the array size negative and
			// throws, which the catch reports as ERROR_NET.
			int length = (len1 & 0xFF) << 0 | (len2 & 0xFF) << 8;
			byte[] inputData = new byte[length - HEADER_LENGTH];
			
			for(int i1 = 0; i1<inputData.length;i1++)
				inputData[i1] = 0;

			// Blocks until every body byte arrives. An early end of stream or the socket timeout
			// throws into the catch.
			dataInputStream.readFully(inputData, 0, length - HEADER_LENGTH);

			inputPacket = new GVInputPacket(inputData);

			// The body must hold at least 4 bytes, because byte 3 is read as the SMS flag. Shorter
			// bodies throw into the catch. readByte is signed, so ack bytes 0x80 to 0xFF read as
			// negative and count as failure.
			int command = inputPacket.readShort(POS_COMMAND);
			ack_value = inputPacket.readByte(POS_ACK);
			isSms = inputPacket.readByte(3);

			System.out.println("=========================");
			System.out.println("|readPacket() ");
			System.out.println("|command = " + command);
			System.out.println("|ack_value = " + ack_value);
			System.out.println("=========================");
			
			// Only an auth reply with a positive ack or an SMS-agree reply returns true. Any other
			// command returns false without posting an error here.
			if (command == ProfileSender.AU_SC_APP_AUTH_V8) {
				if (ack_value > 0) {

					System.out.println("=========================");
					System.out.println("| AU_SC_APP_AUTH_V8 ");
					System.out.println("| isSms = " + isSms);
					System.out.println("=========================");

					isResultSuccess = true;
				}
				else
				{
					isResultSuccess = false;
				}

			} else if (command == ProfileSender.AU_SC_SMS_AGREE) {


				System.out.println("=========================");
				System.out.println("|AU_SC_SMS_AGREE ");
				System.out.println("|ack_value = " + ack_value);
				System.out.println("=========================");
				isResultSuccess = true;
			}
						
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("readPacket() : Exception " + e);
			
			errorCode = ERROR_NET;
			showNetError1();
		}	
		
		return isResultSuccess;
	}
	
	
	/**
	 * Closes the socket and its streams.
	 * @return boolean
	 */
	public boolean closeTCPConnection()
	{
		// Closes the output stream, the input stream and then the socket, setting each to null so
		// later open calls connect again.
		boolean success = false;
		
		try {
			if(this.dataOutputStream != null)
			{
				this.dataOutputStream.close();
				this.dataOutputStream = null;
			}

			if(this.dataInputStream != null) {
				this.dataInputStream.close();
				this.dataInputStream = null;
			}
			
			if(this.socketConnection != null) {
				this.socketConnection.close();
				this.socketConnection = null;
			}
			
			success = true;
		} catch (Exception e) {
			e.printStackTrace();	
			// After a failed close, every reference is still cleared, so the next open creates a
			// new socket.
			this.dataOutputStream = null;
			this.dataInputStream = null;
			this.socketConnection = null;
			errorCode = ERROR_NET;
			showNetError1();
		}
		
		return success;
	}
	
	
	/**
	 * Stores that the profile was sent for the current version.
	 */
	private void saveProfileStatus() {
		
		System.out.println("+-------------------------------");
		System.out.println("| ProfileSender\tsaveProfileStatus()\t ");
		System.out.println("+-------------------------------");
		
		// commit writes synchronously on the worker thread. It saves the boolean flag and the
		// version string that isProfileSaved reads back.
		SharedPreferences settings = mContext.getSharedPreferences(NexusUtils.PREFS_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(NexusUtils.STR_PROFILED, true);
		prefEditor.putString(NexusUtils.STR_VERSION, version);
		prefEditor.commit();
		

	}
	
	
	
	/**
	 * Shows the loading progress bar.
	 */
	public void showLoadingDialog(){
		// Like every UI helper below, this posts a Runnable, so the view change happens later on
		// the Handler's thread and not inside the calling method.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// drm_progress is the progress bar of drmview, and the null check makes a missing
				// view a no-op.
				ProgressBar progressbar = (ProgressBar)((Activity)mContext).findViewById(R.id.drm_progress);
				if(progressbar != null)
					progressbar.setVisibility(View.VISIBLE);				
			}
		});
	}
	
	/**
	 * Hides the loading progress bar.
	 */
	public void hideLoadingDialog(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				ProgressBar progressbar = (ProgressBar)((Activity)mContext).findViewById(R.id.drm_progress);
				if(progressbar != null)
					progressbar.setVisibility(View.INVISIBLE);		
			}
		});		
	}
	
	
	/**
   	 * Shows the authentication select dialog.
   	 */
   	public void showCertifiDialog() {
   		mHandler.post(new Runnable() {	
   			@Override
   			public void run() {
   				// Unlike the other helpers, this one has no null check on the layout.
   				LinearLayout layout = (LinearLayout)((Activity)mContext).findViewById(R.id.certifiSelectLayout);
   				layout.setVisibility(View.VISIBLE);		
   			}
   		});
   	}
   	
   	/**
   	 * Hides the authentication select dialog.
   	 */
   	public void hideCertifiDialog() {
   		mHandler.post(new Runnable() {	
   			@Override
   			public void run() {
   				LinearLayout layout = (LinearLayout)((Activity)mContext).findViewById(R.id.certifiSelectLayout);
   				if(layout != null)
   					layout.setVisibility(View.INVISIBLE);
   				
   				// The certiTop image is hidden together with the selection layout.
   				ImageView bt = (ImageView)((Activity)mContext).findViewById(R.id.certiTop);
   				if(bt != null)
   					bt.setVisibility(View.INVISIBLE);
   			}
   		});
   	}
   	
   	/**
   	 * Shows the game close select dialog.
   	 */
   	public void showCloseDialog() {
   		mHandler.post(new Runnable() {	
   			@Override
   			public void run() {
   				LinearLayout layout = (LinearLayout)((Activity)mContext).findViewById(R.id.gameCloseLayout);
   				if(layout != null)
   					layout.setVisibility(View.VISIBLE);		
   			}
   		});
   	}
   	
   	/**
   	 * Hides the game close select dialog.
   	 */
   	public void hideCloseDialog() {
   		mHandler.post(new Runnable() {	
   			@Override
   			public void run() {
   				LinearLayout layout = (LinearLayout)((Activity)mContext).findViewById(R.id.gameCloseLayout);
   				if(layout != null)
   					layout.setVisibility(View.INVISIBLE);
   			}
   		});
   	}
   	
   	/**
   	 * Shows the SMS agreement dialog.
   	 */
   	public void showSmsDialog() {
   		mHandler.post(new Runnable() {	
   			@Override
   			public void run() {
   				LinearLayout layout = (LinearLayout)((Activity)mContext).findViewById(R.id.smsSelectLayout);
   				if(layout != null)
   					layout.setVisibility(View.VISIBLE);
   			}
   		});
   	}
   	
   	/**
   	 * Hides the SMS agreement dialog.
   	 */
   	public void hideSmsDialog() {
   		mHandler.post(new Runnable() {	
   			@Override
   			public void run() {
   				LinearLayout layout = (LinearLayout)((Activity)mContext).findViewById(R.id.smsSelectLayout);
   				if(layout != null)
   					layout.setVisibility(View.INVISIBLE);
   			}
   		});
   	}
   	
   	/**
	 * Shows the confirm dialog.
	 */
	public void showConfirmDialog() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				LinearLayout layout = (LinearLayout)((Activity)mContext).findViewById(R.id.certifiConfirmLayout);
				if(layout != null)
					layout.setVisibility(View.VISIBLE);		
			}
		});
	}
	
	/**
	 * Shows the network error dialog for the current errorCode.
	 */
	public void showNetError1() {
		// The message shown follows errorCode as it stands when the Runnable runs. A code with no
		// case leaves the text view as it was.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				LinearLayout layout = (LinearLayout)((Activity)mContext).findViewById(R.id.certifiConfirmLayout);
				if(layout != null)
					layout.setVisibility(View.VISIBLE);
				
				TextView message = (TextView)((Activity)mContext).findViewById(R.id.certifiConfirmText);
				if(message != null) {
					switch(errorCode) {
					case ERROR_NET:
						message.setText("\ub124\ud2b8\uc6cc\ud06c \uc5d0\ub7ec.\n\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0 \uc0c1\ud0dc \ud655\uc778 \ud6c4 \ub2e4\uc2dc \uc2e4\ud589\ud558\uc5ec \uc8fc\uc138\uc694" );
						break;
					case ERROR_NET_TIMEOUT:
						message.setText("\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc5d0 \uc2e4\ud328 \ud558\uc600\uc2b5\ub2c8\ub2e4.\n\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0 \uc0c1\ud0dc \ud655\uc778 \ud6c4 \ub2e4\uc2dc \uc2e4\ud589\ud558\uc5ec \uc8fc\uc138\uc694");
						break;
					case ERROR_NET_NOT_AVAILABLE: 
						message.setText("\ub124\ud2b8\uc6cc\ud06c \uc0c1\ud0dc\uac00 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\nWIFI \ub610\ub294 3G \ud5c8\uc6a9 \uc5ec\ubd80 \ud655\uc778\ubc14\ub78d\ub2c8\ub2e4.\n\ub124\ud2b8\uc6cc\ud06c \uc811\uc18d \uac00\ub2a5 \uc0c1\ud0dc\uc5d0\uc11c \uc880\ub354 \uc6d0\ud65c\ud55c \uac8c\uc784 \uc9c4\ud589\uc774 \uac00\ub2a5\ud569\ub2c8\ub2e4." );
						break;
					case ACK_DB_ERROR:
						message.setText("\uc778\uc99d \ub370\uc774\ud130 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\ub2e4\uc74c\uc5d0 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.");
						break;
					case ACK_ERROR:
						message.setText("\uc778\uc99d \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\ub2e4\uc74c\uc5d0 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.");
					default:
						break;	
					}
				}
			}
		});
	}
	
	/**
	 * Shows the thank-you message.
	 */
	public void showThankyou() {
		// Reuses the confirm layout and text view of the error dialog, replacing any error text
		// with a fixed message.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				LinearLayout layout = (LinearLayout)((Activity)mContext).findViewById(R.id.certifiConfirmLayout);
				if(layout != null)
					layout.setVisibility(View.VISIBLE);
				
				TextView message = (TextView)((Activity)mContext).findViewById(R.id.certifiConfirmText);
				if(message != null)
					message.setText("\uac10\uc0ac\ud569\ub2c8\ub2e4.\n\uac8c\uc784\uc744 \uc2dc\uc791\ud569\ub2c8\ub2e4.");
			}
		});
	}
	
	
	/**
	 * A fresh install reads false for the flag and so always sends. For example, saved "1.2" with
	 * current "1.2" compares to 0 and skips, while current "1.3" compares to 1 and sends.
	 */
	private boolean isProfileSaved() {

		 // This reads the same NexusUtils.PREFS_NAME keys that saveProfileStatus writes. Renaming
		 // either key makes every launch send the profile again.
		 SharedPreferences settingsLicense =  mContext.getSharedPreferences(NexusUtils.PREFS_NAME, Context.MODE_PRIVATE);
		 String _profiledVersion = settingsLicense.getString(NexusUtils.STR_VERSION,   "0.0.0");
		 boolean _profiled = settingsLicense.getBoolean(NexusUtils.STR_PROFILED,   false);		
		 
		    // "< 1" means the current version is equal to or less than the saved one, compared
		    // part by part, so "1.10" is newer than "1.9" and is sent.
		    if(_profiled && (compareVersion(version, _profiledVersion) < 1)) {		    	
		 		return true;
		    } 

		 return false;
	}
	
	/**
	 * Compares two dotted versions part by part, as numbers where both parts are numbers, so
	 * "1.10" is newer than "1.9"; a missing part counts as 0.
	 */
	public static int compareVersion(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
			// For example, "1.2a" against "1.10" compares "2a" with "10" as text, and '2' sorts
			// after '1', so the result is positive. Digit strings longer than a long can hold make
			// parseLong throw.
			int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
			if (c != 0)
				return c;
		}
		return 0;
	}
	
	/**
	 * Reads a little-endian reply body. The next methods read at curPosition and advance it; the
	 * read methods take an absolute offset and leave curPosition unchanged. readPacket uses only
	 * readShort and readByte.
	 */
	class GVInputPacket
	{
		public byte[] data;
		public int curPosition;

		public GVInputPacket(byte[] data)
		{
			this.curPosition = 0;
			this.data = data;
		}

		public boolean nextBoolean()
		{
			return (data[curPosition++] == 1);
		}

		public byte nextByte()
		{
			return data[curPosition++];
		}

		public short nextShort()
		{
			int ch1 = data[curPosition++];
			int ch2 = data[curPosition++];
			// For example, bytes 0x13, 0x01 give 0x0113, which is 275, the AU_SC_APP_AUTH_V8 code.
			return (short)((ch1 & 0xFF) << 0 | (ch2 & 0xFF) << 8);
		}

		public int nextInt()
		{
			int ch1 = data[curPosition++];
			int ch2 = data[curPosition++];
			int ch3 = data[curPosition++];
			int ch4 = data[curPosition++];
			return (ch1 & 0xFF) << 0 | (ch2 & 0xFF) << 8 | (ch3 & 0xFF) << 16 | (ch4 & 0xFF) << 24;
		}
		
		public long nextLong()
		{
			long v1 = nextInt();
			long v2 = nextInt();
			// Masking v1 stops its sign from filling the high 32 bits when the low word has its
			// top bit set.
			return v1 & 0xffffffffl | (v2 & 0xffffffffl) << 32;
		}

		public String nextString()
		{
			String str = null;
			int len = nextInt();
			// The string is preceded by a 4-byte length and decoded with the platform default
			// charset. If decoding fails, str stays null but the position still advances by len.
			try {str = new String(data, curPosition, len);} catch (Exception e) {}
			curPosition += len;
			return str;
		}
		
		public String nextString(int len)
		{
			String str = null;
			try {str = new String(data, curPosition, len);} catch (Exception e) {}
			curPosition += len;
			// String.trim removes characters up to U+0020, which includes the zero padding written
			// by writeString(str, len).
			return str.trim();
		}
		
		public byte[] nextData(int size)
		{
			byte[] ret = new byte[size];
			System.arraycopy(data, curPosition, ret, 0, size);
			curPosition += size;
			return ret;
		}	

		public boolean readBoolean(int pos)
		{
			return (data[pos] == 1);
		}

		public byte readByte(int pos)
		{
			return data[pos];
		}
		
		public short readShort(int pos)
		{
			int ch1 = data[pos];
			int ch2 = data[pos+1];
			return (short)((ch1 & 0xFF) << 0 | (ch2 & 0xFF) << 8);
		}

		public int readInt(int pos)
		{
			int ch1 = data[pos++];
			int ch2 = data[pos++];
			int ch3 = data[pos++];
			int ch4 = data[pos++];
			return (ch1 & 0xFF) << 0 | (ch2 & 0xFF) << 8 | (ch3 & 0xFF) << 16 | (ch4 & 0xFF) << 24;
		}
		
		public int readBigInt(int pos)
		{
			int ch1 = data[pos++];
			int ch2 = data[pos++];
			int ch3 = data[pos++];
			int ch4 = data[pos++];
			// Big-endian, unlike the other readers: bytes 00 00 01 13 give 275.
			return (ch4 & 0xFF) << 0 | (ch3 & 0xFF) << 8 | (ch2 & 0xFF) << 16 | (ch1 & 0xFF) << 24;
		}

		public long readLong(int pos)
		{
			long v1 = readInt(pos);
			long v2 = readInt(pos + 4);
			// Reads the low word at pos and the high word at pos+4, the same layout as nextLong.
			return v1 & 0xffffffffl | (v2 & 0xffffffffl) << 32;
		}

		public String readString(int pos, int len)
		{
			String str = null;
			try {str = new String(data, pos, len);} catch (Exception e) {}
			return str.trim();
		}
		
		public void printPacket()
		{
			for(int i=0; i<data.length; i++)
			{
			}
		}
	}

	/**
	 * Builds a little-endian request body in memory. initCommand clears the builder and writes the
	 * command, so it must come before any field is written.
	 */
	class GVOutputPacket
	{
		private ByteArrayOutputStream baos;

		public GVOutputPacket()
		{
			this.baos = new ByteArrayOutputStream();
		}

		public void reset()
		{
			baos.reset();
		}

		public byte[] toByteArray()
		{
			return baos.toByteArray();
		}

		public void initCommand(int command)
		{
			baos.reset();
			// For example, 274 is 0x0112, which is written as 0x12 then 0x01.
			baos.write((byte)((command>>>0) & 0xFF));
			baos.write((byte)((command>>>8) & 0xFF));
		}

		public void writeBoolean(boolean v)
		{
			baos.write((byte)(v? 1:0));
		}
		
		public void writeByte(byte v)
		{
			baos.write(v);
		}
		
		public void writeShort(short v)
		{
			baos.write((byte)((v>>>0) & 0xFF));
			baos.write((byte)((v>>>8) & 0xFF));
		}

		public void writeInt(int v)
		{
			// For example, GID 18708 is 0x4914, which is written as 14 49 00 00.
			baos.write((byte)(v>>>0 & 0xFF));
			baos.write((byte)(v>>>8 & 0xFF));
			baos.write((byte)(v>>>16& 0xFF));
			baos.write((byte)(v>>>24& 0xFF));
		}

		public void writeLong(long v)
		{
			baos.write((byte)(v>>>0 & 0xFF));
			baos.write((byte)(v>>>8 & 0xFF));
			baos.write((byte)(v>>>16& 0xFF));
			baos.write((byte)(v>>>24& 0xFF));
			baos.write((byte)(v>>>32& 0xFF));
			baos.write((byte)(v>>>40& 0xFF));
			baos.write((byte)(v>>>48& 0xFF));
			baos.write((byte)(v>>>56& 0xFF));
		}

		public void writeString(String str)
		{
			// Writes a 4-byte length followed by the bytes in the platform default charset, unlike
			// the fixed-width form below.
			byte[] temp = str.getBytes();
			writeInt(temp.length);
			for ( int i = 0; i < temp.length; i++ ){
				baos.write(temp[i]);
			}
		}
		
		public void writeString(String str, int len)
		{
			byte[] temp = str.getBytes();
			// "NONE" written into 12 bytes gives its 4 bytes plus 8 zeros. A longer value is cut
			// at len bytes, which can split a multi-byte character.
			for ( int i = 0; i < len; i++ ){
				if ( i < temp.length ){
					baos.write(temp[i]);
				}
				else{
					baos.write(0);
				}
			}
		}

		public void writeData(byte[] src)
		{
			baos.write(src, 0, src.length);
		}
		
		public void writeData(byte[] src, int off, int len)
		{
			baos.write(src, off, len);
		}
		
		public void printPacket()
		{
			byte[] data = baos.toByteArray();
			for(int i=0; i<data.length; i++)
			{
			}
		}
	}

}
