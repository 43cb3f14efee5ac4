package com.cynelor.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the device does for the app under Robolectric, which records startActivity and
 * startService without carrying them out: it starts each activity and service the app asks for,
 * and ends the screens that finish.
 */
public class AppHost {

	private ActivityController<? extends Activity> current;

	/** Launches an activity as the system would, ending the one before it if it finished. */
	public Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> previous = current;
		current = Robolectric.buildActivity(type, intent);
		// The order follows the system: the old screen pauses, the new one is created and resumed,
		// then the old one stops.
		if (previous != null) {
			previous.pause();
		}
		current.setup();
		if (previous != null) {
			previous.stop();
			// Only a screen that called finish() is destroyed. Others stay stopped, as on a back
			// stack.
			if (previous.get().isFinishing()) {
				previous.destroy();
			}
		}
		return current.get();
	}

	public Activity current() {
		return current == null ? null : current.get();
	}

	/** Runs the services asked for so far and the main thread's pending work. */
	@SuppressWarnings("unchecked")
	public void runPending() {
		// Posted main-thread work runs first, because it may be what starts a service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		// The queue is drained until empty, so a service started by another service also runs in
		// this call.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				// flags 0, startId 1: every service is run as a first, plain start.
				Robolectric.buildService(type, service).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** runPending, for conditions that are polled. */
	public boolean ranPendingWork() {
		runPending();
		// Always true, so it can lead an && chain and run pending work on every poll.
		return true;
	}

	/**
	 * Waits up to timeoutMillis for the app to ask for the next screen, running services and the
	 * main thread meanwhile; null when it rests where it is.
	 */
	public Intent nextActivity(long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		do {
			runPending();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// Short sleeps give the app's own threads time to post work between polls.
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Starts the next screen the app asks for, failing when it asks for none. */
	public Activity followNext() throws Exception {
		Intent next = nextActivity(20000);
		if (next == null) {
			throw new AssertionError("the app asked for no further screen after " + current());
		}
		return start(next);
	}
}
