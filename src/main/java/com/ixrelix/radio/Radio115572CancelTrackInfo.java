/*
 * When its dialog is cancelled and a loader is pending, it cancels the loader, forgets the pending
 * track and removes dialog 3. With no loader it does nothing.
 */
package com.ixrelix.radio;

import android.content.DialogInterface;

final class Radio115572CancelTrackInfo
  implements DialogInterface.OnCancelListener
{
  final Radio115572 radio;

  Radio115572CancelTrackInfo(Radio115572 paramRadio115572)
  {
    this.radio = paramRadio115572;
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
