package com.ixrelix.radio;

final class ProgressTickListener
  implements Runnable
{
  final Radio115576 radio;

  ProgressTickListener(Radio115576 paramRadio115576)
  {
    this.radio = paramRadio115576;
  }

  // Shows or hides the time display and flips the flag for the next run.
  public final void run()
  {
    if (this.radio.currentTimeView != null)
    {
      if (this.radio.manualSeekInProgress)
        this.radio.currentTimeView.setVisibility(0);
      else
        this.radio.currentTimeView.setVisibility(4);
      this.radio.manualSeekInProgress = !this.radio.manualSeekInProgress;
    }
  }
}
