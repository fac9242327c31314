/*
 * Callback contract for gyroscope readings: an implementer receives three float values, one per
 * axis, on each change.
 */
package com.rentevo.nexus2.sensor;

/** ****************************************************************************************************
 *  Nexus Sensor Listener - Gyroscope Sensor Listener
 ***************************************************************************************************** */
public interface NexusGyroscopeListener{
	public void onGyroscopeChanged(float x, float y, float z);
}
