package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.ixrelix.radio.stubs.StreamServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/**
 * The station screen tests' rule: binds the real AudioService, opens the screen from its launcher
 * entry, runs the services it starts and works its controls; serve() runs the stream server
 * stand-in until the test ends.
 */
class ScreenHarness<A extends SherlockListActivity> extends ExternalResource {

	final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, Service> services = new HashMap<>();
	/** The actions of the service intents started, in order. */
	final List<String> started = new ArrayList<>();
	private final Class<A> type;
	/** When set, settle fails on any started service but AudioService. */
	boolean audioOnly;
	/** The rounds settle runs, 30 ms apart. */
	int rounds = 1;
	AudioService audio;
	StreamServer server;
	ActivityController<A> controller;
	A screen;

	ScreenHarness(Class<A> type) {
		this.type = type;
	}

	@Override
	protected void before() {
		audio = Robolectric.buildService(AudioService.class).create().get();
		services.put(AudioService.class.getName(), audio);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				audio.onBind(null));
	}

	@Override
	protected void after() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the stream server stand-in; it stops when the test ends. */
	void serve() throws IOException {
		server = StreamServer.start(8765);
	}

	ResolveInfo launcherEntry() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			if (entry.activityInfo.name.equals(type.getName())) {
				return entry;
			}
		}
		throw new AssertionError("no launcher entry for " + type.getSimpleName());
	}

	/** Opens the screen from its launcher entry, as Android does. */
	A open() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, launcherEntry().activityInfo.name);
		controller = Robolectric.buildActivity(type, launcher).setup();
		return screen = controller.get();
	}

	/** Runs the services the screen started, then the loopers, every 30 ms until the condition holds. */
	void settleUntil(BooleanSupplier done) throws Exception {
		for (int round = 0; round < 100 && !done.getAsBoolean(); round++) {
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				started.add(intent.getAction());
				String name = intent.getComponent().getClassName();
				if (audioOnly) {
					assertEquals(AudioService.class.getName(), name);
				}
				Service service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
					services.put(name, service);
				}
				service.onStartCommand(intent, 0, started.size());
			}
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			}
			Thread.sleep(30);
		}
		assertTrue("did not settle", done.getAsBoolean());
	}

	void settle() throws Exception {
		int[] round = {0};
		settleUntil(() -> ++round[0] > rounds);
	}

	void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		settle();
	}

	/** Picks an options menu item, as ActionBarSherlock hands it over; nothing is settled. */
	void menu(A on, int id) {
		on.onOptionsItemSelected(new ActionMenuItem(on, 0, id, 0, 0, ""));
	}

	void menu(int id) throws Exception {
		menu(screen, id);
		settle();
	}

	/** A row menu entry: group 4 is Share, 6 Track info; the item id is the row. */
	void rowMenu(int group, int position) throws Exception {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		settle();
	}

	/**
	 * Asks for a row's track info, then turns the screen before it arrives. Android prepares the
	 * restored progress dialog before the playlist is loaded again; Robolectric keeps no managed
	 * dialogs across a recreate, so it is shown here.
	 */
	A turnWhileInfoLoads(int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(6);
		screen.onContextItemSelected(item);
		A turned = controller.recreate().get();
		turned.showDialog(3);
		return turned;
	}

	/** The boxes go on from repeat all and sequential: repeat turns off, shuffle on and off. */
	void boxesGoOnFromTheModesSet() throws Exception {
		click(R.id.indicator_repeat_box);
		click(R.id.indicator_shuffle_box);
		click(R.id.indicator_shuffle_box);
		assertEquals(RepeatMode.OFF, audio.getCurrentPlaylist().repeatMode);
		assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaybackMode());
	}

	void tapRow(int position) throws Exception {
		shadowOf(screen.getListView()).performItemClick(position);
		settle();
	}

	String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	String text(int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	String sharedText() {
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}
}
