package com.rentevo.nexus2.sensor;

/** ****************************************************************************************************
 *  Nexus Sensor Listener - Accelerometer Sensor Listener
 ***************************************************************************************************** */
public interface NexusAccelerometerListener{
	/**
	 * Called by NexusSensor with the event time in now; x, y and z are read as roll, pitch and
	 * azimuth.
	 */
	public void onAccelerationChanged(long now, float x, float y, float z);
	public void onShake(float force); 										// force : shake strength
}
