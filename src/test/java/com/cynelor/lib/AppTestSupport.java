package com.cynelor.lib;

import android.content.Context;

import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.db.common.DbConstants;
import com.cynelor.lib.db.dao.GroupsDAO;
import com.cynelor.lib.db.dao.POIDAO;
import com.cynelor.lib.db.dao.PlacesDAO;
import com.cynelor.lib.db.dao.SyncDAO;
import com.cynelor.lib.pois.utils.PoiAudioUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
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
		setStatic(PoiAudioUtil.class, "audioFilenames", null);
		deleteTree(new File(CyneLorConstants.SDCARD_APP_PATH));
		deleteTree(new File(CyneLorConstants.SDCARD_MAP_PATH));
		new File(CyneLorConstants.SDCARD).mkdirs();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return RuntimeEnvironment.getApplication();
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
