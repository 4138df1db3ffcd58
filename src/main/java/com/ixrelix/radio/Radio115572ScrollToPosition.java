/*
 * Scrolls the given view vertically to radio.trackInfoScrollY, which the track-info paths reset to
 * 0 before showing dialog 2.
 */
package com.ixrelix.radio;

import android.widget.ScrollView;

final class Radio115572ScrollToPosition
  implements Runnable
{
  final Radio115572 radio;
  final ScrollView view;

  Radio115572ScrollToPosition(Radio115572 paramRadio115572, ScrollView paramScrollView)
  {
    this.radio = paramRadio115572;
    this.view = paramScrollView;
  }

  public final void run()
  {
    this.view.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
