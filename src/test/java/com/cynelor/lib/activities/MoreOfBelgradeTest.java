/*
 * Checks the screens reached from menu levels 3 and 4 and the potions screen: emergency,
 * embassies, taxi and rent-a-car, and the picture-only info screens. Screens opened through open
 * carry backMenuId 3. Two helpers hold the common checks. assertCalls clicks a button and expects
 * an ACTION_CALL with a tel: URI. assertBackTo presses back and expects MenuActivity with a given
 * backMenuId while the screen finishes.
 */
package com.cynelor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelor.lib.AppHost;
import com.cynelor.lib.AppTestSupport;
import com.cynelor.lib.R;
import com.cynelor.lib.moreofbelgrade.beans.TaxiOrRentACar;
import com.cynelor.lib.moreofbelgrade.list.TaxiAndRentACarArrayAdapter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreOfBelgradeTest {

	private Context app;
	private final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.freshApp();
		AppTestSupport.makeDatabaseFolder();
	}

	private Activity open(Class<? extends Activity> screen) throws Exception {
		// backMenuId 3 is what assertBackTo(screen, 3) later expects to get back.
		return host.start(new Intent(app, screen).putExtra("backMenuId", 3));
	}

	private static int resourceOf(ImageView image) {
		return AppTestSupport.resourceOf(image.getDrawable());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity takes the oldest queued intent. Each click's intent has to be
	 * consumed right after that click, or a later check reads the wrong one.
	 */
	private void assertCalls(Activity screen, View button, String number) {
		button.performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	private void assertBackTo(Activity screen, int menuId) {
		screen.onBackPressed();
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(menuId, back.getIntExtra("backMenuId", -1));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emergencyGridOpensEachViewWithItsCallAndThePcMap() throws Exception {
		Activity screen = open(EmergencyActivity.class);
		// In grid state the container holds two rows of two tiles.
		LinearLayout container = (LinearLayout) screen.findViewById(R.id.emergencyViewContainer);
		assertEquals(2, container.getChildCount());
		View medical = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		View police = ((ViewGroup) container.getChildAt(0)).getChildAt(1);
		View moto = ((ViewGroup) container.getChildAt(1)).getChildAt(0);
		View pc = ((ViewGroup) container.getChildAt(1)).getChildAt(1);

		// Each entry pairs the number the view's call button dials with the start of its text,
		// matched to buttons by index.
		String[][] views = { { "194", "Ambulance" }, { "192", "Police" }, { "1987", "Roadside" } };
		View[] buttons = { medical, police, moto };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].performClick();
			// An opened view replaces the grid with three children: the text at index 1 and the
			// call button at index 2.
			assertEquals(3, container.getChildCount());
			assertTrue(((TextView) container.getChildAt(1)).getText().toString().startsWith(views[i][1]));
			assertCalls(screen, container.getChildAt(2), views[i][0]);
			// Back inside an opened view returns to the two-row grid rather than leaving the
			// screen.
			screen.onBackPressed();
			assertEquals(2, container.getChildCount());
		}

		pc.performClick();
		// The PC view's buttons are in one group: call at index 0, map at index 1, web page at
		// index 2.
		ViewGroup pcButtons = (ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		assertCalls(screen, pcButtons.getChildAt(0), "+381110000000");
		pcButtons.getChildAt(2).performClick();
		assertEquals("http://pchelp.example", shadowOf(screen).getNextStartedActivity().getDataString());
		pcButtons.getChildAt(1).performClick();
		Intent map = shadowOf(screen).getNextStartedActivity();
		// The map opens as type 2, centred on the latitude the screen passes.
		assertEquals(2, map.getIntExtra("mapType", -1));
		assertEquals(44.8163, map.getDoubleExtra("poiMapLatitude", 0), 1e-9);

		// back from the map returns to the PC view, then the grid, then menu 3
		Activity mapScreen = host.start(map);
		mapScreen.onBackPressed();
		// The intent the map starts on back reopens the emergency screen, which comes up with a
		// single child, the PC view.
		screen = host.start(shadowOf(mapScreen).getNextStartedActivity());
		container = (LinearLayout) screen.findViewById(R.id.emergencyViewContainer);
		assertEquals(1, container.getChildCount());
		// The first back returns to the grid, and assertBackTo's back then leaves for menu 3.
		screen.onBackPressed();
		assertEquals(2, container.getChildCount());
		assertBackTo(screen, 3);
	}

	@Test
	public void embassiesListTheirRowsWithPictureAndCall() throws Exception {
		Activity screen = open(EmbassiesActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.embassiesList);
		assertEquals(8, list.getAdapter().getCount());
		// Row 6 is asserted to be the United States embassy, with its name, address, picture and
		// number.
		View row = list.getAdapter().getView(6, null, list);
		assertEquals("Embassy of the United States", text(row, R.id.embassyName));
		assertEquals("Bulevar kneza Aleksandra Karadjordjevica 92", text(row, R.id.embassyAddress));
		assertEquals(R.drawable.embassy_us, resourceOf((ImageView) row.findViewById(R.id.embassyImage)));
		assertCalls(screen, row.findViewById(R.id.embassyCallButton), "+381110000107");
		assertBackTo(screen, 3);
	}

	@Test
	public void taxiRowsShowTheirPictureAndHideAnEmptyAddressOrAMissingPicture() throws Exception {
		Activity screen = open(TaxiAndRentACarActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.taxiAndRentACarList);
		assertEquals(7, list.getAdapter().getCount());
		View taxi = list.getAdapter().getView(0, null, list);
		assertEquals("Beogradski taxi", text(taxi, R.id.taxiAndRentACarName));
		// An address that is present keeps its label text, while row 2's empty address leaves the
		// label blank.
		assertEquals(app.getString(R.string.addressLabel), text(taxi, R.id.taxiAndRentACarAddressLabel));
		assertEquals(R.drawable.taxi_101, resourceOf((ImageView) taxi.findViewById(R.id.taxiAndRentACarImage)));
		assertCalls(screen, taxi.findViewById(R.id.taxiAndRentACarCallButton), "+381119801");
		View noAddress = list.getAdapter().getView(2, null, list);
		assertEquals("", text(noAddress, R.id.taxiAndRentACarAddressLabel));
		View car = list.getAdapter().getView(4, null, list);
		assertEquals(R.drawable.rent_a_car_201, resourceOf((ImageView) car.findViewById(R.id.taxiAndRentACarImage)));

		// A hand-made entry with id 999 and type 2 goes through a fresh adapter. For it, getView
		// returns something other than the row layout the listed entries get.
		TaxiOrRentACar unknown = new TaxiOrRentACar();
		unknown.setId(999);
		unknown.setType(2);
		TaxiAndRentACarArrayAdapter adapter = new TaxiAndRentACarArrayAdapter(screen, new String[] { "x" });
		adapter.setTaxiAndRentACar(List.of(unknown));
		assertFalse(adapter.getView(0, null, list) instanceof ViewGroup);
		assertBackTo(screen, 3);
	}

	@Test
	public void infoScreensShowTheirPictureAndGoBackToTheirMenu() throws Exception {
		// Each row gives the screen, the drawable its content should show and the menu id back
		// leads to. These screens are started without backMenuId, yet back still leads to 4 or
		// 143, so the destination does not come from the extras.
		Object[][] screens = { { HowToUseActivity.class, R.drawable.info_how_to_use, 4 },
				{ AboutUsActivity.class, R.drawable.info_about_us, 4 }, { PotionsActivity.class, R.drawable.potions, 143 } };
		for (Object[] row : screens) {
			@SuppressWarnings("unchecked")
			Activity screen = host.start(new Intent(app, (Class<? extends Activity>) row[0]));
			// The first child of android.R.id.content is the inflated layout root, and its first
			// child is the picture.
			ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(row[1], resourceOf((ImageView) content.getChildAt(0)));
			assertBackTo(screen, (Integer) row[2]);
		}
	}
}
