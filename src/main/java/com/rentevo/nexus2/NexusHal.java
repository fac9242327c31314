/*
 * Fixed integer codes shared between the Java side and the native engine, split into event-type
 * codes, sub-codes that qualify an event, key codes and login states. Codes from different groups
 * reuse the same numbers, so a value is only meaningful together with the event or field it
 * arrives in. The NEXUS_GESTURE_* codes are the first argument NexusTouch passes to
 * Natives.handleCletEvent.
 */
package com.rentevo.nexus2;

public class NexusHal {

	/**
	 * Event-type codes. The MH_* and NEXUS_* event numbers in this class are all distinct from one
	 * another, though many coincide with sub-codes or key codes.
	 */
	public static final int MH_ANN_EVENT 						= 8;

	public static final int MH_IODEVICE_EVENT					= 15;

	public static final int MH_NETWORK_EVENT					= 9;

	public static final int MH_POINTER_DBLCLKEVENT				= 26;

	/**
	 * Sub-codes that qualify an MH_CALL_EVENT; they overlap other groups, such as MH_EXIT_EVENT,
	 * which is also 1.
	 */
	public static final int MH_CALLEV_INCOMMING 				= 0;
	public static final int MH_SMSPUSH_EVENT 					= 17;
	public static final int MH_CALL_EVENT 						= 7;
	public static final int NEXUS_IAP_PURCHASE_EVENT			= 32;

	public static final int MH_CALLEV_NOTIFY 					= 1;
	public static final int MH_SMS_EVENT 						= 6;
	public static final int MH_MEDIA_EVENT 						= 11;
	public static final int MH_MSGBOX_EVENT 					= 14;
	public static final int MH_REMOTE_KEY_PRESSEVENT 			= 20;
	public static final int MH_REMOTE_KEY_RELEASEEVENT 			= 21;
	public static final int MH_REMOTE_KEY_REPEATEVENT 			= 22;
	public static final int NEXUS_IAP_REFUND_EVENT 				= 34;

	public static final int NEXUS_IAP_ERROR_EVENT 				= 33;
	/**
	 * IAP_ACK_OK and IAP_SAVE are outcome codes for the IAP events, not event types; IAP_ACK_OK
	 * shares the value 1 with MH_EXIT_EVENT.
	 */
	public static final int IAP_ACK_OK 							= 1;

	public static final int MH_LCD_EVENT 						= 28;
	public static final int MH_KEY_POUND 						= 35;
	public static final int MH_EXTMEM_EVENT 					= 29;
	/**
	 * Digit keys run consecutively from 48 to 57, so a digit can be obtained as keyCode -
	 * MH_KEY_0, for example 53 - 48 = 5.
	 */
	public static final int MH_KEY_0 							= 48;
	public static final int MH_KEY_1 							= 49;
	public static final int MH_KEY_2 							= 50;
	public static final int MH_KEY_3 							= 51;
	public static final int MH_KEY_4 							= 52;
	public static final int MH_KEY_5 							= 53;
	public static final int MH_KEY_6 							= 54;
	public static final int MH_KEY_7 							= 55;
	public static final int MH_KEY_8 							= 56;
	public static final int MH_KEY_9 							= 57;


	/**
	 * Editor-close codes 50 and 51 have the same values as MH_KEY_2 and MH_KEY_3, so they can only
	 * be told apart by the event that carries them.
	 */
	public static final int NEXUS_EDITTEXT_EDITOR_CLOSE 		= 50;
	/**
	 * The K keys occupy 100 to 109 so they stay clear of the digit range 48 to 57; keyCode -
	 * MH_KEY_K0 gives the index 0 to 9.
	 */
	public static final int MH_KEY_K0 							= 100;	//100=10X+K0
	public static final int MH_KEY_K1 							= 101;	//101=10X+K1
	public static final int MH_KEY_K2 							= 102;	//102=10X+K2
	public static final int MH_KEY_K3 							= 103;	//103=10X+K3
	public static final int MH_KEY_K4 							= 104;	//104=10X+K4
	public static final int MH_KEY_K5 							= 105;	//105=10X+K5
	public static final int MH_KEY_K6 							= 106;	//106=10X+K6
	public static final int MH_KEY_K7 							= 107;	//107=10X+K7
	public static final int MH_KEY_K8 							= 108;	//108=10X+K8
	public static final int MH_KEY_K9 							= 109;	//109=10X+K9

	//----------- Key Code
	public static final int MH_KEY_INVALID = 0;
	/**
	 * Navigation and hardware keys take negative values, so they can never collide with the
	 * positive digit, symbol or K-key codes.
	 */
	public static final int MH_KEY_UP = -1;
	public static final int MH_KEY_DOWN = -2;
	public static final int MH_KEY_LEFT = -3;
	public static final int MH_KEY_RIGHT = -4;
	public static final int MH_KEY_SELECT = -5;
	public static final int MH_KEY_SOFT1 = -6;
	public static final int MH_KEY_SOFT2 = -7;
	public static final int MH_KEY_SOFT3 = -8;
	public static final int MH_KEY_SEND = -10;
	public static final int MH_KEY_END = -11;
	public static final int MH_KEY_POWER = -12;
	public static final int MH_KEY_SIDE_UP = -13;
	public static final int MH_KEY_SIDE_DOWN = -14;
	public static final int MH_KEY_SIDE_SEL = -15;
	public static final int MH_KEY_CLEAR = -16;
	public static final int MH_KEY_FLIPDOWN = -17;
	public static final int MH_KEY_FLIPUP = -18;
	public static final int MH_KEY_WHEELDOWN = -19;
	public static final int MH_KEY_WHEELUP = -20;
	public static final int MH_KEY_F = -21;
	/**
	 * Press, release and repeat are key-event kinds; the remote and pointer events have their own
	 * codes in the 20s.
	 */
	public static final int MH_KEY_PRESSEVENT = 2;
	public static final int MH_KEY_RELEASEEVENT = 3;
	public static final int MH_KEY_REPEATEVENT = 4;

	public static final int MH_KEY_ASTERISK = 42;
	public static final int MH_EXIT_EVENT = 1;
	/**
	 * SMS sub-codes that qualify MH_SMS_EVENT.
	 */
	public static final int MH_SMSEV_NEW = 0;
	public static final int MH_TIMER_EVENT = 5;
	public static final int MH_SMSEV_SEND_NOTIFY = 1;
	public static final int MH_SERIAL_EVENT = 10;

	public static final int MH_WCDMA_NETWORK_EVENT = 16;
	public static final int MH_WCDMA_CDMA_EVENT = 30;

	public static final int MH_BACKG_EVENT = 13;
	public static final int MH_FOREG_EVENT = 12;

	/**
	 * States carried with NEXUS_RENTEVO_LIVE_EVENT: 0 means a login is still required and 1 means
	 * the user is logged in.
	 */
	public static final int RENTEVO_LIVE_NEED_LOGIN 			= 0;
	public static final int RENTEVO_LIVE_LOGINED 				= 1;

	public static final int MH_GPS_EVENT = 19;

	public static final int NEXUS_RENTEVO_LIVE_EVENT 			= 36;
	public static final int NEXUS_IAP_ERROR_LOG_EVENT 			= 35;
	public static final int NEXUS_EDITNUMBER_EDITOR_CLOSE 		= 51;
	public static final int IAP_SAVE 							= 2;
	public static final int MH_SIP_EVENT 						= 18;
	public static final int MH_POINTER_PRESSEVENT 				= 23;
	public static final int MH_POINTER_RELEASEEVENT 			= 24;
	public static final int MH_POINTER_MOVEEVENT 				= 25;
	public static final int MH_POINTER_REPEATEVENT 				= 27;

	public static final int NEXUS_KEY_PRESS_RELEASE 			= 31;

	/**
	 * The five gesture codes 41 to 45 are sent by NexusTouch: the four flings pass the fling
	 * velocities as int, and the double tap passes the tap position.
	 */
	public static final int NEXUS_GESTURE_FLING_RTOL_EVENT 		= 41;		// 손가락의 움직임이 우에서 좌로 향했을 때.
	public static final int NEXUS_GESTURE_FLING_LTOR_EVENT 		= 42;		// 손가락의 움직임이 좌에서 우로 향했을 때
	public static final int NEXUS_GESTURE_FLING_BTOT_EVENT 		= 43;		// 손가락의 움직임이 하에서 상으로 올라갔을 때.
	public static final int NEXUS_GESTURE_FLING_TTOB_EVENT 		= 44;		// 손가락의 움직임이 상에서 하로 내려갔을 때.
	public static final int NEXUS_GESTURE_DOUBLE_TAB_EVENT 		= 45;		// 더블클릭

}
