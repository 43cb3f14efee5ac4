/*
 * Collects the string constants the library shares: preference keys, storage paths, web and sync
 * endpoints, broadcast actions, resource type names, font files and file extensions. Most paths
 * and URLs are built by joining constants declared above them with PATH_SEPARATOR or a suffix, so
 * a change to a base value carries into every value built from it.
 */
package com.cynelor.lib.common;

import android.os.Environment;

public class CyneLorConstants {
	
	// Shared Preferences
    public static final String BG_PREFS_NAME = "CyneLorPrefs";
    public static final String PREF_INTERNET_MODE = "InternetMode";
    public static final String NEXT_AUDIO_FILENAME = "nextAudioFilename";
    public static final String NEXT_AUDIO_FILENAMEURL = "nextAudioFilenameUrl";
    public static final String NEXT_AUDIO_INDEX = "nextAudioIndex";
    
    public static final String PATH_SEPARATOR = "/";
    /**
     * This is computed once, when the class is first loaded, from the external storage root; every
     * SDCARD_* path built from it keeps that root. For example, a root of /storage/x gives
     * SDCARD_AUDIO_PATH = /storage/x/cynelor/audio.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String SDCARD_APP_PATH = SDCARD + PATH_SEPARATOR + "cynelor";
    public static final String SDCARD_AUDIO_PATH = SDCARD_APP_PATH + PATH_SEPARATOR + "audio";
    public static final String SDCARD_VIDEO_PATH = SDCARD_APP_PATH + PATH_SEPARATOR + "video";
    public static final String SDCARD_PLACES_PATH = SDCARD_APP_PATH + PATH_SEPARATOR + "places";
    /**
     * Unlike the other paths, this sits directly under the storage root and not inside the app
     * folder.
     */
    public static final String SDCARD_MAP_PATH = SDCARD + PATH_SEPARATOR + "osmdroid";

    //Web
    public static final String WEB_URL = "http://appsite.example";
    public static final String WEB_SYNC_URL = WEB_URL + "/sync";
    
    //Map
    public static final String MAP_URL = WEB_SYNC_URL + "/belgrade.zip";
    /**
     * This repeats the last segment of MAP_URL as a separate literal, so changing one does not
     * change the other.
     */
    public static final String MAP_FILENAME = "belgrade.zip";
    
    //animation
    public static final String INTRO_VIDEO_FILENAME = "intro"; //without extension!

    public static class Broadcast {
    	public static final String ACTION_DB_UPDATED = "com.cynelor.broadcast.DB_UPDATED";
    	public static final String ACTION_PHOTOS_CACHED = "com.cynelor.broadcast.PHOTOS_CACHED";
    }
    
    /**
     * The values match Android resource type names, as in the res/raw and res/drawable folders.
     */
    public static class Resources {
    	public static final String STRING = "string";
    	public static final String ARRAY = "array";
    	public static final String RAW = "raw";
    	public static final String DRAWABLE = "drawable";
    }
    
    public static class Fonts {
        public static final String DIR = "fonts";
        public static final String ROBOTO_MEDIUM = "RobotoMedium.ttf";
        public static final String ROBOTO_REGULAR = "RobotoRegular.ttf";
        public static final String ROBOTO_BOLD = "RobotoBold.ttf";
        public static final String ROBOTO_LIGHT = "RobotoLight.ttf";
        public static final String LEXIA_TYPE_AD = "LexiaTypoAd.ttf";
    }
    
    /**
     * Each extension keeps its leading dot, because DownloadAsyncTask compares these against
     * filename.substring(filename.indexOf(".")).
     */
    public static class Extension {
    	public static final String AUDIO_MP3 = ".mp3";
    	public static final String VIDEO_MP4 = ".mp4";
    	public static final String ARCHIVE_ZIP = ".zip";
    }
    
    public static class Sync {

    	/**
    	 * The sync endpoints are built on their own base URL, not on WEB_URL.
    	 */
    	public static final String BG_SYNC_SERVICE_URL = "http://syncservice.example";
    	public static final String PLACES_URL = BG_SYNC_SERVICE_URL + "/places.json";
    	public static final String GROUPS_URL = BG_SYNC_SERVICE_URL + "/groups.json";
    }
}
