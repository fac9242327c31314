/*
 * Stand-in for the T-store licence service's binder: it always refuses, answering that the
 * T-store program is not installed (code 0x14), one of the codes DRMLicensing's dialog knows.
 */
package com.skt.arm.aidl;

public class RefusingArmService extends IArmService.Stub {

	public static final int NOT_INSTALLED = -268435436;

	@Override
	public int executeArm(String appId) {
		System.out.println("[ARM] licence refused for " + appId);
		return NOT_INSTALLED;
	}
}
