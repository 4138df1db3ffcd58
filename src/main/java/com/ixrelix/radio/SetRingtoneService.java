package com.ixrelix.radio;

import android.app.IntentService;
import android.content.Intent;

public class SetRingtoneService extends IntentService {
	// SKELETON (issue 6)
	public SetRingtoneService() { super("SetRingtoneService"); }
	@Override protected void onHandleIntent(Intent intent) { }
}
