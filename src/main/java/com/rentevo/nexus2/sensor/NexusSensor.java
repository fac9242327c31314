/*
 * Turns orientation, accelerometer and magnetic callbacks registered through NexusSensorManager
 * into state that callers poll: facing sides, pointer positions scaled to UIControllerView's width
 * and height, step counters, a tilt direction and a one-shot shake flag. The constructor stores
 * the instance in the static self, which every Start call registers, so the expected order is
 * construct, InitializeNexusSensor, then NexusSensorEnable(true); every callback does nothing
 * while disabled. Orientation, accelerometer and magnetic callbacks all overwrite the same static
 * azimuth, pitch and roll, and each computation reads them right after its own callback writes
 * them. An orientation event runs the head-up side check first, then either the absolute or the
 * relative mapping.
 */
package com.rentevo.nexus2.sensor;

import android.content.Context;

import com.rentevo.nexus2.ui.UIControllerView;

/** ****************************************************************************************************
 *  NexusSensor
	+ Orientation, Accelerometer, Gyroscope, Magnetic Sensor Listener
 *  TopUp/BottomUp/RightUp/LeftUp : Follow the device orientation
 ***************************************************************************************************** */
public class NexusSensor implements NexusOrientationListener, NexusAccelerometerListener, NexusMagneticListener, NexusGyroscopeListener
{
	// Orientation Sensor Orientation Point, degree
	private static final int ORIENTATION_0		= 0;
	/**
	 * Degree boundaries compared against pitch and roll. The intervals widen dead bands: with a
	 * pitch interval of 6 around 45, absolute mode reads top for pitch in (-39, 0) and bottom for
	 * (-90, -51), leaving (-51, -39) neutral.
	 */
	private static final int ORIENTATION_45		= 45;
	private static final int ORIENTATION_90		= 90;
	private static final int ORIENTATION_135	= 135;
	private static final byte ORIENTATION_PITCH_INTERVAL	= 6;
	private static final byte ORIENTATION_ROLL_INTERVAL		= 3;
	
	// Orientation Type : Absolute / Relative
	enum OrientationType{ ORIENTATION_ABSOLUTE, ORIENTATION_RELATIVE }
	/**
	 * Starts absolute; InitNexusSensorOrientationType switches it.
	 */
	private OrientationType oriType = OrientationType.ORIENTATION_ABSOLUTE;
	enum SensorSide{ SENSOR_TOP, SENSOR_BOTTOM, SENSOR_LEFT, SENSOR_RIGHT }
		
	// Orientation-Sensor
	private static float currentAzimuth;
	/**
	 * These three statics hold the latest angles from whichever callback ran last;
	 * SetOrientationRelative also rewrites currentPitch with a shifted value.
	 */
	private static float currentPitch;
	private static float currentRoll;
	/**
	 * X/Y are pixel positions mapped from the angles; the Inc counters step by one on each event
	 * while tilted past a band and are zeroed only when a baseline is captured.
	 */
	private int orientationX = 0;
	private int orientationY = 0;
	private int orientationXInc = 0;
	private int orientationYInc = 0;
	private int orientationXAngle = 0;	// pitch
	private int orientationYAngle = 0;	// roll
	/**
	 * Set by onShake and cleared by the first IsShakeDevice read.
	 */
	private boolean bShakeDevice = false;
	
	/**
	 * While true, the next enabled orientation event records the starting angles and zeroes the
	 * step counters.
	 */
	private boolean isOriFirst = true;
	/**
	 * currentSide and oldSide drive change detection for the on*Up calls; topBottomSide and
	 * rightLeftSide are the polled outputs, reset on each orientation event.
	 */
	private SensorSide currentSide	= null;
	private SensorSide oldSide 		= null;	
	private SensorSide topBottomSide 	= null;
	private SensorSide rightLeftSide 	= null;	
		
	// Accelerometer-Sensor
	private static long currentTime;
	/**
	 * Previous accelerometer sample, subtracted from the current one to measure shake force.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;
	/**
	 * Baseline captured on the first enabled orientation event; relative mode builds its pitch
	 * windows and Y shift from startPitch.
	 */
	private float startAzimuth	= 0.0f;
	private float startPitch	= 0.0f;
	private float startRoll		= 0.0f;
	private float oldAzimuth;
	private float oldPitch;
	private float oldRoll;
	/**
	 * lastUpdate of 0 marks that no accelerometer sample has been seen yet.
	 */
	private long timeDiff = 0;
	private long lastUpdate = 0;
	private long lastShake = 0;
	private float force = 0;
	/**
	 * Minimum force for a shake, and the minimum gap between reported shakes in the same unit as
	 * the timestamps passed to onAccelerationChanged.
	 */
	private static final float threshold = 0.2f;
	private static final int interval = 1000;
	
	/**
	 * Dominant tilt from the last accelerometer event, read through the Is*Acceleration getters.
	 */
	enum SensorDirection{ SENSOR_NORTH, SENSOR_SOUTH, SENSOR_WEST, SENSOR_EAST }
	private SensorDirection currentDir	= null;
	private SensorDirection oldDir		= null;
 
	private static Context appContext = null;
	
	//////////////////////////////////////////////////////////////////////
	// Sensor Settings
	//////////////////////////////////////////////////////////////////////
	private static boolean isSensorEnable	= false;
	/**
	 * When true, each orientation event handles only one axis, pitch or roll, whichever is farther
	 * from its rest value.
	 */
	private static boolean isSingleReact	= false;
	/**
	 * Chooses the mapping in SetOrientationHeadup; it starts true.
	 */
	private static boolean isLandScape		= true;
	
	//////////////////////////////////////////////////////////////////////
	// Nexus Sensor Obj
	//////////////////////////////////////////////////////////////////////
	public static NexusSensor self = null;
	
	//////////////////////////////////////////////////////////////////////
	// Nexus Sensor Input
	//////////////////////////////////////////////////////////////////////
	public NexusSensor(Context c){
		// The Start methods register self rather than this, so the most recently constructed
		// instance receives all callbacks.
		self = this;
		// Kept for InitializeNexusSensor, which hands it to NexusSensorManager.
		appContext = c;
	}
	public void InitializeNexusSensor(boolean bOri, boolean bMag, boolean bAcc, boolean bGyr){
		NexusSensorManager.InitializeNexusSensor(appContext, bOri, bMag, bAcc, bGyr);
		// Only the orientation listener is registered here; the accelerometer and magnetic
		// listeners need their own Start calls.
		StartOrientationListener();
	}
	public void NexusSensorEnable(boolean b){
		isSensorEnable = b;
		// Enabling also re-arms baseline capture, so every re-enable re-zeroes relative mode at
		// the current position.
		isOriFirst = isSensorEnable;
	}
	public void NexusSensorSingleReact(boolean b){
		isSingleReact = b;
	}
	
	public void InitNexusSensorOrientationType(int type){
		// 0 selects absolute; any other value selects relative.
		if(0 == type){
			oriType = OrientationType.ORIENTATION_ABSOLUTE;
		}else{
			oriType = OrientationType.ORIENTATION_RELATIVE;
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	// Nexus Sensor Control
	//////////////////////////////////////////////////////////////////////
	public void StartAllListener(){
		StartOrientationListener();
		StartAccelerometerListener();
		StartMagneticListener();
		StartGyroscopeListener();
	}
	public void StartOrientationListener(){
		NexusSensorManager.StartOrientationListener(self);	// Register-this to NexusOrientationListener
	}
	public void StartAccelerometerListener(){
		NexusSensorManager.StartAccelerometerListener(self);	// Register-this to NexusAccelerometerListener
	}
	public void StartMagneticListener(){
		NexusSensorManager.StartMagneticListener(self);		// Register-this to NexusMagneticListener
	}
	public void StartGyroscopeListener(){
		NexusSensorManager.StartGyroscopeListener(self);	// Register-this to NexusGyroscopeListener
	}
	
	public void StopAllListener(){
		StopOrientationListener();
		StopAccelerometerListener();
		StopMagneticListener();
		StopGyroscopeListener();
	}
	public void StopOrientationListener(){
		NexusSensorManager.StopOrientationListener();
	}
	public void StopAccelerometerListener(){
		NexusSensorManager.StopAccelerometerListener();
	}
	public void StopMagneticListener(){
		NexusSensorManager.StopMagneticListener();
	}
	public void StopGyroscopeListener(){
		NexusSensorManager.StopGyroscopeListener();
	}
		
	//////////////////////////////////////////////////////////////////////
	// Nexus Sensor Output
	//////////////////////////////////////////////////////////////////////
	public boolean IsTopOrientaion(){ 
		// These reflect only the most recent orientation event and are false while its angles sit
		// in a neutral band.
		return topBottomSide == SensorSide.SENSOR_TOP;
	}
	public boolean IsBottomOrientaion(){ 
		return topBottomSide == SensorSide.SENSOR_BOTTOM;
	}
	public boolean IsLeftOrientaion(){ 
		return rightLeftSide == SensorSide.SENSOR_LEFT;
	}
	public boolean IsRightOrientaion(){ 
		return rightLeftSide == SensorSide.SENSOR_RIGHT;
	}
	
	public int GetOrientationX(){
		return orientationX;
	}
	public int GetOrientationY(){
		return orientationY;
	}
	public int GetOrientationXInc(){
		return orientationXInc;
	}
	public int GetOrientationYInc(){
		return orientationYInc;
	}
	public int GetOrientationXAngle(){
		return orientationXAngle;
	}
	public int GetOrientationYAngle(){
		return orientationYAngle;
	}
	public boolean IsShakeDevice(){
		// A shake is reported to one read, then cleared until the next one.
		boolean shaken = bShakeDevice;
		bShakeDevice = false;
		return shaken;
	}
	
	
	/** ================================================================================================== 
	 *  Orientation-Sensor Proc
     *  Absolute	: Fixed pitch/roll thresholds
     *  Relative	: Relative to the initial Orientation Position
     *  ==================================================================================================
     */ 
	private void SetOrientationHeadup() {
		// Landscape: pitch in (-90, 0) is left, in (0, 90) is right, otherwise the sign of roll
		// picks top or bottom; e.g. pitch -30 gives left. Pitch and roll both 0 leave currentSide
		// null.
		if(isLandScape){
			if (currentPitch < 0 && currentPitch > -ORIENTATION_90) {
				currentSide = SensorSide.SENSOR_LEFT;
			}
			else if (currentPitch > 0 && currentPitch < ORIENTATION_90) {
				currentSide = SensorSide.SENSOR_RIGHT;
			}
			// Default
			else if (currentRoll > 0) {
				currentSide = SensorSide.SENSOR_TOP;
			}
			else if (currentRoll < 0) {
				currentSide = SensorSide.SENSOR_BOTTOM;
			}
		}else{
			// Portrait uses a wider bottom range, pitch in (0, 135).
			if (currentPitch < 0 && currentPitch > -ORIENTATION_90) {
				currentSide = SensorSide.SENSOR_TOP;
			}
			else if (currentPitch > 0 && currentPitch < ORIENTATION_135) {
				currentSide = SensorSide.SENSOR_BOTTOM;
			}
			// Default
			else if (currentRoll > 0) {
				currentSide = SensorSide.SENSOR_RIGHT;
			}
			else if (currentRoll < 0) {
				currentSide = SensorSide.SENSOR_LEFT;
			}
		}

		// A null side leaves oldSide unchanged, so passing through neutral and returning to the
		// same side fires no callback.
		if(currentSide != null){
			if(currentSide.equals(oldSide)){
				// if this is the same as the last side -
				// we don't want to do anything.
			}else{
				// Dispatches to this class's own on*Up methods.
				switch(currentSide){
					case SENSOR_TOP : onTopUp(); break;
					case SENSOR_BOTTOM : onBottomUp(); break;
					case SENSOR_LEFT : onLeftUp(); break;
					case SENSOR_RIGHT : onRightUp(); break;
				}
			}
			// Set our old side equal to our current side
			oldSide = currentSide;
		}		
	}
	
	private void SetOrientationAbsolute(){		
		// Both axes are processed unless single-react picks one.
		boolean isPitchSlt = true, isRollSlt = true;			
		float pitchGap = 0;
	
		// single
		if(isSingleReact){
			// Pitch rests near -45 here, so pitchGap is |pitch|'s distance from 45 and rollGap is
			// roll's distance from 0. E.g. pitch -20, roll 10: pitchGap 25 > 10, so only pitch is
			// handled; ties go to roll.
			pitchGap = Math.abs(Math.abs(currentPitch)-Math.abs(ORIENTATION_45));
			float rollGap = Math.abs(currentRoll);
			
			if(pitchGap > rollGap){
				isPitchSlt = true;
				isRollSlt = false;
			}else{
				isPitchSlt = false;
				isRollSlt = true;
			}
		}
		
		if(isPitchSlt){
			// RollTop, RollDown
			if (currentPitch > -(ORIENTATION_45-ORIENTATION_PITCH_INTERVAL) && currentPitch < 0) {
				topBottomSide = SensorSide.SENSOR_TOP;	// Up < on Screen
				orientationYInc--;
			}
			else if (currentPitch < -(ORIENTATION_45+ORIENTATION_PITCH_INTERVAL) && currentPitch > -(ORIENTATION_90)) {
				topBottomSide = SensorSide.SENSOR_BOTTOM; // Down > on Screen
				orientationYInc++;
			}
		}
		
		if(isRollSlt){
			// RollLeft, RollRight
			if (currentRoll > ORIENTATION_ROLL_INTERVAL) {
				rightLeftSide = SensorSide.SENSOR_LEFT;
				orientationXInc--;
			}
			else if (currentRoll < -ORIENTATION_ROLL_INTERVAL) {
				rightLeftSide = SensorSide.SENSOR_RIGHT;
				orientationXInc++;
			}
		}
	
		// X-Position : roll -45 ~ 45 mapped to 0 ~ width
		if(currentRoll > -ORIENTATION_45 && currentRoll < ORIENTATION_45){
			// Roll is truncated to int before scaling, and multiplying before dividing keeps
			// precision: roll 0 with width 1080 gives 1080*45/90 = 540. Outside (-45, 45) the
			// previous X is kept.
			orientationX = ((UIControllerView.width * ((int)currentRoll + ORIENTATION_45)) / ORIENTATION_90);
		}
		// Y-Position : pitch 0 ~ -90 mapped to 0 ~ height
		if(currentPitch <= 0 && currentPitch >= -ORIENTATION_90){
			// E.g. pitch -45 with height 1920 gives 960; out-of-range pitch keeps the previous Y.
			orientationY = (UIControllerView.height * (int)Math.abs(currentPitch)) / ORIENTATION_90;
		}
	}
	
	private void SetOrientationRelative(){
		boolean isPitchSlt = true, isRollSlt = true;
		
		// Top / Bottom windows around the starting pitch
		float topStartPitch = startPitch + ORIENTATION_PITCH_INTERVAL;		
		float topEndPitch	= startPitch + ORIENTATION_PITCH_INTERVAL + ORIENTATION_45;		
		float bottomStartPitch = startPitch - ORIENTATION_PITCH_INTERVAL;	
		float bottomEndPitch = startPitch - ORIENTATION_PITCH_INTERVAL - ORIENTATION_45;
					
		float pitchGap = 0;
		
		// single
		if(isSingleReact){
			// Like absolute mode, but pitch distance is measured from the captured start pitch
			// instead of 45.
			pitchGap = Math.abs(Math.abs(currentPitch)-Math.abs(startPitch));
			float rollGap = Math.abs(currentRoll);
			
			if(pitchGap > rollGap){
				isPitchSlt = true;
				isRollSlt = false;
			}else{
				isPitchSlt = false;
				isRollSlt = true;
			}
		}
		
		if(isPitchSlt){
			if (currentPitch > topStartPitch && currentPitch < topEndPitch) {
				topBottomSide = SensorSide.SENSOR_TOP;	// Up < on Screen
				orientationYInc--;
			}
			else if (currentPitch < bottomStartPitch && currentPitch > bottomEndPitch) {
				topBottomSide = SensorSide.SENSOR_BOTTOM; // Down > on Screen
				orientationYInc++;
			}
		}

		if(isRollSlt)
		{
			if (currentRoll > ORIENTATION_ROLL_INTERVAL) {
				// Beyond -90 pitch the left/right meaning of roll is swapped.
				if(currentPitch > -ORIENTATION_90) rightLeftSide = SensorSide.SENSOR_LEFT;	// Left < on Screen
				else rightLeftSide = SensorSide.SENSOR_RIGHT;
			}
			else if (currentRoll < -ORIENTATION_ROLL_INTERVAL) {
				if(currentPitch > -ORIENTATION_90) rightLeftSide = SensorSide.SENSOR_RIGHT;	// Right > on Screen
				else rightLeftSide = SensorSide.SENSOR_LEFT;
			}
			
			// rightLeftSide was reset at the start of the event, so the counter steps only when
			// roll passed ±3 on this event.
			if(rightLeftSide == SensorSide.SENSOR_LEFT) orientationXInc--;
			else if(rightLeftSide == SensorSide.SENSOR_RIGHT) orientationXInc++;
		}

		// X-Position : roll -45 ~ 45 mapped to 0 ~ width
		if(currentRoll > -ORIENTATION_45 && currentRoll < ORIENTATION_45){
			orientationX = ((UIControllerView.width * ((int)currentRoll + ORIENTATION_45)) / ORIENTATION_90);
		}
		
		// Y-Position : pitch shifted by the starting pitch, 0 ~ -90 mapped to 0 ~ height
		currentPitch = currentPitch - (startPitch+ORIENTATION_45);
		if(currentPitch <= 0 && currentPitch >= -ORIENTATION_90){
			orientationY = (UIControllerView.height * (int)Math.abs(currentPitch)) / ORIENTATION_90;
		}
	}
	
	@Override
	public void onOrientationChanged(float azimuth, float pitch, float roll) 
	{
		// While disabled, even baseline capture is skipped, so it happens on the first event after
		// enabling.
		if(isSensorEnable)
		{
			// Resetting here makes the output sides describe only the current event; they stay
			// null when the angles fall in neutral bands. oldSide is kept, so a side's callback
			// fires only when the side changes.
			currentSide = null;
			topBottomSide = null;
			rightLeftSide = null;
			
			// Store first position
			if(isOriFirst){
				// Only startPitch is read later, by relative mode.
				startAzimuth = azimuth;
				startPitch = pitch;
				startRoll = roll;
				
				orientationXInc = 0;
				orientationYInc = 0;
				
				isOriFirst = false;
			}
			
			currentAzimuth = azimuth;
			currentPitch = pitch;
			currentRoll = roll;
			// Casting truncates toward zero, e.g. -12.7 becomes -12; XAngle carries pitch and
			// YAngle carries roll.
			orientationXAngle = (int)pitch;
			orientationYAngle = (int)roll;

			
			/////////////////
			// Orientation Left/Right/Top/Bottom (Simple)
			/////////////////		
			SetOrientationHeadup();


			/////////////////
			// Absolute Proc
			/////////////////
			if(oriType == OrientationType.ORIENTATION_ABSOLUTE)
			{				
				// Both modes run after SetOrientationHeadup, which must see the raw pitch because
				// SetOrientationRelative rewrites currentPitch.
				SetOrientationAbsolute();
			}
			/////////////////
			// Relative Proc
			/////////////////
			else if(oriType == OrientationType.ORIENTATION_RELATIVE)
			{
				SetOrientationRelative();
			}	
		}	
	}

	@Override
	public void onTopUp() {
	}

	@Override
	public void onBottomUp() {
	}

	@Override
	public void onRightUp() {
	}

	@Override
	public void onLeftUp() {
	}
		
	/** ================================================================================================== 
	 *  Accelerometer-Sensor Proc
     *  ==================================================================================================
     */ 
	public boolean IsTopAcceleration(){
		// currentDir keeps its last value while the sensor is disabled.
		return currentDir == SensorDirection.SENSOR_NORTH;
	}
	public boolean IsBottomAcceleration(){
		return currentDir == SensorDirection.SENSOR_SOUTH;
	}
	public boolean IsLeftAcceleration(){
		return currentDir == SensorDirection.SENSOR_WEST;
	}
	public boolean IsRightAcceleration(){
		return currentDir == SensorDirection.SENSOR_EAST;
	}	
	
	private void SetAccelerationDirection(){
		// The axis with the larger magnitude wins, ties going to pitch: x -5, y 2 gives east; x 0,
		// y 0 gives south.
		if (Math.abs(currentRoll) - Math.abs(currentPitch) > 0){
			if (currentRoll < 0) currentDir = SensorDirection.SENSOR_EAST;
	       	else currentDir = SensorDirection.SENSOR_WEST;      	
		}
		else {
			if (currentPitch < 0) currentDir = SensorDirection.SENSOR_NORTH;  // Top				        	
	        else currentDir = SensorDirection.SENSOR_SOUTH;	// Bottom     	
		}		
	}
	
	private void SetAccelerationShake(){
	     // The first sample only seeds the baseline; no force is computed until a second one
	     // arrives.
	     if (lastUpdate == 0) {
	            lastUpdate = currentTime;
	            lastShake = currentTime;
	            lastX = currentRoll;
	            lastY = currentPitch;
	            lastZ = currentAzimuth;
	     } 
	     else {
		     timeDiff = currentTime - lastUpdate;
		     // Repeated or earlier timestamps are skipped and leave the stored sample untouched,
		     // which also avoids dividing by zero.
		     if(timeDiff > 0){
		    	 // Force is the net change of all three axes per unit time, so opposite changes
		    	 // cancel: a summed change of 50 over 100 time units gives 0.5, above 0.2.
		    	 force = Math.abs(currentRoll + currentPitch + currentAzimuth - lastX - lastY - lastZ)/timeDiff;
		    	 if (force > threshold) {
		    		 // Report at most one shake per interval
		    		 if (((currentTime - lastShake) >= interval)) {				
		    			 onShake(force);
		    		 }					   					
		    		 // Updated on every above-threshold sample, reported or not, so sustained
		    		 // shaking with samples closer than the interval reports nothing more until
		    		 // shaking pauses for a full interval.
		    		 lastShake = currentTime;
		    	 }
			     // The baseline advances on every sample with positive elapsed time, so force
			     // measures change since the previous sample, not since the first.
			     lastX = currentRoll;
			     lastY = currentPitch;
			     lastZ = currentAzimuth;
			     lastUpdate = currentTime;
		     }			 
	     }
	}

	@Override
	public void onAccelerationChanged(long now, float x, float y, float z) {
		if(isSensorEnable)
		{
			// x, y and z are stored as roll, pitch and azimuth, overwriting the same values the
			// orientation code uses.
			currentAzimuth = z;
			currentPitch = y;
			currentRoll = x;
			currentTime = now;
			
			//////////////////////////////////////////////////////////////////////////////
	        // Tilt Direction
	        //////////////////////////////////////////////////////////////////////////////			
			SetAccelerationDirection();
			//////////////////////////////////////////////////////////////////////////////
			// Shake Device
			//////////////////////////////////////////////////////////////////////////////
			SetAccelerationShake();
		}	
	}

	@Override
	public void onShake(float force) 
	{
		// Latched until IsShakeDevice reads it; the force value is not kept.
		bShakeDevice = true;
	}
	/** ================================================================================================== 
	 *  Magnetic-Sensor Proc
     *  ==================================================================================================
     */ 
	@Override
	public void onMagneticChanged(float azimuth, float pitch, float roll) {
		// Only stores the readings; no output is derived from magnetic events.
		if(isSensorEnable)
		{	
			currentAzimuth = azimuth;
			currentPitch = pitch;
			currentRoll = roll;
		}			
	}
	/** ================================================================================================== 
	 *  Gyroscope-Sensor Proc
     *  ==================================================================================================
     */ 
	@Override
	public void onGyroscopeChanged(float x, float y, float z) {
	}	
}
