/*
 * Exercises POIActivity, the tour screen, with a loaded database and an accelerometer registered
 * on the device. open builds the activity for a tour number through setup. The helpers read the
 * map's overlay of stops, the drawables of the two buttons in poiButtons, and the private media
 * player by reflection. Tests tap stops, click play and story, shake with synthetic sensor events,
 * and drive the lifecycle through the controller to check audio state, button images and the
 * intent sent on back.
 */
package com.cynelor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;

import com.cynelor.lib.AppTestSupport;
import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

	private Context app;
	private ActivityController<POIActivity> controller;
	private POIActivity tour;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.freshApp();
		AppTestSupport.loadedDatabase(app);
		// the device has an accelerometer
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/**
	 * Each call builds a new activity and replaces both controller and tour, so a test that opens
	 * twice checks only the last one. backMenuId is always 1.
	 */
	private void open(int tourNumber) {
		controller = Robolectric.buildActivity(POIActivity.class,
				new Intent(app, POIActivity.class).putExtra("tour", tourNumber).putExtra("backMenuId", 1)).setup();
		tour = controller.get();
	}

	@SuppressWarnings("unchecked")
	private ItemizedIconOverlay<OverlayItem> stops() {
		// The stops are taken as the first overlay of the map view. The cast is unchecked, hence
		// the suppression.
		return (ItemizedIconOverlay<OverlayItem>) tour.getMapView().getOverlays().get(0);
	}

	/**
	 * Returns the drawable resource id of the ImageView at that index. As the tests below check,
	 * index 0 is play/pause and index 1 is story/map.
	 */
	private int button(int index) {
		return AppTestSupport.resourceOf(((ImageView) ((LinearLayout) tour.findViewById(R.id.poiButtons)).getChildAt(index)).getDrawable());
	}

	private void tapStop(int index) {
		AppTestSupport.tapItem(tour.getMapView(), stops(), stops().getItem(index));
	}

	private MediaPlayer player() throws Exception {
		// storyAudioPlayer is private, so it is read by reflection. It can be null, as
		// backGoesToTheMenuOfTheTour expects after back.
		java.lang.reflect.Field field = POIActivity.class.getDeclaredField("storyAudioPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(tour);
	}

	@Test
	public void toursShowTheirNumberedStopsAtTheirOwnZoom() {
		open(1);
		// Tour 1 has eight stops, with markers map_poi_1 to map_poi_8, at zoom 14. Tour 2 has
		// three stops at zoom 13.
		assertEquals(8, stops().size());
		assertEquals(R.drawable.map_poi_1, AppTestSupport.resourceOf(stops().getItem(0).getMarker(0)));
		assertEquals(R.drawable.map_poi_8, AppTestSupport.resourceOf(stops().getItem(7).getMarker(0)));
		assertEquals(14, tour.getMapView().getZoomLevel());

		open(2);
		assertEquals(3, stops().size());
		assertEquals(R.drawable.map_poi_3, AppTestSupport.resourceOf(stops().getItem(2).getMarker(0)));
		assertEquals(13, tour.getMapView().getZoomLevel());
	}

	@Test
	public void aTapSelectsAStopAndTheNextTapClearsIt() {
		open(1);
		TextView header = (TextView) tour.findViewById(R.id.headerText);
		tapStop(0);
		// Selecting stop 0 puts its name in the header, replaces its marker with the story-box
		// drawable of stop 11, and enables both buttons.
		assertEquals("Temple of Saint Sava", header.getText().toString());
		assertEquals(R.drawable.map_header_empty, AppTestSupport.resourceOf(tour.getHeaderContainer().getBackground()));
		assertEquals(R.drawable.poi_story_box_11, AppTestSupport.resourceOf(stops().getItem(0).getMarker(0)));
		assertEquals(R.drawable.poi_play_button, button(0));
		assertEquals(R.drawable.poi_story_button, button(1));

		// Tapping another stop while one is selected clears the selection rather than moving it:
		// the header empties, the choose-your-point background returns, marker 1 comes back, and
		// both buttons are disabled.
		tapStop(3);
		assertEquals("", header.getText().toString());
		assertEquals(R.drawable.map_header_choose_your_point, AppTestSupport.resourceOf(tour.getHeaderContainer().getBackground()));
		assertEquals(R.drawable.map_poi_1, AppTestSupport.resourceOf(stops().getItem(0).getMarker(0)));
		assertEquals(R.drawable.poi_play_disabled_button, button(0));
		assertEquals(R.drawable.poi_story_disabled_button, button(1));
	}

	@Test
	public void playPausesAndTheStoryIsSplitAtItsPhraseWithPhotosBetween() throws Exception {
		open(1);
		tapStop(0);
		LinearLayout buttons = (LinearLayout) tour.findViewById(R.id.poiButtons);
		buttons.getChildAt(0).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
		// Stop 0 of tour 1 plays poi_tour_audio_11.mp3 from the audio folder.
		assertEquals(DataSource.toDataSource(CyneLorConstants.SDCARD_AUDIO_PATH + "/poi_tour_audio_11.mp3"), shadowOf(player()).getDataSource());
		assertEquals(R.drawable.poi_pause_button, button(0));
		buttons.getChildAt(0).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
		assertEquals(R.drawable.poi_play_button, button(0));

		buttons.getChildAt(1).performClick();
		LinearLayout poiView = (LinearLayout) tour.findViewById(R.id.poiView);
		ViewGroup story = (ViewGroup) ((ScrollView) poiView.getChildAt(0)).getChildAt(0);
		// The story has four children in this order: photo 11_1, the text before the split, photo
		// 11_2, then text starting with the tour_split_11 string.
		assertEquals(4, story.getChildCount());
		assertEquals(R.drawable.poi_tour_img_11_1, AppTestSupport.resourceOf(((ImageView) story.getChildAt(0)).getDrawable()));
		assertTrue(((TextView) story.getChildAt(1)).getText().toString().startsWith("One of the largest"));
		assertEquals(R.drawable.poi_tour_img_11_2, AppTestSupport.resourceOf(((ImageView) story.getChildAt(2)).getDrawable()));
		assertTrue(((TextView) story.getChildAt(3)).getText().toString().startsWith(app.getString(R.string.tour_split_11)));
		assertEquals(R.drawable.poi_map_button, button(1));

		buttons.getChildAt(1).performClick();
		// A second click on the story button puts the map view back as the first child of poiView.
		assertEquals(tour.getMapView(), poiView.getChildAt(0));
		assertEquals(R.drawable.poi_story_button, button(1));
	}

	@Test
	public void aStoryPlayedToItsEndShowsPlayAndAnotherStopCanBeChosen() throws Exception {
		open(1);
		tapStop(0);
		((LinearLayout) tour.findViewById(R.id.poiButtons)).getChildAt(0).performClick();
		// Two seconds of main-looper time lets the shadow player reach completion, after which the
		// button must show play again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player()).getState());
		assertEquals(R.drawable.poi_play_button, button(0));

		// The first tap clears the selection of stop 0 and the second selects stop 3, Terazije,
		// with play enabled for it.
		tapStop(3);
		tapStop(3);
		assertEquals("Terazije", ((TextView) tour.findViewById(R.id.headerText)).getText().toString());
		assertEquals(R.drawable.poi_play_button, button(0));
	}

	/**
	 * Sends readings whose x value alternates 20 and 0, starting with 20. Real sleeps separate
	 * them, so the spacing is wall-clock time.
	 */
	private void shake(int readings, long pauseMillis) throws InterruptedException {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < readings; i++) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { i % 2 == 0 ? 20 : 0, 0, 0 }).build());
			Thread.sleep(pauseMillis);
		}
	}

	@Test
	public void sixQuickStrongReadingsTogglePlayButSlowOrFewerDoNot() throws Exception {
		open(1);
		tapStop(0);
		// Five quick readings, or four readings 250 ms apart, leave the player stopped. Six
		// readings 10 ms apart start it, and six more pause it, so each strong quick shake toggles
		// playback.
		shake(5, 0);
		assertFalse(player().isPlaying());
		shake(4, 250);
		assertFalse(player().isPlaying());
		shake(6, 10);
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.poi_pause_button, button(0));
		shake(6, 10);
		assertFalse(player().isPlaying());
	}

	@Test
	public void leavingTheScreenPausesAndComingBackPlaysAlsoAfterAStopWithTheScreenOff() throws Exception {
		open(1);
		tapStop(0);
		((LinearLayout) tour.findViewById(R.id.poiButtons)).getChildAt(0).performClick();
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
		assertEquals(R.drawable.poi_play_button, button(0));
		controller.resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
		assertEquals(R.drawable.poi_pause_button, button(0));
		// with the screen turned off the story plays on, until the screen stops
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		// With the screen not interactive, onPause leaves the story playing and only onStop pauses
		// it.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
		controller.stop();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
		assertEquals(R.drawable.poi_play_button, button(0));
		// back on the screen the story plays on
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		// Once the screen is interactive again, restart followed by resume brings the story back
		// to playing.
		controller.restart().resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
		assertEquals(R.drawable.poi_pause_button, button(0));
	}

	@Test
	public void backGoesToTheMenuOfTheTour() throws Exception {
		open(2);
		tapStop(0);
		// Back from tour 2 must start MenuActivity with the backMenuId of 1 passed in open, leave
		// the player null, and finish the activity.
		tour.onBackPressed();
		Intent back = shadowOf(tour).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("backMenuId", -1));
		assertEquals(null, player());
		assertTrue(tour.isFinishing());
		// once the screen is gone, neither GPS nor the accelerometer reports to it
		controller.pause().stop().destroy();
		// After destroy, no location or sensor listeners may remain registered.
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
		assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
	}
}
