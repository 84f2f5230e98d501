/*
 * Checks the item views GridViewAdapter builds from a list of paths. The picture loads through
 * Picasso. Delete mode shows selection marks on every position but the last. Outside delete mode,
 * paths under /uploaded/ get a warning and empty paths are disabled.
 */
package com.obroto.proofy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obroto.proofy.application.ProofyApp;
import com.obroto.proofy.storage.ImageData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridViewAdapterTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Delete mode is static, so it is switched off after each test to keep it from carrying into
	 * the next one.
	 */
	@After
	public void leaveDeleteMode() {
		GridViewAdapter.setDeleteMode(false);
	}

	private static int visibility(View item, int id) {
		return item.findViewById(id).getVisibility();
	}

	@Test
	public void getViewShowsThePictureThroughPicasso() throws Exception {
		// A real JPEG is stored so that Picasso has something to decode for the first path.
		Photos.store(0, 0, ImageData.STATUS_VERIFIED, 64, 48);
		List<String> paths = Arrays.asList(ProofyApp.filesDir + "/ProofyData/0.jpg");
		View item = new GridViewAdapter(activity, paths).getView(0, null, new FrameLayout(activity));
		activity.setContentView(item);
		ImageView picture = (ImageView) item.findViewById(R.id.picture);
		// Picasso decodes off the main thread and delivers on the paused main looper, so the
		// looper is run until the drawable arrives.
		MainLooper.settle(() -> picture.getDrawable() != null);
		assertNotNull(picture.getDrawable());
	}

	@Test
	public void deleteModeShowsMarksOfSelectedPositionsButNeverOnTheLast() {
		List<String> paths = Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg");
		GridViewAdapter adapter = new GridViewAdapter(activity, paths);
		GridViewAdapter.setDeleteMode(true);
		// Positions 0 and 2 are selected. Position 2 is the last one, so its marks stay hidden
		// even though it is selected.
		adapter.setSelected(0);
		adapter.setSelected(2);
		FrameLayout parent = new FrameLayout(activity);

		View first = adapter.getView(0, null, parent);
		assertEquals(View.VISIBLE, visibility(first, R.id.empty_thick));
		assertEquals(View.VISIBLE, visibility(first, R.id.thick_item));
		View second = adapter.getView(1, null, parent);
		assertEquals(View.VISIBLE, visibility(second, R.id.empty_thick));
		assertEquals(View.GONE, visibility(second, R.id.thick_item));
		View last = adapter.getView(2, null, parent);
		assertEquals(View.GONE, visibility(last, R.id.empty_thick));
		assertEquals(View.GONE, visibility(last, R.id.thick_item));

		adapter.removeSelected(0);
		assertFalse(adapter.isSelected(0));
		// Rebinding position 0's reused view after deselecting it must hide the selected mark
		// again.
		assertEquals(View.GONE, visibility(adapter.getView(0, first, parent), R.id.thick_item));
	}

	@Test
	public void outsideDeleteModeUploadedPathsShowWarningAndEmptyPathsAreDisabled() {
		// Only the first path lies under /uploaded/, and only the empty third path is disabled.
		List<String> paths = Arrays.asList("/uploaded/a.jpg", "/b.jpg", "");
		GridViewAdapter adapter = new GridViewAdapter(activity, paths);
		FrameLayout parent = new FrameLayout(activity);

		assertEquals(View.VISIBLE, visibility(adapter.getView(0, null, parent), R.id.warning_item));
		assertEquals(View.GONE, visibility(adapter.getView(1, null, parent), R.id.warning_item));
		assertTrue(adapter.isEnabled(1));
		assertFalse(adapter.isEnabled(2));
	}
}
