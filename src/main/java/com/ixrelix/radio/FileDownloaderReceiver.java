/*
 * Turns the downloader's DOWNLOADING, DOWNLOADED, CANCELLED and ERROR broadcasts into status
 * changes on the service's current map and passes them on as the service's own broadcasts. Every
 * case needs a non-empty URI that the map contains, so a report for an item missing from the
 * current map is dropped; this includes a map swapped in by a load. These cases carry on the
 * status flow that download() starts at QUEUED.
 */
package com.ixrelix.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
    
    final AudioCacheService service;
    
    public FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ixrelix.radio.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.ixrelix.radio.extra.FROM_URI");
            // service.cache is read directly, not through the service's null-safe methods, so the
            // map must be non-null while this receiver is registered. onDestroy unregisters the
            // receiver before it clears the map.
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                String filePath = intent.getStringExtra("com.ixrelix.radio.extra.TO_PATH");              
                service.cache.setStatus(uri, CacheState.DOWNLOADING);
                service.broadcastDownloading(uri, filePath);            
            }
        }
        // This test starts a new if chain instead of following with else, but the actions differ,
        // so at most one branch runs per broadcast.
        if ("com.ixrelix.radio.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String uri = intent.getStringExtra("com.ixrelix.radio.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                String path = intent.getStringExtra("com.ixrelix.radio.extra.TO_PATH");
                service.cache.setDownloaded(uri, true);
                service.cache.setStatus(uri, CacheState.DOWNLOADED);
                // The autoplay flag comes back from the downloader, which received it from
                // download(), and is passed on unchanged.
                boolean autoPlay = intent.getBooleanExtra("com.ixrelix.radio.extra.AUTOPLAY", false);
                service.broadcastDownloaded(uri, path, autoPlay);
            }
        } else if ("com.ixrelix.radio.FileDownloader.broadcast.CANCELLED".equals(action)) {
            // a cancelled download only updates the status, no broadcast is sent
            String uri = intent.getStringExtra("com.ixrelix.radio.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                service.cache.setStatus(uri, CacheState.CANCELLED);
            }
        } else if ("com.ixrelix.radio.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.ixrelix.radio.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                service.cache.setStatus(uri, CacheState.ERROR);
                String msg = intent.getStringExtra("com.ixrelix.radio.extra.ERROR_MESSAGE");
                // A non-empty message from the downloader goes out through broadcastFileError;
                // otherwise the generic ERROR with an empty FILE is sent.
                if (msg != null && msg.length() > 0) {
                    service.broadcastFileError(msg);
                } else {
                    service.broadcastError();
                }
            }
        }   
    }
}
