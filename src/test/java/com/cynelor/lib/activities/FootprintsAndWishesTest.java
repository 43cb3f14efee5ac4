/*
 * Checks the footprints layer and the make-a-wish buttons on the plain map and on the tour screen.
 * Each test begins with reset app state and a database holding its 21 initial points of interest.
 * Footprints are read back from the database as points of interest of type 3, and their layer is
 * the last overlay of the map. Dialog widths are checked under three screen sizes. Make-a-wish
 * buttons are checked down to the intent they start.
 */
package com.cynelor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynelor.lib.AppHost;
import com.cynelor.lib.AppTestSupport;
import com.cynelor.lib.R;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.model.POIModel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FootprintsAndWishesTest {

	private Context app;
	/**
	 * JUnit builds a new instance for each test, so every test gets its own host with no current
	 * activity.
	 */
	private final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		// freshApp clears DAO singletons and the SD card folders; it must run before the database
		// is loaded, or stale singletons would serve the new run.
		app = AppTestSupport.freshApp();
		AppTestSupport.loadedDatabase(app);
	}

	private MapActivity openMap() throws Exception {
		// mapType 0 opens the plain map, and backMenuId 1 gives it a menu to return to.
		return (MapActivity) host.start(new Intent(app, MapActivity.class).putExtra("mapType", 0).putExtra("backMenuId", 1));
	}

	private POIActivity openTour() throws Exception {
		return (POIActivity) host.start(new Intent(app, POIActivity.class).putExtra("tour", 1).putExtra("backMenuId", 1));
	}

	@SuppressWarnings("unchecked")
	private static ItemizedIconOverlay<OverlayItem> lastOverlay(MapActivity map) {
		List<Overlay> overlays = map.getMapView().getOverlays();
		// The footprints button appends its overlay at the end of the list, so while footprints
		// are on, the last overlay is theirs.
		return (ItemizedIconOverlay<OverlayItem>) overlays.get(overlays.size() - 1);
	}

	private List<POIModel> footprints() {
		return DaoFactory.getPOIDAO(app).getPoisByType(3);
	}

	private static Dialog tapEmptyMap(MapActivity map) {
		// A tap with no offset at the map centre is expected to hit no marker, so the overlay
		// opens a new-footprint dialog, which is then fetched as the latest dialog.
		AppTestSupport.tapMap(map.getMapView(), lastOverlay(map), map.getMapView().getMapCenter(), 0, 0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void footprintsAreAddedEditedAndDeletedOnTheirLayer() throws Exception {
		MapActivity map = openMap();
		int overlays = map.getMapView().getOverlays().size();
		map.findViewById(R.id.mapFootprintsButton).performClick();
		assertEquals("Add some footprint...", ShadowToast.getTextOfLatestToast());
		assertEquals(overlays + 1, map.getMapView().getOverlays().size());

		Dialog dialog = tapEmptyMap(map);
		// Under the default qualifiers the dialog's layout is 300 px wide.
		assertEquals(300, dialog.findViewById(R.id.relativeLayout1).getLayoutParams().width);
		// Saving empty text keeps the dialog open, moves focus to the text field and stores
		// nothing.
		dialog.findViewById(R.id.footprintSave).performClick();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.footprintText).hasFocus());
		assertTrue(footprints().isEmpty());
		((EditText) dialog.findViewById(R.id.footprintText)).setText("Met a friend here");
		dialog.findViewById(R.id.footprintSave).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Met a friend here", footprints().get(0).getDescription());
		assertEquals(1, lastOverlay(map).size());

		// A second empty tap opens another dialog; cancelling it leaves the one stored footprint
		// as it was.
		tapEmptyMap(map).findViewById(R.id.footprintCancel).performClick();
		assertEquals(1, footprints().size());

		// Tapping the existing marker opens the edit dialog, with the stored description already
		// filled in.
		AppTestSupport.tapItem(map.getMapView(), lastOverlay(map), lastOverlay(map).getItem(0));
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText text = (EditText) edit.findViewById(R.id.footprintText);
		assertEquals("Met a friend here", text.getText().toString());
		text.setText("Coffee with a friend");
		edit.findViewById(R.id.footprintEdit).performClick();
		assertFalse(edit.isShowing());
		assertEquals("Coffee with a friend", footprints().get(0).getDescription());

		AppTestSupport.tapItem(map.getMapView(), lastOverlay(map), lastOverlay(map).getItem(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.footprintCancel).performClick();
		assertEquals(1, footprints().size());
		AppTestSupport.tapItem(map.getMapView(), lastOverlay(map), lastOverlay(map).getItem(0));
		// Deleting removes the footprint from both the database and the layer.
		ShadowDialog.getLatestDialog().findViewById(R.id.footprintDelete).performClick();
		assertTrue(footprints().isEmpty());
		assertEquals(0, lastOverlay(map).size());

		// A second press of the button removes the footprints overlay, so the count returns to its
		// starting value.
		map.findViewById(R.id.mapFootprintsButton).performClick();
		assertEquals(overlays, map.getMapView().getOverlays().size());
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp-mdpi")
	public void wideScreensTakeTheW540Dialog() throws Exception {
		MapActivity map = openMap();
		map.findViewById(R.id.mapFootprintsButton).performClick();
		// At 720dp wide the dialog is 500 px wide.
		assertEquals(500, tapEmptyMap(map).findViewById(R.id.relativeLayout1).getLayoutParams().width);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void otherWidthsTakeTheW480Dialog() throws Exception {
		MapActivity map = openMap();
		map.findViewById(R.id.mapFootprintsButton).performClick();
		// At 360dp wide it is 440 px.
		assertEquals(440, tapEmptyMap(map).findViewById(R.id.relativeLayout1).getLayoutParams().width);
	}

	@Test
	public void onTheTourFootprintsTakeThePlaceOfTheStops() throws Exception {
		POIActivity tour = openTour();
		// The tour's stops are overlay 0; the footprints button takes them off the map and puts
		// them back.
		Overlay stops = tour.getMapView().getOverlays().get(0);
		ImageView button = (ImageView) tour.findViewById(R.id.poiFootprintsButton);
		button.performClick();
		assertFalse(tour.getMapView().getOverlays().contains(stops));
		// While footprints are shown, the button shows the tour picture, which offers the way
		// back.
		assertEquals(R.drawable.poi_tour_button, AppTestSupport.resourceOf(button.getDrawable()));
		button.performClick();
		assertTrue(tour.getMapView().getOverlays().contains(stops));
		assertEquals(R.drawable.poi_footprints_button, AppTestSupport.resourceOf(button.getDrawable()));
	}

	@Test
	public void makeAWishShowsTheFiveGroupsOverItsButtonAndOpensOneWithTheTourToComeBackTo() throws Exception {
		POIActivity tour = openTour();
		LinearLayout extended = (LinearLayout) tour.findViewById(R.id.poiButtonsExtended);
		tour.findViewById(R.id.poiMakeAWishButton).performClick();
		// The five group buttons are added beside the one child already there, which is why the
		// count goes from 1 to 6.
		assertEquals(6, extended.getChildCount());
		assertEquals(R.drawable.map_header_make_a_wish, AppTestSupport.resourceOf(tour.getHeaderContainer().getBackground()));
		ImageView first = (ImageView) extended.getChildAt(0);
		assertEquals(R.drawable.poi_make_a_wish_menu_0, AppTestSupport.resourceOf(first.getDrawable()));
		// At mdpi this is 64 * 5 / 2 - 56 / 2 = 160 - 28 = 132 px of left padding.
		assertEquals(64 * 5 / 2 - 56 / 2, first.getPaddingLeft());

		tour.findViewById(R.id.poiMakeAWishButton).performClick();
		assertEquals(1, extended.getChildCount());
		assertEquals(R.drawable.map_header_choose_your_point, AppTestSupport.resourceOf(tour.getHeaderContainer().getBackground()));

		tour.findViewById(R.id.poiMakeAWishButton).performClick();
		// Child 2 opens group 23 here and child 4 opens group 25 on the map, which fits group 21
		// plus the index.
		extended.getChildAt(2).performClick();
		Intent places = shadowOf(tour).getNextStartedActivity();
		assertEquals(PlacesActivity.class.getName(), places.getComponent().getClassName());
		assertEquals("23", places.getStringExtra("group_id"));
		// place_view and tour 1 travel with the group, so the places screen knows it came from the
		// tour.
		assertEquals(1, places.getIntExtra("place_view", -1));
		assertEquals(1, places.getIntExtra("tour", -1));

		MapActivity map = openMap();
		map.findViewById(R.id.mapMakeAWishButton).performClick();
		((LinearLayout) map.findViewById(R.id.mapButtonsExtended)).getChildAt(4).performClick();
		// host.start really opens the wish screen, so its back handling runs with the map's
		// extras.
		Activity wish = host.start(shadowOf(map).getNextStartedActivity());
		assertEquals("25", wish.getIntent().getStringExtra("group_id"));
		wish.onBackPressed();
		Intent back = shadowOf(wish).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(0, back.getIntExtra("mapType", -1));
	}
}
