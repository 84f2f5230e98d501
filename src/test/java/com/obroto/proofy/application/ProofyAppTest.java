/*
 * Checks the application object. The manifest's launcher must be CameraActivity. A restart must
 * mark images left mid-verification as failed. The Volley queue must deliver answers and cancel by
 * tag. There must be a single analytics tracker, which activities reach through getApp.
 */
package com.obroto.proofy.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.obroto.proofy.MainLooper;
import com.obroto.proofy.activity.CameraActivity;
import com.obroto.proofy.storage.ImageData;

import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProofyAppTest {

	/** The start: the host opens the manifest's launcher; its screen is written to target/launcher.png. */
	@Test
	public void launcherOpensTheCameraScreen() throws Exception {
		ProofyApp app = (ProofyApp) RuntimeEnvironment.getApplication();
		// The launch intent is read from the manifest, so this test fails if the launcher activity
		// changes.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		CameraActivity activity = (CameraActivity) Robolectric.buildActivity(CameraActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory. The image is written to be looked at and
		// is not asserted.
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void startTurnsVerifyingImagesIntoFailed() {
		ProofyApp app = (ProofyApp) RuntimeEnvironment.getApplication();
		// The data directory exists once the application has been created.
		assertTrue(new File(app.getFilesDir(), "ProofyData").isDirectory());

		ImageData stuck = new ImageData();
		stuck.imageFile = "7";
		stuck.status = ImageData.STATUS_VERIFYING;
		stuck.saveFile();
		// Calling onCreate again acts as a restart: a .upl left at VERIFYING must come back as
		// failed.
		app.onCreate();

		ImageData read = new ImageData();
		read.imageFile = "7";
		read.loadFile();
		assertEquals(ImageData.STATUS_VERIFICATION_FAILED, read.status);
	}

	@Test
	public void requestQueueDeliversAnswersAndCancelsByTag() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back below to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			ProofyApp app = (ProofyApp) RuntimeEnvironment.getApplication();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
			List<String> answers = new ArrayList<>();
			StringRequest cancelled = new StringRequest(url, answers::add, error -> answers.add("error"));
			app.addToRequestQueue(cancelled, "later");
			// Cancelling before the queue runs the request means it delivers neither an answer nor
			// an error.
			app.cancelPendingRequests("later");
			app.addToRequestQueue(new StringRequest(url, answers::add, error -> answers.add("error")));
			// Volley delivers on the main looper, so the looper runs until the untagged request
			// answers. A list holding only pong shows that the cancelled request added nothing.
			MainLooper.settle(() -> !answers.isEmpty());
			assertEquals(Arrays.asList("pong"), answers);
			assertTrue(cancelled.isCanceled());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void appGivesOneTrackerAndActivitiesReachIt() {
		ProofyApp app = (ProofyApp) RuntimeEnvironment.getApplication();
		assertSame(app.getDefaultTracker(), app.getDefaultTracker());
		// create alone is enough for getApp to return the same application object.
		assertSame(app, Robolectric.buildActivity(CameraActivity.class).create().get().getApp());
	}
}
