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
    this.radio.removeDialog(3);
    this.radio.infoLoadTask = null;
    // Empty metadata is recognised by identity with StreamMetadata.getEmpty(), not by content.
    if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.getEmpty()))
    {
      String str1 = System.getProperty("line.separator");
      if (paramStreamMetadata.getStreamName().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + str1 + str1 + paramStreamMetadata.getStreamName());
      else
        this.radio.trackInfoTitle = this.item.getTitle();
      String str2;
      if (paramStreamMetadata.getStatus() != 0)
        str2 = this.radio.getString(R.string.metadata_status_online);
      else
        str2 = this.radio.getString(R.string.metadata_status_offline);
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
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.gettingTrackInfo = null;
    this.radio.showDialog(2);
  }
}
