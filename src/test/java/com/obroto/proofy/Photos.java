/*
 * Builds test photos stored the way the camera stores them, plus a midnight anchor for dating
 * them.
 */
package com.obroto.proofy;

import android.graphics.Bitmap;

import com.obroto.proofy.storage.ImageData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

/** Stores photos the way the camera does: a real JPEG as ProofyData/<n>.jpg beside its <n>.upl. */
public class Photos {
	public static final long HOUR = 3600 * 1000L;

	/**
	 * Writes a solid-colour JPEG at quality 90 and a .upl with the given time, size and status.
	 * The hash and checksum are hash<n> and sum<n>, which is the pair the gallery tests give their
	 * ImageServer for image 0.
	 */
	public static ImageData store(int n, double stillTime, int status, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		ImageData data = new ImageData();
		data.imageFile = Integer.toString(n);
		data.stillTime = stillTime;
		data.status = status;
		data.width = width;
		data.height = height;
		data.imageHash = "hash" + n;
		data.checkSum = "sum" + n;
		data.saveJPG(jpeg.toByteArray());
		data.saveFile();
		return data;
	}

	/** The start of today in the default time zone. */
	public static long midnight() {
		// Clears the time fields of the current moment. midnight() - HOUR then falls yesterday,
		// and midnight() - 72 * HOUR falls three days back.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
