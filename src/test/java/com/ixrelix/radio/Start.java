/*
 * A runner rather than a check: it opens every launcher entry in the manifest in turn, as Android
 * would, with a StreamServer running on port 8765. After each screen has run its started services
 * and loopers for about two seconds, its decor view is drawn into a PNG under target/screens, and
 * the screen is torn down. Each service is built once per class name and kept in services, so
 * bindings and later start requests reach the same instance. The finally block destroys every
 * service and stops the server even when a screen fails. The config gives a 360x640 dp hdpi
 * display, drawn natively, so each image is 540x960 pixels.
 */
package com.ixrelix.radio;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixrelix.radio.stubs.StreamServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: opens the manifest's launcher entries one by one as Android would, with the stream
 * server stand-in running on localhost:8765, and saves a screenshot of each screen as
 * target/screens/&lt;Activity&gt;.png. Robolectric is the Android host: the services the screens
 * bind or start are created from the manifest and run, their loopers idled.
 * Not in the default test run: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {

	/**
	 * Service controllers by class name; one instance per class serves the binding and every start
	 * request.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Start ids handed to onStartCommand, counting up from 1 across all screens.
	 */
	private int startId;

	@Test
	public void start() throws Exception {
		StreamServer server = StreamServer.start(8765);
		try {
			Application app = RuntimeEnvironment.getApplication();
			PackageManager pm = app.getPackageManager();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			List<ResolveInfo> entries = pm.queryIntentActivities(launcher, 0);
			// Fails at once when the manifest declares no launcher entry, rather than producing no
			// images.
			assertFalse("no launcher entries in the manifest", entries.isEmpty());
			// Bound before any screen opens, so a bindService call made while a screen is being
			// created finds its service.
			bindAudioService(app, pm);

			File dir = new File("target/screens");
			// mkdirs returns false when the folder already exists; the result is not needed.
			dir.mkdirs();
			for (ResolveInfo entry : entries) {
				String name = entry.activityInfo.name;
				Class<? extends Activity> screen = Class.forName(name).asSubclass(Activity.class);
				// A copy of the launcher query with the class set explicitly, so this exact entry
				// opens.
				Intent intent = new Intent(launcher).setClassName(app, name);
				// setup() takes the activity through create, start and resume to visible, as a
				// launch would.
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
				settle(app);
				File png = new File(dir, screen.getSimpleName() + ".png");
				save(controller.get().getWindow().getDecorView(), png);
				System.out.println("Start: " + name + " -> " + png);
				// Each screen is torn down before the next opens, so only one is live at a time.
				controller.pause().stop().destroy();
			}
		} finally {
			for (ServiceController<? extends Service> service : services.values()) {
				service.destroy();
			}
			server.stop();
		}
	}

	/** The screens bind the service that answers the audio START action, as the manifest says. */
	private void bindAudioService(Application app, PackageManager pm) throws Exception {
		// Every service in this package that answers the audio START action is created and
		// registered for binding.
		Intent start = new Intent("com.ixrelix.radio.audio.action.START").setPackage(app.getPackageName());
		for (ResolveInfo info : pm.queryIntentServices(start, 0)) {
			ComponentName component = new ComponentName(app, info.serviceInfo.name);
			// Registered for this exact action and component, so a bind with the same intent gets
			// this service's binder.
			Intent bind = new Intent(start.getAction()).setComponent(component);
			// Creates the service once or reuses the one already built.
			Service service = service(component.getClassName(), bind).get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
		}
	}

	private ServiceController<? extends Service> service(String name, Intent intent) throws Exception {
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
			services.put(name, controller);
		}
		return controller;
	}

	/** Runs the started services and all loopers for about two seconds (the stand-in answers on real threads). */
	private void settle(Application app) throws Exception {
		// Twenty rounds with 100 ms sleeps give about two seconds per screen.
		for (int round = 0; round < 20; round++) {
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				// Started intents without an explicit component are skipped, since there is no
				// class name to build a service from.
				if (started.getComponent() != null) {
					// The same service instance receives every start request aimed at its class,
					// with a fresh start id each time.
					service(started.getComponent().getClassName(), started).get()
							.onStartCommand(started, 0, ++startId);
				}
			}
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				// Only loopers whose threads are still alive are idled.
				if (looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			}
			// The sleep gives real threads, such as the server's, time to answer before the next
			// round.
			Thread.sleep(100);
		}
	}

	private static void save(View decor, File png) throws Exception {
		// Display size in pixels for the configured qualifiers, 540 by 960 here.
		int width = decor.getResources().getDisplayMetrics().widthPixels;
		int height = decor.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY specs force the decor view to the full display; without measure and layout it
		// would have no size to draw into.
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
