/*
 * Helpers for the Live client: a network check, the saved id and password in private
 * SharedPreferences, little-endian short and int encoding for the PDU streams, MD5 keys, input
 * checks, and the login entry point. requesRentevoLiveLogin reads the saved session. Without one,
 * it shows RentevoLiveLoginDialog and saves the session when the dialog's login succeeds. With
 * one, it sends a PDU.ReqLogin through NetworkPduManager and turns the ack into an EVENT_ code for
 * the listener.
 */
package com.rentevo.live;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Patterns;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RentevoLiveUtils
{
	// Codes handed to RentevoLiveEventListener; SkeletonLauncher's switch ends the loading on each.
	public static final int EVENT_LOGINED = 32;
	/**
	 * Equal to PDU.ACK_ERROR, and EVENT_NETWORK_ERROR equals PDU.ACK_DB_ERROR; an
	 * ACK_NETWORK_ERROR answer is still reported with the ACK_DB_ERROR value.
	 */
	public static final int EVENT_LOGIN_ERROR = PDU.ACK_ERROR;
	public static final int EVENT_NETWORK_ERROR = PDU.ACK_DB_ERROR;
	public static final int EVENT_LOGIN_REFUSED = -16;
	public static final int EVENT_DIALOG_CLOSED = -4369;

	/**
	 * The one preference file that holds the session; getSavedId, getSavedPass and saveSession
	 * must all use this name.
	 */
	static final String PREF_NAME = "rentevo_live";

	public interface RentevoLiveEventListener
	{
		public void onEvent(int eventParam);
	}

	/**
	 * Returns -1 when there is no connected active network, otherwise the ConnectivityManager
	 * type, which is zero or more.
	 */
	public static int isNetAvailable(Context context)
	{
		ConnectivityManager conn_manager = (ConnectivityManager)context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_info = conn_manager.getActiveNetworkInfo();
		if (network_info != null && network_info.isConnected())
			return network_info.getType();
		return -1;
	}

	public static String getSavedId(Context context)
	{
		// Null when no session was saved; requesRentevoLiveLogin then shows the login dialog.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("id", null);
	}

	public static String getSavedPass(Context context)
	{
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("password", null);
	}

	public static void saveSession(Context context, String id, String password)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("id", id);
		editor.putString("password", password);
		// commit writes synchronously, so the session is stored before the listener hears
		// EVENT_LOGINED.
		editor.commit();
	}

	public static String Base64encode(byte[] buf)
	{
		return Base64.encodeToString(buf, Base64.NO_WRAP);
	}

	// The protocol is little-endian.
	public static void writeShort(DataOutputStream dos, int value) throws IOException
	{
		// Low byte first, and only the low 16 bits are written: writeShort(dos, 0x1234) writes
		// 0x34 then 0x12.
		dos.writeByte(value & 0xff);
		dos.writeByte((value >> 8) & 0xff);
	}

	public static void writeInt(DataOutputStream dos, int value) throws IOException
	{
		writeShort(dos, value);
		// Low half first, then the bits above 16: writeInt(dos, 0x12345678) writes 78 56 34 12.
		writeShort(dos, value >> 16);
	}

	public static short readShort(DataInputStream dis) throws IOException
	{
		int low = dis.readUnsignedByte();
		// Bytes are read unsigned so the low byte does not sign-extend; the cast to short keeps
		// the sign of the high byte, so FF FF gives -1.
		return (short)(low | dis.readUnsignedByte() << 8);
	}

	public static int readInt(DataInputStream dis) throws IOException
	{
		// Masked to 0xffff because readShort returns a signed short, which would otherwise set the
		// top 16 bits; bytes 78 56 34 12 give 0x5678 | 0x1234 << 16 = 0x12345678.
		int low = readShort(dis) & 0xffff;
		return low | readShort(dis) << 16;
	}

	/** Lower-case hex MD5 of the UTF-8 text; the PDUs send its first PDU.pwLength characters. */
	public static String getMd5Key(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide MD5 and UTF-8, so neither catch is expected to run;
			// each turns the checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** 4 to PDU.idLength letters or digits. */
	public static boolean checkId(String id)
	{
		// The upper bound follows PDU.idLength; if it were 12, the pattern would be
		// [A-Za-z0-9]{4,12}.
		return id.matches("[A-Za-z0-9]{4," + PDU.idLength + "}");
	}

	/** 4 to 8 (the password field's filter) letters or digits. */
	public static boolean checkPassword(String password)
	{
		return password.matches("[A-Za-z0-9]{4,8}");
	}

	/** An e-mail address of at most PDU.emailLength characters. */
	public static boolean checkEmail(String email)
	{
		// Both conditions must hold; an address longer than PDU.emailLength fails even when its
		// form is valid.
		return email.length() <= PDU.emailLength && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Logs in to Live for the game: again with the saved session, or through the login dialog,
	 * which saves the session when its login succeeds. The listener gets EVENT_LOGINED, a failure
	 * code (EVENT_LOGIN_ERROR, EVENT_NETWORK_ERROR, EVENT_LOGIN_REFUSED) or EVENT_DIALOG_CLOSED.
	 */
	public static void requesRentevoLiveLogin(final Activity activity, final RentevoLiveEventListener listener)
	{
		// The automatic login needs both the id and the password; if either is missing, the user
		// goes through the dialog.
		String login_id = getSavedId(activity);
		String login_pw = getSavedPass(activity);

		if (login_id == null || login_pw == null)
		{
			RentevoLiveLoginDialog diag = new RentevoLiveLoginDialog(activity);
			diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					RentevoLiveLoginDialog diag = (RentevoLiveLoginDialog) dialog;
					if (diag.IsLoginSuccss())
					{
						saveSession(activity, diag.getLoginId(), diag.getLoginPasswd());
						listener.onEvent(EVENT_LOGINED);
					}
					else
					{
						// On failure, the friend data and the PDU connection are released before
						// the listener runs; a network failure is reported as EVENT_NETWORK_ERROR
						// and any other close as EVENT_DIALOG_CLOSED.
						FriendDataManager.release();
						NetworkPduManager.release();
						listener.onEvent(diag.isNetError() ? EVENT_NETWORK_ERROR : EVENT_DIALOG_CLOSED);
					}
				}
			});
			diag.show();
			// Returns at once; the listener is called later, from onDismiss.
			return;
		}

		// Sent when the package's versionName cannot be read.
		String appVer = "1.0.0";
		try
		{
			appVer = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		PDU.ReqLogin pdu = new PDU.ReqLogin(login_id, login_pw,
				RentevoLiveProperty.getGameID(),
				RentevoLiveProperty.getMarketCode(),
				RentevoLiveProperty.getSaleCode(),
				appVer, Build.MODEL, Build.VERSION.RELEASE);

		NetworkPduManager.shared().startTransaction(pdu, new NetworkPduManager.PduListener() {
			public void onComplete(int ack, PDU pdu) {
				System.out.println("| Rentevo Live auto login ack : " + ack);
				// An ack other than OK, ERROR, DB_ERROR or NETWORK_ERROR is reported as
				// EVENT_LOGIN_REFUSED.
				if (ack == PDU.ACK_OK)
				{
					// The user sequence is read from the answered request and stored before
					// setLogged and the listener run, so code that reacts to EVENT_LOGINED can
					// read it.
					RentevoLiveProperty.setUserSeq(((PDU.ReqLogin) pdu).getUserSeq());
					NetworkPduManager.shared().setLogged(true);
					listener.onEvent(EVENT_LOGINED);
				}
				else if (ack == PDU.ACK_ERROR)
					listener.onEvent(EVENT_LOGIN_ERROR);
				else if (ack == PDU.ACK_DB_ERROR || ack == PDU.ACK_NETWORK_ERROR)
					listener.onEvent(EVENT_NETWORK_ERROR);
				else
					listener.onEvent(EVENT_LOGIN_REFUSED);
			}
		});
	}
}
