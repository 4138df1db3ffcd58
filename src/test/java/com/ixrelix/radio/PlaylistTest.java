/*
 * Checks Playlist and its helpers without running any service: isExpandable over three stations'
 * arrays, moving with previous and selectIndex, shuffle advancing, PlaylistExpander failing or
 * cancelled, and PlaylistAdapter rows. station72 builds station 72's playlist straight from its
 * resource arrays without expanding it, so it holds the 4 rows the tests count on.
 */
package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The playlist itself: what is expandable, how the playlist moves, the list rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Playlist station72() {
		// fromResources with no network step, in SEQUENTIAL mode, owned by "Radio115572".
		return new PlaylistExpander(app).setFolder("Radio115572/radio_playlist_493574_503402_115572")
				.fromResources(app, R.array.Radio115572_track_files, R.array.Radio115572_track_titles,
						R.array.Radio115572_track_descriptions, R.array.Radio115572_track_types)
				.setPlaylistMode(PlaylistMode.SEQUENTIAL).setOwner("Radio115572").build();
	}

	@Test
	public void expandableWhenATypeIsPlaylist() {
		assertTrue(Playlist.isExpandable(app, R.array.Radio115572_track_types, R.array.Radio115572_track_files));
		assertTrue(Playlist.isExpandable(app, R.array.Radio115576_track_types, R.array.Radio115576_track_files));
		assertFalse(Playlist.isExpandable(app, R.array.Radio115573_track_types, R.array.Radio115573_track_files));
	}

	@Test
	public void previousWrapsOnlyWhenRepeatingAll() {
		Playlist p = station72();
		p.selectIndex(0);
		p.previous();
		// Without a repeat mode, previous at the first row stays at 0.
		assertEquals(0, p.getCurrentIndex());
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		p.previous();
		// With ALL_TRACKS, previous from row 0 wraps to the last of the four rows, index 3.
		assertEquals(3, p.getCurrentIndex());
		p.selectIndex(9);
		// Index 9 is past the end, so selectIndex leaves the current row at 3.
		assertEquals(3, p.getCurrentIndex());
	}

	@Test
	public void shufflePicksAnotherTrack() {
		Playlist p = station72();
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		p.selectIndex(3);
		Playlist.initialize();
		for (int i = 0; i < 20; i++) {
			int before = p.getCurrentIndex();
			assertTrue(p.advance(AdvanceReason.COMPLETED));
			// Each of 20 advances must move to a different, existing row.
			assertNotEquals(before, p.getCurrentIndex());
			assertTrue(p.hasItem(p.getCurrentIndex()));
		}
	}

	@Test
	public void expansionFailsWithoutServerOrWhenCancelled() {
		// Nothing listens on port 1, so fetching the playlist fails, build returns null and the
		// expander is no longer running.
		String[] files = { "http://localhost:1/playlist/115572.m3u" };
		PlaylistExpander expander = new PlaylistExpander("id", null).setTrackInfo(files, new String[] { "t" },
				new String[] { "d" }, new String[] { "playlist" });
		assertNull(expander.build());
		assertFalse(expander.isRunning());
		PlaylistExpander cancelled = new PlaylistExpander("id", null);
		// Cancelling before build makes build return null.
		cancelled.cancel();
		assertNull(cancelled.build());
		assertTrue(cancelled.isCancelled());
	}

	@Test
	public void adapterMarksCurrentRow() {
		Playlist p = station72();
		p.selectIndex(1);
		PlaylistAdapter adapter = new PlaylistAdapter(app, p, R.layout.audio_list_row_radio115572);
		assertEquals(4, adapter.getCount());
		FrameLayout parent = new FrameLayout(app);
		TextView current = adapter.getView(1, null, parent).findViewById(android.R.id.text1);
		TextView other = adapter.getView(2, null, parent).findViewById(android.R.id.text1);
		assertEquals("Station 72 Jingle", current.getText().toString());
		// Only the current row is bold; the other row has no typeface or one that is not bold.
		assertEquals(Typeface.BOLD, current.getTypeface().getStyle());
		assertFalse(other.getTypeface() != null && other.getTypeface().isBold());
		// A null playlist gives an empty adapter rather than a failure.
		adapter.setPlaylist(null);
		assertEquals(0, adapter.getCount());
	}
}
