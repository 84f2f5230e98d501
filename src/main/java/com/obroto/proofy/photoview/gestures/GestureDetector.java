/*
 * Interface for a touch gesture detector: it takes motion events, reports whether a scale gesture
 * is in progress, and notifies a listener.
 */
package com.obroto.proofy.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean isScaling();

	boolean onTouchEvent(MotionEvent ev);

	void setOnGestureListener(OnGestureListener listener);
}
