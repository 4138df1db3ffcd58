/*
 * Checks Radio115572's track info flow. Picking Track info from a row menu shows a ProgressDialog,
 * the loader's background work waits in a list until finish() runs it and the main looper, and the
 * info dialog then appears. setUp swaps the AsyncTask executor for background::add before the
 * screen opens, so each task the screen starts is only queued, and a test can inspect the progress
 * state, cancel it or let it finish. The text helper returns null for a hidden field, so a null
 * assertion means the field is hidden. The playlist comes from the manager, which expands it from
 * the local server.
 */
package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Track info on screen 115572: the row menu's Track info shows the progress dialog, runs the loader in
 * the background and shows the info dialog. The station's playlist comes from its manager, which
 * expands it from the stream server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	/**
	 * The expected dialog texts join their lines with the platform line separator.
	 */
	private static final String NL = System.getProperty("line.separator");
	@Rule
	public final ScreenHarness<Radio115572> h = new ScreenHarness<>(Radio115572.class);
	/** The AsyncTask executor: tasks wait here until the test runs them. */
	private final List<Runnable> background = new ArrayList<>();
	private Radio115572 screen;

	@Before
	public void setUp() throws Exception {
		// Must be set before the screen opens; otherwise tasks started while it opens would run on
		// the usual executor.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		h.serve();
		screen = h.open();
		h.settleUntil(() -> screen.playlist != null);
	}

	/** Picks the row menu's Track info, as the menu item onCreateContextMenu adds does. */
	private Dialog chooseTrackInfo(int row) throws Exception {
		// Group 6 is Track info, and the item id picks the row; the latest dialog is then the
		// progress dialog.
		h.rowMenu(6, row);
		return ShadowDialog.getLatestDialog();
	}

	/** Runs the waiting background work, then the main thread. */
	private Dialog finish() {
		// Runs a snapshot of the queue; the clear below also drops any task queued during these
		// runs without running it.
		for (Runnable task : new ArrayList<>(background)) {
			task.run();
		}
		background.clear();
		// The main looper then delivers the loader's result and shows the info dialog.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		// Returns null unless the field is VISIBLE, so hidden fields compare as null.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private static void registerTags(DataSource source, String artist, String album, String year) {
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
	}

	@Test
	public void liveStreamShowsStatusListenersAndBitrate() throws Exception {
		URL stream = new URL("http://localhost:8765/stream/station72");
		// Two open connections; reading one byte from each makes the server count both listeners.
		try (InputStream first = stream.openStream(); InputStream second = stream.openStream()) {
			first.read(); // the stand-in counts a listener once its audio flows
			second.read();
			// Track info first shows a progress dialog while the loader is only queued.
			assertTrue(chooseTrackInfo(0) instanceof ProgressDialog);
			Dialog info = finish();
			assertTrue(info instanceof AlertDialog);
			// For the live stream, the title field holds the title, a blank line, and the stream's
			// name.
			assertEquals("Station 72 Live" + NL + NL + "station72", text(info, R.id.title_text));
			// The status text lists online state, listeners, peak, maximum and bitrate, one per
			// line, built from the server's status page.
			assertEquals("Stream is online" + NL + "Listeners: 2 (1 unique)" + NL + "Peak listeners: 2" + NL
					+ "Max listeners: 32" + NL + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));
			assertEquals("The live stream of station 72", text(info, R.id.description_text));
			assertNull(text(info, R.id.artist_text));
		}
	}

	@Test
	public void liveStreamWithoutStatusPageShowsTitleOnly() throws Exception {
		// With the server stopped, no status page can be read, so only the plain title shows and
		// the status field is hidden.
		h.server.stop();
		chooseTrackInfo(0);
		Dialog info = finish();
		assertEquals("Station 72 Live", text(info, R.id.title_text));
		assertNull(text(info, R.id.shoutcast_text));
	}

	@Test
	public void assetTrackShowsItsTags() throws Exception {
		// Maps any asset descriptor to "asset@" plus its start offset, so the tags registered
		// below match the screen's lookup of the same asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		try (AssetFileDescriptor asset = h.app.getAssets().openFd(screen.playlist.getFolder() + "/jingle.wav")) {
			registerTags(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()), "The Jinglers", "Station Sounds", "2009");
		}
		// Row 1 is the asset jingle.
		chooseTrackInfo(1);
		Dialog info = finish();
		assertEquals("Station 72 Jingle", text(info, R.id.title_text));
		assertEquals("The Jinglers", text(info, R.id.artist_text));
		assertEquals("Station Sounds", text(info, R.id.album_text));
		assertEquals("2009", text(info, R.id.year_text));
		assertEquals("Morning jingle", text(info, R.id.description_text));
		assertNull(text(info, R.id.shoutcast_text));
	}

	/** The screen posts Radio115572ShowTrackTask when the asset won't open: the dialog, not the toast. */
	@Test
	public void missingAssetShowsTitleAndDescriptionOnly() throws Exception {
		// the station 73 entries, looked up in a folder that has none of its assets
		screen.playlist = new PlaylistExpander(screen).setFolder("Radio115572/gone")
				.fromResources(screen, R.array.Radio115573_track_files, R.array.Radio115573_track_titles,
						R.array.Radio115573_track_descriptions, R.array.Radio115573_track_types)
				.build();
		// Row 1 of the station 73 playlist, whose folder has none of its assets.
		chooseTrackInfo(1);
		Dialog info = finish();
		// No toast: a missing asset still leads to the info dialog.
		assertNull(ShadowToast.getLatestToast());
		assertEquals("Station 73 Jingle", text(info, R.id.title_text));
		assertEquals("Evening jingle", text(info, R.id.description_text));
		assertNull(text(info, R.id.artist_text));
		// The screen clears loaderTask once the task has finished.
		assertNull(screen.loaderTask);
	}

	@Test
	public void progressDialogWithoutAPendingTrackShowsTheToast() {
		// Dialog 3 is the progress dialog; with no track pending, it must not stay open.
		screen.showDialog(3);
		ShadowLooper.idleMainLooper();
		assertEquals(h.app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		// No dialog is kept under id 3 after the toast.
		assertNull(shadowOf(screen).getDialogById(3));
		assertFalse(screen.showingTrackInfo);
	}

	@Test
	public void cancellingTheProgressDialogStopsTheFetch() throws Exception {
		Dialog progress = chooseTrackInfo(2);
		// Kept because the screen clears its loaderTask field on cancel.
		AsyncTask task = screen.loaderTask;
		progress.cancel();
		ShadowLooper.idleMainLooper();
		// Cancelling the progress dialog must cancel the queued task.
		assertTrue(task.isCancelled());
		assertNull(screen.loaderTask);
		// Running the queue afterwards leaves the progress dialog as the latest one, so no info
		// dialog appears.
		assertSame(progress, finish());
		assertFalse(screen.showingTrackInfo);
	}
}
