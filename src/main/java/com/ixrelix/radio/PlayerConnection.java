package com.ixrelix.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
	// SKELETON (issue 4): Radio115572's twin of Radio115573PlayerConnection
	final Radio115572 radio;
	PlayerConnection(Radio115572 radio) { this.radio = radio; }
	public final void onServiceConnected(ComponentName name, IBinder binder) { }
	public final void onServiceDisconnected(ComponentName name) { }
}
