/*
 * Position updater for Radio115576: each run reads the audio service's position, shows it as text
 * and on the seek bar when one exists, then reposts itself one second later on whichever view is
 * present while playing, so the loop ends when playback stops.
 */
package com.ixrelix.radio;

final class ProgressUpdateRunnable
  implements Runnable
{
  final Radio115576 radio;

  ProgressUpdateRunnable(Radio115576 paramRadio115576)
  {
    this.radio = paramRadio115576;
  }

  /**
   * Updates the position once, then reposts itself every 1000 ms while playing.
   */
  public final void run()
  {
    // With no service nothing is shown or reposted, which also ends the loop.
    if (this.radio.audioService != null)
    {
      if (this.radio.seekBar != null)
      {
        int position = this.radio.audioService.getPosition();
        if (position != -1)
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setCurrentTime(TimeFormat.format(position));
        }
        else
        {
          // A position of -1 goes to the bar unchanged while the text shows 0:00.
          this.radio.seekBar.setProgress(position);
          this.radio.setCurrentTime("0:00");
        }
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
      }
      else
      {
        // Without a seek bar, currentTimeView is used for posting, so it must be non-null here.
        int position = this.radio.audioService.getPosition();
        if (position != -1)
          this.radio.setCurrentTime(TimeFormat.format(position));
        else
          this.radio.setCurrentTime("0:00");
        if (this.radio.audioService.isPlaying())
          this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000L);
      }
    }
  }
}
