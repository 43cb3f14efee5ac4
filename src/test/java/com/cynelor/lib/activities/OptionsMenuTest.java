/*
 * Checks the options menu shared by the screens, which holds Home, Internet mode and Sync. The
 * choice made in the Internet mode dialog persists across activities. It decides whether
 * MapActivity's map view uses the data connection and whether Sync may start SyncService. Sync
 * refuses with a toast when the app is offline or no active network exists. With both conditions
 * met, the places and cached-photo broadcast from the server started by
 * AppTestSupport.startStandIn show up.
 */
package com.cynelor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cynelor.lib.AppHost;
import com.cynelor.lib.AppTestSupport;
import com.cynelor.lib.R;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.services.SyncService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Context app;
	private final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.freshApp();
		AppTestSupport.makeDatabaseFolder();
	}

	/**
	 * The dialog's list index is the mode: 0 means online and 1 offline, as the tests below use
	 * them. Choosing an item must also close the dialog.
	 */
	private void chooseInternetMode(Activity screen, int mode) {
		shadowOf(screen).clickMenuItem(R.id.androidMenuInternetMode);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.chooseIntenetMode), shadowOf(dialog).getTitle());
		shadowOf(dialog).clickOnItem(mode);
		assertFalse(dialog.isShowing());
	}

	private MapActivity openWiFiMap() throws Exception {
		// Opens the map of type 3 as menu 3 would, so the only thing varying between calls is the
		// internet mode.
		Intent map = new Intent(app, MapActivity.class).putExtra("mapType", 3).putExtra("backMenuId", 3);
		return (MapActivity) host.start(map);
	}

	@Test
	public void menuHoldsHomeInternetModeAndSync() throws Exception {
		Activity screen = host.start(new Intent(app, EmbassiesActivity.class));
		RoboMenu menu = new RoboMenu(screen);
		// RoboMenu collects what onCreateOptionsMenu adds, so the count and titles can be read in
		// order.
		screen.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		assertEquals("Home", menu.getItem(0).getTitle());
		assertEquals("Internet mode", menu.getItem(1).getTitle());
		assertEquals("Sync", menu.getItem(2).getTitle());

		shadowOf(screen).clickMenuItem(R.id.androidMenuHome);
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());
		// Home returns to the root level 0 and finishes the current screen.
		assertEquals(0, home.getIntExtra("backMenuId", -1));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void onlineAndOfflineChangeWhetherScreensFetchFromTheNetwork() throws Exception {
		Activity menu = host.start(new Intent(app, MenuActivity.class));
		// A fresh app starts offline, so the map does not use the data connection.
		assertFalse(openWiFiMap().getMapView().useDataConnection());

		chooseInternetMode(host.current(), 0);
		MapActivity online = openWiFiMap();
		assertTrue(online.getMapView().useDataConnection());
		// Online tiles allow zooming to level 19.
		assertEquals(19, online.getMapView().getTileProvider().getMaximumZoomLevel());

		chooseInternetMode(menu, 1);
		assertFalse(openWiFiMap().getMapView().useDataConnection());
	}

	@Test
	public void syncStartsOnlyOnlineWithANetworkAndSaysWhyNot() throws Exception {
		Activity menu = host.start(new Intent(app, MenuActivity.class));
		shadowOf(menu).clickMenuItem(R.id.androidMenuSync);
		// Offline, Sync only shows a toast and starts no service.
		assertEquals(app.getString(R.string.notificationOfflineMode), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedService());

		chooseInternetMode(menu, 0);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network info, the toast changes to say the internet is not available.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(menu).clickMenuItem(R.id.androidMenuSync);
		assertEquals(app.getString(R.string.notificationInternetNotAvailable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedService());

		// The saved network info is put back so the next Sync click sees a connection again.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		StandInServer server = AppTestSupport.startStandIn(temp.newFolder("data"));
		try {
			shadowOf(menu).clickMenuItem(R.id.androidMenuSync);
			// peek leaves the intent in the queue, unlike getNextStartedService.
			assertEquals(SyncService.class.getName(), shadowOf(menu).peekNextStartedService().getComponent().getClassName());
			// the sync runs against the servers and the places appear
			AppTestSupport.waitFor(() -> host.ranPendingWork() && DaoFactory.getPlacesDAO(app).getPlacesGroup("211").size() == 1);
			AppTestSupport.waitFor(() -> host.ranPendingWork() && shadowOf((android.app.Application) app).getBroadcastIntents().stream()
					.anyMatch(i -> CyneLorConstants.Broadcast.ACTION_PHOTOS_CACHED.equals(i.getAction())));
		} finally {
			// The finally block stops the server even when an assertion fails.
			AppTestSupport.stopStandIn(server);
		}
	}
}
