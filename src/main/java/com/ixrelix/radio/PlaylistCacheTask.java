/*
 * Reconciles each playlist item's cache entry with connectivity and player state on a background
 * thread. Back on the UI thread, it has the list adapter redraw if any entry changed. With no
 * playlist or no cache service it does nothing and yields false. With the player bound it also
 * starts queued downloads and rewrites play statuses; without the player it only clears stale
 * downloaded flags.
 */
package com.ixrelix.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache state of the playlist items in line with the player; yields true when the list must be redrawn.
final class PlaylistCacheTask extends AsyncTask
{
  /**
   * Dereferenced without a null check on every run, so it must be assigned before execute.
   */
  Radio115572 radio;

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean redraw;
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
    {
      // Connectivity is sampled once, so every item in one run is judged against the same
      // snapshot.
      boolean wifiConnected = ConnectivityUtil.isWifiConnected();
      boolean mobileAllowed = ConnectivityUtil.isMobileAllowed();
      if (this.radio.audioService != null)
      {
        boolean playerHoldsPlaylist = this.radio.playlist.matches(this.radio.audioService.getCurrentPlaylist());
        // When the player holds another playlist, its current item is ignored; isCurrentItem is only
        // read together with playerHoldsPlaylist.
        AudioItem currentItem = playerHoldsPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.getEmpty();
        int count = this.radio.playlist.size();
        redraw = false;
        // A cancel stops the walk between items, and whatever was changed so far stays changed.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null)
          {
            String uri = item.getUri();
            boolean isCurrentItem = AudioItem.isSame(item, currentItem);
            if (this.radio.audioCacheService.contains(uri))
            {
              CacheItem localCacheItem = this.radio.audioCacheService.getItem(uri);
              // A downloaded flag survives only while Wi-Fi is connected and the file is cached for
              // this uri; otherwise it is cleared.
              if ((localCacheItem.isDownloaded()) && (!(wifiConnected && this.radio.isCached(uri))))
              {
                this.radio.audioCacheService.setDownloaded(uri, false);
                redraw = true;
              }
              CacheState localCacheState = localCacheItem.getStatus();
              // Downloads start only from QUEUED and only with mobile data allowed. When both
              // hold, the stop check below is skipped for this item. Starting a download does not
              // set redraw.
              if ((mobileAllowed) && (localCacheState == CacheState.QUEUED))
              {
                if ((item.isDownloadable()) && (!this.radio.audioCacheService.isCached(uri)))
                  this.radio.audioCacheService.download(item.getUri(), false, false);
              }
              else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) && ((!playerHoldsPlaylist) || (!isCurrentItem)))
              {
                // For example, an item still marked STREAMING after the player moved to the next
                // track, or to another playlist, drops to STOPPED.
                this.radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                redraw = true;
              }
            }
            // This runs after the stop check and whether or not the uri was in the cache, so the
            // current item ends with its live status. Because setStatus is called on every pass, a
            // playing or paused current item makes every run ask for a redraw.
            if ((playerHoldsPlaylist) && (isCurrentItem))
            {
              if (this.radio.audioService.isPlaying())
              {
                if (this.radio.audioService.isStreaming())
                {
                  this.radio.audioCacheService.setStatus(uri, CacheState.STREAMING);
                  redraw = true;
                }
                else
                {
                  this.radio.audioCacheService.setStatus(uri, CacheState.PLAYING);
                  redraw = true;
                }
              }
              else if (this.radio.audioService.isPaused())
              {
                this.radio.audioCacheService.setStatus(uri, CacheState.PAUSED);
                redraw = true;
              }
            }
          }
        }
      }
      else
      {
        // Without a player, only the downloaded-flag rule of the branch above applies, and play
        // statuses are left as they are.
        int count = this.radio.playlist.size();
        redraw = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null)
          {
            String uri = item.getUri();
            if ((this.radio.audioCacheService.contains(uri)) && (this.radio.audioCacheService.getItem(uri).isDownloaded()) && (!(wifiConnected && this.radio.isCached(uri))))
            {
              this.radio.audioCacheService.setDownloaded(uri, false);
              redraw = true;
            }
          }
        }
      }
    }
    else
    {
      redraw = false;
    }
    return new Boolean(redraw);
  }

  /**
   * Empty, so a cancelled run's result is dropped and the list is not redrawn.
   */
  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object paramObject)
  {
    if (!isCancelled())
    {
      boolean redraw = ((Boolean)paramObject).booleanValue();
      if (redraw)
      {
        BaseAdapter localBaseAdapter = (BaseAdapter)this.radio.getListAdapter();
        if (localBaseAdapter != null)
          localBaseAdapter.notifyDataSetChanged();
      }
    }
  }
}
