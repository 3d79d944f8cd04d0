/*
 * Binder contract by which the community service calls back into the SDK: once when it has started
 * and once per notice message, carrying JSON. Stub is the receiving side and routes both
 * transaction codes to the methods; asInterface returns a local Stub directly within one process,
 * otherwise a Proxy that marshals each call into a Parcel and blocks until the reply comes back.
 */
package com.syvitia.android.client.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the community service to the SDK; a binder interface written as aidl would make it.
 */
public interface IRemoteCallback extends IInterface {
    void onInitComplete() throws RemoteException;

    void onNoticeMessage(String json) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteCallback {
        private static final String DESCRIPTOR = "com.syvitia.android.client.aidl.IRemoteCallback";
        /**
         * The sender and receiver must agree on these two codes; swapping them would deliver an
         * init event as a notice and the reverse.
         */
        static final int TRANSACTION_onInitComplete = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onNoticeMessage = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A Stub in the same process answers queryLocalInterface, so calls skip parceling; a
            // foreign binder gets a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRemoteCallback ? (IRemoteCallback) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onInitComplete || code == TRANSACTION_onNoticeMessage) {
                data.enforceInterface(DESCRIPTOR);
                if (code == TRANSACTION_onInitComplete) {
                    onInitComplete();
                } else {
                    // Reads the string the Proxy wrote; a null json travels as null.
                    onNoticeMessage(data.readString());
                }
                reply.writeNoException();
                return true;
            }
            // Unknown codes, including the system's interface and dump transactions, go to
            // Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInitComplete() throws RemoteException {
                transact(TRANSACTION_onInitComplete, null);
            }

            @Override
            public void onNoticeMessage(String json) throws RemoteException {
                transact(TRANSACTION_onNoticeMessage, json);
            }

            private void transact(int code, String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // onInitComplete carries no payload beyond the interface token.
                    if (code == TRANSACTION_onNoticeMessage) {
                        data.writeString(json);
                    }
                    // Flag 0 waits for the reply, and readException rethrows what the receiver
                    // reported; finally recycles both parcels either way.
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
