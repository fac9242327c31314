/*
 * Callback contract for magnetic readings, delivered as azimuth, pitch and roll; NexusSensor only
 * copies them into its shared current angles.
 */
package com.rentevo.nexus2.sensor;

/** ****************************************************************************************************
 *  Nexus Sensor Listener - Magnetic Sensor Listener
 ***************************************************************************************************** */
public interface NexusMagneticListener{
	public void onMagneticChanged(float azimuth, float pitch, float roll);
}
