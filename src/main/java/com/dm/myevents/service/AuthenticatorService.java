/*
 * Bound service that hands out an account authenticator's binder; onCreate builds the
 * authenticator before any onBind call uses it.
 */
package com.dm.myevents.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class AuthenticatorService extends Service {
    private auth.AccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        authenticator = new auth.AccountAuthenticator(this);
    }
}
