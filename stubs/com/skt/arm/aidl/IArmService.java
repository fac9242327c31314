/*
 * Stand-in for the T-store licence service's AIDL interface. The service itself can't be had
 * here: its stand-in binder, RefusingArmService, always refuses the licence.
 */
package com.skt.arm.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IArmService extends IInterface {

	/** Returns 1 when the licence is granted, else the service's error code. */
	int executeArm(String appId) throws RemoteException;

	abstract class Stub extends Binder implements IArmService {
		private static final String DESCRIPTOR = "com.skt.arm.aidl.IArmService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IArmService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			// Remote binders get null here, not an AIDL Proxy.
			return (local instanceof IArmService) ? (IArmService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
