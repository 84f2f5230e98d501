/*
 * Shows one location on a Google map. onCreate reads the latitude, longitude, accuracy and title
 * from the launching intent and requests the map asynchronously. onMapReady then adds a marker,
 * plus a circle whose radius is the accuracy, and moves the camera to zoom level 12. Pressing back
 * starts PhotoPreviewActivity and finishes this activity.
 */
package com.obroto.proofy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.wearable.view.DismissOverlayView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obroto.proofy.R;
import com.obroto.proofy.application.ProofyApp;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

	private GoogleMap mMap;
	private DismissOverlayView mDismissOverlay;
	private double locationLatitude;
	private double locationLongtitude;
	private double locationAccuracy;
	private String locationTitle;
	private LatLng location;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.activity_maps);

		// get location details from intent
		Intent intent = getIntent();
		// Missing extras default to 0, so absent coordinates place the marker at latitude 0,
		// longitude 0, and a missing accuracy gives a zero-radius circle.
		locationLatitude = intent.getDoubleExtra(ProofyApp.LOCATION_LATIDUDE, 0);
		locationLongtitude = intent.getDoubleExtra(ProofyApp.LOCATION_LONGTITUDE, 0);
		locationAccuracy = intent.getDoubleExtra(ProofyApp.LOCATION_ACCURACY, 0);
		locationTitle = intent.getStringExtra(ProofyApp.LOCATION_TITLE);

		// Built here, before the map is requested, so onMapReady can use it whenever the callback
		// arrives.
		location = new LatLng(locationLatitude, locationLongtitude);

		// Obtain the SupportMapFragment and get notified when the map is ready to be used.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

	}

	/**
	 * Called when the map is ready. Adds a marker and an accuracy circle at the
	 * given location and moves the camera there.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		// An anchor of 0.4 across and 0.915 down sets which point of the icon sits on the
		// location: near its bottom, slightly left of center.
		mMap.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pointer_)).anchor(0.4f, 0.915f)
				.title(locationTitle));
		// The radius is in meters, so an accuracy of 50 draws a circle 50 meters wide from center
		// to edge.
		mMap.addCircle(new CircleOptions().center(location).radius(locationAccuracy).strokeColor(Color.argb(255, 0, 153, 255))
				.fillColor(Color.argb(30, 0, 153, 255)).strokeWidth(2));
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, then finish removes this activity so it is not
		// left on the stack.
		startActivity(new Intent(this, PhotoPreviewActivity.class));
		finish();
	}

}
