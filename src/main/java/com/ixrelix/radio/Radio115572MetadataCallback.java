/*
 * Fills the screen's track-info fields when a stream metadata lookup for one item finishes, then
 * closes dialog 3 and shows dialog 2. The item supplies title and description. The StreamMetadata,
 * when present, supplies the stream name, online status, listener counts and bitrate. Artist,
 * album and year are always blanked and the scroll offset reset to 0.
 */
package com.ixrelix.radio;

final class Radio115572MetadataCallback
  implements StreamMetadataListener
{
  final Radio115572 radio;
  /**
   * The item the lookup was started for; its title and description are used whether or not
   * metadata arrived.
   */
  final AudioItem item;

  Radio115572MetadataCallback(Radio115572 paramRadio115572, AudioItem paramAudioItem)
  {
    this.radio = paramRadio115572;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadata(StreamMetadata paramStreamMetadata)
  {
    // The lookup is over, so its dialog is closed and the task reference dropped before any field
    // is written.
    this.radio.removeDialog(3);
    this.radio.loaderTask = null;
    // Null and the shared empty instance both mean no metadata and take the else branch.
    if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.getEmpty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      // A non-empty stream name goes below the title after a blank line: title "Jazz" with name
      // "Smooth" gives "Jazz", an empty line, then "Smooth".
      if (paramStreamMetadata.getStreamName().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + paramStreamMetadata.getStreamName());
      else
        this.radio.trackInfoTitle = this.item.getTitle();
      String status;
      // Any non-zero status reads as online.
      if (paramStreamMetadata.getStatus() != 0)
        status = this.radio.getString(R.string.metadata_status_online);
      else
        status = this.radio.getString(R.string.metadata_status_offline);
      this.radio.trackInfoShoutcast = (status + lineSeparator
          + this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getCurrentListeners()), Integer.valueOf(paramStreamMetadata.getUniqueListeners()) }) + lineSeparator
          + this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getPeakListeners()) }) + lineSeparator
          + this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getMaxListeners()) }) + lineSeparator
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
    // Clearing pendingTrack marks the lookup as done; the dialog opens last, after every field is
    // set.
    this.radio.pendingTrack = null;
    this.radio.showDialog(2);
  }
}
