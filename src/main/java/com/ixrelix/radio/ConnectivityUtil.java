package com.ixrelix.radio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network state that downloads are checked against. No Context is passed in, so the device's
 * ConnectivityManager is reached through the running application; with no application nothing can
 * be asked and the network counts as there.
 */
final class ConnectivityUtil {

	private static ConnectivityManager getManager() {
		try {
			Context context = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return context != null ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	private static boolean isConnected(NetworkInfo info) {
		return info != null && info.isConnected();
	}

	/** True when a network is connected. */
	static boolean isAvailable() {
		ConnectivityManager manager = getManager();
		return manager == null || isConnected(manager.getActiveNetworkInfo());
	}

	/** True when Wi-Fi is connected. */
	static boolean isWifiConnected() {
		ConnectivityManager manager = getManager();
		return manager == null || isConnected(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
	}

	/** True: the app has no setting that keeps downloads off mobile data. */
	static boolean isMobileAllowed() {
		return true;
	}
}
