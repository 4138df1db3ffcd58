/*
 * Runs one scenario on every station's playlist manager, each an IntentService class found by name
 * from STATIONS with its own action prefix, preference file and static current playlist. For each
 * station it fails an expand with no playlist, then expands and saves, and loads the result back.
 * It then loads from stale, broken and missing files, saves again, and finally cancels. Each step
 * checks the first broadcast and the STATUS string stored in preferences. The station field is
 * shared state read by name, manager, intent, storedStatus and file, so the loop sets it first.
 * The server is started and stopped around each test.
 */
package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixrelix.radio.stubs.StreamServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Every playlist manager, each its own copy, driven by its intents: LOAD, EXPAND, SAVE and
 * CANCEL with their broadcasts and the status kept in the manager's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {

	/**
	 * "72" gives class com.ixrelix.radio.Radio115572_PlaylistManager and action prefix
	 * com.ixrelix.radio.Radio115572.PlaylistManager.
	 */
	private static final String[] STATIONS = { "72", "73", "74", "75", "76", "77", "78", "91", "93", "94" };
	private static final String EXTRA = "com.ixrelix.radio.PlaylistManager.extra.";

	private Application app;
	private StreamServer server;
	private String station;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StreamServer.start(8765);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String name() {
		// Used as the prefix for actions and broadcasts and as the preference file name.
		return "com.ixrelix.radio.Radio1155" + station + ".PlaylistManager";
	}

	@SuppressWarnings("unchecked")
	private Class<? extends IntentService> manager() throws Exception {
		// The class name joins with an underscore where the action prefix in name() uses a dot.
		return (Class<? extends IntentService>) Class.forName("com.ixrelix.radio.Radio1155" + station + "_PlaylistManager");
	}

	private Intent intent(String action) {
		// Each station reads and writes its own file, p72.json for station 72, in the app's files
		// directory.
		return new Intent(name() + ".action." + action).putExtra(EXTRA + "FILENAME", "p" + station + ".json");
	}

	/** Starts the intent on the controller's service and waits for its worker thread. */
	private Intent run(ServiceController<? extends IntentService> controller, Intent intent) {
		// Clearing first makes the returned intent the first broadcast of this run only.
		shadowOf(app).clearBroadcastIntents();
		controller.withIntent(intent).startCommand(0, 1);
		Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
		// Idling the service's worker looper runs onHandleIntent to completion before the
		// broadcasts are read.
		shadowOf(worker).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Null when nothing was broadcast, so assertBroadcast fails with the station as its
		// message.
		return sent.isEmpty() ? null : sent.get(0);
	}

	private Intent run(Intent intent) throws Exception {
		// A new service each call keeps one run's state out of the next; the CANCEL part reuses
		// one controller for exactly that reason.
		return run(Robolectric.buildService(manager(), intent).create(), intent);
	}

	private Intent expand(boolean save) {
		// Every manager expands station 72's arrays; only the class under test changes.
		return intent("EXPAND")
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio115572_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio115572_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio115572_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio115572_track_types)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save);
	}

	private void setCurrent(Playlist playlist) throws Exception {
		// Both accessors are static, hence the null receiver.
		manager().getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, playlist);
	}

	private Playlist current() throws Exception {
		return (Playlist) manager().getDeclaredMethod("getCurrentPlaylist").invoke(null);
	}

	private String storedStatus() {
		return app.getSharedPreferences(name(), Context.MODE_PRIVATE).getString("STATUS", null);
	}

	private void assertBroadcast(Intent sent, String broadcast, String status) {
		assertNotNull(station, sent);
		assertEquals(station, name() + ".broadcast." + broadcast, sent.getAction());
		if (status != null) {
			assertEquals(station, status, sent.getStringExtra(EXTRA + "STATUS"));
		}
	}

	private File file() {
		return new File(app.getFilesDir(), "p" + station + ".json");
	}

	@Test
	public void expandSaveLoadAndCancelOnEveryManager() throws Exception {
		for (String s : STATIONS) {
			station = s;
			setCurrent(null);
			// With no current playlist, expanding fails and stores ERROR_EXPANDING.
			assertBroadcast(run(expand(false)), "ERROR", "ERROR_EXPANDING");
			assertEquals("ERROR_EXPANDING", storedStatus());

			// The owner differs per station and must come back as the PLAYLIST_ID extra.
			Playlist screen = new PlaylistExpander(app).setFolder("Radio115572/radio_playlist_493574_503402_115572")
					.setOwner("owner" + s).build();
			setCurrent(screen);
			Intent expanded = run(expand(false));
			assertBroadcast(expanded, "PLAYLIST_EXPANDED", null);
			assertEquals("owner" + s, expanded.getStringExtra(EXTRA + "PLAYLIST_ID"));
			assertEquals("EXPANDED", storedStatus());
			// Expanding without SAVE_AFTER_EXPANDING writes no file.
			assertFalse(file().exists());
			Playlist result = current();
			assertTrue(result.matches(screen));
			assertEquals(TrackType.LIVE, result.getItem(0).getSourceType());
			// Expansion turns the playlist entry into more rows: row 3 becomes a remote track
			// served from the local server.
			assertTrue(result.size() > 4);
			assertEquals(TrackType.REMOTE, result.getItem(3).getSourceType());
			assertTrue(result.getUri(3).startsWith("http://localhost:8765/"));

			setCurrent(screen);
			run(expand(true));
			// run returned only the first broadcast; with save on, the saved one must follow it.
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			assertBroadcast(sent.get(0), "PLAYLIST_EXPANDED", null);
			assertBroadcast(sent.get(1), "PLAYLIST_SAVED", null);
			assertEquals("SAVED", storedStatus());
			JSONObject json = new JSONObject(new String(Files.readAllBytes(file().toPath()), "UTF-8"));
			assertEquals("owner" + s, json.getJSONObject("playlist").getString("id"));

			setCurrent(null);
			assertBroadcast(run(intent("LOAD")), "PLAYLIST_LOADED", null);
			// A file just written loads as FRESH.
			assertEquals("FRESH", storedStatus());
			assertEquals(result.size(), current().size());

			// Moving savedAt back 90,000,000 ms (25 hours) makes the file too old to load.
			json.put("savedAt", System.currentTimeMillis() - 90000000L);
			FileOutputStream out = new FileOutputStream(file());
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			assertBroadcast(run(intent("LOAD")), "PLAYLIST_NOT_LOADED", "STALE");
			out = new FileOutputStream(file());
			// A lone "{" is not valid JSON, giving ERROR_LOADING rather than NOT_FOUND.
			out.write('{');
			out.close();
			assertBroadcast(run(intent("LOAD")), "PLAYLIST_NOT_LOADED", "ERROR_LOADING");
			assertTrue(file().delete());
			assertBroadcast(run(intent("LOAD")), "PLAYLIST_NOT_LOADED", "NOT_FOUND");
			assertEquals("NOT_FOUND", storedStatus());

			assertBroadcast(run(intent("SAVE")), "PLAYLIST_SAVED", null);
			assertTrue(file().exists());

			// One controller for the next three runs, so the cancel flag set by CANCEL is seen by
			// the LOAD and EXPAND after it.
			ServiceController<? extends IntentService> controller = Robolectric.buildService(manager()).create();
			run(controller, intent("CANCEL"));
			assertBroadcast(run(controller, intent("LOAD")), "ERROR", "CANCELLED_LOADING");
			assertEquals("CANCELLED_LOADING", storedStatus());
			assertBroadcast(run(controller, expand(false)), "ERROR", "CANCELLED_EXPANDING");
			// A cancelled expand sends only its ERROR, with no PLAYLIST_EXPANDED after it.
			assertEquals(station, 1, shadowOf(app).getBroadcastIntents().size());
			assertEquals("CANCELLED_EXPANDING", storedStatus());
		}
	}
}
