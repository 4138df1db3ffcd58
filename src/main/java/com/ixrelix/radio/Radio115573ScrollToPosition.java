/*
 * Scrolls the given view to the saved radio.trackInfoScrollY, always with a horizontal offset of
 * 0.
 */
package com.ixrelix.radio;

import android.widget.ScrollView;

final class Radio115573ScrollToPosition
  implements Runnable
{
  final Radio115573 radio;
  final ScrollView view;

  Radio115573ScrollToPosition(Radio115573 paramRadio115573, ScrollView paramScrollView)
  {
    this.radio = paramRadio115573;
    this.view = paramScrollView;
  }

  public final void run()
  {
    this.view.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
