/*
 * Runs SyncService and PlacesPhotosService against the StandInServer, which serves places.json and
 * groups.json from a temporary data folder. sync starts the service and waits until the sync table
 * has more rows than before, so each caller passes the number of syncs already done. The first
 * test rewrites the served JSON between two syncs to check what a sync with since brings. The
 * second plants an image path with parent steps and checks where the cached photos are written.
 */
package com.cynelor.lib.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cynelor.lib.AppTestSupport;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.dao.DaoFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Application app;
	private StandInServer server;
	private File data;

	@Before
	public void setUp() throws Exception {
		app = (Application) AppTestSupport.freshApp();
		AppTestSupport.makeDatabaseFolder();
		data = temp.newFolder("data");
		server = AppTestSupport.startStandIn(data);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopStandIn(server);
	}

	/**
	 * syncsBefore must equal the number of sync rows before this call. A lower count lets the wait
	 * end before the sync finishes, and a higher one keeps it waiting.
	 */
	private void sync(int syncsBefore) throws Exception {
		Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
		AppTestSupport.waitFor(() -> DaoFactory.getSyncDAO(app).getAll().size() > syncsBefore);
	}

	@Test
	public void firstSyncLoadsAllThenSinceBringsOnlyChangedPlacesAndWholeMappingSets() throws Exception {
		sync(0);

		// The first sync loads all 14 places, and group 1431 has two of them.
		assertEquals(14, DaoFactory.getPlacesDAO(app).getAll().size());
		assertEquals("Dva jelena", DaoFactory.getPlacesDAO(app).getPlacesGroup("211").get(0).getName());
		assertEquals(2, DaoFactory.getPlacesDAO(app).getPlacesGroup("1431").size());
		// The first broadcast must be the database update, and the next service started must be
		// the photo caching service.
		assertEquals(CyneLorConstants.Broadcast.ACTION_DB_UPDATED, shadowOf(app).getBroadcastIntents().get(0).getAction());
		Intent photos = shadowOf(app).getNextStartedService();
		assertEquals(PlacesPhotosService.class.getName(), photos.getComponent().getClassName());

		// the server changes place 1 and moves it from group 211 to 214; place 2 changes its name
		// but not its date, so a sync with since leaves it alone, and one of its two mappings
		// changes, so its whole set comes again
		List<Map<String, Object>> places = read("places.json");
		// Place 1 gets a later updated_at, so the server returns it for a since query. Place 2's
		// name changes but its date does not, so the server filters it out.
		places.get(0).put("name", "Tri sesira");
		places.get(0).put("updated_at", "2099-01-01 00:00:00");
		places.get(1).put("name", "Walter renamed");
		write("places.json", places);
		List<Map<String, Object>> groups = read("groups.json");
		// Mapping 0 moves place 1 to group 214. Mapping 2 only gets a new date, so the server
		// sends every mapping that shares its place_id.
		groups.get(0).put("group_id", "214");
		groups.get(0).put("updated_at", "2099-01-01 00:00:00");
		groups.get(2).put("updated_at", "2099-01-01 00:00:00");
		write("groups.json", groups);

		sync(1);

		assertEquals("Tri sesira", DaoFactory.getPlacesDAO(app).get("ID", "1").getName());
		// Place 2 keeps the name Walter because its record was not sent. Group 211 ends up empty,
		// and 214 holds Tri sesira next to Rakia Bar.
		assertEquals("Walter", DaoFactory.getPlacesDAO(app).get("ID", "2").getName());
		assertEquals(0, DaoFactory.getPlacesDAO(app).getPlacesGroup("211").size());
		List<String> bars = AppTestSupport.names(DaoFactory.getPlacesDAO(app).getPlacesGroup("214"));
		assertEquals(List.of("Rakia Bar", "Tri sesira"), bars);
		assertEquals(List.of("Walter"), AppTestSupport.names(DaoFactory.getPlacesDAO(app).getPlacesGroup("212")));
		assertEquals(2, DaoFactory.getPlacesDAO(app).getPlacesGroup("1431").size());
	}

	@Test
	public void photosOfPlacesAreCachedInsideTheAppFolderOnly() throws Exception {
		sync(0);
		com.cynelor.lib.db.model.PlaceModel outside = DaoFactory.getPlacesDAO(app).get("ID", "2");
		// After caching, the last assertion looks for escape.jpg two folders above
		// SDCARD_APP_PATH.
		outside.setImage("/../../escape.jpg");
		DaoFactory.getPlacesDAO(app).update(outside, "ID", "2");

		Robolectric.buildService(PlacesPhotosService.class).create().startCommand(0, 1);
		// The wait checks the latest broadcast rather than the first, since the sync's own
		// broadcast came earlier.
		AppTestSupport.waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty()
				&& shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction()
						.equals(CyneLorConstants.Broadcast.ACTION_PHOTOS_CACHED));

		// Place 1's photo must be non-empty and have a thumbnail, and 10154.jpg must be cached
		// too.
		assertEquals(true, new File(CyneLorConstants.SDCARD_APP_PATH + "/images/places/1.jpg").length() > 0);
		assertEquals(true, new File(CyneLorConstants.SDCARD_APP_PATH + "/images/places/1_thumb.jpg").isFile());
		assertEquals(true, new File(CyneLorConstants.SDCARD_APP_PATH + "/images/places/10154.jpg").isFile());
		assertEquals(false, new File(new File(CyneLorConstants.SDCARD_APP_PATH).getParentFile().getParentFile(), "escape.jpg").exists());
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> read(String name) throws Exception {
		// The data file is read as a list of maps so a test can edit fields and write them back
		// for the server to serve.
		return new ObjectMapper().readValue(new File(data, name), List.class);
	}

	private void write(String name, List<Map<String, Object>> records) throws Exception {
		new ObjectMapper().writeValue(new File(data, name), records);
	}
}
