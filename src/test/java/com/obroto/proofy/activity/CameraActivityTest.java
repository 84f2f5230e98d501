/*
 * Drives CameraActivity on Robolectric's shadow camera. A shutter press must store a numbered
 * photo with its time, size, status and location. A photo taken without a fix stores zero
 * coordinates. A touch shows the focus mark until the autofocus callback arrives. The gallery
 * button opens the gallery and finishes the camera screen.
 */
package com.obroto.proofy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obroto.proofy.R;
import com.obroto.proofy.application.ProofyApp;
import com.obroto.proofy.gallerygrid.GalleryGridActivity;
import com.obroto.proofy.storage.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

	private CameraActivity start() {
		// setup runs create, start and resume, so the camera is open. Idling then runs the work
		// that startup posted to the main looper.
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private ImageData shoot(CameraActivity activity, int before) {
		// The shadow camera delivers the JPEG during the click, so the files can be checked
		// straight away.
		activity.findViewById(R.id.shutterButton).performClick();
		File dir = new File(ProofyApp.filesDir, "ProofyData");
		String[] jpgs = dir.list((d, name) -> name.endsWith(".jpg"));
		// Exactly one new .jpg must appear. The newest is the one with the highest number,
		// compared as integers so that 10 ranks above 9.
		assertEquals(before + 1, jpgs.length);
		String newest = null;
		for (String jpg : jpgs) {
			String n = jpg.replace(".jpg", "");
			if (newest == null || Integer.parseInt(n) > Integer.parseInt(newest))
				newest = n;
		}
		assertTrue(new File(dir, newest + ".upl").exists());
		ImageData read = new ImageData();
		read.imageFile = newest;
		// Reading the .upl back checks what reached the disk, not the callback's own object.
		assertTrue(read.loadFile());
		return read;
	}

	@Test
	public void shutterStoresPhotoWithTimeSizeStatusAndLocation() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.52);
		fix.setLongitude(13.40);
		fix.setAccuracy(15f);
		fix.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fix is delivered before the activity starts, so the first shot can use it.
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		CameraActivity activity = start();
		assertTrue(shadowOf(activity.camera).isPreviewing());
		long before = System.currentTimeMillis();
		ImageData first = shoot(activity, 0);
		Camera.Size size = activity.camera.getParameters().getPictureSize();

		assertTrue(first.stillTime >= before && first.stillTime <= System.currentTimeMillis());
		// A delta of 0 means the stored size must equal the camera's picture size exactly.
		assertEquals(size.width, first.width, 0);
		assertEquals(size.height, first.height, 0);
		assertEquals(ImageData.STATUS_WAIT_FOR_VERIFY, first.status);
		assertEquals(52.52, first.locationLatitude, 1e-9);
		assertEquals(13.40, first.locationLongitude, 1e-9);
		assertEquals(15, first.locationAccuracy, 1e-6);

		ImageData second = shoot(activity, 1);
		// The second shot takes the next number after the first.
		assertEquals(Integer.parseInt(first.imageFile) + 1, Integer.parseInt(second.imageFile));
	}

	@Test
	public void photoWithoutFixHasNoLocation() {
		ImageData photo = shoot(start(), 0);
		// No fix is simulated in this test, so both coordinates keep their zero default.
		assertEquals(0, photo.locationLatitude, 0);
		assertEquals(0, photo.locationLongitude, 0);
	}

	@Test
	public void touchShowsFocusMarkUntilFocusingEnds() {
		CameraActivity activity = start();
		DrawingView view = activity.drawingView;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 150, 0));
		assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
		// the focus ring is drawn centred on the touch: its top edge sits above the touch point
		int ringTop = 150 - view.bitmap.getHeight() / 2 + view.bitmap.getHeight() / 12;
		assertNotEquals(0, alphaAt(view, 100, ringTop));

		// Reporting the focus result lets onAutoFocus clear the mark, so the same pixel turns
		// transparent.
		shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
		assertEquals(0, alphaAt(view, 100, ringTop));
	}

	private static int alphaAt(DrawingView view, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The top byte of an ARGB pixel is its alpha; >>> 24 shifts it down to a value from 0 to
		// 255.
		return bitmap.getPixel(x, y) >>> 24;
	}

	@Test
	public void galleryButtonOpensGallery() {
		CameraActivity activity = start();
		activity.findViewById(R.id.galleryButton).performClick();
		assertEquals(GalleryGridActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
