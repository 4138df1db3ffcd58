package com.ixrelix.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
  implements ServiceConnection
{
  final Radio115576 radio;

  PlayerServiceConnection(Radio115576 paramRadio115576)
  {
    this.radio = paramRadio115576;
  }

  /**
   * Binds the player, then reconciles playlists. A non-empty player playlist of this station that
   * differs replaces the local one; an empty or missing one is replaced by the local playlist.
   */
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.radio.audioService = ((AudioService)((AudioCacheBinder)paramIBinder).getService());
    this.radio.serviceConnected = true;
    this.radio.updateNowPlayingUi();
    // A paused player on the current playlist starts the ticker, as after a playlist load.
    if ((this.radio.audioService != null) && (this.radio.isPlayingCurrentPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused))
      this.radio.startTimer();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist localPlaylist = this.radio.audioService.getCurrentPlaylist();
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        if (this.radio.playlist.matches(localPlaylist) && !this.radio.playlist.isSameAs(localPlaylist))
        {
          this.radio.playlist = localPlaylist;
          this.radio.audioService.reset();
          this.radio.audioService.restorePosition(Radio115576.resumeSavedPosition);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.reset();
        this.radio.audioService.restorePosition(Radio115576.resumeSavedPosition);
      }
      if (this.radio.pendingSync)
      {
        this.radio.bindListAdapter(this.radio.getListView());
        this.radio.pendingSync = false;
      }
    }
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.serviceConnected = false;
  }
}
