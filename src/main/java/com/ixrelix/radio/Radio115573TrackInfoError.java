/*
 * When track info can't be fetched, removes dialog 3 and shows a long toast with the activity as
 * its context.
 */
package com.ixrelix.radio;

import android.widget.Toast;

final class Radio115573TrackInfoError
  implements Runnable
{
  final Radio115573 radio;

  Radio115573TrackInfoError(Radio115573 paramRadio115573)
  {
    this.radio = paramRadio115573;
  }

  public final void run()
  {
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
