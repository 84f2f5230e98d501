/*
 * Opens the preview the way a user does, by tapping a gallery thumbnail, and checks what it shows.
 * That is the tapped photo's image, date and time, plus a map button only when the photo has a
 * location. Through that button, MapsActivity must show a marker, an accuracy circle and a zoom
 * for the photo. Back from the map returns to the preview, and back from the preview returns to
 * the gallery.
 */
package com.obroto.proofy.activity;

import static com.obroto.proofy.MainLooper.settle;
import static com.obroto.proofy.Photos.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obroto.proofy.R;
import com.obroto.proofy.application.ProofyApp;
import com.obroto.proofy.gallerygrid.GalleryGridActivity;
import com.obroto.proofy.storage.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewActivityTest {

	private static void idle() {
		// One second of looper time lets startup work and map callbacks finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Opens the gallery and taps the thumbnail at the position; returns the preview it opens. */
	private static PhotoPreviewActivity previewFromGallery(int position) {
		// The gallery is opened with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GalleryGridActivity gallery = Robolectric.buildActivity(GalleryGridActivity.class).setup().get();
		idle();
		RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.masonry_grid);
		// The tap records the position and starts the preview; its intent is then replayed to
		// build the preview activity.
		grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageGrid).performClick();
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
		idle();
		return preview;
	}

	@Test
	public void previewShowsTappedImageAndItsMap() throws Exception {
		// Image 0 is a second older than image 1, so the newest-first gallery shows it at position
		// 1.
		ImageData located = store(0, System.currentTimeMillis() - 1000, ImageData.STATUS_VERIFIED, 400, 300);
		located.locationLatitude = 47.5;
		located.locationLongitude = 19.04;
		located.locationAccuracy = 30;
		// store has already written the .upl, so it is written again to keep the location.
		located.saveFile();
		store(1, System.currentTimeMillis(), ImageData.STATUS_VERIFIED, 400, 300);

		PhotoPreviewActivity preview = previewFromGallery(1);
		// The preview shows the list entry at the tapped position, which is image 0 here.
		ImageData shown = ProofyApp.dataManager.images.get(1);
		assertEquals("0", shown.imageFile);
		assertEquals(shown.textDate, ((TextView) preview.findViewById(R.id.textDate)).getText().toString());
		assertEquals(shown.textTime, ((TextView) preview.findViewById(R.id.textTime)).getText().toString());
		ImageView image = (ImageView) preview.findViewById(R.id.imagePreview);
		settle(() -> image.getDrawable() != null);
		assertNotNull(image.getDrawable());
		View mapButton = preview.findViewById(R.id.mapButton);
		assertEquals(View.VISIBLE, mapButton.getVisibility());

		mapButton.performClick();
		assertTrue(preview.isFinishing());
		Intent toMap = shadowOf(preview).getNextStartedActivity();
		MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, toMap).setup().get();
		idle();
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		idle();
		MarkerOptions marker = map[0].markers.get(0);
		assertEquals(47.5, marker.position.latitude, 1e-9);
		assertEquals(19.04, marker.position.longitude, 1e-9);
		assertEquals(shown.textDate + " " + shown.textTime, marker.title);
		assertEquals(R.drawable.location_pointer_, marker.icon.resourceId);
		// The circle's radius is the photo's accuracy of 30, and the zoom is fixed at 12.
		assertEquals(30, map[0].circles.get(0).radius, 1e-9);
		assertEquals(12, map[0].camera.zoom, 0);

		maps.onBackPressed();
		assertEquals(PhotoPreviewActivity.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void imageWithoutLocationHasNoMapButtonAndBackOpensGallery() throws Exception {
		store(0, System.currentTimeMillis(), ImageData.STATUS_VERIFIED, 400, 300);

		PhotoPreviewActivity preview = previewFromGallery(0);
		assertEquals(View.GONE, preview.findViewById(R.id.mapButton).getVisibility());
		// The gallery finished when it opened the preview, so back starts a new gallery.
		preview.onBackPressed();
		assertEquals(GalleryGridActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		assertTrue(preview.isFinishing());
	}
}
