/*
 * Drives screen Radio115576 through ScreenHarness against the real AudioService and a local
 * StreamServer on port 8765. It checks the list, controls, play modes, saved playlist, refresh,
 * sharing and the track info dialogs. setUp starts the server, raises the settle rounds, opens the
 * screen, waits until its playlist exists and registers that playlist's media with
 * AudioServiceTest.registerMedia. Each test then acts through the harness, which runs the services
 * the screen starts and idles the loopers. Tests assert on the screen, on the AudioService shared
 * with the harness, and on the service actions recorded in h.started. tearDown resets DataSource's
 * static state after every test.
 */
package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Screen 115576, opened from its launcher entry, from its start to track info: the services it
 * binds and starts run, the stream server stand-in serves its playlist file, live stream and
 * status page.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio115576Test {

	/**
	 * Prefix of the intent actions the playlist manager's service is started with; tests compare
	 * h.started entries against MANAGER plus "action.LOAD", "action.EXPAND" or "action.SAVE".
	 */
	private static final String MANAGER = "com.ixrelix.radio.Radio115576.PlaylistManager.";
	@Rule
	public final ScreenHarness<Radio115576> h = new ScreenHarness<>(Radio115576.class);
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService audio;
	private Radio115576 screen;

	@Before
	public void setUp() throws Exception {
		h.serve();
		// settle stops once its counter passes rounds, so with 10 it runs ten 30 ms rounds
		// (counter 1 to 10 run, 11 stops), about 300 ms per tap, click or menu pick for services
		// and server threads to answer.
		h.rounds = 10;
		audio = h.audio;
		// The screen must be open and settled before registerMedia, because its playlist field is
		// null until the manager has delivered it.
		screen = open();
		// Registers the loaded playlist's items so the AudioService shared through the harness can
		// play the rows the tests tap.
		AudioServiceTest.registerMedia(app, screen.playlist);
	}

	@After
	public void tearDown() {
		// Clears DataSource's static state, such as the asset keys registered in
		// trackInfoShowsAnAssetsTags, so they cannot carry into the next test.
		DataSource.reset();
	}

	/** Opens the screen from its launcher entry and runs what it starts until its playlist is there. */
	private Radio115576 open() throws Exception {
		Radio115576 opened = h.open();
		// Waits for the playlist first; the extra settle lets services started after it arrives
		// also run, such as the save that the reload test expects as the last action.
		h.settleUntil(() -> opened.playlist != null);
		h.settle();
		return opened;
	}

	/**
	 * Fills a throwaway PopupMenu through onCreatePanelMenu so tests can look items up; the
	 * assertion requires the screen to report the panel as shown. Items are picked through h.menu,
	 * not through this menu.
	 */
	private static Menu optionsMenu(Radio115576 on) {
		Menu menu = new PopupMenu(on, on.getListView()).getMenu();
		assertTrue(on.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		return menu;
	}

	@Test
	public void opensWithListBackgroundControlsAndMenu() {
		// The first service action the screen starts on open must be the manager's LOAD.
		assertEquals(MANAGER + "action.LOAD", h.started.get(0));
		// no saved playlist yet: it is expanded from the arrays, its playlist entry resolved
		assertTrue(h.started.contains(MANAGER + "action.EXPAND"));
		// Six rows: the expanded playlist in this station's order, with the live entry at row 3.
		assertEquals(6, screen.getListAdapter().getCount());
		assertEquals("Station 115576 Track 1", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
		assertEquals("Station 76 Live", ((AudioItem) screen.getListAdapter().getItem(3)).getTitle());
		assertEquals("Station 76", screen.getSupportActionBar().getTitle());
		assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
		assertEquals(View.VISIBLE, h.visibility(R.id.play));
		assertEquals(View.GONE, h.visibility(R.id.pause));
		// Nothing has played yet, so the running time still reads zero.
		assertEquals("0:00", h.text(R.id.time_current));
		Menu menu = optionsMenu(screen);
		assertNotNull(menu.findItem(R.id.refresh));
		assertNotNull(menu.findItem(R.id.share));
		assertNotNull(menu.findItem(R.id.repeat_mode_all));
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		// tapRow performs the list item click, then settles so AudioService starts the item.
		h.tapRow(3);
		assertEquals(PlayerState.Playing, audio.getState());
		assertSame(screen.playlist.getItem(3), audio.getCurrentItem());
		assertEquals("Station 76 Live", h.text(R.id.track_title));
		// the running time is updated every second while playing
		ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
		assertTrue(h.text(R.id.time_current).startsWith("1:0"));
		assertEquals(View.VISIBLE, h.visibility(R.id.pause));
		assertEquals(View.GONE, h.visibility(R.id.play));
	}

	@Test
	public void controlButtonsAndMenuStop() throws Exception {
		// Starts from row 4 so next lands on row 5 and prev returns to row 4.
		h.tapRow(4);
		h.click(R.id.pause);
		assertEquals(PlayerState.Paused, audio.getState());
		assertEquals(View.VISIBLE, h.visibility(R.id.play));
		h.click(R.id.play);
		assertEquals(PlayerState.Playing, audio.getState());
		h.click(R.id.next);
		assertSame(screen.playlist.getItem(5), audio.getCurrentItem());
		h.click(R.id.prev);
		assertSame(screen.playlist.getItem(4), audio.getCurrentItem());
		// Stopping clears the track title and brings back the play button.
		h.click(R.id.stop);
		assertEquals(PlayerState.Stopped, audio.getState());
		assertEquals(View.VISIBLE, h.visibility(R.id.play));
		assertEquals("", h.text(R.id.track_title));
		h.tapRow(3);
		// h.menu(int) calls onOptionsItemSelected and then settles, unlike the two-argument
		// overload.
		h.menu(R.id.stop);
		assertEquals(PlayerState.Stopped, audio.getState());
	}

	@Test
	public void shuffleAndRepeatFromBoxesAndMenu() throws Exception {
		// The modes are stored under the AudioActivity preferences file as enum names, read back
		// here with a null default so a missing write fails the check.
		SharedPreferences prefs = app.getSharedPreferences("com.ixrelix.radio.AudioActivity", 0);
		h.tapRow(4);
		// One click on each box turns shuffle on and repeat to ONE_TRACK, both on the screen's
		// playlist and in AudioService.
		h.click(R.id.indicator_shuffle_box);
		h.click(R.id.indicator_repeat_box);
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		assertEquals(PlaylistMode.SHUFFLE, audio.getPlaybackMode());
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(RepeatMode.ONE_TRACK, audio.getCurrentPlaylist().repeatMode);
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
		// The two-argument menu overload does not settle, so the assertions below require the mode
		// changes to apply at once.
		h.menu(screen, R.id.shuffle_mode_off);
		h.menu(screen, R.id.repeat_mode_all);
		assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaybackMode());
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.repeatMode);
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		// From SEQUENTIAL and ALL_TRACKS, one repeat click must give OFF, and two shuffle clicks
		// must return to SEQUENTIAL.
		h.boxesGoOnFromTheModesSet();
	}

	@Test
	public void savedPlaylistLoadsAndRefreshExpandsAgain() throws Exception {
		// Opening in setUp has already written the playlist file into the app's files directory.
		assertTrue(new File(app.getFilesDir(), "Radio115576_playlist.json").exists());
		h.menu(screen, R.id.repeat_mode_all);
		// The first screen is fully torn down so the next open builds a fresh one that must read
		// the file.
		h.controller.pause().stop().destroy();
		// Clearing the record leaves only the reopened screen's actions to check.
		h.started.clear();
		Radio115576 again = open();
		// within a day the saved playlist is loaded, not expanded, and written back
		assertTrue(h.started.contains(MANAGER + "action.LOAD"));
		assertFalse(h.started.contains(MANAGER + "action.EXPAND"));
		assertEquals(MANAGER + "action.SAVE", h.started.get(h.started.size() - 1));
		assertEquals(6, again.getListAdapter().getCount());
		// Row 5's title comes from the saved file rather than from the expansion.
		assertEquals("Night Tune", again.playlist.getItem(5).getTitle());
		// The ALL_TRACKS mode picked before the reopen survives it.
		assertEquals(RepeatMode.ALL_TRACKS, again.playlist.repeatMode);
		Menu menu = optionsMenu(again);
		// Kept to check below that refresh replaces the playlist object.
		Playlist loaded = again.playlist;
		h.menu(again, R.id.refresh);
		// While refreshing, the refresh item carries an action view, which is removed when the
		// refresh ends; the settle below waits for that.
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		h.settleUntil(() -> menu.findItem(R.id.refresh).getActionView() == null);
		assertTrue(h.started.contains(MANAGER + "action.EXPAND"));
		// After the refresh, the playlist is a new object with the same six rows and the same
		// repeat mode.
		assertFalse(loaded == again.playlist);
		assertEquals(6, again.getListAdapter().getCount());
		assertEquals(RepeatMode.ALL_TRACKS, again.playlist.repeatMode);
	}

	@Test
	public void refreshWithTheServerDownEndsTheSpinnerAndKeepsTheList() throws Exception {
		Menu menu = optionsMenu(screen);
		Playlist shown = screen.playlist;
		// With the server down, the refresh must still end its spinner, record ERROR_EXPANDING and
		// leave the shown playlist object in place.
		h.server.stop();
		h.menu(screen, R.id.refresh);
		h.settleUntil(() -> menu.findItem(R.id.refresh).getActionView() == null);
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio115576_PlaylistManager.getStatus(screen));
		assertSame(shown, screen.playlist);
	}

	@Test
	public void shareSendsWhatPlaysOrTheChosenRow() throws Exception {
		// Before anything plays, the shared text names only the station.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
		assertEquals("Listening to Station 76", h.sharedText());
		h.tapRow(3);
		assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
		// After a row plays, the shared text adds that item's URI after its title.
		assertEquals("Listening to Station 76 Live http://localhost:8765/stream/station76", h.sharedText());
		// Row menu group 4 is Share, and the item id is the row, so this shares row 4.
		h.rowMenu(4, 4);
		assertEquals("Listening to Station 76 Jingle", h.sharedText());
	}

	@Test
	public void trackInfoShowsTheLiveStreamsStatus() throws Exception {
		// Group 6 is Track info; row 3 is the live stream.
		h.rowMenu(6, 3);
		// The info dialog arrives after background work, so the test waits on the screen's
		// showingTrackInfo flag.
		h.settleUntil(() -> screen.showingTrackInfo);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		View view = info.findViewById(R.id.scrollview).getRootView();
		assertTrue(h.text(view, R.id.title_text).startsWith("Station 76 Live"));
		// The status text, built from the server's status page, must open with the online line and
		// end with the bitrate.
		assertTrue(h.text(view, R.id.shoutcast_text).startsWith("Stream is online"));
		assertTrue(h.text(view, R.id.shoutcast_text).endsWith("Bitrate: 128 kbps"));
		// A live stream has no tags, so the artist field is hidden.
		assertEquals(View.GONE, view.findViewById(R.id.artist_text).getVisibility());
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dismissal run, which clears showingTrackInfo.
		ShadowLooper.idleMainLooper();
		assertFalse(screen.showingTrackInfo);
	}

	@Test
	public void trackInfoShowsAnAssetsTags() throws Exception {
		String folder = screen.playlist.getFolder();
		// Tags are registered under "asset@" plus the asset's start offset, the key the screen's
		// metadata lookup must produce for this asset to find them.
		try (AssetFileDescriptor asset = app.getAssets().openFd(folder + "/jingle.wav")) {
			DataSource source = DataSource.toDataSource("asset@" + asset.getStartOffset());
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Night Owls");
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Late Hours");
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		}
		// Track info for row 4, the asset jingle.
		h.rowMenu(6, 4);
		h.settleUntil(() -> screen.showingTrackInfo);
		View view = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).getRootView();
		assertEquals("Station 76 Jingle", h.text(view, R.id.title_text));
		assertEquals("Night Owls", h.text(view, R.id.artist_text));
		assertEquals("Late Hours", h.text(view, R.id.album_text));
		assertEquals("1999", h.text(view, R.id.year_text));
		// The description comes from the playlist entry, not from the tags.
		assertEquals("Night jingle", h.text(view, R.id.description_text));
	}

	@Test
	public void turningWhileAnAssetsInfoLoadsShowsItOnTheNewScreen() throws Exception {
		// Asks for row 4's info, recreates the activity before it arrives, then shows the progress
		// dialog on the new screen, which must still deliver the info.
		Radio115576 turned = h.turnWhileInfoLoads(4);
		h.settleUntil(() -> turned.showingTrackInfo);
		View view = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).getRootView();
		assertEquals("Station 76 Jingle", h.text(view, R.id.title_text));
	}

	@Test
	public void trackInfoOfAnAssetNotInThePackageShowsTitleAndDescriptionOnly() throws Exception {
		// Sets the pending track directly to an asset absent from the package, then shows dialog
		// 3, the progress dialog, which starts the lookup.
		screen.gettingTrackInfo = new AudioItem("missing.wav", "Lost Tune", "Not in the package", TrackType.ASSET);
		screen.showDialog(3);
		h.settle();
		assertTrue(screen.showingTrackInfo);
		View view = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).getRootView();
		assertEquals("Lost Tune", h.text(view, R.id.title_text));
		// The asset cannot be opened, so no tags are shown; only the title and description fields
		// are filled.
		assertEquals(View.GONE, view.findViewById(R.id.artist_text).getVisibility());
		assertEquals("Not in the package", h.text(view, R.id.description_text));
	}

	@Test
	public void trackInfoWithoutAPendingTrackShowsTheToast() throws Exception {
		// With no pending track, showing the progress dialog must end in the toast and no info
		// dialog.
		screen.showDialog(3);
		h.settle();
		assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.showingTrackInfo);
	}
}
