/*
 * Exercises PlacesActivity and DetailsActivity on places that setUp writes into the database. The
 * checks cover map markers and the list for a group, and the ids and view mode a tap hands to
 * details. They also cover where back leads for various extras, the details text and slide menu,
 * and the order of photo sources. The last test covers what the slide menu's second button checks
 * before acting. Tests that need web content start a server with AppTestSupport.startStandIn and
 * turn the online preference on. tearDown stops that server.
 */
package com.cynelor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynelor.lib.AppHost;
import com.cynelor.lib.AppTestSupport;
import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlacesAndDetailsTest {

	/**
	 * A description long enough that details draw it at 12 rather than the 15 used for short text.
	 */
	private static final String LONG_TEXT = "A hotel on Terazije since 1908, with a famous cake, a cafe on the corner and rooms "
			+ "over the square.";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Context app;
	private final AppHost host = new AppHost();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.freshApp();
		AppTestSupport.makeDatabaseFolder();
		// The arguments are group, place id, name, description, working time, phone and a number.
		// The asserted positions match name order: 0 Dva jelena, 1 Hotel Moskva (id 9), 2
		// Kafeterija (id 3), 3 Zeleni Venac Market. The working times show as follows:
		// "ST_0000_ET_2359" as 00-23h, "closed" as blank, and "!Open day and night" without its
		// leading mark.
		AppTestSupport.addPlace(app, "211", "1", "Dva jelena", "Serbian grill.", "ST_0000_ET_2359", "+381113234885", 1);
		AppTestSupport.addPlace(app, "211", "3", "Kafeterija", "Coffee.", "closed", "", 3);
		AppTestSupport.addPlace(app, "211", "9", "Hotel Moskva", LONG_TEXT, "!Open day and night", "+381113642000", 9);
		AppTestSupport.addPlace(app, "211", "10154", "Zeleni Venac Market", "Green market.", "ST_0600_ET_1800", "", 6);
		// The same place id in group 1431 feeds the hangover list test.
		AppTestSupport.addPlace(app, "1431", "3", "Kafeterija", "Coffee.", "closed", "", 3);
	}

	@After
	public void tearDown() {
		// Runs after every test, so a server a test started is stopped even after a failed
		// assertion.
		AppTestSupport.stopStandIn(server);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private Activity openPlaces(String group) throws Exception {
		// backMenuId 21 travels on to details and back, as the later asserts show.
		return host.start(new Intent(app, PlacesActivity.class).putExtra("group_id", group).putExtra("backMenuId", 21));
	}

	@Test
	public void groupShowsMarkersOpenOrClosedAndAListAndOpensDetails() throws Exception {
		Activity places = openPlaces("211");
		RelativeLayout container = (RelativeLayout) places.findViewById(R.id.placeViewContainer);
		MapView map = (MapView) container.findViewById(R.id.placeMapView);
		@SuppressWarnings("unchecked")
		ItemizedIconOverlay<OverlayItem> markers = (ItemizedIconOverlay<OverlayItem>) map.getOverlays().get(0);
		assertEquals(4, markers.size());
		// Dva jelena, with hours 0000 to 2359, gets the "on" restaurant icon, while Kafeterija,
		// marked closed, gets the "off" caffe icon.
		assertEquals(R.drawable.place_icon_restaurant_on, AppTestSupport.resourceOf(markers.getItem(0).getMarker(0)));
		assertEquals(R.drawable.place_icon_caffe_off, AppTestSupport.resourceOf(markers.getItem(2).getMarker(0)));

		// The list button swaps the map for the list inside the same container, so the map view is
		// gone afterwards.
		places.findViewById(R.id.placeButtonList).performClick();
		ListView list = (ListView) container.findViewById(R.id.placeListView);
		assertNull(container.findViewById(R.id.placeMapView));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Dva jelena", text(row, R.id.place_list_item_name));
		assertEquals("Restaurant", text(row, R.id.place_list_item_category));
		assertEquals("Serbian grill.", text(row, R.id.place_list_item_description));
		// Black text on the ordinary background, unlike the white asserted for the hangover group.
		assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.place_list_item_name)).getCurrentTextColor());
		assertEquals(R.drawable.place_default_img, AppTestSupport.resourceOf(((ImageView) row.findViewById(R.id.place_list_item_img)).getDrawable()));

		list.performItemClick(row, 1, 1);
		Intent details = shadowOf(places).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("9", details.getStringExtra("place_id"));
		assertEquals(0, details.getIntExtra("place_view", -1));
		assertEquals(21, details.getIntExtra("backMenuId", -1));

		// A fresh screen is needed because the first one was switched to the list.
		places = openPlaces("211");
		map = (MapView) places.findViewById(R.id.placeMapView);
		@SuppressWarnings("unchecked")
		ItemizedIconOverlay<OverlayItem> overlay = (ItemizedIconOverlay<OverlayItem>) map.getOverlays().get(0);
		// Marker 2 is Kafeterija, so details get id 3 and the group id along with it.
		AppTestSupport.tapItem(map, overlay, overlay.getItem(2));
		details = shadowOf(places).getNextStartedActivity();
		assertEquals("3", details.getStringExtra("place_id"));
		assertEquals("211", details.getStringExtra("group_id"));
		assertEquals(1, details.getIntExtra("place_view", -1));
	}

	@Test
	public void gpsStopsReportingToThePlacesOnceDetailsAreOpened() throws Exception {
		Activity places = openPlaces("211");
		places.findViewById(R.id.placeButtonList).performClick();
		ListView list = (ListView) places.findViewById(R.id.placeListView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// followNext starts the queued intent and yields the details screen.
		assertEquals(DetailsActivity.class, host.followNext().getClass());
		// Once details are up, the location manager has no update listeners left.
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void hangoverGroupsWriteWhiteOnTheHangoverBackground() throws Exception {
		// Group 1431 with place_view 0 opens straight into the list without any backMenuId.
		Activity places = host.start(new Intent(app, PlacesActivity.class).putExtra("group_id", "1431").putExtra("place_view", 0));
		RelativeLayout container = (RelativeLayout) places.findViewById(R.id.placeViewContainer);
		assertEquals(R.drawable.background_hangover, AppTestSupport.resourceOf(container.getBackground()));
		ListView list = (ListView) container.findViewById(R.id.placeListView);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.place_list_item_name)).getCurrentTextColor());
	}

	@Test
	public void backFromPlacesGoesWhereTheExtrasSay() throws Exception {
		// given extra, the screen back leads to, and the extra that screen gets
		Object[][] cases = { { "backMenuId", 21, MenuActivity.class, "backMenuId", 21 },
				{ "tour", 1, POIActivity.class, "tour", 1 }, { "tour", 7, MapActivity.class, "mapType", 0 },
				{ null, null, MenuActivity.class, "backMenuId", 0 } };
		for (Object[] row : cases) {
			Intent intent = new Intent(app, PlacesActivity.class).putExtra("group_id", "211");
			if (row[0] != null) {
				intent.putExtra((String) row[0], (Integer) row[1]);
			}
			Activity places = host.start(intent);
			places.onBackPressed();
			Intent back = shadowOf(places).getNextStartedActivity();
			assertEquals(((Class<?>) row[2]).getName(), back.getComponent().getClassName());
			// get returns the boxed Integer, which equals the table's Integer for a matching
			// value.
			assertEquals(row[4], back.getExtras().get((String) row[3]));
		}
	}

	private Activity openDetails(String placeId) throws Exception {
		return host.start(new Intent(app, DetailsActivity.class).putExtra("place_id", placeId).putExtra("group_id", "211")
				.putExtra("place_view", 0).putExtra("map_zoom", 15).putExtra("map_latitude", 44.81)
				.putExtra("map_longitude", 20.46).putExtra("backMenuId", 21));
	}

	@Test
	public void detailsShowThePlaceAndTheSlideMenuCallsAndMapsIt() throws Exception {
		Activity details = openDetails("1");
		// The type title is upper-cased with a trailing colon, and so is the name.
		assertEquals("RESTAURANT:", text(details.getWindow().getDecorView(), R.id.placeTypeTitle));
		assertEquals("DVA JELENA", text(details.getWindow().getDecorView(), R.id.placeName));
		assertEquals("Serbian grill.", text(details.getWindow().getDecorView(), R.id.placeAboutText));
		assertEquals("00-23h", text(details.getWindow().getDecorView(), R.id.placeWorkingTimeText));
		assertEquals("+381113234885", text(details.getWindow().getDecorView(), R.id.placePhoneText));
		assertEquals(15f, ((TextView) details.findViewById(R.id.placeAboutText)).getTextSize(), 0.01);

		LinearLayout slideMenu = (LinearLayout) details.findViewById(R.id.slideMenuButtons);
		// The slide menu button toggles: a first click fills slideMenuButtons with two rows and a
		// second click empties it. Row 0 holds call and map; row 1 holds photo and the second
		// button.
		details.findViewById(R.id.detailsSlideMenuButton).performClick();
		assertEquals(2, slideMenu.getChildCount());
		LinearLayout callAndMap = (LinearLayout) slideMenu.getChildAt(0);
		callAndMap.getChildAt(0).performClick();
		assertEquals("tel:+381113234885", shadowOf(details).getNextStartedActivity().getDataString());
		callAndMap.getChildAt(1).performClick();
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map opens as type 4 labelled with the place name, keeping backMenuId 21.
		assertEquals(4, map.getIntExtra("mapType", -1));
		assertEquals("Dva jelena", map.getStringExtra("poiMapText"));
		assertEquals(21, map.getIntExtra("backMenuId", -1));
		details.findViewById(R.id.detailsSlideMenuButton).performClick();
		assertEquals(0, slideMenu.getChildCount());

		details = openDetails("3");
		details.findViewById(R.id.detailsSlideMenuButton).performClick();
		((LinearLayout) ((LinearLayout) details.findViewById(R.id.slideMenuButtons)).getChildAt(0)).getChildAt(0).performClick();
		// Kafeterija has an empty phone, so the call button shows a toast instead of dialing.
		assertEquals("Kafeterija has no phone number.", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(details.getWindow().getDecorView(), R.id.placeWorkingTimeText));

		details = openDetails("9");
		assertEquals("Open day and night", text(details.getWindow().getDecorView(), R.id.placeWorkingTimeText));
		assertEquals(12f, ((TextView) details.findViewById(R.id.placeAboutText)).getTextSize(), 0.01);

		details.onBackPressed();
		Intent back = shadowOf(details).getNextStartedActivity();
		assertEquals(PlacesActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(0, back.getIntExtra("place_view", -1));
		assertEquals(15, back.getIntExtra("map_zoom", -1));
		assertEquals(44.81, back.getDoubleExtra("map_latitude", 0), 1e-9);
		assertEquals(21, back.getIntExtra("backMenuId", -1));
	}

	@Test
	public void backFromDetailsOpenedOnAPlacesMapShowsTheGroupAroundBelgrade() throws Exception {
		Activity details = openDetails("1");
		details.findViewById(R.id.detailsSlideMenuButton).performClick();
		((LinearLayout) ((LinearLayout) details.findViewById(R.id.slideMenuButtons)).getChildAt(0)).getChildAt(1).performClick();
		MapActivity map = (MapActivity) host.start(shadowOf(details).getNextStartedActivity());
		@SuppressWarnings("unchecked")
		ItemizedIconOverlay<OverlayItem> place = (ItemizedIconOverlay<OverlayItem>) map.getMapView().getOverlays().get(1);
		AppTestSupport.tapItem(map.getMapView(), place, place.getItem(0));
		details = host.start(shadowOf(map).getNextStartedActivity());
		// These details came from the map, not from a places screen with map extras. Back
		// therefore opens the group map at zoom 13 around a fixed centre rather than the zoom 15
		// and 44.81 passed at first.
		details.onBackPressed();
		MapView view = (MapView) host.start(shadowOf(details).getNextStartedActivity()).findViewById(R.id.placeMapView);
		assertEquals(13, view.getZoomLevel());
		assertEquals(44.814297, view.getMapCenter().getLatitudeE6() / 1E6, 1e-3);
		assertEquals(20.456715, view.getMapCenter().getLongitudeE6() / 1E6, 1e-3);
	}

	/**
	 * Opens details, then the slide menu's photo button, and returns the image inside the dialog
	 * that the button shows.
	 */
	private ImageView photoOf(String placeId) throws Exception {
		Activity details = openDetails(placeId);
		details.findViewById(R.id.detailsSlideMenuButton).performClick();
		((LinearLayout) ((LinearLayout) details.findViewById(R.id.slideMenuButtons)).getChildAt(1)).getChildAt(0).performClick();
		return (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.photoView);
	}

	private void setOnline(boolean online) {
		// Writes PREF_INTERNET_MODE directly, skipping the dialog. commit is synchronous, so the
		// next screen sees the value.
		app.getSharedPreferences(CyneLorConstants.BG_PREFS_NAME, 0).edit().putBoolean(CyneLorConstants.PREF_INTERNET_MODE, online).commit();
	}

	@Test
	public void photoComesFromTheAppThenTheCacheThenTheWebInTheBackgroundElseTheDefault() throws Exception {
		// Place 10154 has a bundled drawable. Place 9 has none and nothing cached, so offline it
		// falls back to the default photo.
		assertEquals(R.drawable.place_photo_10154, AppTestSupport.resourceOf(photoOf("10154").getDrawable()));
		assertEquals(R.drawable.place_photo_default, AppTestSupport.resourceOf(photoOf("9").getDrawable()));

		// A file copied into the app's storage path as 1.jpg is picked up as the photo. A
		// resourceOf result of -1 means the drawable was not loaded from a resource.
		File cached = new File(CyneLorConstants.SDCARD_APP_PATH + "/images/places/1.jpg");
		cached.getParentFile().mkdirs();
		Files.copy(new File("stubs/files/images/places/1.jpg").toPath(), cached.toPath());
		ImageView photo = photoOf("1");
		assertEquals(-1, AppTestSupport.resourceOf(photo.getDrawable()));
		assertEquals(280, photo.getDrawable().getIntrinsicWidth());

		// from the web, photos and list thumbnails arrive in the background, not while the screen waits
		server = AppTestSupport.startStandIn(temp.newFolder("data"));
		setOnline(true);
		ImageView webPhoto = photoOf("9");
		// Online, the dialog first shows no image. The picture arrives only after pending work
		// runs, and the list thumbnail follows the same path.
		assertNull(webPhoto.getDrawable());
		AppTestSupport.waitFor(() -> host.ranPendingWork() && webPhoto.getDrawable() != null);
		assertEquals(280, webPhoto.getDrawable().getIntrinsicWidth());
		Activity places = host.start(new Intent(app, PlacesActivity.class).putExtra("group_id", "211").putExtra("place_view", 0));
		ListView list = (ListView) places.findViewById(R.id.placeListView);
		ImageView thumbnail = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.place_list_item_img);
		assertNull(thumbnail.getDrawable());
		AppTestSupport.waitFor(() -> host.ranPendingWork() && thumbnail.getDrawable() != null);
		assertEquals(90, thumbnail.getDrawable().getIntrinsicWidth());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, even online mode falls back to the default photo.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(R.drawable.place_photo_default, AppTestSupport.resourceOf(photoOf("9").getDrawable()));
	}

	@Test
	public void facebookSaysWhyWhenOfflineOrWithoutNetworkElseGoesToTheService() throws Exception {
		Activity details = openDetails("1");
		details.findViewById(R.id.detailsSlideMenuButton).performClick();
		View facebook = ((LinearLayout) ((LinearLayout) details.findViewById(R.id.slideMenuButtons)).getChildAt(1)).getChildAt(1);
		facebook.performClick();
		// The first click while offline only shows a toast.
		assertEquals(app.getString(R.string.detailsNotificationOfflineMode), ShadowToast.getTextOfLatestToast());

		setOnline(true);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		facebook.performClick();
		assertEquals(app.getString(R.string.detailsNotificationInternet4FB), ShadowToast.getTextOfLatestToast());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Counting toasts before the click shows that, online with a network, no new toast
		// appears.
		int toasts = ShadowToast.shownToastCount();
		facebook.performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNotEquals(true, details.isFinishing());
		// The activity's own preferences stay empty after that click.
		assertTrue(details.getPreferences(0).getAll().isEmpty());
	}
}
