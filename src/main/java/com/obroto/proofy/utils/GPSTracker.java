/*
 * Keeps the most recent location for the app. The constructor registers for updates from whichever
 * of the GPS and network providers exist, and seeds the value with the newer of their last known
 * fixes. Each later update replaces the value.
 */
package com.obroto.proofy.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Listens to the GPS and network providers (where present and permitted) and keeps the last fix.
 */
public class GPSTracker implements LocationListener {

	private Location location = null;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			// A provider the device lacks is skipped. One refused for missing permission only logs
			// a warning, so the tracker may never get a fix.
			if (!locationManager.getAllProviders().contains(provider))
				continue;
			try {
				// Asks for updates at most every 1000 ms, with no minimum distance.
				locationManager.requestLocationUpdates(provider, 1000, 0, this);
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime()))
					location = last;
			} catch (SecurityException e) {
				Log.w("GPSTracker", provider + " not permitted: " + e);
			}
		}
	}

	/**
	 * The last fix, or null while there is none.
	 */
	public Location getLocation() {
		return location;
	}

	@Override
	public void onLocationChanged(Location location) {
		// An update from any provider replaces the stored fix, even a less accurate one.
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
