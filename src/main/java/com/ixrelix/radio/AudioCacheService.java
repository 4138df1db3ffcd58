/*
 * Keeps the app's map of audio items keyed by URI, forwarding the AudioCacheStore calls to the
 * current map held in cache. Downloads, map saves and map loads run in other services started by
 * intent. Their results come back as broadcasts to three receivers registered in onCreate; these
 * update this service's fields and call its broadcast methods to pass the results on to the rest
 * of the app. Switching map files goes through requestCache: the current map is saved first, and
 * the new file is loaded once that save ends. onDestroy unregisters the receivers, saves under
 * cacheFileName and drops the map.
 */
package com.ixrelix.radio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {
   
    
    /**
     * savingFile and loadingFile hold the name of the save or load under way, or are empty. The
     * receivers match replies against them, and saveCache and loadCache use them to drop a repeat
     * request for the same file.
     */
    String savingFile;
    String loadingFile;    
    /**
     * Name of a file to load once the running save finishes; empty means nothing is queued.
     */
    String pendingLoad = "";
    /**
     * Replaced by the loader receiver on each completed load and set to null in onDestroy. After
     * that, every forwarding method returns its default.
     */
    AudioCacheStore cache = new AudioCacheMap(); 
    private final Handler handler = new Handler();
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    CacheListener cacheListener;
    /**
     * File the current map was loaded from. It stays empty until the first load completes, which
     * lets requestCache load straight away without saving first.
     */
    String cacheFileName = "";
    boolean saving;
    boolean loading;

    /**
     * From TIRAMISU onward the receiver is registered with RECEIVER_NOT_EXPORTED, so it gets only
     * broadcasts from within the app; older releases take no such flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Starts the saver service with the whole map parcelled into the intent, and the cast needs
     * cache to be an AudioCacheMap. A request for the file already being saved is dropped. A
     * request for a different file starts even while another save runs, and savingFile then tracks
     * only the newest, so the saver receiver ignores the reply for the older save.
     */
    private void saveCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null) {
            if (!filename.equals(savingFile)) {
                final Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.ixrelix.radio.extra.AUDIO_CACHE", (AudioCacheMap)cache);
                intent.putExtra("com.ixrelix.radio.extra.FILENAME", filename);
                saving = true;
                savingFile = filename;
                startService(intent);
            }
        }
    }

    /**
     * Here and in the store methods below, a null map yields CacheItem.empty(), an empty string,
     * false or CacheState.NONE, and the setters do nothing.
     */
    @Override
    public final CacheItem getItem(final String uri) {
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final String getDirectory() {
        return cache != null ? cache.getDirectory() : "";
    }

    /**
     * Only records the listener; it is not passed to the map, which keeps the ServiceCacheListener
     * set in onCreate or by the loader receiver.
     */
    @Override
    public final void setCacheListener(CacheListener l) {
        cacheListener = l;
    }
    
    @Override
    public final void setProgress(final String uri, final int progress) {
        if (cache != null) {
            cache.setProgress(uri, progress);
        }
    }

    @Override
    public final void updateItem(final String uri, final int progress, final CacheState status) {
        if (cache != null) {
            cache.updateItem(uri, progress, status);
        }
    }

    @Override
    public final void setStatus(final String uri, final CacheState status) {
        if (cache != null) {
            cache.setStatus(uri, status);
        }
    }

    @Override
    public final void setFilePath(final String uri, final String filePath) {
        if (cache != null) {
            cache.setFilePath(uri, filePath);
        }
    }

    final void broadcastDownloaded(final String uri, final String path, final boolean autoPlay) {
        final Intent intent = new Intent();
        intent.setAction("com.ixrelix.radio.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixrelix.radio.extra.FROM_URI", uri);
        intent.putExtra("com.ixrelix.radio.extra.TO_PATH", path);
        intent.putExtra("com.ixrelix.radio.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }

    @Override
    public final void setDownloaded(final String uri, final boolean isDownloaded) {
        if (cache != null) {
            cache.setDownloaded(uri, isDownloaded);
        }
    }

    /**
     * Returns true when the file is already on disk (and reDownload is false) or when a download
     * was started. It returns false for a null map, an empty uri or no connectivity. An item
     * marked cached whose file is gone falls through to a fresh download. Example: download(u,
     * false, true) with u cached and its file present sets READY and broadcasts ALREADY_IN_CACHE
     * with AUTOPLAY true, without touching the network.
     */
    public final boolean download(String uri, final boolean reDownload, boolean autoPlay) {
        boolean result = false;
        if (cache != null && uri != null && uri.length() > 0) {
            if (!reDownload && cache.isCached(uri)) {
                String path = cache.getFilePath(uri);
                File file = new File(path);
                if (file.exists()) {
                    cache.setStatus(uri, CacheState.READY);
                    final Intent intent = new Intent();
                    intent.setAction("com.ixrelix.radio.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.ixrelix.radio.extra.FROM_URI", uri);
                    intent.putExtra("com.ixrelix.radio.extra.TO_PATH", path);
                    intent.putExtra("com.ixrelix.radio.extra.AUTOPLAY", autoPlay);
                    sendBroadcast(intent);
                    result = true;
                    return result;
                }
            }
            // The item is marked QUEUED before the downloader starts. FileDownloaderReceiver then
            // moves it on to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR as the downloader
            // reports.
            if (ConnectivityUtil.isAvailable()) {
                cache.setStatus(uri, CacheState.QUEUED);
                File file = new File(cache.getDirectory());
                // The cache directory is created if missing, before a path inside it is allocated.
                file.mkdirs();
                String path = cache.allocatePath(uri);
                cache.setFilePath(uri, path);
                final Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.ixrelix.radio.extra.FROM_URI", uri);
                intent.putExtra("com.ixrelix.radio.extra.TO_PATH", cache.getFilePath(uri));
                intent.putExtra("com.ixrelix.radio.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.ixrelix.radio.extra.AUTOPLAY", autoPlay);
                intent.putExtra("com.ixrelix.radio.extra.OVERWRITE", false);
                ArrayList<String> types = new ArrayList<>();
                types.add("text/html");
                intent.putStringArrayListExtra("com.ixrelix.radio.extra.UNACCEPTABLE_MIME_TYPES", types);
                startService(intent);
                result = true;
            }
        }
        return result;
    }

    /**
     * broadcastErrorMessage and broadcastFileError send the same ERROR action, so listeners tell
     * the three apart only by their extras; this one sends an empty FILE.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.ixrelix.radio.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixrelix.radio.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(final String uri, final CacheState status) {
        final Intent intent = new Intent();
        intent.setAction("com.ixrelix.radio.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is carried as its enum name string.
        intent.putExtra("com.ixrelix.radio.extra.STATUS", status.name());
        intent.putExtra("com.ixrelix.radio.extra.FILE", uri);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(final String uri, final String filePath) {
        final Intent intent = new Intent();
        intent.setAction("com.ixrelix.radio.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixrelix.radio.extra.FROM_URI", uri);
        intent.putExtra("com.ixrelix.radio.extra.TO_PATH", filePath);
        sendBroadcast(intent);
    }

    @Override
    public final boolean contains(final String uri) {
        return cache != null ? cache.contains(uri) : false;
    }

    final void broadcastDeleted(final String uri, final String path) {
        final Intent intent = new Intent();
        intent.setAction("com.ixrelix.radio.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixrelix.radio.extra.FROM_URI", uri);
        intent.putExtra("com.ixrelix.radio.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    @Override
    public final boolean isCached(final String uri) {
        return cache != null ? cache.isCached(uri) : false;
    }

    @Override
    public final CacheState getStatus(String uri) {
        return cache != null ? cache.getStatus(uri) : CacheState.NONE;
    }

    final void broadcastErrorMessage(final String url, final String msg) {
        final Intent intent = new Intent();
        intent.setAction("com.ixrelix.radio.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixrelix.radio.extra.ERROR_MESSAGE", msg);
        intent.putExtra("com.ixrelix.radio.extra.FILE", url);
        sendBroadcast(intent);
    }

    @Override
    public final String getFilePath(String uri) {
        return cache != null ? cache.getFilePath(uri) : "";
    }

    @Override
    public final String getFileName(String uri) {
        return cache != null ? cache.getFileName(uri) : "";
    }

    @Override
    public final String allocatePath(String uri) {
        return cache != null ? cache.allocatePath(uri) : "";
    }

    /**
     * Starts the loader service. The loaded map arrives later through AudioCacheLoaderReceiver,
     * which installs it and clears loading. A repeat request for the file already loading is
     * dropped, and nothing is loaded once onDestroy has set cache to null.
     */
    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null) {
            if (!filename.equals(loadingFile)) {
                final Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.ixrelix.radio.extra.FILENAME", filename);
                loading = true;
                loadingFile = filename;
                startService(intent);
                // Drops a queued load of this same file, so the saver receiver does not start it a
                // second time.
                if (filename.equals(pendingLoad)) {
                    pendingLoad = "";
                }
            }
        }
    }

    /**
     * Example: with a.dat current, requestCache("b.dat") sets pendingLoad to b.dat and saves
     * a.dat. The SAVED, CANCELLED or ERROR reply for a.dat then calls loadCache("b.dat"). Asking
     * for the current file only clears any queued load.
     */
    public final void requestCache(String filename) {
        if (filename != null && filename.length() > 0) {
            if (cacheFileName == null || cacheFileName.length() == 0) {
                loadCache(filename);
            } else if (!filename.equals(cacheFileName)) {
                // the current cache is saved first, then the requested one is loaded
                pendingLoad = filename;
                saveCache(cacheFileName);
            } else {
                pendingLoad = "";
            }
        }
    }

    /**
     * Only a DOWNLOADING item gets a CANCEL intent. Its status changes later, when the
     * downloader's CANCELLED broadcast reaches FileDownloaderReceiver.
     */
    public final void cancelDownload(String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            CacheState status = cache.getStatus(uri);
            if (status == CacheState.QUEUED) {
                
                // queued downloads are left as they are
                
            } else if (status == CacheState.DOWNLOADING) {
                final Intent intent = new Intent("com.ixrelix.radio.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.ixrelix.radio.extra.FROM_URI", uri);
                startService(intent);
            }        
        }
    }

    /**
     * Returns true for any uri the map reports as cached, whether or not a file was deleted. An
     * existing file is removed by a FileDeleteTask, whose DeleteTaskCallback receives the uri and
     * path. A missing file only resets the item to not downloaded with status NONE, and an empty
     * path changes nothing.
     */
    public final boolean deleteCache(String uri) {
        boolean result = false;
        if (cache != null && uri != null && uri.length() > 0) {
                if (cache.isCached(uri)) {
                    String path = cache.getFilePath(uri);
                    if (path != null && path.length() > 0) {
                        File file = new File(path);
                        if (file.exists()) {
                            FileDeleteTask deleteTask = new FileDeleteTask(new DeleteTaskCallback(this, uri, path));
                            deleteTask.execute(new String[]{path});
                        } else {
                            cache.setDownloaded(uri, false);
                            cache.setStatus(uri, CacheState.NONE);
                        }
                    }
                    result = true;
                }            
        }
        return result;
    }

    final void broadcastSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.ixrelix.radio.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixrelix.radio.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.ixrelix.radio.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixrelix.radio.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.ixrelix.radio.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixrelix.radio.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastFileError(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.ixrelix.radio.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixrelix.radio.extra.FILE", filename);
        sendBroadcast(intent);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return new AudioCacheBinder(this);
    }

    /**
     * Returning true asks the system to call onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }
        

    @Override
    public void onCreate() {
        // A null map or the shared AudioCacheMap.EMPTY is replaced, so the service starts with its
        // own map.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.setCacheListener(new ServiceCacheListener(this));  
        // Each receiver is created and registered only once, guarded by its null field.
        // Registering the saver and loader receivers also resets their in-progress fields, so a
        // save or load is not left marked as running with no receiver to match its reply.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixrelix.radio.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixrelix.radio.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ixrelix.radio.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixrelix.radio.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixrelix.radio.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixrelix.radio.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixrelix.radio.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                saving = false;
                savingFile = "";
            }
        }
        
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixrelix.radio.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixrelix.radio.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixrelix.radio.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * The receivers are unregistered before the final save, so that save's reply is not handled
     * here and any pendingLoad is not acted on.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }   
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }  
        // Skipped when cacheFileName is empty, that is when no map was ever loaded.
        saveCache(cacheFileName);
        if (cache != null) {
            cache.setCacheListener(null);
        }
        // With cache null, download, loadCache and saveCache do nothing, and the store methods
        // return their defaults.
        cache = null;
    }

    /**
     * Dispatches on the intent action, so every start intent must carry a non-null action.
     * SAVE_CACHE and LOAD_CACHE fall back to com.ixrelix.radio_cache.dat when no filename is
     * given. LOAD_CACHE calls loadCache directly rather than requestCache, so the current map is
     * not saved first.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.ixrelix.radio.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.ixrelix.radio.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.ixrelix.radio.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.ixrelix.radio_cache.dat";
            }
            saveCache(filename);
        } else if (action.equals("com.ixrelix.radio.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.ixrelix.radio.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.ixrelix.radio_cache.dat";
            }
            loadCache(filename);
        } else if (action.equals("com.ixrelix.radio.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.ixrelix.radio.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.ixrelix.radio.extra.FROM_URI");
            boolean reDownload = intent.getBooleanExtra("com.ixrelix.radio.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.ixrelix.radio.extra.AUTOPLAY", false);
            download(uri, reDownload, autoPlay);
        } else if (action.equals("com.ixrelix.radio.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.ixrelix.radio.extra.FROM_URI");
            deleteCache(uri);
        }

        // If the process is killed, the system does not recreate the service until a new start
        // request arrives.
        return START_NOT_STICKY;
    }        
}
