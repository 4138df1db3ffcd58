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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Job 5's playlist part: what is expandable, how the playlist moves, the saved JSON, the list rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Playlist station72() {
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
	public void advanceFollowsRepeatMode() {
		Playlist p = station72();
		assertEquals(4, p.size());
		assertEquals(-1, p.getCurrentIndex());
		assertTrue(p.advance(AdvanceReason.MANUAL));
		assertEquals(0, p.getCurrentIndex());
		p.selectIndex(3);
		assertFalse(p.advance(AdvanceReason.COMPLETED));
		assertEquals(3, p.getCurrentIndex());
		p.setRepeatMode(RepeatMode.ONE_TRACK);
		assertTrue(p.advance(AdvanceReason.COMPLETED));
		assertEquals(3, p.getCurrentIndex());
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(p.advance(AdvanceReason.MANUAL));
		assertEquals(0, p.getCurrentIndex());
		p.previous();
		assertEquals(3, p.getCurrentIndex());
		p.setRepeatMode(RepeatMode.OFF);
		p.selectIndex(0);
		p.previous();
		assertEquals(0, p.getCurrentIndex());
		p.selectIndex(9);
		assertEquals(0, p.getCurrentIndex());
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
			assertNotEquals(before, p.getCurrentIndex());
			assertTrue(p.hasItem(p.getCurrentIndex()));
		}
	}

	@Test
	public void storeRoundTrip() throws Exception {
		Playlist p = station72();
		p.selectIndex(2);
		PlaylistStore store = new PlaylistStore(p);
		store.save(app, "round.json");
		assertEquals(TaskState.FINISHED, store.state);

		PlaylistStore loader = new PlaylistStore();
		loader.load(app, "round.json");
		assertEquals(store.timestamp, loader.timestamp);
		Playlist back = loader.read(app);
		assertTrue(back.matches(p));
		assertEquals(p.getFolder(), back.getFolder());
		assertEquals(2, back.getCurrentIndex());
		assertEquals(TrackType.ASSET, back.getItem(1).getSourceType());
		assertEquals(p.getItem(3).getTitle(), back.getItem(3).getTitle());
		assertEquals(p.getUri(0), back.getUri(0));

		FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "bad.json"));
		out.write("{\"savedAt\":".getBytes("UTF-8"));
		out.close();
		PlaylistStore bad = new PlaylistStore();
		try {
			bad.load(app, "bad.json");
			throw new AssertionError("no IOException");
		} catch (IOException expected) {
			assertFalse(expected instanceof FileNotFoundException);
		}
		assertTrue(bad.isFailed());
		assertNull(bad.read(app));
		try {
			new PlaylistStore().load(app, "missing.json");
			throw new AssertionError("no FileNotFoundException");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void expansionFailsWithoutServerOrWhenCancelled() {
		String[] files = { "http://localhost:1/playlist/115572.m3u" };
		PlaylistExpander expander = new PlaylistExpander("id", null).setTrackInfo(files, new String[] { "t" },
				new String[] { "d" }, new String[] { "playlist" });
		assertNull(expander.build());
		assertFalse(expander.isRunning());
		PlaylistExpander cancelled = new PlaylistExpander("id", null);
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
		assertEquals(Typeface.BOLD, current.getTypeface().getStyle());
		assertFalse(other.getTypeface() != null && other.getTypeface().isBold());
		adapter.setPlaylist(null);
		assertEquals(0, adapter.getCount());
	}
}
