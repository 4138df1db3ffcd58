package com.ixrelix.radio;

import android.app.Service;
import android.os.Binder;

/**
 * The binder of the audio and cache services: it hands the bound service to the connection.
 */
public class AudioCacheBinder extends Binder {
	private final Service service;

	public AudioCacheBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
