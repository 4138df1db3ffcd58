package com.ixrelix.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache state of the playlist items in line with the player; yields true when the list must be redrawn.
final class TrackLoadTask extends AsyncTask
{
  Radio115576 radio;

  /**
   * Returns false without work when the playlist or the cache service is missing. If cancelled,
   * the loop stops early and returns the flag gathered so far.
   */
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean bool1;
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
    {
      boolean bool2 = ConnectivityUtil.isWifiConnected();
      boolean bool3 = ConnectivityUtil.isMobileAllowed();
      if (this.radio.audioService != null)
      {
        boolean bool4 = this.radio.playlist.matches(this.radio.audioService.getCurrentPlaylist());
        // When the player holds another playlist, its current item is ignored; bool5 is only read
        // together with bool4.
        AudioItem localAudioItem1 = bool4 ? this.radio.audioService.getCurrentItem() : AudioItem.getEmpty();
        int j = this.radio.playlist.size();
        bool1 = false;
        for (int i = 0; (i < j) && (!isCancelled()); i++)
        {
          AudioItem localAudioItem2 = this.radio.playlist.getItem(i);
          if (localAudioItem2 != null)
          {
            String str = localAudioItem2.getUri();
            boolean bool5 = AudioItem.isSame(localAudioItem2, localAudioItem1);
            if (this.radio.audioCacheService.contains(str))
            {
              CacheItem localCacheItem = this.radio.audioCacheService.getItem(str);
              // A downloaded flag survives only while Wi-Fi is connected and the file is cached for
              // this uri; otherwise it is cleared.
              if ((localCacheItem.isDownloaded()) && (!(bool2 && this.radio.isCached(str))))
              {
                this.radio.audioCacheService.setDownloaded(str, false);
                bool1 = true;
              }
              CacheState localCacheState = localCacheItem.getStatus();
              // With mobile data allowed, a queued item starts downloading if it is cacheable and
              // not cached yet. This does not set the redraw flag.
              if ((bool3) && (localCacheState == CacheState.QUEUED))
              {
                if ((localAudioItem2.isDownloadable()) && (!this.radio.audioCacheService.isCached(str)))
                  this.radio.audioCacheService.download(localAudioItem2.getUri(), false, false);
              }
              else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) && ((!bool4) || (!bool5)))
              {
                this.radio.audioCacheService.setStatus(str, CacheState.STOPPED);
                bool1 = true;
              }
            }
            // The current item takes its status from the player; a stopped player leaves it
            // unchanged.
            if ((bool4) && (bool5))
            {
              if (this.radio.audioService.isPlaying())
              {
                if (this.radio.audioService.isStreaming())
                {
                  this.radio.audioCacheService.setStatus(str, CacheState.STREAMING);
                  bool1 = true;
                }
                else
                {
                  this.radio.audioCacheService.setStatus(str, CacheState.PLAYING);
                  bool1 = true;
                }
              }
              else if (this.radio.audioService.isPaused())
              {
                this.radio.audioCacheService.setStatus(str, CacheState.PAUSED);
                bool1 = true;
              }
            }
          }
        }
      }
      else
      {
        // Without a player only the downloaded flags are checked, using the same rule as above.
        int j = this.radio.playlist.size();
        bool1 = false;
        for (int i = 0; (i < j) && (!isCancelled()); i++)
        {
          AudioItem localAudioItem3 = this.radio.playlist.getItem(i);
          if (localAudioItem3 != null)
          {
            String str = localAudioItem3.getUri();
            if ((this.radio.audioCacheService.contains(str)) && (this.radio.audioCacheService.getItem(str).isDownloaded()) && (!(bool2 && this.radio.isCached(str))))
            {
              this.radio.audioCacheService.setDownloaded(str, false);
              bool1 = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.radio.playlist != null)
      {
        AudioCacheService localAudioCacheService = this.radio.audioCacheService;
      }
      bool1 = false;
    }
    return new Boolean(bool1);
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object paramObject)
  {
    // A cancelled task never touches the list, and a missing adapter skips the redraw.
    if (!isCancelled())
    {
      boolean bool = ((Boolean)paramObject).booleanValue();
      if (bool)
      {
        BaseAdapter localBaseAdapter = (BaseAdapter)this.radio.getListAdapter();
        if (localBaseAdapter != null)
          localBaseAdapter.notifyDataSetChanged();
      }
    }
  }
}
