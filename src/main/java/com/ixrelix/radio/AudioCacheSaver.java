package com.ixrelix.radio;

import android.app.IntentService;
import android.content.Intent;

public class AudioCacheSaver extends IntentService {
	// SKELETON (issue 6)
	public AudioCacheSaver() { super("AudioCacheSaver"); }
	@Override protected void onHandleIntent(Intent intent) { }
}
