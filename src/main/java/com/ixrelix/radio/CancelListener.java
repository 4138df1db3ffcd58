/*
 * When the dialog is cancelled, clears the screen's showingTrackInfo flag, which MetadataCallback
 * sets when it shows dialog 2.
 */
package com.ixrelix.radio;

import android.content.DialogInterface;

final class CancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio115576 radio;

  CancelListener(Radio115576 paramRadio115576)
  {
    this.radio = paramRadio115576;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.radio.showingTrackInfo = false;
  }
}
