/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps is not served by the registry):
 * the place and zoom the camera is asked to show.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
