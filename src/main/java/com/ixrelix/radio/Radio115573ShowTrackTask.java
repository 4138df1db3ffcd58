/*
 * Shows dialog 2 for an item using only its title and description, after removing dialog 3 and
 * clearing the loader and pending track.
 */
package com.ixrelix.radio;

final class Radio115573ShowTrackTask
  implements Runnable
{
  final Radio115573 radio;
  final AudioItem item;

  Radio115573ShowTrackTask(Radio115573 paramRadio115573, AudioItem paramAudioItem)
  {
    this.radio = paramRadio115573;
    this.item = paramAudioItem;
  }

  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.loaderTask = null;
    this.radio.pendingTrack = null;
    // Artist, album, year and status text are emptied, and the scroll is reset before
    // showDialog(2), so nothing from an earlier track shows.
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
