/*
 * Tests screen Radio115573, whose three rows come straight from its arrays: a live stream, a
 * jingle.wav asset and a remote wav file. h runs only AudioService starts here (audioOnly), and
 * setUp settles the screen and hands its playlist to AudioServiceTest.registerMedia. The tests
 * cover the launcher entry and layout, playback controls, modes in preferences, sharing, and track
 * info dialog 2. That dialog is filled from the live server's stream figures or from a file's
 * metadata tags. The server is served only in the live stream info test.
 */
package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Screen 115573, opened from its launcher entry, from its start to track info. It binds
 * AudioService, whose start intents are run here; 115573 is not expandable, so no playlist
 * manager is ever started (settle fails on any other service).
 */
@RunWith(RobolectricTestRunner.class)
public class Radio115573Test {

	/**
	 * Both URLs point at port 8765; only liveStreamInfoComesFromTheStreamServer calls h.serve to
	 * answer them.
	 */
	private static final String LIVE = "http://localhost:8765/stream/station73";
	private static final String REMOTE = "http://localhost:8765/files/song73.wav";

	@Rule
	public final ScreenHarness<Radio115573> h = new ScreenHarness<>(Radio115573.class);
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService audio;
	private Radio115573 screen;

	@Before
	public void setUp() throws Exception {
		// Must be set before open so that settling treats any service other than AudioService as a
		// failure.
		h.audioOnly = true;
		audio = h.audio;
		screen = h.open();
		h.settle();
		AudioServiceTest.registerMedia(app, screen.playlist);
	}

	private Menu optionsMenu() {
		// A PopupMenu only supplies an empty Menu; onCreatePanelMenu fills it as the window would
		// for the options panel.
		Menu menu = new PopupMenu(screen, screen.getListView()).getMenu();
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private String text(int dialog, int id) {
		return ((TextView) shadowOf(screen).getDialogById(dialog).findViewById(id)).getText().toString();
	}

	/** Waits for the track info loader (it runs on a background thread) to show dialog 2. */
	private void awaitTrackInfo() throws Exception {
		// The info loader finishes on another thread, so the test settles until the flag is set,
		// then checks that dialog 2 is the one shown.
		h.settleUntil(() -> screen.showingTrackInfo);
		assertEquals(Integer.valueOf(2), shadowOf(screen).getLastShownDialogId());
	}

	@Test
	public void anotherStationsPlaylistInThePlayerIsLeftThere() throws Exception {
		// A playlist owned by Radio115572 is put in the player before a second 115573 screen
		// opens.
		Playlist other = new PlaylistExpander(app).setFolder("Radio115572/radio_playlist_493574_503402_115572")
				.fromResources(app, R.array.Radio115572_track_files, R.array.Radio115572_track_titles,
						R.array.Radio115572_track_descriptions, R.array.Radio115572_track_types)
				.setOwner(Radio115572.class.getName()).build();
		audio.setPlaylist(other);
		Radio115573 second = Robolectric.buildActivity(Radio115573.class).setup().get();
		h.settle();
		assertEquals(3, second.playlist.size());
		// The new screen builds its own 3 rows but must not replace the player's playlist.
		assertSame(other, audio.getCurrentPlaylist());
	}

	@Test
	public void launcherEntryOpensListBackgroundControlsAndMenu() {
		boolean listed = false;
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
			// Looks among this package's launcher activities for Radio115573.
			listed |= Radio115573.class.getName().equals(entry.activityInfo.name);
		}
		assertTrue(listed);
		assertEquals(3, screen.getListAdapter().getCount());
		assertEquals("Station 73 Live",
				((TextView) screen.getListView().getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		ImageView background = (ImageView) screen.findViewById(R.id.background_image);
		assertEquals(R.drawable.radio115573_background_image,
				shadowOf(background.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, h.visibility(R.id.play));
		assertEquals(View.GONE, h.visibility(R.id.pause));
		assertNotNull(optionsMenu().findItem(R.id.stop));
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		h.tapRow(0);
		assertEquals(PlayerState.Playing, audio.getState());
		assertSame(screen.playlist.getItem(0), audio.getCurrentItem());
		assertEquals("Station 73 Live", h.text(R.id.track_title));
		// 3.5 s of looper time reads "0:03".
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		assertEquals("0:03", h.text(R.id.time_current));
		assertEquals(View.VISIBLE, h.visibility(R.id.pause));
		assertEquals(View.GONE, h.visibility(R.id.play));
	}

	@Test
	public void controlButtonsAndMenuStop() throws Exception {
		h.tapRow(1);
		h.click(R.id.pause);
		assertEquals(PlayerState.Paused, audio.getState());
		assertEquals(View.VISIBLE, h.visibility(R.id.play));
		h.click(R.id.play);
		h.click(R.id.next);
		// After play resumes row 1, next moves to row 2 and prev back to row 1.
		assertSame(screen.playlist.getItem(2), audio.getCurrentItem());
		h.click(R.id.prev);
		assertSame(screen.playlist.getItem(1), audio.getCurrentItem());
		assertEquals(PlayerState.Playing, audio.getState());
		h.click(R.id.stop);
		assertEquals(PlayerState.Stopped, audio.getState());
		h.tapRow(0);
		h.menu(R.id.stop);
		assertEquals(PlayerState.Stopped, audio.getState());
	}

	@Test
	public void shuffleAndRepeatFromBoxesAndMenu() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("com.ixrelix.radio.AudioActivity", 0);
		h.click(R.id.indicator_shuffle_box);
		h.click(R.id.indicator_repeat_box);
		assertEquals(PlaylistMode.SHUFFLE, audio.getPlaybackMode());
		assertEquals(RepeatMode.ONE_TRACK, screen.playlist.repeatMode);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
		h.menu(R.id.shuffle_mode_off);
		h.menu(R.id.repeat_mode_all);
		assertEquals(PlaylistMode.SEQUENTIAL, screen.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, audio.getCurrentPlaylist().repeatMode);
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		h.boxesGoOnFromTheModesSet();
	}

	@Test
	public void playlistIsBuiltStraightFromItsArraysAndNeverSaved() throws Exception {
		assertFalse(Playlist.isExpandable(app, R.array.Radio115573_track_types, R.array.Radio115573_track_files));
		assertEquals("Radio115573/radio_playlist_493574_503402_115573", screen.playlist.getFolder());
		assertEquals(TrackType.LIVE, screen.playlist.getItem(0).getSourceType());
		assertEquals("jingle.wav", screen.playlist.getItem(1).getUri());
		assertEquals(REMOTE, screen.playlist.getItem(2).getUri());
		assertEquals("A song to download", screen.playlist.getItem(2).getDescription());
		// With nothing to expand, the options menu offers no refresh.
		assertNull(optionsMenu().findItem(R.id.refresh));
		h.controller.pause().stop();
		// Pausing and stopping the activity must start no service besides AudioService, or settle
		// fails.
		h.settle();
	}

	@Test
	public void shareFromMenuAndRowMenu() throws Exception {
		h.tapRow(2);
		// Sharing while row 2 plays uses that row's title.
		h.menu(R.id.share);
		Intent shared = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("Listening to Evening Tune", shared.getStringExtra(Intent.EXTRA_TEXT));
		h.rowMenu(4, 0);
		shared = shadowOf(screen).getNextStartedActivity();
		// For the live row, the shared text adds the stream URL after the title.
		assertEquals("Listening to Station 73 Live " + LIVE, shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void liveStreamInfoComesFromTheStreamServer() throws Exception {
		h.serve();
		try (InputStream listener = new URL(LIVE).openStream()) {
			// A connection opened and read before asking for info makes the server report one
			// listener.
			listener.read();
			h.rowMenu(6, 0);
			awaitTrackInfo();
		}
		// The dialog joins its lines with the platform line separator, so the expected text does
		// too.
		String nl = System.getProperty("line.separator");
		assertEquals("Station 73 Live" + nl + nl + "station73", text(2, R.id.title_text));
		assertEquals("Stream is online" + nl + "Listeners: 1 (1 unique)" + nl + "Peak listeners: 1" + nl
				+ "Max listeners: 32" + nl + "Bitrate: 128 kbps", text(2, R.id.shoutcast_text));
		assertEquals("The live stream of station 73", text(2, R.id.description_text));
	}

	@Test
	public void fileInfoComesFromItsTags() throws Exception {
		DataSource source = DataSource.toDataSource(REMOTE);
		// Tags are registered on the data source built from REMOTE, so a retriever given that URL
		// returns them.
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Dusk");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		h.rowMenu(6, 2);
		awaitTrackInfo();
		assertEquals("Evening Tune", text(2, R.id.title_text));
		assertEquals("The Band", text(2, R.id.artist_text));
		assertEquals("Dusk", text(2, R.id.album_text));
		assertEquals("1999", text(2, R.id.year_text));
		assertEquals("A song to download", text(2, R.id.description_text));
		// File info hides the stream figures view that live info fills.
		assertEquals(View.GONE, shadowOf(screen).getDialogById(2).findViewById(R.id.shoutcast_text).getVisibility());
	}
}
