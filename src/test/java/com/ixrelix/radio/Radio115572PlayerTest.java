package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.ixrelix.radio.stubs.StreamServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs 2, 3 and 4 on screen 115572 from its launcher start: the screen binds AudioService through
 * its own connection, the services it starts are run, the stream server stand-in serves the
 * station's playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio115572PlayerTest {

	private static StreamServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, Service> services = new HashMap<>();
	private AudioService audio;
	private Radio115572 screen;

	@BeforeClass
	public static void startServer() throws IOException {
		server = StreamServer.start(8765);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		audio = Robolectric.buildService(AudioService.class).create().get();
		services.put(AudioService.class.getName(), audio);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				audio.onBind(null));
		screen = Robolectric.buildActivity(Radio115572.class).setup().get();
		for (int round = 0; round < 50 && screen.playlist == null; round++) {
			settle();
			Thread.sleep(50);
		}
		AudioServiceTest.registerMedia(app, screen.playlist);
	}

	/** Runs the services the screen started, then the loopers. */
	private void settle() throws Exception {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			String name = started.getComponent().getClassName();
			Service service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create().get();
				services.put(name, service);
			}
			service.onStartCommand(started, 0, 1);
		}
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		settle();
	}

	private void menu(int id) throws Exception {
		screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, id, 0, 0, ""));
		settle();
	}

	private void tapRow(int position) throws Exception {
		shadowOf(screen.getListView()).performItemClick(position);
		settle();
	}

	private int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		tapRow(0);
		assertEquals(PlayerState.Playing, audio.getState());
		assertSame(screen.playlist.getItem(0), audio.getCurrentItem());
		assertEquals("Station 72 Live", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals("0:02", ((TextView) screen.findViewById(R.id.time_current)).getText().toString());
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		assertEquals(View.GONE, visibility(R.id.play));
	}

	@Test
	public void controlButtonsAndMenuStop() throws Exception {
		tapRow(1);
		click(R.id.pause);
		assertEquals(PlayerState.Paused, audio.getState());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		click(R.id.play);
		assertEquals(PlayerState.Playing, audio.getState());
		assertSame(screen.playlist.getItem(1), audio.getCurrentItem());
		click(R.id.next);
		assertSame(screen.playlist.getItem(2), audio.getCurrentItem());
		click(R.id.prev);
		assertSame(screen.playlist.getItem(1), audio.getCurrentItem());
		assertEquals(PlayerState.Playing, audio.getState());
		click(R.id.stop);
		assertEquals(PlayerState.Stopped, audio.getState());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		tapRow(0);
		menu(R.id.stop);
		assertEquals(PlayerState.Stopped, audio.getState());
	}

	@Test
	public void shuffleAndRepeatFromBoxesAndMenu() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("com.ixrelix.radio.AudioActivity", 0);
		click(R.id.indicator_shuffle_box);
		click(R.id.indicator_repeat_box);
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		assertEquals(PlaylistMode.SHUFFLE, audio.getPlaybackMode());
		assertEquals(RepeatMode.ONE_TRACK, audio.getCurrentPlaylist().getRepeatMode());
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
		menu(R.id.shuffle_mode_off);
		menu(R.id.repeat_mode_all);
		assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaybackMode());
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
	}
}
