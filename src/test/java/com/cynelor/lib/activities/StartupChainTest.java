/*
 * Drives the startup chain of activities under Robolectric from InitActivity and checks which
 * screen each step reaches and which files end up under the app's map, video and audio paths. Each
 * test gets a fresh app and a StandInServer over a new temporary data folder, and tearDown stops
 * it. Tests that stop the server early set the field to null, so tearDown receives null. The three
 * cases are a first run with the server answering, a run with no active network, and a run whose
 * proxy answers 500 to every request.
 */
package com.cynelor.lib.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.VideoView;

import com.cynelor.lib.AppHost;
import com.cynelor.lib.AppTestSupport;
import com.cynelor.lib.common.CyneLorConstants;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class StartupChainTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Context app;
	private StandInServer server;
	private final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.freshApp();
		server = AppTestSupport.startStandIn(temp.newFolder("data"));
	}

	@After
	public void tearDown() {
		AppTestSupport.stopStandIn(server);
	}

	/**
	 * Each call moves one screen along the chain. The class of the activity that host.followNext
	 * returns must equal expected, so the order of calls in a test is the order of the chain.
	 */
	private void assertScreen(Class<?> expected) throws Exception {
		assertEquals(expected, host.followNext().getClass());
	}

	@Test
	public void firstRunDownloadsMapVideoAndTourAudioThenOpensTheMenu() throws Exception {
		host.start(new Intent(app, InitActivity.class));
		assertScreen(InitMapActivity.class);
		assertScreen(InitVideoActivity.class);
		assertScreen(InitAudioActivity.class);
		assertScreen(IntroActivity.class);

		// The map written to disk must match the served stubs/files/sync/city.zip byte for byte,
		// though it is stored as belgrade.zip.
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/sync/city.zip").toPath()),
				Files.readAllBytes(new File(CyneLorConstants.SDCARD_MAP_PATH, "belgrade.zip").toPath()));
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/sync/intro320x480.mp4").toPath()),
				Files.readAllBytes(new File(CyneLorConstants.SDCARD_VIDEO_PATH, "intro.mp4").toPath()));
		// There are eleven tour stops, 11 to 18 and 21 to 23, and each needs its own mp3. The stop
		// number is the assertion message, so a failure names the missing file.
		for (String stop : new String[] { "11", "12", "13", "14", "15", "16", "17", "18", "21", "22", "23" }) {
			assertTrue(stop, new File(CyneLorConstants.SDCARD_AUDIO_PATH, "poi_tour_audio_" + stop + ".mp3").isFile());
		}

		// the intro plays the video; when it ends the menu opens
		VideoView video = (VideoView) ((android.widget.LinearLayout) host.current().findViewById(com.cynelor.lib.R.id.introView)).getChildAt(0);
		// Calling the completion listener directly ends playback without waiting for the clip to
		// run.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertScreen(MenuActivity.class);

		// the first run's sync, and the photo caching it starts, end before the next test
		AppTestSupport.waitFor(() -> host.ranPendingWork() && shadowOf((android.app.Application) app).getBroadcastIntents().stream()
				.anyMatch(i -> CyneLorConstants.Broadcast.ACTION_PHOTOS_CACHED.equals(i.getAction())));
	}

	@Test
	public void withoutNetworkTheChainMovesOnWithoutDownloads() throws Exception {
		// Clearing the active network info is what the offline case rests on. The server is also
		// stopped, so any request that did go out finds nothing listening.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		AppTestSupport.stopStandIn(server);
		server = null;

		host.start(new Intent(app, InitActivity.class));
		assertScreen(InitMapActivity.class);
		assertScreen(InitVideoActivity.class);
		assertScreen(InitAudioActivity.class);
		assertScreen(IntroActivity.class);
		assertScreen(MenuActivity.class);

		// Nothing is written in this case; not even the audio folder is created.
		assertFalse(new File(CyneLorConstants.SDCARD_MAP_PATH, "belgrade.zip").exists());
		assertFalse(new File(CyneLorConstants.SDCARD_VIDEO_PATH, "intro.mp4").exists());
		assertFalse(new File(CyneLorConstants.SDCARD_AUDIO_PATH).exists());
	}

	@Test
	public void aFailedDownloadClosesItsProgressDialogAndLeavesNoPartOfTheFile() throws Exception {
		AppTestSupport.stopStandIn(server);
		server = null;
		// Port 0 lets the system pick a free port. The handler answers every path with 500 and no
		// body (length -1).
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		// Pointing the JVM's HTTP proxy at the failing server sends the app's plain-HTTP requests
		// there without changing the app's URLs.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
		try {
			host.start(new Intent(app, InitActivity.class));
			assertScreen(InitMapActivity.class);
			// The latest dialog right after InitMapActivity opens is taken as the download's
			// progress dialog. Once pending work has run and that dialog is hidden, no partial
			// belgrade.zip may remain.
			Dialog progress = ShadowDialog.getLatestDialog();
			AppTestSupport.waitFor(() -> host.ranPendingWork() && !progress.isShowing());
			assertFalse(new File(CyneLorConstants.SDCARD_MAP_PATH, "belgrade.zip").exists());
		} finally {
			// Stopped in finally so that a failed assertion still frees the port.
			failing.stop(0);
		}
	}
}
