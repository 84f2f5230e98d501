/*
 * Runs the live camera screen. onResume opens the camera and onPause releases it, and the preview
 * starts from whichever of onResume or surfaceCreated finds both a camera and a surface. A touch
 * on the overlay draws a focus mark and asks the camera to focus on a square around that point;
 * onAutoFocus removes the mark. The shutter's JPEG reaches jpegCallback, which numbers the photo
 * with firstFreeId, fills an ImageData with the time, the picture size and the latest fix from
 * ProofyApp.gps, writes the .jpg and the .upl, and restarts the preview.
 */
package com.obroto.proofy.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;

import com.obroto.proofy.BaseActivity;
import com.obroto.proofy.R;
import com.obroto.proofy.application.ProofyApp;
import com.obroto.proofy.gallerygrid.GalleryGridActivity;
import com.obroto.proofy.storage.ImageData;
import com.obroto.proofy.utils.Log;

import java.io.IOException;
import java.util.Collections;

/**
 * The launcher: a camera preview, a touch focuses there, the shutter stores the photo as
 * ProofyData/<n>.jpg with its <n>.upl.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

	/**
	 * Null while paused or when opening failed; the shutter, focus and preview code all check for
	 * null before using it.
	 */
	Camera camera;
	SurfaceHolder surfaceHolder;
	DrawingView drawingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		SurfaceView preview = (SurfaceView) findViewById(R.id.cameraPreview);
		surfaceHolder = preview.getHolder();
		surfaceHolder.addCallback(this);
		drawingView = (DrawingView) findViewById(R.id.drawingView);

		drawingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the start of a touch focuses. Returning true keeps the gesture's later
				// events coming to this listener, which ignores them.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					focusAt((int) event.getX(), (int) event.getY(), v.getWidth(), v.getHeight());
				return true;
			}
		});

		findViewById(R.id.shutterButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera != null)
					camera.takePicture(null, null, jpegCallback);
			}
		});

		findViewById(R.id.galleryButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CameraActivity.this, GalleryGridActivity.class));
				// Finishing leaves no camera screen underneath; the gallery's camera and back
				// buttons start a new one.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Opening throws while another app holds the camera. The field then stays null and
			// startPreview does nothing.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e("BBB", "Camera open exception: " + e.toString());
		}
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Releasing here frees the camera for other apps. Setting the field to null makes
			// shutter and focus taps do nothing until onResume opens it again.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	void startPreview() {
		if (camera == null)
			return;
		try {
			// A holder whose surface does not exist yet is covered by surfaceCreated calling this
			// again; any failure here is only logged.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("BBB", "Camera preview exception: " + e.toString());
		}
	}

	/**
	 * Shows the focus mark centred on the touch and asks the camera to focus on that area; the
	 * mark goes when focusing ends.
	 */
	void focusAt(int x, int y, int viewWidth, int viewHeight) {
		int w = drawingView.bitmap.getWidth();
		int h = drawingView.bitmap.getHeight();
		// The mark rect is the bitmap's size centred on the touch. A 120-pixel bitmap touched at
		// (100,150) gives (40,90,160,210). The mark is drawn even when there is no camera.
		drawingView.setHaveTouch(true, new Rect(x - w / 2, y - h / 2, x + w / 2, y + h / 2));
		drawingView.invalidate();
		if (camera == null)
			return;
		try {
			Camera.Parameters params = camera.getParameters();
			// Focus areas are set only where the camera supports them and the view has a size,
			// which also keeps the divisions below from dividing by zero. Autofocus is requested
			// either way.
			if (params.getMaxNumFocusAreas() > 0 && viewWidth > 0 && viewHeight > 0) {
				// Camera areas run from -1000 to 1000 on both axes.
				int left = Math.max(-1000, Math.min(800, x * 2000 / viewWidth - 1100));
				int top = Math.max(-1000, Math.min(800, y * 2000 / viewHeight - 1100));
				Rect area = new Rect(left, top, left + 200, top + 200);
				// A single area with the top weight of 1000 replaces any earlier areas.
				params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
				camera.setParameters(params);
			}
			camera.autoFocus(this);
		} catch (RuntimeException e) {
			Log.e("BBB", "Camera focus exception: " + e.toString());
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Runs whether or not focusing succeeded, so the mark goes once the camera reports back.
		drawingView.setHaveTouch(false, null);
		drawingView.invalidate();
	}

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			ImageData imgData = new ImageData();
			// The number from firstFreeId names both the .jpg and the .upl.
			imgData.imageFile = Integer.toString(imgData.firstFreeId());
			// The shot time is taken when the JPEG arrives, not when the shutter was pressed.
			imgData.stillTime = System.currentTimeMillis();
			Camera.Size size = camera.getParameters().getPictureSize();
			imgData.width = size.width;
			imgData.height = size.height;
			// Without a fix, the location fields keep their zero defaults, which the preview
			// screen reads as no location.
			Location location = ProofyApp.gps.getLocation();
			if (location != null) {
				imgData.locationLatitude = location.getLatitude();
				imgData.locationLongitude = location.getLongitude();
				imgData.locationAccuracy = location.getAccuracy();
				imgData.locationTime = location.getTime();
				// How old the fix was at the shot, in milliseconds: a fix taken 3000 ms before the
				// JPEG arrived gives 3000.
				imgData.locationTimeDelta = imgData.stillTime - location.getTime();
			}
			imgData.status = ImageData.STATUS_WAIT_FOR_VERIFY;
			try {
				// The JPEG is written before the .upl. If saveJPG throws, saveFile is skipped and
				// only a log line remains.
				imgData.saveJPG(data);
				imgData.saveFile();
				Log.i("BBB", "Photo stored: " + imgData.imageFile);
			} catch (IOException e) {
				Log.e("BBB", "saveJPG exception: " + e.toString());
			}
			// The camera stops its preview after taking a picture, so it is restarted here for the
			// next shot.
			camera.startPreview();
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
