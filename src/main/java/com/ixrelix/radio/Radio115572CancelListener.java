/*
 * Clears radio.showingTrackInfo when its dialog is cancelled, undoing the flag set just before
 * dialog 2 is shown.
 */
package com.ixrelix.radio;

import android.content.DialogInterface;

final class Radio115572CancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio115572 radio;

  Radio115572CancelListener(Radio115572 paramRadio115572)
  {
    this.radio = paramRadio115572;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.radio.showingTrackInfo = false;
  }
}
