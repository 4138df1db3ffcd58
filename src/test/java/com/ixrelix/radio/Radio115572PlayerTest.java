/*
 * Drives screen Radio115572 through the ScreenHarness rule h. The rule opens the activity, binds
 * AudioService, runs the services the screen starts and can serve the local stream server. h.serve
 * runs before the screen opens, and setUp settles until the screen has a playlist, since that is
 * not set when open returns. The loaded playlist is then handed to AudioServiceTest.registerMedia.
 * The tests tap rows, press controls and menu items, and check AudioService's state, the views and
 * the modes stored in preferences.
 */
package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Play, controls, modes and track info on screen 115572 from its launcher start: it binds
 * AudioService through its own connection, the services it starts are run, the stream server
 * stand-in serves the station's playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio115572PlayerTest {

	@Rule
	public final ScreenHarness<Radio115572> h = new ScreenHarness<>(Radio115572.class);
	private AudioService audio;
	private Radio115572 screen;

	@Before
	public void setUp() throws Exception {
		h.serve();
		audio = h.audio;
		screen = h.open();
		h.settleUntil(() -> screen.playlist != null);
		AudioServiceTest.registerMedia(h.app, screen.playlist);
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		h.tapRow(0);
		assertEquals(PlayerState.Playing, audio.getState());
		assertSame(screen.playlist.getItem(0), audio.getCurrentItem());
		assertEquals("Station 72 Live", h.text(R.id.track_title));
		// 2.5 s of main looper time must read "0:02", so a part second is not rounded up.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals("0:02", h.text(R.id.time_current));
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
		assertEquals(PlayerState.Playing, audio.getState());
		assertSame(screen.playlist.getItem(1), audio.getCurrentItem());
		h.click(R.id.next);
		// next and prev move one row at a time from row 1.
		assertSame(screen.playlist.getItem(2), audio.getCurrentItem());
		h.click(R.id.prev);
		assertSame(screen.playlist.getItem(1), audio.getCurrentItem());
		assertEquals(PlayerState.Playing, audio.getState());
		h.click(R.id.stop);
		assertEquals(PlayerState.Stopped, audio.getState());
		assertEquals(View.VISIBLE, h.visibility(R.id.play));
		h.tapRow(0);
		// The menu's stop must stop playback just as the button does.
		h.menu(R.id.stop);
		assertEquals(PlayerState.Stopped, audio.getState());
	}

	@Test
	public void shuffleAndRepeatFromBoxesAndMenu() throws Exception {
		// Modes are stored by enum name in the preferences file named after AudioActivity.
		SharedPreferences prefs = h.app.getSharedPreferences("com.ixrelix.radio.AudioActivity", 0);
		h.click(R.id.indicator_shuffle_box);
		// One click on each box gives SHUFFLE and ONE_TRACK, both on the screen's playlist and in
		// the player.
		h.click(R.id.indicator_repeat_box);
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		assertEquals(PlaylistMode.SHUFFLE, audio.getPlaybackMode());
		assertEquals(RepeatMode.ONE_TRACK, audio.getCurrentPlaylist().repeatMode);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
		h.menu(R.id.shuffle_mode_off);
		h.menu(R.id.repeat_mode_all);
		assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaybackMode());
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.repeatMode);
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		Playlist before = screen.playlist;
		h.menu(R.id.refresh);
		// Refresh swaps in a new Playlist object, and the repeat mode must carry over to it.
		h.settleUntil(() -> screen.playlist != before);
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.repeatMode);
		h.boxesGoOnFromTheModesSet();
	}

	@Test
	public void turningWhileAnAssetsInfoLoadsShowsItOnTheNewScreen() throws Exception {
		Radio115572 turned = h.turnWhileInfoLoads(1);
		// The screen returned by the turn, not the one that started the load, must end up showing
		// the info dialog with row 1's title.
		h.settleUntil(() -> turned.showingTrackInfo);
		View view = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).getRootView();
		assertEquals("Station 72 Jingle", h.text(view, R.id.title_text));
	}
}
