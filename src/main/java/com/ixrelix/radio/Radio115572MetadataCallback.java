package com.ixrelix.radio;

final class Radio115572MetadataCallback
  implements StreamMetadataListener
{
  final Radio115572 radio;
  final AudioItem item;

  Radio115572MetadataCallback(Radio115572 paramRadio115572, AudioItem paramAudioItem)
  {
    this.radio = paramRadio115572;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadata(StreamMetadata paramStreamMetadata)
  {
    this.radio.removeDialog(3);
    this.radio.loaderTask = null;
    // Empty metadata is recognised by identity with StreamMetadata.getEmpty(), not by content.
    if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.getEmpty()))
    {
      String str1 = System.getProperty("line.separator");
      // A non-empty stream name follows a blank line, e.g. "Title", "", "Name" on three lines.
      if (paramStreamMetadata.getStreamName().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + str1 + str1 + paramStreamMetadata.getStreamName());
      else
        this.radio.trackInfoTitle = this.item.getTitle();
      String str2;
      // Any non-zero status counts as online.
      if (paramStreamMetadata.getStatus() != 0)
        str2 = this.radio.getString(R.string.metadata_status_online);
      else
        str2 = this.radio.getString(R.string.metadata_status_offline);
      // Five lines: status, current and unique listeners, peak, max and bitrate, joined by the
      // platform line separator.
      this.radio.trackInfoShoutcast = (str2 + str1
          + this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getCurrentListeners()), Integer.valueOf(paramStreamMetadata.getUniqueListeners()) }) + str1
          + this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getPeakListeners()) }) + str1
          + this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getMaxListeners()) }) + str1
          + this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramStreamMetadata.getBitrate()) }));
    }
    else
    {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    // Artist, album and year are always empty for streams.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.pendingTrack = null;
    this.radio.showDialog(2);
  }
}
