/*
 * Receives a live stream's metadata and fills Radio115576's track info fields from it and from the
 * item, then shows dialog 2.
 */
package com.ixrelix.radio;

final class MetadataCallback
  implements StreamMetadataListener
{
  final Radio115576 radio;
  final AudioItem item;

  MetadataCallback(Radio115576 paramRadio115576, AudioItem paramAudioItem)
  {
    this.radio = paramRadio115576;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadata(StreamMetadata paramStreamMetadata)
  {
    // The result has arrived, so dialog 3 is removed and the pending load task is cleared before
    // anything else.
    this.radio.removeDialog(3);
    this.radio.infoLoadTask = null;
    // Empty metadata is recognised by identity with StreamMetadata.getEmpty(), not by content.
    if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.getEmpty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      // getStreamName must not be null. Example: title "Jazz" and stream name "Late" give "Jazz",
      // two line separators, then "Late"; an empty stream name leaves just "Jazz".
      if (paramStreamMetadata.getStreamName().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + paramStreamMetadata.getStreamName());
      else
        this.radio.trackInfoTitle = this.item.getTitle();
      String status;
      // Any nonzero status counts as online; only 0 counts as offline.
      if (paramStreamMetadata.getStatus() != 0)
        status = this.radio.getString(R.string.metadata_status_online);
      else
        status = this.radio.getString(R.string.metadata_status_offline);
      // Five lines joined by the line separator: status, current and unique listeners, peak, max,
      // and bitrate, each filled into its string resource.
      this.radio.trackInfoShoutcast = (status + lineSeparator
          + this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getCurrentListeners()), Integer.valueOf(paramStreamMetadata.getUniqueListeners()) }) + lineSeparator
          + this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getPeakListeners()) }) + lineSeparator
          + this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getMaxListeners()) }) + lineSeparator
          + this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramStreamMetadata.getBitrate()) }));
    }
    else
    {
      // Null or empty metadata shows the title alone with no stream text.
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    // Stream items have no tags, so artist, album and year are blanked, and the text is scrolled
    // back to the top.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    // The fields are all set before dialog 2 is shown.
    this.radio.showingTrackInfo = true;
    this.radio.gettingTrackInfo = null;
    this.radio.showDialog(2);
  }
}
