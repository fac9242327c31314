/*
 * Stand-in for T-store billing (IAPLib). Billing can't be had here: every purchase is answered
 * unpaid, as a cancel of the purchase dialog, unless a test's own call sets it paid.
 */
package com.feelingk.iap;

import android.content.Context;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {

	public interface OnClientListener {
		Boolean onItemQueryComplete();
		void onItemPurchaseComplete();
		void onWholeQuery(ItemAuth[] item);
		void onItemUseQuery(ItemUse item);
		void onItemAuthInfo(ItemAuthInfo item);
		void onError(int errCode, int subErrCode);
		void onJuminNumberDlgCancel();
		void onDlgError();
		void onDlgPurchaseCancel();
	}

	/** Error code for a purchase asked before init, or for an empty product id. */
	public static final int ERROR_NOT_READY = -1;

	private static OnClientListener listener;
	private static String appId;
	private static boolean paid = false;

	public static void init(Context context, OnClientListener clientListener, String aid, String bpIp, int bpPort) {
		listener = clientListener;
		appId = aid;
		System.out.println("[IAP] init " + aid + " " + bpIp + ":" + bpPort);
	}

	/** Only a test's own call may set purchases paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void sendItemPurchase(String productId) {
		System.out.println("[IAP] purchase " + productId + " for " + appId + (paid ? ": paid" : ": unpaid"));
		if (listener == null)
			return;
		if (productId == null || productId.length() == 0)
			listener.onError(ERROR_NOT_READY, 0);
		else if (paid)
			listener.onItemPurchaseComplete();
		else
			listener.onDlgPurchaseCancel();
	}
}
