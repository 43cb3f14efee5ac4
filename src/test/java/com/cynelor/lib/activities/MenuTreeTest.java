/*
 * Drives MenuActivity under Robolectric to check its tree of menu levels. The tests cover the
 * header drawable and item ids each level shows, the screen and extras each action item starts,
 * how back climbs one level at a time and finally kills the process, how a backMenuId extra
 * reopens a level, and the paddings three screen sizes get. setUp gives every test a fresh app, a
 * database folder and a started menu. The tests read state back through the children of the item
 * stack and through the shadow's queue of started intents.
 */
package com.cynelor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynelor.lib.AppHost;
import com.cynelor.lib.AppTestSupport;
import com.cynelor.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MenuTreeTest {

	private Context app;
	private final AppHost host = new AppHost();
	private MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.freshApp();
		// The folder is made before host.start, so it is already in place when the activity is
		// created.
		AppTestSupport.makeDatabaseFolder();
		menu = (MenuActivity) host.start(new Intent(app, MenuActivity.class));
	}

	/**
	 * Item views carry their menu number as view id, so the stack's child ids in order are the
	 * level's items. For example, level 2 gives [21, 22, 23, 24, 25]. The same ids can be passed
	 * straight to tap.
	 */
	private int[] itemIds() {
		LinearLayout stack = (LinearLayout) menu.findViewById(R.id.menuImagesStack);
		int[] ids = new int[stack.getChildCount()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = stack.getChildAt(i).getId();
		}
		return ids;
	}

	private int header() {
		return AppTestSupport.resourceOf(((ImageView) menu.findViewById(R.id.menuHeader)).getDrawable());
	}

	/** Taps an item of the current level and returns the screen the menu asks for, if any. */
	private Intent tap(int itemId) {
		menu.findViewById(itemId).performClick();
		// The result is null when the click only swapped the level in place, which the submenu
		// assertions rely on.
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void submenusOpenInPlaceWithTheirHeaderItemsAndClickSound() {
		assertEquals(R.drawable.menu_header_0, header());
		assertEquals("[1, 2, 3, 4]", java.util.Arrays.toString(itemIds()));
		assertEquals(R.drawable.menu_item_1, AppTestSupport.resourceOf(((ImageView) menu.findViewById(1)).getDrawable()));

		// A null intent here means no new screen: item 2 rebuilt the same activity as level 2.
		assertEquals(null, tap(2));
		assertEquals(R.drawable.menu_header_2, header());
		assertEquals("[21, 22, 23, 24, 25]", java.util.Arrays.toString(itemIds()));
		// Child numbers append one digit to the parent's number: item 24 opens 241 to 244.
		assertEquals(null, tap(24));
		assertEquals("[241, 242, 243, 244]", java.util.Arrays.toString(itemIds()));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(clickPlayer()).getState());
	}

	/**
	 * Reads the private field menuClickPlayer by reflection, so renaming that field breaks the
	 * test. A reflection failure becomes an AssertionError and the test fails rather than
	 * erroring.
	 */
	private android.media.MediaPlayer clickPlayer() {
		try {
			java.lang.reflect.Field field = MenuActivity.class.getDeclaredField("menuClickPlayer");
			field.setAccessible(true);
			return (android.media.MediaPlayer) field.get(menu);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void eachActionOpensItsScreenWithTheMenuToComeBackTo() {
		// Each row gives the level to show, the item to tap, the simple class name of the expected
		// screen, and an optional key=value extra.
		String[][] expected = {
				// level, item, screen, extra checked
				{ "1", "11", "POIActivity", "tour=1" }, { "1", "12", "POIActivity", "tour=2" },
				{ "1", "13", "MapActivity", "mapType=1" }, { "1", "15", "MapActivity", "mapType=0" },
				{ "21", "211", "PlacesActivity", "group_id=211" }, { "143", "1434", "PotionsActivity", null },
				{ "3", "31", "EmergencyActivity", null }, { "3", "32", "EmbassiesActivity", null },
				{ "3", "33", "TaxiAndRentACarActivity", null }, { "3", "34", "MapActivity", "mapType=3" },
				{ "4", "41", "HowToUseActivity", null }, { "4", "42", "AboutUsActivity", null } };
		for (String[] row : expected) {
			// addMenuImages shows the level directly, without tapping through its parents.
			menu.addMenuImages(Integer.parseInt(row[0]));
			Intent screen = tap(Integer.parseInt(row[1]));
			// row[1] is the failure message, so a broken row names its item.
			assertEquals(row[1], "com.cynelor.lib.activities." + row[2], screen.getComponent().getClassName());
			if (row[3] != null) {
				String[] extra = row[3].split("=");
				// String.valueOf lets int extras such as tour=1 be compared with the table's text.
				assertEquals(row[1], extra[1], String.valueOf(screen.getExtras().get(extra[0])));
				// backMenuId is only checked on rows with an extra, and it equals the level. For
				// example, row 21/211 expects 21.
				assertEquals(row[1], Integer.parseInt(row[0]), screen.getIntExtra("backMenuId", -1));
			}
			// The menu finishes itself whenever it opens a screen. The loop keeps using the same
			// finishing activity for the next row.
			assertTrue(menu.isFinishing());
		}
	}

	@Test
	public void backClimbsToTheParentMenuAndLeavingHangoverRestoresTheDesign() {
		View root = menu.findViewById(R.id.menu);
		// The path 1, 14, 143 reaches the hangover level, whose background and footer differ from
		// the rest.
		tap(1);
		tap(14);
		tap(143);
		assertEquals(R.drawable.background_hangover, AppTestSupport.resourceOf(root.getBackground()));
		assertEquals(R.drawable.menu_footer_hangover, AppTestSupport.resourceOf(((ImageView) menu.findViewById(R.id.menuFooter)).getDrawable()));
		assertEquals(R.drawable.menu_header_143, header());

		// Leaving 143 restores the ordinary background along with level 14 and its three items.
		menu.onBackPressed();
		assertEquals(R.drawable.background, AppTestSupport.resourceOf(root.getBackground()));
		assertEquals(R.drawable.menu_header_14, header());
		assertEquals("[141, 142, 143]", java.util.Arrays.toString(itemIds()));
		menu.onBackPressed();
		assertEquals(R.drawable.menu_header_1, header());
		menu.onBackPressed();
		assertEquals(R.drawable.menu_header_0, header());

		// At the root, back kills the app's process instead of climbing further.
		menu.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aScreenComingBackReopensItsMenu() throws Exception {
		// Replaces the menu from setUp with one started with backMenuId 143.
		menu = (MenuActivity) host.start(new Intent(app, MenuActivity.class).putExtra("backMenuId", 143));
		assertEquals(R.drawable.menu_header_143, header());
		assertEquals("[1431, 1432, 1433, 1434]", java.util.Arrays.toString(itemIds()));
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp-mdpi")
	public void smallScreensTakeTheH320Paddings() {
		// At mdpi one dp is one pixel, so the asserted paddings are the configured values as they
		// stand.
		assertEquals(10, menu.findViewById(R.id.menuImagesStack).getPaddingTop());
		assertEquals(2, menu.findViewById(1).getPaddingTop());
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp-mdpi")
	public void wideScreensTakeTheH960Paddings() {
		assertEquals(20, menu.findViewById(R.id.menuImagesStack).getPaddingTop());
		assertEquals(8, menu.findViewById(1).getPaddingTop());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void otherWidthsTakeTheH800PaddingsWithoutStackPadding() {
		// At 360x640 the stack gets no top padding while each item still gets 6.
		assertEquals(0, menu.findViewById(R.id.menuImagesStack).getPaddingTop());
		assertEquals(6, menu.findViewById(1).getPaddingTop());
	}
}
