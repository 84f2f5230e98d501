/*
 * Shows one stored photo full size. It reloads DataManager's image list and takes the entry at
 * pathPosition. It then loads that entry's .jpg with Picasso and fills in the date and time. The
 * map button passes the location, accuracy and a date-time title to MapsActivity and finishes;
 * back reopens the gallery.
 */
package com.obroto.proofy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroto.proofy.BaseActivity;
import com.obroto.proofy.R;
import com.obroto.proofy.application.ProofyApp;
import com.obroto.proofy.gallerygrid.GalleryGridActivity;
import com.obroto.proofy.storage.ImageData;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows the image at DataManager.pathPosition with its date and time, and a map button where it
 * has a location.
 */
public class PhotoPreviewActivity extends BaseActivity {

	ImageData imgData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);

		// pathPosition counts in the gallery's list, which images deleted since it opened have left
		ProofyApp.dataManager.loadImages();
		imgData = ProofyApp.dataManager.images.get(ProofyApp.dataManager.pathPosition);

		ImageView image = (ImageView) findViewById(R.id.imagePreview);
		// fit waits until the view is laid out and decodes to its size; centerInside keeps the
		// whole image visible at its aspect ratio.
		Picasso.with(this)
				.load(new File(ProofyApp.filesDir + "/ProofyData/" + imgData.imageFile + ".jpg"))
				.fit()
				.centerInside()
				.into(image);
		((TextView) findViewById(R.id.textDate)).setText(imgData.textDate);
		((TextView) findViewById(R.id.textTime)).setText(imgData.textTime);

		View mapButton = findViewById(R.id.mapButton);
		// An image taken without a fix keeps latitude and longitude at 0.
		if (imgData.locationLatitude == 0 && imgData.locationLongitude == 0) {
			// The button is only hidden; the listener below is still attached.
			mapButton.setVisibility(View.GONE);
		}
		mapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoPreviewActivity.this, MapsActivity.class);
				intent.putExtra(ProofyApp.LOCATION_LATIDUDE, imgData.locationLatitude);
				intent.putExtra(ProofyApp.LOCATION_LONGTITUDE, imgData.locationLongitude);
				intent.putExtra(ProofyApp.LOCATION_ACCURACY, imgData.locationAccuracy);
				intent.putExtra(ProofyApp.LOCATION_TITLE, imgData.textDate + " " + imgData.textTime);
				startActivity(intent);
				// MapsActivity's back starts a new preview, so this one does not stay underneath.
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The gallery finished itself when it opened this screen, so back has to start a new
		// gallery rather than return to one.
		super.onBackPressed();
		startActivity(new Intent(this, GalleryGridActivity.class));
		finish();
	}
}
