/*
 * Checks screen Radio115572 against a local StreamServer on port 8765: its options menu,
 * background layering and controls, the share text before and after playback, and the row menu's
 * share. It also checks the natural sort order of ResolvedWeight. open() starts the server, reads
 * the launcher label that the first share text must use, and opens the screen through the harness.
 * awaitPlaylist settles until the playlist exists and registers its media, and only the tests that
 * need rows call it.
 */
package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screen 115572 opens from its launcher entry and shares, and ResolvedWeight orders. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSupportTest {

	@Rule
	public final ScreenHarness<Radio115572> h = new ScreenHarness<>(Radio115572.class);
	private String label;

	/** Opens screen 115572 from its launcher entry, as Android does; the screen binds the real AudioService. */
	private Radio115572 open() throws IOException {
		h.serve();
		// Before any playlist is there, the share text names the station by this launcher label.
		label = h.launcherEntry().activityInfo.loadLabel(h.app.getPackageManager()).toString();
		return h.open();
	}

	/** Settles until the screen's playlist has come from its manager, and registers its media. */
	private void awaitPlaylist(Radio115572 screen) throws Exception {
		// Runs the started services and loopers until the manager has set the playlist field.
		h.settleUntil(() -> screen.playlist != null);
		AudioServiceTest.registerMedia(h.app, screen.playlist);
	}

	@Test
	public void opensWithBarMenuBackgroundAndControls() throws Exception {
		Radio115572 screen = open();
		Menu menu = new PopupMenu(screen, screen.getListView()).getMenu();
		assertTrue(screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertNotNull(menu.findItem(R.id.refresh));
		assertNotNull(menu.findItem(R.id.stop));
		assertNotNull(menu.findItem(R.id.goto_current_track));
		assertNotNull(menu.findItem(R.id.share));
		ImageView background = (ImageView) screen.findViewById(R.id.background_image);
		assertNotNull(background.getDrawable());
		ViewGroup frame = (ViewGroup) background.getParent();
		// Children of a frame draw in index order, so a lower index keeps the background image
		// beneath the frosting view.
		assertTrue(frame.indexOfChild(background) < frame.indexOfChild(screen.findViewById(R.id.background_frosting)));
		assertNotNull(screen.findViewById(R.id.play));
		assertNotNull(screen.findViewById(R.id.stop));
	}

	@Test
	public void shareMenuItemSendsTheStationNameThenWhatPlays() throws Exception {
		Radio115572 screen = open();
		assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
		// Share is clicked before the playlist is awaited, so it must work from the label alone.
		assertEquals("Listening to " + label, h.sharedText());
		awaitPlaylist(screen);
		h.tapRow(0);
		// The tap starts playback through the AudioService the screen bound.
		assertTrue(screen.audioService.isPlaying());
		AudioItem playing = screen.playlist.getItem(0);
		assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
		// Once a track plays, the text is its title, a space and its URI.
		assertEquals("Listening to " + playing.getTitle() + " " + playing.getUri(), h.sharedText());
	}

	@Test
	public void rowMenuShareSendsTheRowsTrack() throws Exception {
		Radio115572 screen = open();
		awaitPlaylist(screen);
		// Group 4 is the row menu's Share, and the item id picks row 1.
		h.rowMenu(4, 1);
		assertTrue(h.sharedText().startsWith("Listening to " + screen.playlist.getItem(1).getTitle()));
	}

	@Test
	public void resolvedWeightsSortHighestFirst() {
		// Sorts four entries with the weights 0.5, 2.0, 0.0 and 1.0 by their natural order; they
		// must come out as 2.0, 1.0, 0.5, 0.0, highest first and zero last.
		List<ResolvedWeight> list = new ArrayList<ResolvedWeight>();
		for (float weight : new float[] {0.5f, 2.0f, 0.0f, 1.0f}) {
			ResolvedWeight entry = new ResolvedWeight(new ResolverGroup(), new ResolveInfo());
			entry.weight = weight;
			list.add(entry);
		}
		Collections.sort(list);
		// A delta of 0 demands the exact float back, since the sort only reorders entries.
		assertEquals(2.0f, list.get(0).weight, 0f);
		assertEquals(1.0f, list.get(1).weight, 0f);
		assertEquals(0.5f, list.get(2).weight, 0f);
		assertEquals(0.0f, list.get(3).weight, 0f);
	}
}
