/*
 * Stand-in for the wearable support library's DismissOverlayView (com.google.android.support:wearable
 * is not served by the registry). MapsActivity only declares a field of it.
 */
package android.support.wearable.view;

import android.content.Context;
import android.widget.FrameLayout;

public class DismissOverlayView extends FrameLayout {

	public DismissOverlayView(Context context) {
		super(context);
	}
}
