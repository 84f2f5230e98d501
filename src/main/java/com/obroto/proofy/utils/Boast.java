/*
 * Wraps a Toast so that showing one cancels the one shown before it.
 */
package com.obroto.proofy.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast that replaces the one shown before it, so messages do not queue up.
 */
public class Boast {

	/**
	 * Shared by all instances: the last Boast shown, whose toast the next show cancels.
	 */
	private static Boast globalBoast = null;

	private Toast internalToast;

	private Boast(Toast toast) {
		internalToast = toast;
	}

	public static Boast makeText(Context context, CharSequence text, int duration) {
		return new Boast(Toast.makeText(context, text, duration));
	}

	public void show() {
		if (globalBoast != null)
			globalBoast.internalToast.cancel();
		globalBoast = this;
		internalToast.show();
	}
}
