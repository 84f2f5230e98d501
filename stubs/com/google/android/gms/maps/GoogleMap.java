/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps is not served by the registry; a map
 * renderer is not rebuilt). It draws nothing and keeps the markers, circles and camera it was
 * given, so a check can read them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	public CameraUpdate camera;

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void addCircle(CircleOptions options) {
		circles.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}
}
