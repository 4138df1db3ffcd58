/*
 * Receives the audio cache service binding and publishes it, together with a bound flag, in the
 * Radio115572 fields.
 */
package com.ixrelix.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio115572CacheConnection
  implements ServiceConnection
{
  final Radio115572 radio;

  Radio115572CacheConnection(Radio115572 paramRadio115572)
  {
    this.radio = paramRadio115572;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The field and flag are set before requestCache runs. A disconnect clears both, and
    // PlaylistCacheTask then skips its work because audioCacheService is null.
    this.radio.audioCacheService = ((AudioCacheService)((AudioCacheBinder)paramIBinder).getService());
    this.radio.cacheServiceBound = true;
    this.radio.audioCacheService.requestCache("Radio115572_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.cacheServiceBound = false;
    this.radio.audioCacheService = null;
  }
}
