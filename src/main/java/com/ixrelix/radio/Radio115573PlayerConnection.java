package com.ixrelix.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio115573PlayerConnection
  implements ServiceConnection
{
  final Radio115573 radio;

  Radio115573PlayerConnection(Radio115573 paramRadio115573)
  {
    this.radio = paramRadio115573;
  }

  /**
   * Binds the player, then reconciles playlists. A non-empty player playlist of this station that
   * differs replaces the local one; an empty or missing one is replaced by the local playlist.
   */
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // AudioService is obtained through AudioCacheBinder, so the bound service must hand out that
    // binder.
    this.radio.audioService = ((AudioService)((AudioCacheBinder)paramIBinder).getService());
    this.radio.bound = true;
    this.radio.updateNowPlaying();
    // Only a paused player on the current playlist stops the progress ticker.
    if ((this.radio.audioService != null) && (this.radio.isPlayingCurrentPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused))
      this.radio.stopProgressTicker();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist localPlaylist = this.radio.audioService.getCurrentPlaylist();
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // Equal playlists, and another station's, are left alone and no reload happens.
        if (this.radio.playlist.matches(localPlaylist) && !this.radio.playlist.isSameAs(localPlaylist))
        {
          this.radio.playlist = localPlaylist;
          this.radio.audioService.reset();
          this.radio.audioService.restorePosition(Radio115573.resumeSavedPosition);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        // The player takes the local playlist and restores its position after the reload.
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.reset();
        this.radio.audioService.restorePosition(Radio115573.resumeSavedPosition);
      }
      // needsSync is acted on only when a local playlist exists.
      if (this.radio.needsSync)
      {
        this.radio.refreshList(this.radio.getListView());
        this.radio.needsSync = false;
      }
    }
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the flag changes; audioService keeps its reference.
    this.radio.bound = false;
  }
}
