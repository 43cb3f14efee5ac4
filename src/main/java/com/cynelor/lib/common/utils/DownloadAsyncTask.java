/*
 * Downloads one file or a list of files over HTTP into one directory, shows a horizontal progress
 * dialog, and then starts a given activity. The constructor used fixes the mode: filename for a
 * single file, or filenames for several. The dialog is set up and shown before execute() is
 * called. doInBackground gets the URLs from execute(): url[0] in single mode, or url[i] paired
 * with filenames[i]. download() adds to two shared counters, turns them into a percentage and
 * publishes it, and onProgressUpdate applies that percentage to the dialog on the UI thread.
 * onPostExecute closes the dialog whether the task succeeded or failed.
 */
package com.cynelor.lib.common.utils;

import static com.cynelor.lib.common.CyneLorConstants.Extension.ARCHIVE_ZIP;
import static com.cynelor.lib.common.CyneLorConstants.Extension.VIDEO_MP4;
import static com.cynelor.lib.common.CyneLorConstants.PATH_SEPARATOR;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.cynelor.lib.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<String, String, String> {

	/**
	 * This activity is started with FLAG_ACTIVITY_CLEAR_TOP only after every file is written
	 * without an exception.
	 */
	private Class<?> nextActivity;
	
	private Context context;

	private ProgressDialog mProgressDialog;
	
	/**
	 * The directory is created with mkdirs() before each file is written.
	 */
	private String filePath;
	
	/**
	 * A non-null value selects single-file mode in doInBackground; otherwise filenames is read.
	 */
	private String filename;

	private String[] filenames;

	/**
	 * Bytes read so far across all files; this is the numerator of the published percentage.
	 */
	private long downloadedSizeForAllFiles = 0;

	/**
	 * The denominator: the sum of every Content-Length in multi-file mode, or the single file's
	 * length set inside download().
	 */
	private long totalSizeForAllFiles = 0;

	/**
	 * Download a single file (zipped map or animation)
	 */
	public DownloadAsyncTask(Context context, Class<?> nextActivity, String filepath, String filename) {
		this(context, nextActivity, filepath);
		
		this.filename = filename;
		
		// The extension starts at the first dot, so "belgrade.zip" gives ".zip". "a.b.mp4" gives
		// ".b.mp4", which matches neither branch and leaves the dialog without a message.
		String extension = filename.substring(filename.indexOf("."));
		
		if (ARCHIVE_ZIP.equals(extension)) {
			mProgressDialog.setMessage(context.getResources().getText(R.string.downloadOfflineMap));
		} else if (VIDEO_MP4.equals(extension)) {
			mProgressDialog.setMessage(context.getResources().getText(R.string.downloadAnimation));
		}
		
		mProgressDialog.show();
	}

	/**
	 * Download multiple audio files
	 */
	public DownloadAsyncTask(Context context, Class<?> nextActivity, String filepath, String[] filenames		) {
		this(context, nextActivity, filepath);

		this.filenames = filenames;
	
		mProgressDialog.setMessage(context.getResources().getText(R.string.downloadAudio));

		mProgressDialog.show();
	}
	
	/**
	 * A shared base that stores the arguments and builds the dialog without showing it. The
	 * horizontal style shows a 0–100 bar, and setCancelable(false) stops the user from dismissing
	 * it while files download.
	 */
	public DownloadAsyncTask(Context context, Class<?> nextActivity, String filepath) {
		
		this.context = context;

		this.nextActivity = nextActivity;
		
		this.filePath = filepath;

		mProgressDialog = new ProgressDialog(context);

		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		mProgressDialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			
			if (downloadedSizeForAllFiles > 0) {
				downloadedSizeForAllFiles = 0;
			}
			
			if (filename != null) {
				download(url[0], filename);
			} else {
				// All sizes are fetched first, one connection per URL, so the percentage covers
				// the whole batch. For example, files of 300 and 700 bytes give a total of 1000,
				// and the bar reads 30 once the first file is done.
				calculateTotalSize(url);
				for (int i = 0; i < filenames.length; i++) {
					download(url[i], filenames[i]);
				}
			}
			
			// This is reached only when no exception occurs. On any failure the stack trace is
			// printed, this launch is skipped, and null still goes to onPostExecute.
			Intent startNextActivity = new Intent(context, nextActivity);
			
			startNextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(startNextActivity);
			
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return null;
	}
	
	private void calculateTotalSize(String[] urls) throws MalformedURLException, IOException {
		
		if (totalSizeForAllFiles > 0) {
			totalSizeForAllFiles = 0;
		}

		for (String url : urls) {
			URL file = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) file.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			
			// The value returned by getContentLength() is added as it is; this includes -1 when
			// the server sends no length.
			totalSizeForAllFiles += urlConnection.getContentLength();
		}
	}

	/**
	 * Opens a GET connection, makes sure the directory exists, writes the body to
	 * filePath/filename in 1 KB chunks and publishes the percentage after each chunk. If reading
	 * fails, the file is deleted and the IOException is rethrown to doInBackground.
	 */
	protected void download(String downloadUrl, String filename) throws MalformedURLException, IOException {
		//get url
		URL file = new URL(downloadUrl);

		//open connection
		HttpURLConnection urlConnection = (HttpURLConnection) file.openConnection();
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoInput(true);
		urlConnection.connect();
		
		//create directory - if it does not exist
		File sdcardDirectory = new File(filePath + PATH_SEPARATOR);
		sdcardDirectory.mkdirs();
		
		//create file
		File outputFile = new File(sdcardDirectory, filename);
		
		if (outputFile.createNewFile()) {
			outputFile.createNewFile();
		}
		
		// FileOutputStream truncates an existing file, so a repeated download replaces the old
		// content.
		FileOutputStream fileOutput = new FileOutputStream(outputFile);
		
		InputStream inputStream = null;

		try {
			//get input from connection
			inputStream = new BufferedInputStream(urlConnection.getInputStream());
		
			int totalSize = urlConnection.getContentLength();
		
			// In single-file mode calculateTotalSize is never called, so the total is still 0 here
			// and takes this file's length. In multi-file mode it is already non-zero and is kept.
			if (totalSizeForAllFiles == 0) {
				totalSizeForAllFiles = totalSize;
			}
		
			int downloadedSize = 0;
			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSizeForAllFiles += bufferLength;
				downloadedSize += bufferLength;
				Log.i("Progress on file " + filename + ":", "downloadedSize:" + downloadedSize + "totalSize:" + totalSize);
				Log.i("Total Progress: ", "downloadedSize:" + downloadedSizeForAllFiles + "totalSize:" + totalSizeForAllFiles);
				// The multiplication is done in long, before the cast, so large byte counts do not
				// overflow int. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
				publishProgress("" + (int) ((downloadedSizeForAllFiles * 100) / (totalSizeForAllFiles)));
			}

			// This only logs; a size mismatch does not count as a failure.
			if (downloadedSize == totalSize) {
				Log.i("Downloaded", filename);
			}
		} catch (IOException e) {
			// a partial file would pass for a downloaded one on the next start
			outputFile.delete();
			throw e;
		} finally {
			fileOutput.close();
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		Log.d("ANDRO_ASYNC", progress[0]);
		// The percentage crosses over as a string and is parsed back here. It is set directly on
		// the bar, whose default maximum is 100.
		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(String unused) {
		// every download ends here, done or failed, so the dialog is closed once, on the UI thread
		mProgressDialog.dismiss();
	}
}
