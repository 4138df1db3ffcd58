/*
 * Receives the audio cache service binding and stores it, together with a bound flag, in the
 * Radio115573 fields.
 */
package com.ixrelix.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio115573CacheConnection
  implements ServiceConnection
{
  final Radio115573 radio;

  Radio115573CacheConnection(Radio115573 paramRadio115573)
  {
    this.radio = paramRadio115573;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The field and flag are set before requestCache is called with this class's own cache name. A
    // disconnect clears both again.
    this.radio.audioCacheService = ((AudioCacheService)((AudioCacheBinder)paramIBinder).getService());
    this.radio.cacheServiceBound = true;
    this.radio.audioCacheService.requestCache("Radio115573_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.cacheServiceBound = false;
    this.radio.audioCacheService = null;
  }
}
