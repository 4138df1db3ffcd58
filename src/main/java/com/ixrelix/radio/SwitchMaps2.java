/*
 * Keeps three ordinal-indexed tables that turn PlaylistError, PlayerState and RepeatMode constants
 * into case numbers 1 and up, with 0 for any constant not listed. All three are filled once by the
 * static initializer when the class is first used.
 */
package com.ixrelix.radio;

final class SwitchMaps2
{
  /**
   * One slot per PlaylistError constant; the array length comes from values().length, so no
   * ordinal is out of range.
   */
  static final int[] $SwitchMap$com$ixrelix$radio$PlaylistError = new int[PlaylistError.values().length];
  static final int[] $SwitchMap$com$ixrelix$radio$PlayerState;
  static final int[] $SwitchMap$com$ixrelix$radio$RepeatMode;

  static
  {
    // Each assignment sits in its own try, so a constant missing at run time raises
    // NoSuchFieldError that is caught, and only that slot stays 0.
    try
    {
      $SwitchMap$com$ixrelix$radio$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$ixrelix$radio$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$ixrelix$radio$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    // Preparing, Stopped, Playing and Paused become 1 to 4. For example, Stopped yields 2
    // regardless of its ordinal.
    $SwitchMap$com$ixrelix$radio$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$ixrelix$radio$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$ixrelix$radio$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$ixrelix$radio$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$ixrelix$radio$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    // OFF, ONE_TRACK and ALL_TRACKS become 1, 2 and 3.
    $SwitchMap$com$ixrelix$radio$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$ixrelix$radio$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$ixrelix$radio$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$ixrelix$radio$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
  }
}
