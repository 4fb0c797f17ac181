/*
 * Android service with no binding interface that logs its lifecycle callbacks under the
 * LionService tag and asks to be restarted after it is killed.
 */
package com.belrino.tiger.prov;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormerio.log.Logger2;

public class LionService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        Logger2.logTag("LionService", "onBind");
        // Returning null means clients cannot bind to this service.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.logTag("LionService", "onCreate");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.logTag("LionService", "onDestroy");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent and
        // ids are not used.
        return Service.START_STICKY;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.logTag("LionService", "onUnbind");
        return super.onUnbind(intent);
    }
}
