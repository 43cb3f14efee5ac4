/*
 * Starts a background download of the offline map archive only when the map file is missing;
 * offlineMapExists checks the same directory and file name that checkMap hands to the download
 * task.
 */
package com.cynelor.lib.map.utils;

import android.content.Context;

import com.cynelor.lib.activities.InitVideoActivity;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.common.utils.DownloadAsyncTask;

import java.io.File;

public class MapUtil {

	public static void checkMap(Context context) {

		if (!offlineMapExists(context)) {

			new DownloadAsyncTask(context, InitVideoActivity.class, CyneLorConstants.SDCARD_MAP_PATH,
                    CyneLorConstants.MAP_FILENAME).execute("http://citymaps.example/sync/city.zip");
		}
	}

    public static boolean offlineMapExists(Context context) {

        return new File(CyneLorConstants.SDCARD_MAP_PATH + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.MAP_FILENAME).exists();
    }
}
