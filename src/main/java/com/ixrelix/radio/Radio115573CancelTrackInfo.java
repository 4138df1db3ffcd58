/*
 * If a loader is pending when its dialog is cancelled, it cancels the loader, drops the pending
 * track and removes dialog 3. Otherwise it does nothing.
 */
package com.ixrelix.radio;

import android.content.DialogInterface;

final class Radio115573CancelTrackInfo
  implements DialogInterface.OnCancelListener
{
  final Radio115573 radio;

  Radio115573CancelTrackInfo(Radio115573 paramRadio115573)
  {
    this.radio = paramRadio115573;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.radio.loaderTask != null)
    {
      this.radio.loaderTask.cancel(true);
      this.radio.pendingTrack = null;
      this.radio.loaderTask = null;
      this.radio.removeDialog(3);
    }
  }
}
