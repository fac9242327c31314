/*
 * Wraps Android's SensorManager behind static calls that gate, start and stop four kinds of sensor
 * (orientation, magnetic field, accelerometer, gyroscope). InitializeNexusSensor must run first:
 * it obtains the SensorManager and sets one enabled flag per kind, each requested and reported
 * present on the device. Each Start method registers one shared SensorEventListener for its sensor
 * and stores the caller's callback. The shared listener switches on the event's sensor type and
 * forwards the three values to the matching callback. Each Stop method clears the running state
 * and unregisters just that sensor, leaving the others delivering.
 */
package com.rentevo.nexus2.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class NexusSensorManager {
	/**
	 * Set only by InitializeNexusSensor and used there to reach the sensor system service.
	 */
	private static Context appContext;
	/**
	 * Rate hint passed to every registerListener call, so all four sensors are sampled at the same
	 * requested rate.
	 */
	private static final int sensorDelay = SensorManager.SENSOR_DELAY_GAME;
	/**
	 * These codes are indices into isRunning and isSupported. NEXUS_SENSOR_SUPPORT is the arrays'
	 * length.
	 */
	private static final byte NEXUS_SENSOR_ORI = 0;
	private static final byte NEXUS_SENSOR_MAG = 1;
	private static final byte NEXUS_SENSOR_ACC = 2;
	private static final byte NEXUS_SENSOR_GYR = 3;
	private static final byte NEXUS_SENSOR_SUPPORT = 4;
	
	/**
	 * Filled by the matching Start method; the Stop methods pass these to unregisterListener so
	 * only that one sensor is detached from the shared listener.
	 */
	private static Sensor oriSensor, magSensor, accSensor, gyrSensor;
	/**
	 * Holds the boolean returned by registerListener for each kind, is reset to false by each Stop
	 * method, and is read back by IsNexusSensorListening.
	 */
	private static boolean[] isRunning = new boolean[NEXUS_SENSOR_SUPPORT]; 
	/**
	 * Written only by IsSupportedSensor, so an entry stays false for any kind that was never
	 * queried.
	 */
	private static boolean[] isSupported = new boolean[NEXUS_SENSOR_SUPPORT];
	/**
	 * Enabled flags set by InitializeNexusSensor; they gate both the Start methods and the
	 * forwarding in onSensorChanged.
	 */
	private static boolean isOriSensor, isMagSensor, isAccSensor, isGyrSensor = false;
	
	 // SensorManagerのインスタンスを取得する
	private static SensorManager sensorManager = null;
	
	/**
	 * Callbacks stored by the Start methods, one per kind; a later Start call for the same kind
	 * replaces the earlier callback.
	 */
	private static NexusOrientationListener oriListener;
	private static NexusMagneticListener magListener;
	private static NexusAccelerometerListener accListener;
	private static NexusGyroscopeListener gyrListener;
	
	 // センサーのふるまいを監視するクラス
    private static SensorEventListener mySensorListener = new SensorEventListener(){
        // センサーの値が変化すると呼ばれる
        public void onSensorChanged(SensorEvent e){
            // センサーの値
        	float[] vals = e.values;
        	
        	// SensorEvent.timestamp is in nanoseconds; the accelerometer callback gets it in
        	// milliseconds, the unit of NexusSensor's shake threshold and interval.
        	long now = e.timestamp / 1000000;
        	
        	// One listener instance serves every registered sensor, so the event's sensor type
        	// decides which callback gets the values; for example, a timestamp of 2,500,000,000 ns
        	// is handed on as now = 2500 ms.
        	int sensorType = e.sensor.getType();
            
            // x軸方向の加速度
            float accelerometerX = 0;
            // y軸方向の加速度
            float accelerometerY = 0;
            // z軸方向の加速度
            float accelerometerZ = 0;
            
            // 磁気センサー・方位センサーで使う
            float currentAzimuth = 0;
            float currentPitch = 0;
            float currentRoll = 0;

            // Values are forwarded only while the kind's enabled flag is true; a kind with no
            // branch here falls to default and is dropped.
            switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
            	System.out.println("+++[Sensor Listener]+++ SensorType: TYPE_ACCELEROMETER");
                // For this sensor type Android puts the x, y and z acceleration in values 0, 1 and
                // 2.
                if (NexusSensorManager.isAccSensor) {
	            	// x軸方向の加速度
	                accelerometerX = vals[0];
	                // y軸方向の加速度
	                accelerometerY = vals[1];
	                // z軸方向の加速度
	                accelerometerZ = vals[2];
	                
	                System.out.println("------- [ACCELEROMETER] x : " + accelerometerX + ", y :" + accelerometerY + ",z :" + accelerometerZ);
	                // Events for this type arrive only after StartAccelerometerListener has
	                // registered the sensor, and that method stores accListener straight after
	                // registering.
	                accListener.onAccelerationChanged(now, accelerometerX, accelerometerY, accelerometerZ);
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
            	System.out.println("+++[Sensor Listener]+++ SensorType: TYPE_MAGNETIC_FIELD");
                if (NexusSensorManager.isMagSensor) {
	            	currentAzimuth = vals[0];
	                currentPitch = vals[1];
	                currentRoll = vals[2];
	                
	                // The three values are passed in index order 0, 1, 2.
	                magListener.onMagneticChanged(currentAzimuth, currentPitch, currentRoll);
                }
                break;
            case Sensor.TYPE_ORIENTATION:
            	// For TYPE_ORIENTATION, Android gives azimuth, pitch and roll in degrees in values
            	// 0, 1 and 2.
            	if (NexusSensorManager.isOriSensor) {
	            	currentAzimuth = vals[0];
	                currentPitch = vals[1];
	                currentRoll = vals[2];
	                
	                oriListener.onOrientationChanged(currentAzimuth, currentPitch, currentRoll);
            	}
                break;
            case Sensor.TYPE_GYROSCOPE:
            	System.out.println("+++[Sensor Listener]+++ SensorType: TYPE_GYROSCOPE");
                break;
            default:
            	break;
            }
        }
        
        // センサーの値の精度が変更されると呼ばれる
        public void onAccuracyChanged(Sensor sensor,int accuracy){
        }
    };
    
    /**
     * Must be called before any Start, Stop or support query, since they all use sensorManager and
     * the enabled flags set here.
     */
    public static void InitializeNexusSensor(Context c, boolean ori, boolean mag, boolean acc, boolean gyro) {
    	try{
        	appContext = c;
        	// If the cast fails, the exception is printed and sensorManager keeps its earlier
        	// value, which is null on a first call.
        	sensorManager = (SensorManager)appContext.getSystemService(Context.SENSOR_SERVICE);
        } 
    	catch (ClassCastException e){
        	e.printStackTrace();
        }
    	
    	// 기기 지원 감지
    	// Get Current Sensor List
    	NexusSensorManager.getCurrentSensorList();
    	
    	// The && short-circuits: with ori false, IsSupportedSensor is not called and isSupported
    	// for that kind stays false; with ori true on a device that has the sensor, the flag
    	// becomes true.
    	NexusSensorManager.isOriSensor = ori && NexusSensorManager.IsSupportedSensor(NexusSensorManager.NEXUS_SENSOR_ORI);
    	NexusSensorManager.isMagSensor = mag && NexusSensorManager.IsSupportedSensor(NexusSensorManager.NEXUS_SENSOR_MAG);
    	NexusSensorManager.isAccSensor = acc && NexusSensorManager.IsSupportedSensor(NexusSensorManager.NEXUS_SENSOR_ACC);
    	NexusSensorManager.isGyrSensor = gyro && NexusSensorManager.IsSupportedSensor(NexusSensorManager.NEXUS_SENSOR_GYR);
    	System.out.println("[NexusSensor][DEBUG] InitNexusSensor\n\n" +
    			"isOriSensor : " + NexusSensorManager.isOriSensor + "\n" +
    			"isMagSensor : " + NexusSensorManager.isMagSensor + "\n" + 
    			"isAccSensor : " + NexusSensorManager.isAccSensor + "\n" + 
    			"isGyrSensor : " + NexusSensorManager.isGyrSensor);
    }
    
    /**
     * type must be one of the codes 0 to 3, or the array access throws
     * ArrayIndexOutOfBoundsException; the result is true only after a successful registration and
     * before the matching Stop call.
     */
    public static boolean IsNexusSensorListening(byte type) {
    	return NexusSensorManager.isRunning[type];
    }
    
    /**
     * Asks for every sensor via TYPE_ALL and returns that list; each entry's name, type, vendor,
     * version, power, resolution and range are appended to a debug string.
     */
    public static List<Sensor> getCurrentSensorList() {
    	// Sensor Setting
    	List<Sensor> arrSensor = NexusSensorManager.sensorManager.getSensorList(Sensor.TYPE_ALL);

    	String printList = "[NexusSensor][DEBUG] Current Hardware Sensor List!!\n\n" +
    			"Size : " + arrSensor.size() + "\n"; 

    	for (Sensor s : arrSensor) {
    	 printList += "Name : " + s.getName() + ", Type : " + s.getType() +
    	 ", Vendor : " + s.getVendor() + ", Version : " + s.getVersion() + 
    	 ", Power : " + s.getPower() + ", Resolution : " + s.getResolution() +
    	 ", Range : " + s.getMaximumRange() + "\n";
    	}
		return arrSensor;
    }
    
    public static boolean IsSupportedSensor(byte type) {
    	// Unknown codes keep this orientation default for the query, but isSupported[type] below
    	// then throws for any code outside 0 to 3.
    	int sensorType = Sensor.TYPE_ORIENTATION;
    	switch (type) {
    	case NEXUS_SENSOR_ORI:
    		sensorType = Sensor.TYPE_ORIENTATION;
    		break;
    	case NEXUS_SENSOR_MAG:
    		sensorType = Sensor.TYPE_MAGNETIC_FIELD;
    		break;
    	case NEXUS_SENSOR_ACC:
    		sensorType = Sensor.TYPE_ACCELEROMETER;
    		break;
    	case NEXUS_SENSOR_GYR:
    		sensorType = Sensor.TYPE_GYROSCOPE;
    		break;
    	}
    	
    	// Sensor メソッドでセンサーの一覧を取得
    	List<Sensor> sensor = NexusSensorManager.sensorManager.getSensorList(sensorType);
    	// A kind counts as supported when the platform lists at least one sensor of its type.
    	isSupported[type] = sensor.size() > 0;
    	return isSupported[type];
    }
    
    /**
     * Does nothing but print a warning when the orientation flag is false, either because it was
     * not requested or because the device lacks it.
     */
    public static void StartOrientationListener(NexusOrientationListener orientationListener) {
    	if (NexusSensorManager.isOriSensor) {
	        NexusSensorManager.oriSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	        // If registration fails, registerListener returns false, so isRunning for this kind
	        // stays false.
	        NexusSensorManager.isRunning[NexusSensorManager.NEXUS_SENSOR_ORI] = sensorManager.registerListener(NexusSensorManager.mySensorListener, NexusSensorManager.oriSensor, NexusSensorManager.sensorDelay);
        	NexusSensorManager.oriListener = orientationListener;
        	System.out.println("[NexusSensor][Warning] StartOrientationListener!!!!!");
    	} else {
    		System.out.println("[NexusSensor][Warning] It's not supported orientation sensor!!");
    	}
    }
    
    /**
     * Same sequence as the orientation start, for the magnetic field sensor and its callback.
     */
    public static void StartMagneticListener(NexusMagneticListener magneticListener) {
    	if (NexusSensorManager.isMagSensor) {
	    	NexusSensorManager.magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	    	NexusSensorManager.isRunning[NexusSensorManager.NEXUS_SENSOR_MAG] = sensorManager.registerListener(NexusSensorManager.mySensorListener, NexusSensorManager.magSensor, NexusSensorManager.sensorDelay);
	    	NexusSensorManager.magListener = magneticListener;
	    	System.out.println("*** [NexusSensor] *** : StartMagneticListener!!");
		} else {
			System.out.println("[NexusSensor][Warning] It's not supported magnetic sensor!!");
		}
    }
    
    /**
     * Same sequence for the accelerometer; its callback receives the millisecond time and x, y, z
     * from onSensorChanged.
     */
    public static void StartAccelerometerListener(NexusAccelerometerListener accelerometerListener) {
    	if (NexusSensorManager.isAccSensor) {
	    	NexusSensorManager.accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    	NexusSensorManager.isRunning[NexusSensorManager.NEXUS_SENSOR_ACC] = sensorManager.registerListener(NexusSensorManager.mySensorListener, NexusSensorManager.accSensor, NexusSensorManager.sensorDelay);
	    	NexusSensorManager.accListener = accelerometerListener;
	    	System.out.println("*** [NexusSensor] *** : StartAccelerometerListener : " + NexusSensorManager.isRunning[NexusSensorManager.NEXUS_SENSOR_ACC]);
		} else {
			System.out.println("[NexusSensor][Warning] It's not supported accelerometer sensor!!");
		}
    }
    
    /**
     * Registers the gyroscope and stores its callback like the other Start methods.
     */
    public static void StartGyroscopeListener(NexusGyroscopeListener gyroscopeListener) {
    	if (NexusSensorManager.isGyrSensor) {
	    	NexusSensorManager.gyrSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
	    	NexusSensorManager.isRunning[NexusSensorManager.NEXUS_SENSOR_GYR] = sensorManager.registerListener(NexusSensorManager.mySensorListener, NexusSensorManager.gyrSensor, NexusSensorManager.sensorDelay);
	    	NexusSensorManager.gyrListener = gyroscopeListener;
    	} else {
    		System.out.println("[NexusSensor][Warning] It's not supported gyroscope sensor!!");
    	}
    }
    
    // Deregister each sensor listener
    public static void StopOrientationListener() {
    	// The flag is cleared before unregistering, so IsNexusSensorListening reports false even
    	// if the unregister call throws; the enabled flag is untouched, so Start can be called
    	// again later.
    	NexusSensorManager.isRunning[NexusSensorManager.NEXUS_SENSOR_ORI] = false;
		try {
	 		if ((NexusSensorManager.sensorManager != null) && 
	 				(NexusSensorManager.mySensorListener != null)) {
	 			// Detaches only oriSensor; other sensors registered with the same listener keep
	 			// delivering events.
	 			NexusSensorManager.sensorManager.unregisterListener(NexusSensorManager.mySensorListener, NexusSensorManager.oriSensor);
	 		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same stop sequence for the magnetic field sensor.
     */
    public static void StopMagneticListener() {
    	NexusSensorManager.isRunning[NexusSensorManager.NEXUS_SENSOR_MAG] = false;
		try {
	 		if ((NexusSensorManager.sensorManager != null) && 
	 				(NexusSensorManager.mySensorListener != null)) {
	 			NexusSensorManager.sensorManager.unregisterListener(NexusSensorManager.mySensorListener, NexusSensorManager.magSensor);
	 		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same stop sequence for the accelerometer.
     */
    public static void StopAccelerometerListener() {
    	NexusSensorManager.isRunning[NexusSensorManager.NEXUS_SENSOR_ACC] = false;
		try {
	 		if ((NexusSensorManager.sensorManager != null) && 
	 				(NexusSensorManager.mySensorListener != null)) {
	 			NexusSensorManager.sensorManager.unregisterListener(NexusSensorManager.mySensorListener, NexusSensorManager.accSensor);
	 		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same stop sequence for the gyroscope.
     */
    public static void StopGyroscopeListener() {
    	NexusSensorManager.isRunning[NexusSensorManager.NEXUS_SENSOR_GYR] = false;
		try {
	 		if ((NexusSensorManager.sensorManager != null) && 
	 				(NexusSensorManager.mySensorListener != null)) {
	 			NexusSensorManager.sensorManager.unregisterListener(NexusSensorManager.mySensorListener, NexusSensorManager.gyrSensor);
	 		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
