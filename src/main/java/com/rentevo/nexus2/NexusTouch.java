/*
 * Turns raw touch input into gesture results for the native engine and the game. The static
 * onTouchEvent feeds each MotionEvent through the shared self instance into a GestureDetector. Its
 * GestureListener calls back into private hooks that record stroke points, name double taps, and
 * in simple-fling mode classify flings and send them to Natives.handleCletEvent and an optional
 * listener. A separate GestureOverlayView listener matches finished strokes against a raw-resource
 * gesture library and stores the result in the static gestureName, which the game reads through
 * getGestureName. An instance must be constructed, which sets self and locates the overlay on
 * NexusGLActivity.myActivity, before any touch arrives.
 */
package com.rentevo.nexus2;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.rentevo.skelneo.skt.R;

import java.util.ArrayList;
import java.util.Iterator;

public class NexusTouch {
	
	/*****************************************************************************************************
	 * Constants
	 *****************************************************************************************************/
	
	//FLING indicator
	public static final int FLING_BOTH = 0;
	/**
	 * Direction filter read by onFling: FLING_HORIZONTAL suppresses the vertical fling events,
	 * FLING_VERTICAL suppresses the horizontal ones, and FLING_BOTH lets all four through.
	 */
	public static final int FLING_HORIZONTAL = 1;
	public static final int FLING_VERTICAL = 2;
	
	/**
	 * Direction codes handed to OnFlingPerformedListener; they are private, so listeners receive
	 * only the raw ints 0 to 3.
	 */
	private static final int	R_TO_L = 0;//FLING right to left
	private static final int	L_TO_R = 1;//FLING left to right
	private static final int	B_TO_T = 2;//FLING bottom to top
	private static final int	T_TO_B = 3;//FLING top to bottom
	
	/**
	 * The best prediction must score at least this much to be reported by name; anything lower
	 * becomes "GESTURE_NONE".
	 */
	private static final double DEFAULT_PREDICTION_LIMIT = 2.0;
	
	/**
	 * Static, so every instance shares these thresholds, and setSimpleFling overwrites them for
	 * all. Both are compared with a strict greater-than: with the defaults, a distance of 120 is
	 * rejected and 121 passes.
	 */
	private static int nThresholdVelocity 	= 200;
	private static int nMinDistance 		= 120;
	
	/*****************************************************************************************************
	 * Members
	 *****************************************************************************************************/

	private static NexusTouch self = null;
	private GestureLibrary gLib;
	private int flingDirections = FLING_BOTH;
	private Context context = null;
	private boolean isSingleReact = true;
	/**
	 * Set when a double tap is named. While it is set, onDown leaves gestureName and the stroke
	 * alone, so "DOUBLE_TAB" survives until onUp or initGestureName clears the flag.
	 */
	private boolean isDoubleTab = false;
	private OnFlingPerformedListener onFlingPerformedListener;
	private boolean isShowGestureLine = false;
	private boolean isSimpleFling = false;
	/**
	 * Points of the current stroke. They are recorded only while gestures are enabled and the line
	 * is shown, and are read back by the getFling* accessors.
	 */
	private ArrayList<Vertex> arVertex = new ArrayList<Vertex>();
	private static Toast toast;
	private GestureOverlayView gestures = null;
	/**
	 * Mirrors the last setGestureEnable call; together with isSimpleFling it decides whether
	 * onTouchEvent passes events to the detector at all.
	 */
	private boolean isGesture = false;
	private boolean isCheckGesture = false;
	//게임으로 전달할 Data
	private static String gestureName = null;
	
	//NexusTouch Constructor
	public NexusTouch(Context context) {
		this.context = context;
		Initialize();
	}
	
	
	/**
	 * Gates stroke recognition, double-tap naming, scroll-point recording, and whether
	 * getGestureName returns a value.
	 */
	public void SetCheckGesture(boolean isCheckGesture) {
		this.isCheckGesture = isCheckGesture;
	}
	
	/****************************************************************
	 * 
	 * @param isShow
	 * Purpose : 선을 보여야 할 것인지 정한다.
	 * 
	 *****************************************************************/
	public void setShowGestureLine(boolean isShow)
	{
		// The stored flag is also applied each time setGestureEnable(true) runs, so it takes
		// effect even when set while gestures are disabled.
		this.isShowGestureLine = isShow;
		if(gestures!=null)
			gestures.setGestureVisible(this.isShowGestureLine);//단순한 선을 보임.
	}

	/*****************************************************************************************************
	 * Initializing gesture & gesture library
	 *****************************************************************************************************/
	/****************************************************************
	 * load library of gesture
	 *****************************************************************/	
	public void Initialize() {
		// Every static touch call and every detector callback is routed through self, so the most
		// recently initialised instance receives all input.
		self = this;
		isSingleReact = true;
		
		// A failed load is only logged; recognize is later called on the same library regardless.
		gLib = GestureLibraries.fromRawResource(context, R.raw.gestures);
		if (!gLib.load())
		{
			Log.w("android.gesture", "could not load gesture library!!");
			System.out.println("could not load gesture library!!");
		}
		
		System.out.println("gesture library is loaded!!");
		
		// Requires that the activity's content view containing R.id.gestures is already in place
		// when this runs.
		gestures = (GestureOverlayView)NexusGLActivity.myActivity.findViewById(R.id.gestures);
	    
		// Single-stroke mode hands each stroke to recognition on its own.
		gestures.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_SINGLE);
		// Setting the uncertain colour equal to the normal colour keeps a stroke looking the same
		// before and after it is recognised.
		gestures.setUncertainGestureColor(gestures.getGestureColor());
		gestures.setOrientation(GestureOverlayView.ORIENTATION_HORIZONTAL);
		// Instances start with gestures disabled; only simple fling, if set later, will then let
		// touches through to the detector.
		setGestureEnable(false);
	}
		
	public void setSimpleFling(boolean isSimpleFling, int nVelocityMin, int nDistanceMin)
	{
		this.isSimpleFling = isSimpleFling;
		
		if(this.isSimpleFling)
		{
			nThresholdVelocity 	= nVelocityMin;
			nMinDistance 		= nDistanceMin;
		}
	}
	
	
    /** Gesture overlay view listener */
    private android.gesture.GestureOverlayView.OnGesturePerformedListener handleGestureListener = 
           new GestureOverlayView.OnGesturePerformedListener() {	
                 public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                	 
                	 // Strokes are ignored unless checking is on. The first prediction is the
                	 // library's best match, and an empty list leaves gestureName unchanged.
                	 if(isCheckGesture)
                	 {
                    	 Log.i("[NexusTouch Gestures]", "onGesturePerformed in!!!");
                    	 
                         ArrayList<Prediction> predictions = gLib.recognize(gesture);
                         Log.i("[NexusTouch Gestures]", "onGesturePerformed predictions size : "+predictions.size());
                         
                         if (predictions.size() > 0)
                         {
                	         Prediction prediction = predictions.get(0);
                	         Log.i("[NexusTouch Gestures]", "onGesturePerformed score : "+prediction.score+", name : "+prediction.name);
                	         
                	         // For example, a top score of 1.8 yields "GESTURE_NONE", while 2.0
                	         // stores the prediction's name.
                	         if (prediction.score >= DEFAULT_PREDICTION_LIMIT)
                	         {
                	         	gestureName = prediction.name;
                	         	Log.i("[NexusTouch Gestures]", "onGesturePerformed name : "+gestureName);
                	         }
                	         else
                	         {
                               	gestureName = "GESTURE_NONE"; 
                            	Log.i("[NexusTouch Gestures]", "onGesturePerformed name : "+gestureName);
                	         }
                         }
                 
                	 }
                 }
         };
	
    /**
     * Enabling attaches the recognition listener, shows the stroke only if isShowGestureLine is
     * set, and turns interception off. Disabling turns interception on, hides the stroke, and
     * removes every listener on the overlay.
     */
    public void setGestureEnable(boolean isEnable)
    {
    	isGesture = isEnable;
    	if(isEnable) {
    		gestures.addOnGesturePerformedListener(handleGestureListener);
			gestures.setGestureVisible(isShowGestureLine);
			gestures.setEventsInterceptionEnabled(false);
		}
		else {
			gestures.setEventsInterceptionEnabled(true);
			gestures.setGestureVisible(false);
			gestures.removeAllOnGesturePerformedListeners();
			gestures.removeAllOnGestureListeners();
		}
    }
    
	/****************************************************************
	 * get gesture
	 *****************************************************************/
	public  String  getGestureName() {
		// When checking is off, any stored name is discarded, so a name recognised earlier is lost
		// rather than delivered later. When checking is on, the current value is returned as is,
		// which may still be null.
		if(isCheckGesture)
			return gestureName;
		else
		{
			System.out.println("getGestureName was NULLLLL");
			if(gestureName !=null)
				gestureName = null;
			
			return null;
		}
	}

	/****************************************************************
	 * init gesture number and gesture position
	 *****************************************************************/
	public void initGestureName() {
		// Resets the per-read state so the next stroke starts fresh; the stroke points are cleared
		// only while gestures are enabled and the line is shown.
		System.out.println("[Debug NexusTouch] call initGestureName :::::");
		isDoubleTab = false;
		if(gestureName !=null)
			gestureName = null;
		
		if(isGesture)
		{
			if(isShowGestureLine)
			{
				arVertex.clear();
				System.out.println("[Debug NexusTouch] call arVertex.clear() :::::");
			}
		}
	}
	
	/****************************************************************
	 * 
	 * @param ev
	 * @return
	 * 
	 *****************************************************************/
	public static boolean onTouchEvent(MotionEvent ev)
	{
		System.out.println("[DEBUG NexusTouch] CALL onTouchEvent");
		// Reads self, so no instance may be missing at this point. When neither gestures nor
		// simple fling are on, the event never reaches the detector and false is returned.
		if(self.isGesture==false && self.isSimpleFling == false)
			return false;

		return self.gestureScanner.onTouchEvent(ev);
	}
	
	private boolean onSingleTab() 
	{
		return false;
	}

	/*****************************************************************************************************
	 * Supported action event
	 *****************************************************************************************************/
	private void initSettingGesture()
	{
		gestureName = "GESTURE_NONE";
	}
	
	/**
	 * The native double-tap event is sent on every double tap, whatever the flags; the gesture
	 * name is recorded only when gestures and checking are both on.
	 */
	private boolean onDoubleTap(int x, int y) {
		
		if(isGesture)
		{
			if(isCheckGesture) 
			{
				Log.i("[NexusTouch Gestures]", "onDoubleTap name : "+gestureName);
				gestureName = "DOUBLE_TAB";
				isDoubleTab = true;
			}
		}
		
		Natives.handleCletEvent(NexusHal.NEXUS_GESTURE_DOUBLE_TAB_EVENT, x, y, 0);
		
		return false;
	}

	/**
	 * Begins a new stroke: it clears the previous name and points, and stores the first point with
	 * draw false to mark where the stroke starts.
	 */
	private void onDown(float x, float y) 
	{
		if(isGesture)
		{
			if(!isDoubleTab)
			{
				if(gestureName !=null)
					gestureName = null;
				
				if(isShowGestureLine)
				{
					arVertex.clear();
					arVertex.add(new Vertex(x, y, false));
				}
			}
		}
	}

	/**
	 * Adds a drawn point per scroll step; unlike onDown and onUp, this also requires checking to
	 * be on.
	 */
	private void onScroll(float x, float y)
	{
		if(isGesture && isCheckGesture)
		{
			if(isShowGestureLine) 
				arVertex.add(new Vertex(x, y, true));
		}
	}

	/**
	 * Closes the stroke with the release point and clears isDoubleTab, so the next down starts a
	 * fresh stroke.
	 */
	private void onUp(float endX, float endY) 
	{
		if(isGesture)
		{
			if(isShowGestureLine)
				arVertex.add(new Vertex(endX, endY, true));
			
			isDoubleTab = false;
		}
	}
	
	/**
	 * May be null; onFling checks for null before each call.
	 */
	public void setOnFlingPerformedListener(OnFlingPerformedListener listener) 
	{
			this.onFlingPerformedListener = listener;
	}
	
	public void setSingleReact(boolean singleReact) {
			isSingleReact = singleReact;
	}
	
	/**
	 * Adapter from GestureDetector callbacks to the hooks on self. Each callback returns false, so
	 * it never reports an event as consumed.
	 */
	@SuppressWarnings("unused")
	private class GestureListener extends  GestureDetector.SimpleOnGestureListener 
	{
		@SuppressWarnings("unused")
		@Override
		public boolean onDown(MotionEvent e) 
		{
			self.onDown(e.getX(), e.getY());
			return false;			
		}
		
		@SuppressWarnings("unused")
		@Override
		public boolean onDoubleTap(MotionEvent e) 
		{
			// Float coordinates are truncated to int before reaching the native event.
			self.onDoubleTap((int)e.getX(), (int)e.getY());
			return false;
		}
		
		@SuppressWarnings("unused")
		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{
			self.onSingleTab();
			return false;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// The release of a double tap never reaches onFling, so it ends the stroke here.
			if(e.getAction() == MotionEvent.ACTION_UP)
				self.onUp(e.getX(), e.getY());
			return false;
		}
			
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) 
		{
			self.onSingleTab();
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {}
					
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) 
		{
			// Only e2, the current pointer position, is recorded; the scroll distances are
			// ignored.
			self.onScroll(e2.getX(), e2.getY());
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {}
		
		@SuppressWarnings({ "deprecation", "static-access" })
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) 
		{
			System.out.println("****** [NexusTouch][DEBUG] onFling  vX:"+velocityX+", vY:"+velocityY);	

			// Without simple fling, no direction is classified and the fling only closes the
			// stroke below.
			if(isSimpleFling)
			{
				// The slope is dy/dx between the down and the release. For dx 200 and dy 50 it is
				// 0.25, so the fling is horizontal; for dx 40 and dy -300 it is -7.5, so it is
				// vertical. A zero dx gives an infinite slope and counts as vertical, while a zero
				// move gives NaN, which fails the comparison and falls through to the horizontal
				// branch.
				float slope = (e2.getY()-e1.getY())/(e2.getX()-e1.getX());
				
				if(Math.abs(slope) > 1)//기울기가 1보다 크면 세로 방향 Fling 으로 판단한다.
				{
					// Screen y grows downward, so a negative velocityY means upward movement.
					if(velocityY <0)//down->top : 실제 좌표에서는 위로 쏠림.
					{
						// With the defaults, a down at y 800, a release at y 600 and velocityY
						// -1500 give a distance of 200 > 120 and a speed of 1500 > 200, so a
						// bottom-to-top event is sent unless the filter is FLING_HORIZONTAL.
						float distance = e1.getY() - e2.getY();
						
						if(distance > nMinDistance && Math.abs(velocityY) > nThresholdVelocity && flingDirections != FLING_HORIZONTAL)
						{
							// The native side receives both velocities truncated to int, not
							// positions.
							Natives.handleCletEvent(NexusHal.NEXUS_GESTURE_FLING_BTOT_EVENT, (int)velocityX,(int)velocityY, 0);
							if(onFlingPerformedListener != null)
								onFlingPerformedListener.onFlingPerformed(B_TO_T);
						}
					}
					else//top->down) : 실제 좌표에서는 밑으로 쏠림.
					{	
						float distance = e2.getY() - e1.getY();
						
						if(distance > nMinDistance && Math.abs(velocityY) > nThresholdVelocity && flingDirections != FLING_HORIZONTAL)
						{
							Natives.handleCletEvent(NexusHal.NEXUS_GESTURE_FLING_TTOB_EVENT, (int)velocityX,(int)velocityY, 0);
							if(onFlingPerformedListener != null)
								onFlingPerformedListener.onFlingPerformed(T_TO_B);
						}
					}
				}
				else
				{
					// A velocityX of exactly 0 takes the left-to-right branch; a fling actually
					// moving left then gives a negative distance and is dropped.
					if (velocityX < 0) //right->left : 실제 좌표에서는 왼쪽으로 쏠림.
					{
						float distance = e1.getX() - e2.getX();
						
						if(distance > nMinDistance&&Math.abs(velocityX) > nThresholdVelocity && flingDirections != FLING_VERTICAL)
						{
							Natives.handleCletEvent(NexusHal.NEXUS_GESTURE_FLING_RTOL_EVENT, (int)velocityX,(int)velocityY, 0);
							if(onFlingPerformedListener != null)
								onFlingPerformedListener.onFlingPerformed(R_TO_L);
						}
					} 
					else //(left->right) : 실제 좌표에서는 오른쪽으로 쏠림.
					{
						float distance = e2.getX() - e1.getX();
						
						if(distance > nMinDistance&&Math.abs(velocityX) > nThresholdVelocity && flingDirections != FLING_VERTICAL)
						{
							Natives.handleCletEvent(NexusHal.NEXUS_GESTURE_FLING_LTOR_EVENT, (int)velocityX,(int)velocityY, 0);
							if(onFlingPerformedListener != null)
								onFlingPerformedListener.onFlingPerformed(L_TO_R);
						}
					}
				}
			}
			
			// onUp runs here for every fling, whether or not an event was sent; a double tap's
			// release reaches it through onDoubleTapEvent.
			self.onUp(e2.getX(), e2.getY());
			return false;
		}
	}
	
	@SuppressWarnings("unused")
	private final GestureDetector gestureScanner = new GestureDetector(new GestureListener());
	
	/**
	 * Receives one of the private direction codes 0 to 3, only after the native event for that
	 * fling has been sent.
	 */
	public interface OnFlingPerformedListener {
		
	/**
	 * Informs that the fling gesture has been detected.
	 * 
	 * @param direction
	 */
	public void onFlingPerformed(int direction);
	}
	
	/*****************************************************************************************************
	 * Get & Set
	 *****************************************************************************************************/
	public void setFlingDirections(int flingDirections) {
		// The value is not checked; anything other than FLING_HORIZONTAL or FLING_VERTICAL behaves
		// like FLING_BOTH.
		this.flingDirections = flingDirections;
	}
	
	public int getFlingDirections() {
		return flingDirections;
	}
	
	/**
	 * The number of recorded points, or 0 when nothing was recorded.
	 */
	public int getFlingLength()
	{
		if(arVertex.isEmpty())
			return 0;
		else
			return arVertex.size();
	}
	
	/**
	 * Hands a point on in the screen pixels the engine takes every touch in.
	 */
	public int convertScreenX(int x)
	{
		return x;
	}

	public int convertScreenY(int y)
	{
		return y;
	}
	
	/**
	 * Returns -1 when no stroke is recorded; otherwise the last point, truncated to int and passed
	 * through convertScreenX.
	 */
	public int getFlingLastX()
	{
		int x = -1;
		if(!arVertex.isEmpty())
		{
			Vertex vertex = arVertex.get(arVertex.size()-1);
			x = convertScreenX((int)vertex.x);
		}
		
		return x;
	}
	
	public int getFlingLastY()
	{
		int y = -1;
		if(!arVertex.isEmpty())
		{
			Vertex vertex = arVertex.get(arVertex.size()-1);
			y = convertScreenY((int)vertex.y);
		}
			
		return y;
	}
	
	/**
	 * Returns null, not an empty array, when nothing is recorded. Index i here and in getFlingY
	 * refers to the same point.
	 */
	public int[] getFlingX()
	{
		int[] convertX = null;
		if(!arVertex.isEmpty())
		{
			convertX = new int[arVertex.size()];
			int i =0;
			Iterator<Vertex> it = arVertex.iterator();
			while(it.hasNext())
				convertX[i++] = convertScreenX((int)it.next().x);
		}
		
		return convertX;
	}
	
	public int[] getFlingY()
	{
		int[] convertY = null;
		if(!arVertex.isEmpty())
		{
			convertY = new int[arVertex.size()];
			int i =0;
			Iterator<Vertex> it = arVertex.iterator();
			while(it.hasNext())
				convertY[i++] = convertScreenY((int)it.next().y);
		}
			
		return convertY;
	}
		
	/**
	 * One recorded stroke point. A draw value of false marks the starting point added by onDown;
	 * points from scroll and release carry true.
	 */
	public class Vertex
	{		
		float x;
		float y;
		boolean draw;
		
		// touch 좌표
		Vertex(float x, float y, boolean draw)
		{
			this.x = x;
			this.y = y;
			this.draw = draw;
		}
	}
}
