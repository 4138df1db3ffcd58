/*
 * Shows dialog 2 for an item with only its title and description, replacing dialog 3 and clearing
 * the pending load.
 */
package com.ixrelix.radio;

final class Radio115572ShowTrackTask
  implements Runnable
{
  final Radio115572 radio;
  final AudioItem item;

  Radio115572ShowTrackTask(Radio115572 paramRadio115572, AudioItem paramAudioItem)
  {
    this.radio = paramRadio115572;
    this.item = paramAudioItem;
  }

  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.loaderTask = null;
    this.radio.pendingTrack = null;
    // Every field is filled before showDialog(2), so the dialog gets no artist, album or year left
    // from a previous track.
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
