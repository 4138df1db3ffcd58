/*
 * Binds Radio115576 to AudioCacheService: on connect it stores the service and sets the bound
 * flag; on disconnect it clears both.
 */
package com.ixrelix.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
  implements ServiceConnection
{
  final Radio115576 radio;

  CacheServiceConnection(Radio115576 paramRadio115576)
  {
    this.radio = paramRadio115576;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be an AudioCacheBinder wrapping an AudioCacheService, or the casts throw.
    // The cache is requested only after the screen's fields are set.
    this.radio.audioCacheService = ((AudioCacheService)((AudioCacheBinder)paramIBinder).getService());
    this.radio.cacheServiceBound = true;
    this.radio.audioCacheService.requestCache("Radio115576_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.cacheServiceBound = false;
    this.radio.audioCacheService = null;
  }
}
