/*
 * Drives the app from its launcher activity through each screen it opens by itself, with AppHost
 * starting the activities and services the app asks for. The walk stops when no further screen is
 * asked for within 15 seconds. Before each screen is captured, its pending work runs. Its visible
 * texts are then printed and its window is drawn into a numbered PNG. An intro VideoView is made
 * to report completion so the app moves on. At the end it waits for the photos-cached broadcast
 * and reports the resting screen, the number of stored places and the number of cached photo
 * files.
 */
package com.cynelor.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.dao.DaoFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as a device does (README: "Start the app"), with the servers' stand-in on
 * -Dstandin.port: launches the manifest's MAIN/LAUNCHER activity, then every activity and service
 * the app asks for until it rests on a screen. Prints each screen and its texts and saves a
 * picture of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// Sends the app's plain HTTP through the local server on standin.port, or port 8088 when
		// that property is unset.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("standin.port", "8088"));
		// the device decodes the sounds and the video
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		File screens = new File("target/screens");
		screens.mkdirs();

		AppHost host = new AppHost();
		Activity screen = host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Numbering starts at 1 and is zero-padded, so the third screen, if it were MenuActivity,
		// is saved as 03-MenuActivity.png.
		for (int shown = 1; screen != null; shown++) {
			host.runPending();
			show(screen, new File(screens, String.format("%02d-%s.png", shown, screen.getClass().getSimpleName())));
			View intro = screen.findViewById(R.id.introView);
			// The intro view is cast to LinearLayout, and only a VideoView as its first child
			// counts as a video.
			if (intro != null && ((LinearLayout) intro).getChildAt(0) instanceof VideoView) {
				System.out.println("  (the intro video plays to its end)");
				Shadows.shadowOf((VideoView) ((LinearLayout) intro).getChildAt(0)).getOnCompletionListener().onCompletion(null);
			}
			Intent next = host.nextActivity(15000);
			screen = next == null ? null : host.start(next);
		}
		// ranPendingWork always returns true, so each 50 ms poll first runs services and
		// main-thread work and then looks for the broadcast, for up to 20 seconds.
		AppTestSupport.waitFor(() -> host.ranPendingWork()
				&& Shadows.shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> CyneLorConstants.Broadcast.ACTION_PHOTOS_CACHED.equals(i.getAction())));
		System.out.println("The app rests on " + host.current().getClass().getSimpleName() + "; places in the database: "
				+ DaoFactory.getPlacesDAO(app).getAll().size() + "; cached photos: "
				+ new File(CyneLorConstants.SDCARD_APP_PATH, "images/places").list().length);
	}

	private static void show(Activity screen, File picture) throws Exception {
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// Bitmap.createBitmap rejects a zero width or height, so an unmeasured window still gets a
		// 1 by 1 picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + picture);
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
