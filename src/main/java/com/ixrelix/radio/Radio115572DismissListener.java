/*
 * Clears radio.showingTrackInfo when any button of its dialog is pressed, the same effect a cancel
 * has through Radio115572CancelListener.
 */
package com.ixrelix.radio;

import android.content.DialogInterface;

final class Radio115572DismissListener
  implements DialogInterface.OnClickListener
{
  final Radio115572 radio;

  Radio115572DismissListener(Radio115572 paramRadio115572)
  {
    this.radio = paramRadio115572;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.radio.showingTrackInfo = false;
  }
}
