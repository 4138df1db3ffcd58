/*
 * Falls back when a track's tags can't be read. It removes dialog 3 and clears the pending load,
 * then opens dialog 2 with only the item's own title and description.
 */
package com.ixrelix.radio;

final class TrackInfoErrorRunnable
  implements Runnable
{
  final Radio115576 radio;
  final AudioItem item;

  TrackInfoErrorRunnable(Radio115576 paramRadio115576, AudioItem paramAudioItem)
  {
    this.radio = paramRadio115576;
    this.item = paramAudioItem;
  }

  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.infoLoadTask = null;
    this.radio.gettingTrackInfo = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // The tag fields are reset to empty strings, so no earlier track's values linger.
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
