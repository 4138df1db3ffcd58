/*
 * Drives AudioService under Robolectric. setUp builds the station's three-track playlist and
 * registers fake media for each track, so the shadow MediaPlayer can prepare it. Each test starts
 * tracks with the play intent and advances the main looper's clock to fire completions and
 * scheduled errors. lastError reads the error text from the last broadcast recorded by the
 * application shadow.
 */
package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService's rules, on station 115573's playlist (live stream, asset, remote file).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private Playlist playlist;

	/**
	 * Registers each track's media as a device's decoder would have it (asset files by their
	 * place in the package); the live stream never ends within a test.
	 */
	static void registerMedia(Context context, Playlist playlist) throws IOException {
		// Asset descriptors have no path, so each one is keyed by its start offset; the loop
		// builds the same "asset@offset" string so that the player's data source matches the
		// registered info.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		for (int i = 0; i < playlist.size(); i++) {
			AudioItem item = playlist.getItem(i);
			String source = item.getUri();
			if (item.isLocal()) {
				try (AssetFileDescriptor asset = context.getAssets().openFd(playlist.getFolder() + "/" + source)) {
					source = "asset@" + asset.getStartOffset();
				}
			}
			// The live stream lasts an hour, so it outlasts any clock advance in these tests;
			// every other track lasts 1000 ms, so one 1000 ms idle ends it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
					new ShadowMediaPlayer.MediaInfo(item.isShoutcast() ? 3600000 : 1000, 0));
		}
	}

	@Before
	public void setUp() throws IOException {
		playlist = new PlaylistExpander(app)
				.setFolder("Radio115573/radio_playlist_493574_503402_115573")
				.fromResources(app, R.array.Radio115573_track_files, R.array.Radio115573_track_titles,
						R.array.Radio115573_track_descriptions, R.array.Radio115573_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(PlaylistMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF)
				.setOwner("test")
				.build();
		// Media must be registered before the service is created and given the playlist, or
		// preparing a track finds no info.
		registerMedia(app, playlist);
		service = Robolectric.buildService(AudioService.class).create().get();
		service.setPlaylist(playlist);
	}

	private void play(int index) {
		service.onStartCommand(new Intent(service.getPlayAction())
				.putExtra("com.ixrelix.radio.extra.TRACK_INDEX", index), 0, 1);
		// Runs the posted work so that preparation completes and the state is settled before the
		// assertions.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void completionMovesOnByRepeatMode() {
		// Index 2 is the last track, the remote file, so with repeat off its end has nowhere to
		// go.
		play(2);
		assertEquals(PlayerState.Playing, service.getState());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals("the last track ends with repeat off", PlayerState.Stopped, service.getState());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		play(2);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(PlayerState.Playing, service.getState());
		assertSame(playlist.getItem(2), service.getCurrentItem());

		// Set while item 2 is still playing; when it ends it wraps to item 0, the live stream,
		// hence isStreaming.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(PlayerState.Playing, service.getState());
		assertSame(playlist.getItem(0), service.getCurrentItem());
		assertEquals(true, service.isStreaming());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());
	}

	@Test
	public void failuresBroadcastError() {
		// Setting the data source throws, so the service stops at once, without any looper time.
		ShadowMediaPlayer.addException(DataSource.toDataSource(playlist.getUri(2)), new IOException("gone"));
		play(2);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("java.io.IOException: gone", lastError());

		// The live stream fails 500 ms in with what 1 and extra -1004; the expected message shows
		// both numbers.
		ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(playlist.getUri(0))).scheduleErrorAtOffset(500, 1, -1004);
		play(0);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("MediaPlayer error 1 (-1004)", lastError());
	}

	private String lastError() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		// Checks that the last broadcast is the error action before its message is read.
		assertEquals("com.ixrelix.radio.broadcast.ERROR", last.getAction());
		return last.getStringExtra("com.ixrelix.radio.extra.ERROR_MESSAGE");
	}
}
