/*
 * MapActivity picks its header, buttons, markers, tap behaviour and Back target from the mapType
 * extra. The tests cover modes 0 to 4: plain, art, single point, WiFi and place. The markers are
 * read from overlay 1 and tapped at the centre of their picture, just as the map view would hand a
 * tap to the overlay. A further test feeds simulated GPS fixes and checks that location updates
 * stop once the map is left.
 */
package com.cynelor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;

import com.cynelor.lib.AppHost;
import com.cynelor.lib.AppTestSupport;
import com.cynelor.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapModesTest {

	private Context app;
	private final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.freshApp();
		AppTestSupport.loadedDatabase(app);
	}

	private MapActivity open(Intent extras) throws Exception {
		return (MapActivity) host.start(new Intent(app, MapActivity.class).putExtras(extras));
	}

	@SuppressWarnings("unchecked")
	private static ItemizedIconOverlay<OverlayItem> markers(MapActivity map) {
		// In every mode these tests open, overlay 1 holds the markers.
		return (ItemizedIconOverlay<OverlayItem>) map.getMapView().getOverlays().get(1);
	}

	private static boolean tap(MapActivity map, int item) {
		return AppTestSupport.tapItem(map.getMapView(), markers(map), markers(map).getItem(item));
	}

	@Test
	public void plainMapHasMakeAWishAndFootprints() throws Exception {
		MapActivity map = open(new Intent().putExtra("mapType", 0).putExtra("backMenuId", 1));
		assertEquals(R.drawable.map_header_make_a_wish, AppTestSupport.resourceOf(map.getHeaderContainer().getBackground()));
		assertEquals(R.drawable.map_make_a_wish_button, AppTestSupport.resourceOf(((ImageView) map.findViewById(R.id.mapMakeAWishButton)).getDrawable()));
		assertEquals(R.drawable.map_footprints_button, AppTestSupport.resourceOf(((ImageView) map.findViewById(R.id.mapFootprintsButton)).getDrawable()));
	}

	@Test
	public void artItemOpensItsBoxClosesItOnASecondTapAndMovesItToAnother() throws Exception {
		MapActivity map = open(new Intent().putExtra("mapType", 1).putExtra("backMenuId", 1));
		assertEquals(7, markers(map).size());
		// two items that stand apart on the map, away from Republic Square's crowd of markers
		int first = indexOf(map, "4102");
		int second = indexOf(map, "4202");
		// The icon is kept before any tap, so a later check can tell that the box closed.
		int firstIcon = AppTestSupport.resourceOf(markers(map).getItem(first).getMarker(0));

		// The first tap swaps the icon for the item's box drawable, and a second tap restores it;
		// with one box open, tapping another item closes the first and opens the second.
		tap(map, first);
		assertEquals(box("4102"), AppTestSupport.resourceOf(markers(map).getItem(first).getMarker(0)));
		tap(map, first);
		assertEquals(firstIcon, AppTestSupport.resourceOf(markers(map).getItem(first).getMarker(0)));
		tap(map, first);
		tap(map, second);
		assertEquals(firstIcon, AppTestSupport.resourceOf(markers(map).getItem(first).getMarker(0)));
		assertEquals(box("4202"), AppTestSupport.resourceOf(markers(map).getItem(second).getMarker(0)));
	}

	private static int indexOf(MapActivity map, String poiId) {
		for (int i = 0; i < markers(map).size(); i++) {
			if (poiId.equals(((com.cynelor.lib.pois.map.POIOverlayItem) markers(map).getItem(i)).getPoi().getId())) {
				return i;
			}
		}
		// A missing id fails the test and names the id it looked for.
		throw new AssertionError(poiId);
	}

	private int box(String poiId) {
		// getIdentifier returns 0 when no drawable has that name, so a missing box would be
		// compared with 0.
		return app.getResources().getIdentifier("poi_art_and_culture_" + poiId, "drawable", app.getPackageName());
	}

	@Test
	public void wifiAndSinglePointMapsNameTheTappedMarker() throws Exception {
		MapActivity wifi = open(new Intent().putExtra("mapType", 3).putExtra("backMenuId", 3));
		assertEquals(app.getString(R.string.headerFreeWiFi), ((android.widget.TextView) wifi.findViewById(R.id.headerText)).getText());
		// Mode 3 shows three WiFi markers; tapping one shows its name as a toast.
		assertEquals(3, markers(wifi).size());
		tap(wifi, 1);
		assertEquals("Knez Mihailova WiFi", ShadowToast.getTextOfLatestToast());

		// Mode 2 builds its single marker from the poiMap extras, and a tap toasts poiMapText.
		MapActivity point = open(new Intent().putExtra("mapType", 2).putExtra("emergency", 4).putExtra("poiMapText", "PC help centre")
				.putExtra("poiMapType", 3).putExtra("poiMapLatitude", 44.8163).putExtra("poiMapLongitude", 20.4601));
		assertEquals(1, markers(point).size());
		tap(point, 0);
		assertEquals("PC help centre", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void placeMapOpensThePlaceDetailsOnATap() throws Exception {
		// In mode 4 a tap does not toast; it starts DetailsActivity with the same place_id and
		// group_id.
		MapActivity map = open(new Intent().putExtra("mapType", 4).putExtra("place_id", "1").putExtra("group_id", "211")
				.putExtra("poiMapText", "Dva jelena").putExtra("poiMapWorkingTime", "ST_0000_ET_2359").putExtra("poiMapType", 1)
				.putExtra("poiMapLatitude", 44.8183).putExtra("poiMapLongitude", 20.4664));
		tap(map, 0);
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("place_id"));
		assertEquals("211", details.getStringExtra("group_id"));
	}

	@Test
	public void gpsFixesShowWhereTheUserIsUntilTheMapIsLeft() throws Exception {
		MapActivity map = open(new Intent().putExtra("mapType", 3).putExtra("backMenuId", 3));
		// The first fix adds the user's overlay at the next free index, which is this count.
		int overlays = map.getMapView().getOverlays().size();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(44.8);
		fix.setLongitude(20.45);
		shadowOf(locations).simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to the activity's listener.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MapView view = map.getMapView();
		@SuppressWarnings("unchecked")
		ItemizedIconOverlay<OverlayItem> you = (ItemizedIconOverlay<OverlayItem>) view.getOverlays().get(overlays);
		// The first fix uses the help marker and centres the map there; E6 degrees divided by 1E6
		// give 44.8 to within 0.001.
		assertEquals(R.drawable.map_location_help, AppTestSupport.resourceOf(you.getItem(0).getMarker(0)));
		assertEquals(44.8, view.getMapCenter().getLatitudeE6() / 1E6, 1e-3);

		fix.setLatitude(44.81);
		shadowOf(locations).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A later fix reuses the same overlay, so the count stays at one more than before, and the
		// marker changes to the plain location icon.
		assertEquals(overlays + 1, view.getOverlays().size());
		assertEquals(R.drawable.map_location, AppTestSupport.resourceOf(you.getItem(0).getMarker(0)));
		// once the map is left GPS no longer reports to it
		map.onBackPressed();
		// Starting the next screen pauses and stops the map, and destroys it since it is
		// finishing; after that, no GPS listener may remain.
		host.followNext();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void backGoesToDetailsThenMenuThenPlacesElseEmergency() throws Exception {
		// Each row pairs the extras with the screen Back should open: a place map goes to details
		// even when it has backMenuId, a backMenuId alone goes to the menu, a group_id goes to the
		// places list and an emergency map goes back to emergencies.
		Object[][] cases = {
				{ new Intent().putExtra("mapType", 4).putExtra("place_id", "1").putExtra("group_id", "211").putExtra("backMenuId", 21)
						.putExtra("poiMapType", 1).putExtra("poiMapLatitude", 44.8).putExtra("poiMapLongitude", 20.4), DetailsActivity.class },
				{ new Intent().putExtra("mapType", 3).putExtra("backMenuId", 3), MenuActivity.class },
				{ new Intent().putExtra("mapType", 0).putExtra("group_id", "21"), PlacesActivity.class },
				{ new Intent().putExtra("mapType", 2).putExtra("emergency", 4), EmergencyActivity.class } };
		for (Object[] row : cases) {
			MapActivity map = open((Intent) row[0]);
			map.onBackPressed();
			// Only the requested intent is read; the target screen is not started.
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
