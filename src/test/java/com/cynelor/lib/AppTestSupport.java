package com.cynelor.lib;

import android.content.Context;

import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.common.DbConstants;
import com.cynelor.lib.db.dao.AbstractDAO;
import com.cynelor.lib.db.dao.GroupsDAO;
import com.cynelor.lib.db.dao.POIDAO;
import com.cynelor.lib.db.dao.PlacesDAO;
import com.cynelor.lib.db.dao.SyncDAO;
import com.cynelor.lib.pois.utils.PoiAudioUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.RuntimeEnvironment;

import server.StandInServer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What a fresh process on a device gives each test: an SD card with an empty app folder, no DAO
 * singletons or cached lists from an earlier run, and media that the player can decode.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static Context freshApp() throws Exception {
		for (Class<?> dao : new Class<?>[] { PlacesDAO.class, GroupsDAO.class, POIDAO.class, SyncDAO.class }) {
			setStatic(dao, "instance", null);
		}
		setStatic(AbstractDAO.class, "sharedDbCyneLorHelper", null);
		setStatic(PoiAudioUtil.class, "audioFilenames", null);
		deleteTree(new File(CyneLorConstants.SDCARD_APP_PATH));
		deleteTree(new File(CyneLorConstants.SDCARD_MAP_PATH));
		new File(CyneLorConstants.SDCARD).mkdirs();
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
			Files.copy(new File("stubs/data", name).toPath(), new File(dataCopy, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		StandInServer server = new StandInServer(0, dataCopy, new File("stubs/files"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	public static void stopStandIn(StandInServer server) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop();
		}
	}

	/** Waits for work the app runs on its own threads. */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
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
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
