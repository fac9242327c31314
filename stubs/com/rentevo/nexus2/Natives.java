/*
 * Stand-in for the game's native engine (its JNI library), which is not rebuilt here.
 * It keeps and prints what the Java side sends it, so that a run sees the events arrive.
 */
package com.rentevo.nexus2;

import com.rentevo.nexus2.ui.NeoUIControllerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Natives {

	/** Every event sent through handleCletEvent, as {type, param1, param2, param3}. */
	public static final List<int[]> events = Collections.synchronizedList(new ArrayList<int[]>());

	/** The UI controller that the engine sends its UI status changes, sounds and vibration to. */
	public static NeoUIControllerView uiListener;

	public static boolean isNexusOne;

	/** How many times a loading dialog was hidden, through either of the two entries. */
	public static int loadingHidden;

	public static void handleCletEvent(int type, int param1, int param2, int param3) {
		System.out.println("[Natives] handleCletEvent " + type + ", " + param1 + ", " + param2 + ", " + param3);
		events.add(new int[] { type, param1, param2, param3 });
	}

	public static void setUIListener(NeoUIControllerView listener) {
		System.out.println("[Natives] setUIListener " + listener);
		uiListener = listener;
	}

	public static void hideLoadingDialog() {
		System.out.println("[Natives] hideLoadingDialog");
		loadingHidden++;
	}

	public static void HideLoadingDialog() {
		hideLoadingDialog();
	}

	/** The size of the GL surface the engine draws on, and how many frames it was asked to draw. */
	public static int surfaceWidth, surfaceHeight, framesDrawn;

	public static void NativeResize(int width, int height) {
		System.out.println("[Natives] NativeResize " + width + "x" + height);
		surfaceWidth = width;
		surfaceHeight = height;
	}

	public static void NativeRender() {
		framesDrawn++;
	}

	public static void NativeIsNexusOne(boolean nexusOne) {
		System.out.println("[Natives] NativeIsNexusOne " + nexusOne);
		isNexusOne = nexusOne;
	}
}
