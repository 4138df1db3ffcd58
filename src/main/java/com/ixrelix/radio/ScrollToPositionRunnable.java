/*
 * Scrolls a ScrollView to the radio screen's stored trackInfoScrollY, with x fixed at zero.
 */
package com.ixrelix.radio;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
  implements Runnable
{
  final Radio115576 radio;
  final ScrollView view;

  ScrollToPositionRunnable(Radio115576 paramRadio115576, ScrollView paramScrollView)
  {
    this.radio = paramRadio115576;
    this.view = paramScrollView;
  }

  public final void run()
  {
    // Reads the offset when run, not when constructed, so later changes to it still apply.
    this.view.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
