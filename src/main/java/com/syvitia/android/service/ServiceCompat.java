package com.syvitia.android.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.syvitia.android.client.aidl.IIntentService;
import com.syvitia.android.client.aidl.IRemoteCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A service that is started with an action and bound at the same time, so that the SDK can
 * register an IRemoteCallback and hear the results.
 */
public abstract class ServiceCompat extends Service {
    /** One binding per service class; stopService unbinds it. */
    private static final Map<ComponentName, IntentServiceConnection> connections = new HashMap<>();
    /**
     * Copy-on-write, because binder threads add and clear entries while results are sent.
     */
    protected List<IRemoteCallback> callbacks = new CopyOnWriteArrayList<>();

    private final IIntentService.Stub binder = new IIntentService.Stub() {
        @Override
        public void registerRemote(IRemoteCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterRemote() {
            // Drops every callback, not only the caller's.
            callbacks.clear();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    protected static void startService(Context context, IntentServiceConnection connection, Intent intent) {
        // The service is started as well as bound, so it keeps running after an unbind until
        // stopService.
        context.startService(intent);
        synchronized (connections) {
            // Binds only when a different connection, or none, was kept for the component, so
            // starting twice with the same connection binds once.
            if (connections.put(intent.getComponent(), connection) != connection) {
                context.bindService(new Intent().setComponent(intent.getComponent()), connection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Unbinds the SDK's connection, which lets go of it (so that the next start registers a new
     * callback), and stops the service.
     */
    public static void stopService(Context context, Intent intent) {
        IntentServiceConnection connection;
        synchronized (connections) {
            connection = connections.remove(intent.getComponent());
        }
        if (connection != null) {
            // Called by hand, because unbindService does not call onServiceDisconnected. Without
            // it the connection would keep the old binder.
            connection.onServiceDisconnected(intent.getComponent());
            context.unbindService(connection);
        }
        // The service is stopped even when no connection was kept.
        context.stopService(intent);
    }

    public static class IntentServiceConnection implements ServiceConnection {
        protected IIntentService mIntentService;

        public IntentServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIntentService = IIntentService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIntentService = null;
        }
    }
}
