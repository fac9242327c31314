/*
 * Callback contract for orientation: angle updates as azimuth, pitch and roll, plus four
 * no-argument notices that a given device edge now points up.
 */
package com.rentevo.nexus2.sensor;

/** ****************************************************************************************************
 *  Nexus Sensor Listener - Orientation Sensor Listener
 ***************************************************************************************************** */
public interface NexusOrientationListener{
	public void onOrientationChanged(float azimuth, float pitch, float roll);
	public void onTopUp();
	public void onBottomUp();
	public void onRightUp();
	public void onLeftUp();
}
