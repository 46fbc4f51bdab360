/*
 * Service that posts a ParkedCarsEvent on the injected RxBus each time it is started, so
 * subscribers elsewhere can react; START_STICKY asks the system to restart it if killed.
 */
package com.melrimex.mvp.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.util.RxBus;

import javax.inject.Inject;

public class ParkedCarsService extends Service {
    @Inject RxBus eventBus;

    @Override
    public void onCreate() {
        super.onCreate();
        // The bus must be injected here, before onStartCommand posts to it.
        BoilerplateApplication.get(this).getComponent().inject(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        eventBus.post(new BoilerplateApplication.ParkedCarsEvent());

        return START_STICKY;
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }
}
