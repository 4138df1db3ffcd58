/*
 * Cancel handler for the track-info progress dialog: it interrupts the running info task, drops
 * the pending request and task references and removes dialog 3.
 */
package com.ixrelix.radio;

import android.content.DialogInterface;

final class ProgressCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio115576 radio;

  ProgressCancelListener(Radio115576 paramRadio115576)
  {
    this.radio = paramRadio115576;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // Once the task reference is null, a cancel does nothing.
    if (this.radio.infoLoadTask != null)
    {
      this.radio.infoLoadTask.cancel(true);
      this.radio.gettingTrackInfo = null;
      this.radio.infoLoadTask = null;
      this.radio.removeDialog(3);
    }
  }
}
