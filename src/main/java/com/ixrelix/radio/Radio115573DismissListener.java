/*
 * Clears radio.showingTrackInfo when a button of its dialog is clicked, matching what
 * Radio115573CancelListener does on cancel.
 */
package com.ixrelix.radio;

import android.content.DialogInterface;

final class Radio115573DismissListener
  implements DialogInterface.OnClickListener
{
  final Radio115573 radio;

  Radio115573DismissListener(Radio115573 paramRadio115573)
  {
    this.radio = paramRadio115573;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.radio.showingTrackInfo = false;
  }
}
