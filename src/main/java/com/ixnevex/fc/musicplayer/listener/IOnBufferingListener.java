/*
 * Two argument-less notifications carried across Binder. A sender turns an IBinder into this
 * interface with Stub.asInterface, getting the local Stub when the object lives in its own process
 * and a Proxy otherwise. The Proxy writes the interface token into a Parcel and transacts it under
 * the method's code, and the receiving Stub's onTransact checks the token and calls the matching
 * method. All of these pieces rely on the same DESCRIPTOR and transaction codes.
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
public interface IOnBufferingListener extends IInterface {

    void onBufferingStart() throws RemoteException;

    void onBufferingEnd() throws RemoteException;

    abstract class Stub extends Binder implements IOnBufferingListener {
        private static final String DESCRIPTOR = "com.ixnevex.fc.musicplayer.listener.IOnBufferingListener";
        /**
         * The codes are the wire contract between Proxy and Stub: start is FIRST_CALL_TRANSACTION
         * and end is the next one, and both sides must agree.
         */
        static final int TRANSACTION_onBufferingStart = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onBufferingEnd = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object, so
            // same-process callers skip parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static IOnBufferingListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOnBufferingListener) {
                return (IOnBufferingListener) local;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onBufferingStart:
                    data.enforceInterface(DESCRIPTOR);
                    onBufferingStart();
                    // Marks success in the reply; the Proxy's readException reads this marker and
                    // would rethrow an exception written into the reply instead.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onBufferingEnd:
                    data.enforceInterface(DESCRIPTOR);
                    onBufferingEnd();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOnBufferingListener {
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
                    // Flags 0 make the call synchronous, so the sender waits until the receiver
                    // returns; the finally recycles both parcels, so data must not be touched
                    // after call.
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
            public void onBufferingStart() throws RemoteException {
                call(TRANSACTION_onBufferingStart, start());
            }

            @Override
            public void onBufferingEnd() throws RemoteException {
                call(TRANSACTION_onBufferingEnd, start());
            }
        }
    }
}
