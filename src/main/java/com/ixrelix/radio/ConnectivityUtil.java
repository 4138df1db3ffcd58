package com.ixrelix.radio;

final class ConnectivityUtil {
	// SKELETON (issue 6)
	static boolean isAvailable() { return true; }
	static boolean isWifiConnected() { return true; }
	static boolean isMobileAllowed() { return true; }
}
