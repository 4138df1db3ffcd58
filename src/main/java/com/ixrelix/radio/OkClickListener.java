/*
 * Dialog button handler that clears Radio115576's showingTrackInfo flag on any click, whichever
 * button was pressed.
 */
package com.ixrelix.radio;

import android.content.DialogInterface;

final class OkClickListener
  implements DialogInterface.OnClickListener
{
  final Radio115576 radio;

  OkClickListener(Radio115576 paramRadio115576)
  {
    this.radio = paramRadio115576;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.radio.showingTrackInfo = false;
  }
}
