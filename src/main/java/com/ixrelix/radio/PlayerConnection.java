/*
 * Service connection for Radio115572: on connect it stores the bound audio service, marks it
 * bound, updates the now-playing view and reconciles the activity's playlist with the player's; on
 * disconnect it only clears the bound flag.
 */
package com.ixrelix.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection
  implements ServiceConnection
{
  final Radio115572 radio;

  PlayerConnection(Radio115572 paramRadio115572)
  {
    this.radio = paramRadio115572;
  }

  /**
   * Binds the player, then reconciles playlists. A non-empty player playlist that is another
   * object replaces the local one; an empty or missing one is replaced by the local playlist.
   */
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.radio.audioService = ((AudioService)((AudioCacheBinder)paramIBinder).getService());
    this.radio.bound = true;
    this.radio.updateNowPlaying();
    if ((this.radio.audioService != null) && (this.radio.isPlayingCurrentPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused))
      this.radio.stopProgressTicker();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist localPlaylist = this.radio.audioService.getCurrentPlaylist();
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // A player list with another id is left alone, and the local list is kept too; only a
        // same-id list that is a different object is adopted.
        if (this.radio.playlist.matches(localPlaylist) && !this.radio.playlist.isSameAs(localPlaylist))
        {
          this.radio.playlist = localPlaylist;
          // Resetting before restorePosition makes the player start over at the saved resume
          // position on the list it now holds.
          this.radio.audioService.reset();
          this.radio.audioService.restorePosition(Radio115572.resumeSavedPosition);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.reset();
        this.radio.audioService.restorePosition(Radio115572.resumeSavedPosition);
      }
      // A pending list refresh runs only here, when both playlists exist, and its flag is cleared
      // so later reconnects skip it.
      if (this.radio.needsSync)
      {
        this.radio.refreshList(this.radio.getListView());
        this.radio.needsSync = false;
      }
    }
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.bound = false;
  }
}
