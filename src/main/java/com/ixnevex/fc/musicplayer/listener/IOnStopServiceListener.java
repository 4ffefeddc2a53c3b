/*
 * Binder callback with one method and no arguments. asInterface hands back the local Stub when the
 * binder lives in this process and a Proxy otherwise. The Proxy sends only the interface token
 * under TRANSACTION_onStopService and blocks for the reply, and Stub.onTransact checks the token
 * before calling onStopService.
 */
package com.ixnevex.fc.musicplayer.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface that MusicPlayService calls on its clients through the binder, written as
 * the AIDL tool would generate it (Stub on the client side, Proxy on the service side).
 */
public interface IOnStopServiceListener extends IInterface {

    void onStopService() throws RemoteException;

    abstract class Stub extends Binder implements IOnStopServiceListener {
        private static final String DESCRIPTOR = "com.ixnevex.fc.musicplayer.listener.IOnStopServiceListener";
        /**
         * The single call code; Proxy and Stub must use the same value, or the call falls through
         * to Binder's default handling.
         */
        static final int TRANSACTION_onStopService = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOnStopServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOnStopServiceListener) {
                return (IOnStopServiceListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Lets the framework ask this binder for its descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStopService:
                    data.enforceInterface(DESCRIPTOR);
                    onStopService();
                    // The reply carries only the success marker, which the Proxy reads back with
                    // readException.
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOnStopServiceListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // transact throws RemoteException when the remote process has died; the
                    // finally still recycles both parcels, so both go back to the pool either way.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onStopService() throws RemoteException {
                call(TRANSACTION_onStopService, start());
            }
        }
    }
}
