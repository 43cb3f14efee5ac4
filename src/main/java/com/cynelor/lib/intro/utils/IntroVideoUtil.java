/*
 * Makes sure an intro video file is on storage: if it is missing and the screen is exactly
 * 540x960, 480x800 or 320x480 pixels, a background download of the video for that size starts. The
 * boolean result tells the caller whether a download was started.
 */
package com.cynelor.lib.intro.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cynelor.lib.activities.InitAudioActivity;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.common.utils.DownloadAsyncTask;

import java.io.File;

public class IntroVideoUtil {

	public static boolean checkIntroVideo(Context context, WindowManager windowManager) {

		boolean downloadStarted = false;

		if (!introVideoExists(context)) {

			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);

			// The intro video is downloaded only for these screen resolutions
			if (dm.heightPixels == 960 && dm.widthPixels == 540) {

				downloadVideo(context, dm);

				downloadStarted = true;
			} else if (dm.heightPixels == 800 && dm.widthPixels == 480) {

				downloadVideo(context, dm);

				downloadStarted = true;
			} else if (dm.heightPixels == 480 && dm.widthPixels == 320) {

				downloadVideo(context, dm);

				downloadStarted = true;
			}
		}

		// False both when the file already exists and when the screen size is not listed; a
		// rotated screen with width and height swapped does not match.
		return downloadStarted;
	}

	private static void downloadVideo(Context context, DisplayMetrics dm) {

		// For a 540x960 screen the name part is intro540x960, width first, followed by the MP4
		// extension constant.
		String introVideoUrl = "http://citymaps.example/sync/intro" + dm.widthPixels + "x" + dm.heightPixels + CyneLorConstants.Extension.VIDEO_MP4;

		new DownloadAsyncTask(context, InitAudioActivity.class, CyneLorConstants.SDCARD_VIDEO_PATH,
				CyneLorConstants.INTRO_VIDEO_FILENAME + CyneLorConstants.Extension.VIDEO_MP4).execute(introVideoUrl);
	}

	public static boolean introVideoExists(Context context) {

		return new File(CyneLorConstants.SDCARD_VIDEO_PATH + CyneLorConstants.PATH_SEPARATOR + CyneLorConstants.INTRO_VIDEO_FILENAME + CyneLorConstants.Extension.VIDEO_MP4).exists();
	}
}
