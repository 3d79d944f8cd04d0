/*
 * Binder contract by which the SDK hands the community service an IRemoteCallback and later
 * withdraws it. Stub is the service-side base: it carries the descriptor and routes the two
 * transaction codes to registerRemote and unregisterRemote. asInterface gives a caller either that
 * Stub itself, within one process, or a Proxy that packs each call into a Parcel, sends it through
 * the remote binder and waits for the reply.
 */
package com.syvitia.android.client.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The community service's binder: the SDK registers its IRemoteCallback here. Written as aidl
 * would make it.
 */
public interface IIntentService extends IInterface {
    void registerRemote(IRemoteCallback callback) throws RemoteException;

    void unregisterRemote() throws RemoteException;

    abstract class Stub extends Binder implements IIntentService {
        private static final String DESCRIPTOR = "com.syvitia.android.client.aidl.IIntentService";
        /**
         * The two codes, FIRST_CALL_TRANSACTION and the one after it, must match on both sides;
         * reordering them would route each call to the other method.
         */
        static final int TRANSACTION_registerRemote = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterRemote = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it when
            // caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IIntentService asInterface(IBinder obj) {
            // A null binder gives a null interface; a local Stub is used directly, anything else
            // is wrapped in a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IIntentService ? (IIntentService) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any other code, such as the system's interface and dump transactions, goes to
            // Binder's own handling.
            if (code == TRANSACTION_registerRemote || code == TRANSACTION_unregisterRemote) {
                // Checks the token the Proxy wrote with writeInterfaceToken and throws when it
                // names another interface.
                data.enforceInterface(DESCRIPTOR);
                if (code == TRANSACTION_registerRemote) {
                    registerRemote(IRemoteCallback.Stub.asInterface(data.readStrongBinder()));
                } else {
                    unregisterRemote();
                }
                // Paired with the Proxy's readException; a method that throws skips this, and the
                // exception travels back instead.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IIntentService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerRemote(IRemoteCallback callback) throws RemoteException {
                transact(TRANSACTION_registerRemote, callback);
            }

            @Override
            public void unregisterRemote() throws RemoteException {
                transact(TRANSACTION_unregisterRemote, null);
            }

            /**
             * Flag 0 makes a blocking call that waits for the reply; readException rethrows any
             * exception the service side wrote, and finally recycles both parcels even on failure.
             */
            private void transact(int code, IRemoteCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The binder is written only for a non-null callback, so unregisterRemote
                    // sends the token alone.
                    if (callback != null) {
                        data.writeStrongBinder(callback.asBinder());
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
