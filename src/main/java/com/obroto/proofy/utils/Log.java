/*
 * Wraps android.util.Log so that every level, errors included, is dropped while ProofyApp.debug is
 * off. The flag is read on each call, so a change takes effect at once.
 */
package com.obroto.proofy.utils;

import com.obroto.proofy.application.ProofyApp;

/**
 * The app's log: passes each line to android.util.Log while ProofyApp.debug is on.
 */
public class Log {

	public static void d(String tag, String msg) {
		if (ProofyApp.debug)
			android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (ProofyApp.debug)
			android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (ProofyApp.debug)
			android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (ProofyApp.debug)
			android.util.Log.e(tag, msg);
	}
}
