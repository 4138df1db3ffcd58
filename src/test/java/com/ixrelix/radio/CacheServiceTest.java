/*
 * Drives AudioCacheService through action intents passed to onStartCommand. It then runs whichever
 * intent service the cache started (FileDownloader, AudioCacheSaver or AudioCacheLoader) and reads
 * back the broadcasts the cache sent. command builds each intent. runStarted takes the next
 * started service, checks its class and drains its worker looper and then the main looper. sent
 * turns the broadcasts into short strings and clears them, so each call sees only what happened
 * since the last one. One StreamServer on port 8765 serves every test in the class, while setUp
 * gives each test a fresh service.
 */
package com.ixrelix.radio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixrelix.radio.stubs.StreamServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * AudioCacheService by its intents, with FileDownloader, AudioCacheSaver and AudioCacheLoader
 * run as Android would run the services it starts, against the stream server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {
	/**
	 * Prefixes only: command appends the action name, and sent strips BROADCAST so a broadcast
	 * reads as "STATUS_CHANGE" or "DOWNLOADED".
	 */
	private static final String ACTION = "com.ixrelix.radio.AudioCache.action.";
	private static final String BROADCAST = "com.ixrelix.radio.AudioCache.broadcast.";
	/**
	 * Host and port must match the server started in startServer; the cached file is expected to
	 * be named after the last path segment, song72.mp3.
	 */
	private static final String SONG = "http://localhost:8765/files/song72.mp3";
	private static StreamServer server;

	private final Application app = RuntimeEnvironment.getApplication();
	private AudioCacheService service;

	@BeforeClass
	public static void startServer() throws Exception {
		// Static and started once, so every test and every URL in this class shares port 8765.
		server = StreamServer.start(8765);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// create() only runs onCreate; the system never starts this service, so tests call its
		// methods and onStartCommand directly.
		service = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	private void command(String action, String extra, String value) {
		// For example, command("DOWNLOAD", "FROM_URI", SONG) sends action
		// "com.ixrelix.radio.AudioCache.action.DOWNLOAD" with extra
		// "com.ixrelix.radio.extra.FROM_URI" set to SONG.
		service.onStartCommand(new Intent(ACTION + action).putExtra("com.ixrelix.radio.extra." + extra, value), 0, 1);
	}

	/** Runs the intent service that the cache service started last, then delivers the broadcasts. */
	private void runStarted(Class<? extends IntentService> type) {
		// Taking the intent off the queue means a later call sees the following start, and the
		// null checks elsewhere see none left.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		IntentService started = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		// An IntentService handles its intent on its own looper thread, so onHandleIntent runs
		// only when that looper, read from the private field, is idled.
		shadowOf((Looper) ReflectionHelpers.getField(started, "mServiceLooper")).idle();
		// Idling the main looper afterwards runs anything the worker posted there before the test
		// reads broadcasts.
		ShadowLooper.idleMainLooper();
	}

	/** The cache service's broadcasts so far, a status change with its status. */
	private List<String> sent() {
		List<String> sent = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().startsWith(BROADCAST)) {
				String status = intent.getStringExtra("com.ixrelix.radio.extra.STATUS");
				// An intent "...broadcast.STATUS_CHANGE" with STATUS "QUEUED" becomes
				// "STATUS_CHANGE:QUEUED"; one with no STATUS, such as "...broadcast.DOWNLOADED",
				// stays "DOWNLOADED".
				sent.add(intent.getAction().substring(BROADCAST.length()) + (status != null ? ":" + status : ""));
			}
		}
		// Tests call sent() without using the result just to throw away broadcasts caused by their
		// setup.
		shadowOf(app).clearBroadcastIntents();
		return sent;
	}

	@Test
	public void downloadsAFileThenFindsItInTheCache() {
		command("DOWNLOAD", "FROM_URI", SONG);
		runStarted(FileDownloader.class);
		assertEquals(asList("STATUS_CHANGE:QUEUED", "STATUS_CHANGE:DOWNLOADING", "DOWNLOADING",
				"STATUS_CHANGE:DOWNLOADED", "DOWNLOADED"), sent());
		File file = new File(service.getFilePath(SONG));
		assertEquals(new File(service.getDirectory(), "song72.mp3"), file);
		// 38 * 417 = 15846 bytes, so the whole body the server sends must be written, no more and
		// no less.
		assertEquals(38 * 417, file.length());
		assertTrue(service.isCached(SONG));

		command("DOWNLOAD", "FROM_URI", SONG);
		// A URI already cached starts no downloader and only reports READY and ALREADY_IN_CACHE.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(asList("STATUS_CHANGE:READY", "ALREADY_IN_CACHE"), sent());
	}

	@Test
	public void noNetworkStartsNoDownload() {
		// With no active network, download returns false before any entry is added, which is why
		// contains stays false.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(service.download(SONG, false, false));
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(service.contains(SONG));
	}

	@Test
	public void deleteRemovesTheCachedFileWithoutANetwork() throws Exception {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		File file = new File(app.getCacheDir(), "song72.mp3");
		new FileOutputStream(file).close();
		service.setFilePath(SONG, file.getPath());
		service.setDownloaded(SONG, true);
		sent();
		// AsyncTask work then runs on the calling thread inside command, and idling the main
		// looper runs its completion step, so the file is gone before the asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		command("DELETE", "FROM_URI", SONG);
		ShadowLooper.idleMainLooper();
		assertFalse(file.exists());
		assertFalse(service.isCached(SONG));
		assertEquals(asList("STATUS_CHANGE:NONE", "DELETED"), sent());

		// an entry whose file is already gone is no longer ready to play either
		service.setDownloaded(SONG, true);
		// The file was deleted above, so this entry claims a download that no longer exists;
		// deleting it sends only the status change, without DELETED.
		service.setStatus(SONG, CacheState.READY);
		sent();
		command("DELETE", "FROM_URI", SONG);
		assertFalse(service.isCached(SONG));
		assertEquals(asList("STATUS_CHANGE:NONE"), sent());
	}

	@Test
	public void savedCacheLoadsBackTheSameItems() {
		service.setFilePath(SONG, "/cache/song72.mp3");
		service.setDownloaded(SONG, true);
		service.setStatus(SONG, CacheState.DOWNLOADED);
		sent();
		command("SAVE_CACHE", "FILENAME", "test_cache.dat");
		runStarted(AudioCacheSaver.class);
		// A new empty map ensures the asserts below can only pass from what the loader read back
		// from test_cache.dat.
		service.cache = new AudioCacheMap();
		command("LOAD_CACHE", "FILENAME", "test_cache.dat");
		runStarted(AudioCacheLoader.class);
		// Save and load each send one broadcast and no status changes.
		assertEquals(asList("SAVED", "LOADED"), sent());
		assertEquals("/cache/song72.mp3", service.getFilePath(SONG));
		assertTrue(service.isCached(SONG));
		assertEquals(CacheState.DOWNLOADED, service.getStatus(SONG));
	}

	@Test
	public void cancelStopsTheDownloadAndDropsThePart() throws Exception {
		// A live stream path has no end, so the downloader keeps writing until it is cancelled.
		String live = "http://localhost:8765/stream/station72";
		command("DOWNLOAD", "FROM_URI", live);
		ServiceController<FileDownloader> downloader = Robolectric
				.buildService(FileDownloader.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		File part = new File(service.getFilePath(live));
		// Waits at most 100 × 50 ms = 5 s for the first bytes to land.
		for (int i = 0; i < 100 && part.length() == 0; i++) {
			Thread.sleep(50);
		}
		assertTrue(part.length() > 0);
		ShadowLooper.idleMainLooper();
		service.cancelDownload(live);
		// cancelDownload starts FileDownloader again; handing that intent to the same controller
		// as start 2 reaches the instance that is downloading.
		downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		// the system then destroys the stopped service, which ends its worker
		Thread worker = ((Looper) ReflectionHelpers.getField(downloader.get(), "mServiceLooper")).getThread();
		downloader.destroy();
		worker.join(5000);
		ShadowLooper.idleMainLooper();
		assertFalse(part.exists());
		assertEquals(CacheState.CANCELLED, service.getStatus(live));
	}

	@Test
	public void cancelWithNoDownloadRunningSendsNoError() {
		// Only the status is set, so the cancel reaches a FileDownloader with no download running.
		service.setStatus(SONG, CacheState.DOWNLOADING);
		sent();
		service.cancelDownload(SONG);
		runStarted(FileDownloader.class);
		assertEquals(asList(), sent());
		assertEquals(CacheState.DOWNLOADING, service.getStatus(SONG));
	}

	@Test
	public void unacceptableContentTypeIsAnError() {
		String page = "http://localhost:8765/7.html";
		command("DOWNLOAD", "FROM_URI", page);
		runStarted(FileDownloader.class);
		// The fifth broadcast must be the bare ERROR one, and no file may remain for the refused
		// content.
		assertEquals("ERROR", sent().get(4));
		assertEquals(CacheState.ERROR, service.getStatus(page));
		assertFalse(new File(service.getFilePath(page)).exists());
	}
}
