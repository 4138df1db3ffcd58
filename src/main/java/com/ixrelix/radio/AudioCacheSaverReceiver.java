/*
 * Receives the cache saver's SAVED, CANCELLED and ERROR broadcasts for the AudioCacheService. Each
 * case acts only when the filename equals service.savingFile. It then passes the outcome on,
 * clears saving and savingFile, and starts any load waiting in pendingLoad. requestCache fills
 * pendingLoad when it switches files by saving the current map first. The queued load therefore
 * waits until the save ends, whatever its result.
 */
package com.ixrelix.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {    
    final AudioCacheService service;
    
    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ixrelix.radio.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String f = intent.getStringExtra("com.ixrelix.radio.extra.FILENAME");
            if (f != null && f.equals(service.savingFile)) {
                service.broadcastSaved(f);
                service.saving = false;
                service.savingFile = "";
                // The queued load starts even after a cancelled or failed save, so a failed save
                // does not block the switch. loadCache may skip the request when that file is
                // already loading, and the reset below then still drops the queued name.
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        } else if ("com.ixrelix.radio.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String f = intent.getStringExtra("com.ixrelix.radio.extra.FILENAME");
            if (f != null && f.equals(service.savingFile)) {
                service.broadcastCancelled(f);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        } else if ("com.ixrelix.radio.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String f = intent.getStringExtra("com.ixrelix.radio.extra.FILENAME");
            if (f != null && f.equals(service.savingFile)) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        }        
    }

    
    
}
