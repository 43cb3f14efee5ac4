package com.cynelor.lib;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.common.DbConstants;
import com.cynelor.lib.db.dao.AbstractDAO;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.dao.GroupsDAO;
import com.cynelor.lib.db.dao.POIDAO;
import com.cynelor.lib.db.dao.PlacesDAO;
import com.cynelor.lib.db.dao.SyncDAO;
import com.cynelor.lib.db.model.GroupModel;
import com.cynelor.lib.db.model.PlaceModel;
import com.cynelor.lib.pois.utils.PoiAudioUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StandInServer;

/**
 * What a fresh process on a device gives each test: an SD card with an empty app folder, no DAO
 * singletons or cached lists from an earlier run, and media that the player can decode.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static Context freshApp() throws Exception {
		// The singletons are cleared by field name through reflection, so renaming a field breaks
		// every test. Each test then opens its database anew.
		for (Class<?> dao : new Class<?>[] { PlacesDAO.class, GroupsDAO.class, POIDAO.class, SyncDAO.class }) {
			setStatic(dao, "instance", null);
		}
		// The shared helper is cleared too, or a new DAO would get the earlier test's open
		// database.
		setStatic(AbstractDAO.class, "sharedDbCyneLorHelper", null);
		setStatic(PoiAudioUtil.class, "audioFilenames", null);
		// The app and map folders are deleted, and the SD card root comes back empty.
		deleteTree(new File(CyneLorConstants.SDCARD_APP_PATH));
		deleteTree(new File(CyneLorConstants.SDCARD_MAP_PATH));
		new File(CyneLorConstants.SDCARD).mkdirs();
		// Every media source reports 1000 ms long and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the servers' stand-in on a free port with a copy of its data, so a test may change
	 * the data, and points the JVM's proxy at it.
	 */
	public static StandInServer startStandIn(File dataCopy) throws Exception {
		dataCopy.mkdirs();
		for (String name : new String[] { "places.json", "groups.json" }) {
			// REPLACE_EXISTING, so a reused folder is reset to the stub data.
			Files.copy(new File("stubs/data", name).toPath(), new File(dataCopy, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Port 0 lets the system choose a free port; getPort() gives the one chosen.
		StandInServer server = new StandInServer(0, dataCopy, new File("stubs/files"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	public static void stopStandIn(StandInServer server) {
		// Cleared before stopping, so later code never reaches a proxy that is gone.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop();
		}
	}

	/** Waits for work the app runs on its own threads. */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// The condition is polled every 50 ms for up to 20 s, then AssertionError.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Taps the map at a point, offset by dx, dy pixels, and hands the tap to the overlay as the
	 * map view does.
	 */
	public static boolean tapMap(MapView map, Overlay overlay, IGeoPoint point, int dx, int dy) {
		MapView.Projection projection = map.getProjection();
		Point item = projection.toPixels(point, null);
		// toPixels gives whole-map pixels. Subtracting the map pixel of the view's corner gives
		// view coordinates, which the tap needs.
		Point origin = projection.fromMapPixels(0, 0, null);
		MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, item.x - origin.x + dx, item.y - origin.y + dy, 0);
		return overlay.onSingleTapUp(tap, map);
	}

	/** Taps a marker of the map in the middle of its picture. */
	public static boolean tapItem(MapView map, Overlay overlay, OverlayItem item) {
		// Marker bounds are relative to the item's point, so their centre is the middle of the
		// picture.
		Rect bounds = item.getMarker(0).getBounds();
		return tapMap(map, overlay, item.getPoint(), bounds.centerX(), bounds.centerY());
	}

	/** Creates the app's database and waits until its initial points of interest are in. */
	public static void loadedDatabase(Context context) throws InterruptedException {
		makeDatabaseFolder();
		// 21 is the number of points of interest the app loads into a new database. The wait is at
		// most 20 s.
		waitFor(() -> DaoFactory.getPOIDAO(context).getAll().size() == 21);
	}

	/** A place of group groupId, as the sync stores it. */
	public static void addPlace(Context context, String groupId, String id, String name, String description,
			String workingTime, String phone, int type) {
		// Coordinates come from the id's length: id "1" gives "44.81", "20.451". Ids of equal
		// length share a point. The image is "/images/places/<id>.jpg".
		DaoFactory.getPlacesDAO(context).insert(new PlaceModel(new String[] { id, name, description, "/images/places/" + id + ".jpg",
				workingTime, "Knez Mihailova 1", phone, "", "", "44.8" + id.length(), "20.45" + id.length(), "2", "1", String.valueOf(type) }));
		DaoFactory.getGroupsDAO(context).insert(new GroupModel(new String[] { null, groupId, id, "1" }));
	}

	/** The names of places, in their order. */
	public static List<String> names(List<PlaceModel> places) {
		List<String> names = new ArrayList<String>();
		for (PlaceModel place : places) {
			names.add(place.getName());
		}
		return names;
	}

	/** The resource a drawable was made from, -1 for one made from a bitmap. */
	public static int resourceOf(android.graphics.drawable.Drawable drawable) {
		return org.robolectric.Shadows.shadowOf(drawable).getCreatedFromResId();
	}

	/** The app's database folder, as InitActivity makes it on a first run. */
	public static void makeDatabaseFolder() {
		new File(DbConstants.DB_PATH).mkdirs();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void deleteTree(File file) {
		// listFiles() is null for a plain file or missing path. Children go first, because a
		// directory deletes only when empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
