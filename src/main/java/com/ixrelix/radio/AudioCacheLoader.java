package com.ixrelix.radio;

import android.app.IntentService;
import android.content.Intent;

public class AudioCacheLoader extends IntentService {
	// SKELETON (issue 6)
	public AudioCacheLoader() { super("AudioCacheLoader"); }
	@Override protected void onHandleIntent(Intent intent) { }
}
