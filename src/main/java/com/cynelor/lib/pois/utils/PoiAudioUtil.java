/*
 * Makes sure an audio file exists on storage for every tour POI of both days, and starts a
 * background download for any that are missing. audioExists builds the expected file names once,
 * checks each file, and fills the caller's list with the missing names; checkAudio turns that list
 * into local names and server URLs and hands them to DownloadAsyncTask.
 */
package com.cynelor.lib.pois.utils;

import android.content.Context;

import com.cynelor.lib.activities.IntroActivity;
import com.cynelor.lib.common.CyneLorConstants;
import com.cynelor.lib.common.utils.DownloadAsyncTask;
import com.cynelor.lib.db.dao.DaoFactory;
import com.cynelor.lib.db.model.POIModel;
import com.cynelor.lib.pois.common.POIConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PoiAudioUtil {
	
	/**
	 * Built on the first audioExists call and kept for the life of the process, so tour POIs added
	 * to the database later are not checked.
	 */
	private static List<String> audioFilenames = null;
	
	public static void checkAudio(Context context) {
		List<String> audioFilenames2Download = new ArrayList<String>();
		boolean audioExists = audioExists(context, audioFilenames2Download);
		if (!audioExists) {
			// Both arrays are sized to the number of missing files and filled in the same order,
			// so index i of filenames matches index i of filenamesUrl.
			String[] filenames = new String[audioFilenames2Download.size()];
			String[] filenamesUrl = new String[audioFilenames2Download.size()];
			// prepare file names for mp3 download
			int i=0;
			for(String iFilename : audioFilenames2Download) {
				filenames[i] = iFilename+CyneLorConstants.Extension.AUDIO_MP3;
				filenamesUrl[i] = "http://cityguide.example/sync/" +iFilename+CyneLorConstants.Extension.AUDIO_MP3;
				i++;
			}
			// download mp3 in background
			new DownloadAsyncTask(context, IntroActivity.class, CyneLorConstants.SDCARD_AUDIO_PATH, filenames).execute(filenamesUrl);
		}
	}
	
	private static List<String> initAudioFilenames(Context context) {
		List<String> audioFilenames = new ArrayList<String>();
		// First-day ids come before second-day ids. A POI in both queries would appear twice.
		List<POIModel> poisTourFistDay = DaoFactory.getPOIDAO(context).getPoisByType(POIConstants.Type.TOUR_FIST_DAY);
		for (POIModel i: poisTourFistDay) {
			audioFilenames.add(POIConstants.Identifier.POI_TOUR_AUDIO+i.getId());
		}
		List<POIModel> poisTourSecondDay = DaoFactory.getPOIDAO(context).getPoisByType(POIConstants.Type.TOUR_SECOND_DAY);
		for (POIModel i: poisTourSecondDay) {
			audioFilenames.add(POIConstants.Identifier.POI_TOUR_AUDIO+i.getId());
		}
		return audioFilenames;
	}

	/**
	 * Appends the names of missing files, without extension, to the caller's list and returns true
	 * only if that list is empty afterwards. A list passed in non-empty therefore always gives
	 * false.
	 */
	public static boolean audioExists(Context context, List<String> audioFilenames2Download) {
		if (audioFilenames==null) {
			audioFilenames = initAudioFilenames(context);
		}
		for (String iFilename: audioFilenames) {
			// The expected path is the audio folder, a separator, the name, then the mp3
			// extension.
			File file = new File(CyneLorConstants.SDCARD_AUDIO_PATH + CyneLorConstants.PATH_SEPARATOR + iFilename + CyneLorConstants.Extension.AUDIO_MP3);
			if (!file.exists()) {
				audioFilenames2Download.add(iFilename);
			}
		}
		return audioFilenames2Download.isEmpty();
	}
}
