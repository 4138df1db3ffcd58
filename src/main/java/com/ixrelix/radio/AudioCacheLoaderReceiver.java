/*
 * Receives the cache loader's LOADED, CANCELLED and ERROR broadcasts and applies them to the
 * AudioCacheService's shared fields. Each case acts only when the broadcast's filename equals
 * service.loadingFile, so a reply for a load the service is no longer waiting on is ignored. Each
 * accepted reply clears loading and loadingFile, so a later loadCache call for that file is
 * accepted again.
 */
package com.ixrelix.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {    
    final AudioCacheService service;
    
    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ixrelix.radio.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String f = intent.getStringExtra("com.ixrelix.radio.extra.FILENAME");
            // On LOADED the received map replaces service.cache as a whole, and f becomes the
            // current cacheFileName.
            if (f != null && f.equals(service.loadingFile)) {
                service.cacheFileName = f;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.ixrelix.radio.extra.AUDIO_CACHE");  
                if (f.equals(service.pendingLoad)) {
                    service.pendingLoad = "";
                }
                // The new map gets a fresh ServiceCacheListener, so its status changes reach the
                // service just as the previous map's did.
                service.cache.setCacheListener(new ServiceCacheListener(service));
                service.broadcastLoaded(f);  
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.ixrelix.radio.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String f = intent.getStringExtra("com.ixrelix.radio.extra.FILENAME");
            if (f != null && f.equals(service.loadingFile)) {
                service.broadcastCancelled(f);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.ixrelix.radio.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String f = intent.getStringExtra("com.ixrelix.radio.extra.FILENAME");
            if (f != null && f.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }        
    }

    
    
}
