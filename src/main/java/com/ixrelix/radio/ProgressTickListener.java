package com.ixrelix.radio;

import android.view.View;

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
      if (this.radio.showTimeOnNextTick)
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      else
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);
      this.radio.showTimeOnNextTick = !this.radio.showTimeOnNextTick;
    }
  }
}
