/*
 * Drives GalleryGridActivity over photos stored in ProofyData. It covers ordering, status icons,
 * rounded and cached thumbnails, top padding, timeline taps and scroll highlighting, and opening
 * the preview or the camera. It also covers both delete choices, with the server one checked
 * against a local ImageServer. Each test stores its photos and opens the gallery, then runs the
 * main looper with settle until background decodes, requests and toasts have landed.
 */
package com.obroto.proofy.gallerygrid;

import static com.obroto.proofy.MainLooper.settle;
import static com.obroto.proofy.Photos.HOUR;
import static com.obroto.proofy.Photos.midnight;
import static com.obroto.proofy.Photos.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obroto.proofy.R;
import com.obroto.proofy.activity.CameraActivity;
import com.obroto.proofy.activity.PhotoPreviewActivity;
import com.obroto.proofy.application.ProofyApp;
import com.obroto.proofy.storage.ImageData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import server.ImageServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryGridActivityTest {
	private ActivityController<GalleryGridActivity> controller;
	private GalleryGridActivity activity;
	/**
	 * Only the server tests start one; it is stopped after each test so its port is freed.
	 */
	private ImageServer server;

	@Before
	public void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// pathPosition lives on the shared dataManager, and the gallery scrolls to it when it
		// opens, so every test starts at 0.
		ProofyApp.dataManager.pathPosition = 0;
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	private void open() throws InterruptedException {
		controller = Robolectric.buildActivity(GalleryGridActivity.class).setup();
		activity = controller.get();
		// One pass of the looper runs the work posted while the gallery opened.
		settle(() -> true);
	}

	private GalleryGridAdapter.GalleryGridView holder(int position) {
		// Returns null while the position is not laid out on screen.
		return (GalleryGridAdapter.GalleryGridView) activity.mRecyclerView.findViewHolderForAdapterPosition(position);
	}

	private static int resourceOf(ImageView view) {
		// The drawable resource an ImageView was set from, as Robolectric records it.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static boolean stored(String n) {
		// True while either of the photo's files remains.
		return new File(ProofyApp.filesDir + "/ProofyData/" + n + ".jpg").exists()
				|| new File(ProofyApp.filesDir + "/ProofyData/" + n + ".upl").exists();
	}

	@Test
	public void gridShowsImagesNewestFirstWithStatusAndRoundedThumbnails() throws Exception {
		// Photos are stored out of number order: 0 now, 1 yesterday at 23:00, 2 three days back.
		// The newest-first order 0, 1, 2 therefore comes from stillTime and not from the file
		// number.
		store(2, midnight() - 72 * HOUR, ImageData.STATUS_VERIFICATION_FAILED, 400, 300);
		store(0, System.currentTimeMillis(), ImageData.STATUS_VERIFYING, 300, 400);
		store(1, midnight() - HOUR, ImageData.STATUS_VERIFIED, 400, 300);
		open();

		assertEquals("0", activity.adapter.datas.get(0).imageFile);
		assertEquals("1", activity.adapter.datas.get(1).imageFile);
		assertEquals("2", activity.adapter.datas.get(2).imageFile);
		ImageData newest = activity.adapter.datas.get(0);
		assertEquals(newest.textDate, holder(0).textDate.getText().toString());
		assertEquals(newest.textTime, holder(0).textTime.getText().toString());
		// A verifying photo shows an animated loading icon; verified and failed photos show their
		// own icons.
		assertEquals(R.drawable.loading_, resourceOf(holder(0).imageStatus));
		assertNotNull(holder(0).imageStatus.getAnimation());
		assertEquals(R.drawable.icon_proofy_verified_, resourceOf(holder(1).imageStatus));
		assertEquals(R.drawable.icon_broken_proofy_, resourceOf(holder(2).imageStatus));

		settle(() -> newest.image != null);
		Bitmap thumb = newest.image;
		int width = activity.adapter.itemWidth;
		assertEquals(width, thumb.getWidth());
		// The thumbnail takes the item width at the photo's aspect ratio. For a 300×400 photo at
		// an item width of 360, the height is round(360 / 300 × 400) = 480.
		assertEquals(Math.round(width / 300.0 * 400), thumb.getHeight());
		// A transparent corner and an opaque centre show that the corners were rounded.
		assertEquals(0, thumb.getPixel(0, 0) >>> 24);
		assertEquals(255, thumb.getPixel(width / 2, thumb.getHeight() / 2) >>> 24);
		// The thumbnail is also cached as ProofyCache/<n>.jpg.
		assertTrue(new File(ProofyApp.filesDir + "/ProofyCache/0.jpg").exists());
		// Opening the gallery sends a screen hit named Gallery to the tracker.
		assertEquals("Gallery", ((ProofyApp) RuntimeEnvironment.getApplication()).getDefaultTracker().hits.get(0).get("&cd"));

		controller.pause().stop().destroy();
		// Destroying the activity recycles the thumbnails it decoded.
		assertTrue(thumb.isRecycled());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void gridIsPaddedByTheTopBarOnADenseScreen() throws Exception {
		open();
		// On an xhdpi screen, the grid's top padding equals the top bar's height.
		assertEquals(activity.findViewById(R.id.top_bar).getHeight(), activity.mRecyclerView.getPaddingTop());
	}

	@Test
	public void galleryOpensWhileStorageIsNotMounted() throws Exception {
		// Thumbnails must still load while external storage is reported as removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		store(0, System.currentTimeMillis(), ImageData.STATUS_VERIFIED, 400, 300);
		open();
		settle(() -> activity.adapter.datas.get(0).image != null);
	}

	@Test
	public void thumbnailDecodedForAnItemIsNotShownByAHolderReboundToAnother() throws Exception {
		store(0, System.currentTimeMillis(), ImageData.STATUS_VERIFIED, 400, 300);
		store(1, System.currentTimeMillis() - 1000, ImageData.STATUS_VERIFIED, 400, 300);
		open();
		ImageData first = activity.adapter.datas.get(0);
		ImageData second = activity.adapter.datas.get(1);
		settle(() -> first.image != null && second.image != null);
		GalleryGridAdapter.GalleryGridView shown = activity.adapter.onCreateViewHolder(activity.mRecyclerView, 0);
		// Clearing the first thumbnail makes the next bind decode it again.
		first.image = null;
		activity.adapter.onBindViewHolder(shown, 0);
		// The holder is rebound to the second item before that decode ends. When the decode ends,
		// it must not replace the bitmap the holder now shows.
		activity.adapter.onBindViewHolder(shown, 1);
		// imageLoading goes false once the first item's decode has finished.
		settle(() -> !first.imageLoading);
		assertSame(second.image, ((BitmapDrawable) shown.image.getDrawable()).getBitmap());
	}

	private void tapTimeline(float x) throws InterruptedException {
		ImageView timeline = activity.imageTimeline;
		long now = SystemClock.uptimeMillis();
		timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		// Down and up at the same point make a tap. The timeline is read in thirds across its
		// width: today, yesterday, older.
		timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
		// thumbnails that arrive later lay the grid out again: wait for them
		settle(() -> activity.adapter.datas.stream().noneMatch(data -> data.imageLoading));
	}

	private int firstVisible() {
		// The staggered layout reports one first position per column; the smallest is the topmost
		// item on screen.
		int[] first = activity.layoutManager.findFirstVisibleItemPositions(null);
		return Arrays.stream(first).min().getAsInt();
	}

	@Test
	public void timelineTapsScrollToTheirDayAndScrollingLightsTheZone() throws Exception {
		for (int i = 0; i < 18; i++) {
			// Photos 0-5 are dated now, 6-11 yesterday at 23:00, and 12-17 three days back, each a
			// second older than the one before. Each day's first item is therefore 0, 6 and 12.
			long day = i < 6 ? System.currentTimeMillis() : midnight() - (i < 12 ? HOUR : 72 * HOUR);
			store(i, day - i * 1000, ImageData.STATUS_VERIFIED, 100, 300);
		}
		open();
		// Each tap lands 10 px into a third: third*2+10 falls in the older third, third+10 in
		// yesterday's, and 10 in today's.
		int third = activity.imageTimeline.getWidth() / 3;

		tapTimeline(third * 2 + 10);
		assertEquals(12, firstVisible());
		assertEquals(R.drawable.timeline_older_active_, resourceOf(activity.imageTimeline));

		tapTimeline(third + 10);
		assertEquals(6, firstVisible());
		assertEquals(R.drawable.timeline_yesterday_active_, resourceOf(activity.imageTimeline));

		tapTimeline(10);
		assertEquals(0, firstVisible());
		assertEquals(R.drawable.timeline_today_active_, resourceOf(activity.imageTimeline));

		// Scrolling 3000 px from the top lands among yesterday's items, which lights the yesterday
		// zone without any tap.
		activity.mRecyclerView.scrollBy(0, 3000);
		settle(() -> activity.adapter.datas.stream().noneMatch(data -> data.imageLoading));
		assertTrue(firstVisible() >= 6 && firstVisible() < 12);
		assertEquals(R.drawable.timeline_yesterday_active_, resourceOf(activity.imageTimeline));
	}

	@Test
	public void thumbnailOpensPreviewAndCameraButtonOrBackOpenCamera() throws Exception {
		for (int i = 0; i < 12; i++)
			store(i, System.currentTimeMillis() - i * 1000, ImageData.STATUS_VERIFIED, 100, 300);
		// Opening with pathPosition 9 scrolls the grid to it; in staggered columns, item 8 may be
		// the first on screen.
		ProofyApp.dataManager.pathPosition = 9;
		open();
		assertTrue(firstVisible() >= 8);

		activity.mRecyclerView.scrollToPosition(0);
		settle(() -> holder(1) != null);
		holder(1).image.performClick();
		assertEquals(PhotoPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Tapping item 1 records its position for the preview and finishes the gallery.
		assertEquals(1, ProofyApp.dataManager.pathPosition);
		assertTrue(activity.isFinishing());

		// A new gallery is opened for each button, since the previous one has finished.
		open();
		activity.findViewById(R.id.cameraButton).performClick();
		assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		open();
		activity.onBackPressed();
		assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private void delete(int position, int button) throws InterruptedException {
		// The delete icon opens a dialog. As these tests use it, the positive button deletes from
		// the phone only and the negative button deletes everywhere.
		holder(position).imgDelete.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		settle(() -> true);
	}

	@Test
	public void deleteFromPhoneRemovesFilesCacheAndItem() throws Exception {
		store(0, System.currentTimeMillis(), ImageData.STATUS_WAIT_FOR_VERIFY, 400, 300);
		store(1, System.currentTimeMillis() - 1000, ImageData.STATUS_WAIT_FOR_VERIFY, 400, 300);
		open();
		// Waits for the cache file so that its removal can be checked.
		settle(() -> new File(ProofyApp.filesDir + "/ProofyCache/0.jpg").exists());

		delete(0, DialogInterface.BUTTON_POSITIVE);
		settle(() -> true);
		assertFalse(stored("0"));
		assertFalse(new File(ProofyApp.filesDir + "/ProofyCache/0.jpg").exists());
		assertEquals(1, activity.adapter.getItemCount());
		assertEquals("1", activity.adapter.datas.get(0).imageFile);
		assertEquals("Proofy is deleted.", ShadowToast.getTextOfLatestToast());

		// the preview of the item now first shows that item
		holder(0).image.performClick();
		// The preview reloads the list, so pathPosition 0 now names image 1.
		Robolectric.buildActivity(PhotoPreviewActivity.class).setup();
		assertEquals("1", ProofyApp.dataManager.images.get(ProofyApp.dataManager.pathPosition).imageFile);
	}

	@Test
	public void deleteEverywhereNeedsVerifiedImageAndNetwork() throws Exception {
		store(0, System.currentTimeMillis(), ImageData.STATUS_WAIT_FOR_VERIFY, 400, 300);
		store(1, System.currentTimeMillis() - 1000, ImageData.STATUS_UPLOADED, 400, 300);
		open();

		delete(0, DialogInterface.BUTTON_NEGATIVE);
		// A photo still waiting for verification cannot be deleted from the server.
		assertEquals("Proofy is not vrified! You can't delete it from the server!", ShadowToast.getTextOfLatestToast());
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, even an uploaded photo is refused before any request is made.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		delete(1, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("You need internet connection to perform this action!", ShadowToast.getTextOfLatestToast());
		// Neither refusal removed any file or item.
		assertTrue(stored("0") && stored("1"));
		assertEquals(2, activity.adapter.getItemCount());
	}

	@Test
	public void deleteEverywhereDeletesOnlyWhenTheServerAgrees() throws Exception {
		store(0, System.currentTimeMillis(), ImageData.STATUS_VERIFIED, 400, 300);
		store(1, System.currentTimeMillis() - 1000, ImageData.STATUS_VERIFIED, 400, 300);
		server = new ImageServer(0);
		server.images.put("hash0", "sum0");
		// The server holds image 1 under a checksum other than sum1, so it refuses that delete;
		// image 0 matches sum0.
		server.images.put("hash1", "another checksum");
		server.start();
		ProofyApp.submitURL = server.baseUrl();
		open();

		delete(1, DialogInterface.BUTTON_NEGATIVE);
		settle(() -> "Delete image from server failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(stored("1"));
		assertEquals(2, activity.adapter.getItemCount());

		delete(0, DialogInterface.BUTTON_NEGATIVE);
		settle(() -> "Proofy is deleted.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stored("0"));
		// An agreed delete removes the server entry as well as the local files and the grid item.
		assertFalse(server.images.containsKey("hash0"));
		assertEquals(1, activity.adapter.getItemCount());
	}

	@Test
	public void deleteEverywhereDeletesTheImageAskedForThoughTheHolderWasRebound() throws Exception {
		store(0, System.currentTimeMillis(), ImageData.STATUS_VERIFIED, 400, 300);
		store(1, System.currentTimeMillis() - 1000, ImageData.STATUS_VERIFIED, 400, 300);
		server = new ImageServer(0);
		server.images.put("hash0", "sum0");
		ProofyApp.submitURL = server.baseUrl();
		open();

		// A holder of the test's own is bound to image 0 to start the delete.
		GalleryGridAdapter.GalleryGridView shown = activity.adapter.onCreateViewHolder(activity.mRecyclerView, 0);
		activity.adapter.onBindViewHolder(shown, 0);
		shown.imgDelete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(() -> true);
		// the server is not started yet: the request waits while the holder shows another item
		activity.adapter.onBindViewHolder(shown, 1);
		// The delete goes through only now, after the holder shows image 1, and it must still
		// remove image 0 and keep image 1.
		server.start();
		settle(() -> "Proofy is deleted.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stored("0"));
		assertTrue(stored("1"));
		// Image 1 is left as the only item.
		assertEquals("1", activity.adapter.datas.get(0).imageFile);
	}
}
