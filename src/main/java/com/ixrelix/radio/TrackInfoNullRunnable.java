/*
 * Ends a track info request that returned nothing: removes dialog 3 and shows a long toast
 * instead.
 */
package com.ixrelix.radio;

import android.widget.Toast;

final class TrackInfoNullRunnable
  implements Runnable
{
  final Radio115576 radio;

  TrackInfoNullRunnable(Radio115576 paramRadio115576)
  {
    this.radio = paramRadio115576;
  }

  public final void run()
  {
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
