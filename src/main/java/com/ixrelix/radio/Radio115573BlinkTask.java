package com.ixrelix.radio;

import android.view.View;

final class Radio115573BlinkTask
  implements Runnable
{
  final Radio115573 radio;

  Radio115573BlinkTask(Radio115573 paramRadio115573)
  {
    this.radio = paramRadio115573;
  }

  // Shows or hides the time display and flips the flag for the next run.
  public final void run()
  {
    if (this.radio.currentTimeText != null)
    {
      if (this.radio.showTimeOnNextTick)
        this.radio.currentTimeText.setVisibility(View.VISIBLE);
      else
        this.radio.currentTimeText.setVisibility(View.INVISIBLE);
      // The flag flips only while the view exists, so successive runs alternate VISIBLE and
      // INVISIBLE; INVISIBLE keeps the view's layout space.
      this.radio.showTimeOnNextTick = !this.radio.showTimeOnNextTick;
    }
  }
}
