/*
 * A helper for tests whose results arrive through Robolectric's paused main looper.
 */
package com.obroto.proofy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for work that ends on the paused main looper: AsyncTasks, Picasso, Volley. */
public class MainLooper {

	/** Runs the main looper until the condition holds, giving background threads real time to finish. */
	public static void settle(BooleanSupplier condition) throws InterruptedException {
		// Each try runs 100 ms of looper time, then sleeps 50 ms of real time, so the helper gives
		// up after 400 tries, about 20 s of sleeping. A condition that is simply true runs the
		// looper once and returns.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("condition never held");
	}
}
