/*
 * Receives looked-up track details for an item and shows them in dialog 2, after removing dialog 3
 * and clearing the loader.
 */
package com.ixrelix.radio;

final class Radio115572TrackInfoCallback
  implements TrackInfoListener
{
  final Radio115572 radio;
  final AudioItem item;

  Radio115572TrackInfoCallback(Radio115572 paramRadio115572, AudioItem paramAudioItem)
  {
    this.radio = paramRadio115572;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackDetails paramTrackDetails)
  {
    this.radio.removeDialog(3);
    this.radio.loaderTask = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // With null details, artist, album and year become empty strings instead of keeping the last
    // track's values. The Shoutcast text is always empty here.
    if (paramTrackDetails != null)
    {
      this.radio.trackInfoArtist = paramTrackDetails.getArtist();
      this.radio.trackInfoAlbum = paramTrackDetails.getAlbum();
      this.radio.trackInfoYear = paramTrackDetails.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    // Dialog 2 is shown last, after every field it may read has been set.
    this.radio.showingTrackInfo = true;
    this.radio.pendingTrack = null;
    this.radio.showDialog(2);
  }
}
