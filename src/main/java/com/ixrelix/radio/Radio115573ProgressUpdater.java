/*
 * Updates the seek bar and elapsed-time text from the player's position and, while playback
 * continues, reposts radio.positionUpdater after 1000 ms.
 */
package com.ixrelix.radio;

final class Radio115573ProgressUpdater
  implements Runnable
{
  final Radio115573 radio;

  Radio115573ProgressUpdater(Radio115573 paramRadio115573)
  {
    this.radio = paramRadio115573;
  }

  public final void run()
  {
    if (this.radio.audioService != null)
    {
      if (this.radio.seekBar != null)
      {
        int position = this.radio.audioService.getPosition();
        // A position of -1 sets the text to "0:00" rather than a formatted time, while the seek
        // bar is still given -1.
        if (position != -1)
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setCurrentTime(TimeFormat.format(position));
        }
        else
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setCurrentTime("0:00");
        }
        // No repost happens once the player is paused or stopped, so ticking resumes only when the
        // updater is posted again.
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
      }
      else
      {
        int position = this.radio.audioService.getPosition();
        if (position != -1)
          this.radio.setCurrentTime(TimeFormat.format(position));
        else
          this.radio.setCurrentTime("0:00");
        if (this.radio.audioService.isPlaying())
          this.radio.currentTimeText.postDelayed(this.radio.positionUpdater, 1000L);
      }
    }
  }
}
