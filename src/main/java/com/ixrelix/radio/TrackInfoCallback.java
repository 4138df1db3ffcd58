/*
 * Receives the tags loaded for one item and opens the track-info dialog on the radio screen, first
 * removing dialog 3 and clearing both pending-request fields.
 */
package com.ixrelix.radio;

final class TrackInfoCallback
  implements TrackInfoListener
{
  final Radio115576 radio;
  final AudioItem item;

  TrackInfoCallback(Radio115576 paramRadio115576, AudioItem paramAudioItem)
  {
    this.radio = paramRadio115576;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackDetails paramTrackDetails)
  {
    this.radio.removeDialog(3);
    this.radio.infoLoadTask = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // Null details mean the tags couldn't be read; the dialog still opens, showing only the title
    // and description.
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
    // Set to the top so ScrollToPositionRunnable doesn't restore the previous track's offset.
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.gettingTrackInfo = null;
    this.radio.showDialog(2);
  }
}
