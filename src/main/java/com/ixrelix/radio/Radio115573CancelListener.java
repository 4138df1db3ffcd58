/*
 * Clears radio.showingTrackInfo when its dialog is cancelled, undoing the flag set right before
 * dialog 2 appears.
 */
package com.ixrelix.radio;

import android.content.DialogInterface;

final class Radio115573CancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio115573 radio;

  Radio115573CancelListener(Radio115573 paramRadio115573)
  {
    this.radio = paramRadio115573;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.radio.showingTrackInfo = false;
  }
}
