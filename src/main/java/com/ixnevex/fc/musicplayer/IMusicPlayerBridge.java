/*
 * Defines the playback API as a Binder interface and implements both ends of its transaction
 * protocol. Stub.asInterface returns the local object when the binder lives in this process and
 * wraps it in a Proxy otherwise. A Proxy call writes the interface token and its arguments into a
 * Parcel and sends them with a T_ code. Stub.onTransact checks the token, reads the arguments,
 * calls the matching abstract method, and writes a no-exception header followed by any result,
 * which the Proxy reads back. For each method, the code and the order of writes and reads must
 * agree on both sides.
 */
package com.ixnevex.fc.musicplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.fc.musicplayer.listener.IOnBufferingListener;
import com.ixnevex.fc.musicplayer.listener.IOnMusicChangeListener;
import com.ixnevex.fc.musicplayer.listener.IOnStatusChangeListener;
import com.ixnevex.fc.musicplayer.listener.IOnStopServiceListener;

import java.util.List;

/**
 * Binder interface between BaseMusicPlayer (client) and MusicPlayService (BridgeImp), written as
 * the AIDL tool would generate it, so it also works when the service runs in another process.
 */
public interface IMusicPlayerBridge extends IInterface {

    /**
     * The arguments cross as the id string followed by a typed list of Music; a null list crosses
     * as null.
     */
    void setMusicList(String listId, List<Music> musics) throws RemoteException;

    List<Music> getMusicList() throws RemoteException;

    /**
     * May return null: the reply carries a 1 or 0 presence flag ahead of the item.
     */
    Music getMusic(int index) throws RemoteException;

    String getMusicListId() throws RemoteException;

    int getPlayingIndex() throws RemoteException;

    int getMusicCount() throws RemoteException;

    void play() throws RemoteException;

    void playIndex(int index) throws RemoteException;

    void playNext() throws RemoteException;

    void playPrevious() throws RemoteException;

    void pause() throws RemoteException;

    void reset() throws RemoteException;

    /**
     * progress crosses as an int, while getCurrentPosition and getDuration come back as longs.
     */
    void setSeek(int progress) throws RemoteException;

    long getCurrentPosition() throws RemoteException;

    long getDuration() throws RemoteException;

    int getBufferedPercentage() throws RemoteException;

    /**
     * The result crosses as an int, 1 for playing and 0 otherwise.
     */
    boolean isPlaying() throws RemoteException;

    /**
     * Each listener crosses as its binder, and the service side rebuilds it with its type's
     * Stub.asInterface. A null listener is sent as a null binder.
     */
    void registerOnStopListener(IOnStopServiceListener listener) throws RemoteException;

    void unregisterOnStopListener(IOnStopServiceListener listener) throws RemoteException;

    void registerOnMusicChangeListener(IOnMusicChangeListener listener) throws RemoteException;

    void unregisterOnMusicChangeListener(IOnMusicChangeListener listener) throws RemoteException;

    void registerOnBufferingListener(IOnBufferingListener listener) throws RemoteException;

    void unregisterOnBufferingListener(IOnBufferingListener listener) throws RemoteException;

    void registerOnStatusChangeListener(IOnStatusChangeListener listener) throws RemoteException;

    void unregisterOnStatusChangeListener(IOnStatusChangeListener listener) throws RemoteException;

    /**
     * Service side: a subclass supplies the abstract methods and gets a Binder that answers the
     * descriptor query and dispatches each call code to them.
     */
    abstract class Stub extends Binder implements IMusicPlayerBridge {
        /**
         * Identifies the interface on both ends: the constructor attaches it, Proxy writes it as
         * each request's token, and onTransact checks it.
         */
        private static final String DESCRIPTOR = "com.ixnevex.fc.musicplayer.IMusicPlayerBridge";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, which is 1, so T_SET_MUSIC_LIST is
         * 1 and T_UNREGISTER_STATUS_CHANGE is 25. onTransact's range check uses
         * T_UNREGISTER_STATUS_CHANGE as its upper bound, and client and service must agree on this
         * numbering.
         */
        static final int T_SET_MUSIC_LIST = FIRST_CALL_TRANSACTION;
        static final int T_GET_MUSIC_LIST = FIRST_CALL_TRANSACTION + 1;
        static final int T_GET_MUSIC = FIRST_CALL_TRANSACTION + 2;
        static final int T_GET_MUSIC_LIST_ID = FIRST_CALL_TRANSACTION + 3;
        static final int T_GET_PLAYING_INDEX = FIRST_CALL_TRANSACTION + 4;
        static final int T_GET_MUSIC_COUNT = FIRST_CALL_TRANSACTION + 5;
        static final int T_PLAY = FIRST_CALL_TRANSACTION + 6;
        static final int T_PLAY_INDEX = FIRST_CALL_TRANSACTION + 7;
        static final int T_PLAY_NEXT = FIRST_CALL_TRANSACTION + 8;
        static final int T_PLAY_PREVIOUS = FIRST_CALL_TRANSACTION + 9;
        static final int T_PAUSE = FIRST_CALL_TRANSACTION + 10;
        static final int T_RESET = FIRST_CALL_TRANSACTION + 11;
        static final int T_SET_SEEK = FIRST_CALL_TRANSACTION + 12;
        static final int T_GET_CURRENT_POSITION = FIRST_CALL_TRANSACTION + 13;
        static final int T_GET_DURATION = FIRST_CALL_TRANSACTION + 14;
        static final int T_GET_BUFFERED_PERCENTAGE = FIRST_CALL_TRANSACTION + 15;
        static final int T_IS_PLAYING = FIRST_CALL_TRANSACTION + 16;
        static final int T_REGISTER_STOP = FIRST_CALL_TRANSACTION + 17;
        static final int T_UNREGISTER_STOP = FIRST_CALL_TRANSACTION + 18;
        static final int T_REGISTER_MUSIC_CHANGE = FIRST_CALL_TRANSACTION + 19;
        static final int T_UNREGISTER_MUSIC_CHANGE = FIRST_CALL_TRANSACTION + 20;
        static final int T_REGISTER_BUFFERING = FIRST_CALL_TRANSACTION + 21;
        static final int T_UNREGISTER_BUFFERING = FIRST_CALL_TRANSACTION + 22;
        static final int T_REGISTER_STATUS_CHANGE = FIRST_CALL_TRANSACTION + 23;
        static final int T_UNREGISTER_STATUS_CHANGE = FIRST_CALL_TRANSACTION + 24;

        /**
         * Attaching this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * find it when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder attached under DESCRIPTOR in this process is used
         * directly, so its calls skip parceling. Any other binder gets a new Proxy.
         */
        public static IMusicPlayerBridge asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMusicPlayerBridge) {
                return (IMusicPlayerBridge) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered with DESCRIPTOR without reading the
            // data parcel.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 25, for example 0 or 26, go to Binder's default handling.
            if (code < FIRST_CALL_TRANSACTION || code > T_UNREGISTER_STATUS_CHANGE) {
                return super.onTransact(code, data, reply, flags);
            }
            // A token other than DESCRIPTOR makes this throw a SecurityException before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case T_SET_MUSIC_LIST: {
                    String listId = data.readString();
                    // Reads in the order Proxy.setMusicList writes: the list id, then the typed
                    // list, which comes back null when a null list was written.
                    setMusicList(listId, data.createTypedArrayList(Music.CREATOR));
                    // A successful reply starts with this header, which Proxy.call consumes with
                    // readException before any result is read.
                    reply.writeNoException();
                    break;
                }
                case T_GET_MUSIC_LIST: {
                    List<Music> result = getMusicList();
                    reply.writeNoException();
                    // The result follows the header, where Proxy.getMusicList reads it with
                    // createTypedArrayList.
                    reply.writeTypedList(result);
                    break;
                }
                case T_GET_MUSIC: {
                    Music result = getMusic(data.readInt());
                    reply.writeNoException();
                    // The reply is a 1 followed by the item, or a lone 0 when getMusic returns
                    // null. This lets a null result survive the trip and tells Proxy.getMusic
                    // whether to read an item.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case T_GET_MUSIC_LIST_ID: {
                    String result = getMusicListId();
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                case T_GET_PLAYING_INDEX: {
                    int result = getPlayingIndex();
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case T_GET_MUSIC_COUNT: {
                    int result = getMusicCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                // Calls without a result still write the header, so the caller's readException
                // sees success.
                case T_PLAY:
                    play();
                    reply.writeNoException();
                    break;
                case T_PLAY_INDEX:
                    playIndex(data.readInt());
                    reply.writeNoException();
                    break;
                case T_PLAY_NEXT:
                    playNext();
                    reply.writeNoException();
                    break;
                case T_PLAY_PREVIOUS:
                    playPrevious();
                    reply.writeNoException();
                    break;
                case T_PAUSE:
                    pause();
                    reply.writeNoException();
                    break;
                case T_RESET:
                    reset();
                    reply.writeNoException();
                    break;
                case T_SET_SEEK:
                    setSeek(data.readInt());
                    reply.writeNoException();
                    break;
                case T_GET_CURRENT_POSITION: {
                    long result = getCurrentPosition();
                    reply.writeNoException();
                    reply.writeLong(result);
                    break;
                }
                case T_GET_DURATION: {
                    long result = getDuration();
                    reply.writeNoException();
                    reply.writeLong(result);
                    break;
                }
                case T_GET_BUFFERED_PERCENTAGE: {
                    int result = getBufferedPercentage();
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case T_IS_PLAYING: {
                    boolean result = isPlaying();
                    reply.writeNoException();
                    // The boolean is written as an int, which Proxy.isPlaying turns back with !=
                    // 0.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case T_REGISTER_STOP:
                    // The listener binder written by Proxy.callWithBinder is turned back into its
                    // interface type before being handed to the implementation.
                    registerOnStopListener(IOnStopServiceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case T_UNREGISTER_STOP:
                    unregisterOnStopListener(IOnStopServiceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case T_REGISTER_MUSIC_CHANGE:
                    registerOnMusicChangeListener(IOnMusicChangeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case T_UNREGISTER_MUSIC_CHANGE:
                    unregisterOnMusicChangeListener(IOnMusicChangeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case T_REGISTER_BUFFERING:
                    registerOnBufferingListener(IOnBufferingListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case T_UNREGISTER_BUFFERING:
                    unregisterOnBufferingListener(IOnBufferingListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case T_REGISTER_STATUS_CHANGE:
                    registerOnStatusChangeListener(IOnStatusChangeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case T_UNREGISTER_STATUS_CHANGE:
                    unregisterOnStatusChangeListener(IOnStatusChangeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
            }
            // All 25 codes in the range have a case, so every call that passes the range check is
            // handled before true is returned.
            return true;
        }

        /**
         * Client side: each interface method becomes one transact on the remote binder with flags
         * 0, which blocks until the service's onTransact has written the reply.
         */
        private static class Proxy implements IMusicPlayerBridge {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so writing asBinder() of this proxy into another
                // Parcel passes on the service's binder.
                return mRemote;
            }

            /**
             * Every request starts with the token that onTransact's enforceInterface checks;
             * callers append their arguments after it.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends the call and returns the reply, positioned after the exception header. The
             * caller reads the result and recycles the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    // Consumes the header written by writeNoException. When the reply carries an
                    // exception instead, that exception is thrown here.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    // No caller receives the reply on failure, so it is recycled here. On success
                    // the caller owns the reply and must recycle it.
                    reply.recycle();
                    throw e;
                } finally {
                    // The request is recycled in every case, so callers must not use data after
                    // passing it in.
                    data.recycle();
                }
                return reply;
            }

            /**
             * For calls with no result: the reply carries only the header, which call has already
             * checked.
             */
            private void callVoid(int code, Parcel data) throws RemoteException {
                call(code, data).recycle();
            }

            /**
             * Builds a one-int request and returns the reply, which the caller recycles. playIndex
             * and setSeek recycle it at once; getMusic does so after reading.
             */
            private Parcel callWithInt(int code, int value) throws RemoteException {
                Parcel data = start();
                data.writeInt(value);
                return call(code, data);
            }

            /**
             * Writes the listener's binder, or a null binder for a null listener, and discards the
             * empty reply.
             */
            private void callWithBinder(int code, IInterface listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                callVoid(code, data);
            }

            @Override
            public void setMusicList(String listId, List<Music> musics) throws RemoteException {
                Parcel data = start();
                data.writeString(listId);
                // Written after listId to match onTransact's read order.
                data.writeTypedList(musics);
                callVoid(T_SET_MUSIC_LIST, data);
            }

            @Override
            public List<Music> getMusicList() throws RemoteException {
                Parcel reply = call(T_GET_MUSIC_LIST, start());
                try {
                    // The finally block recycles the reply even when reading the list throws.
                    return reply.createTypedArrayList(Music.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Music getMusic(int index) throws RemoteException {
                Parcel reply = callWithInt(T_GET_MUSIC, index);
                try {
                    // Reads Stub's presence flag first; 0 returns null without reading any
                    // further.
                    return reply.readInt() != 0 ? Music.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getMusicListId() throws RemoteException {
                Parcel reply = call(T_GET_MUSIC_LIST_ID, start());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Shared by the four no-argument calls whose reply is one int: getPlayingIndex,
             * getMusicCount, getBufferedPercentage and isPlaying.
             */
            private int readInt(int code) throws RemoteException {
                Parcel reply = call(code, start());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Shared by getCurrentPosition and getDuration, whose replies hold one long after the
             * header.
             */
            private long readLong(int code) throws RemoteException {
                Parcel reply = call(code, start());
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getPlayingIndex() throws RemoteException {
                return readInt(T_GET_PLAYING_INDEX);
            }

            @Override
            public int getMusicCount() throws RemoteException {
                return readInt(T_GET_MUSIC_COUNT);
            }

            @Override
            public void play() throws RemoteException {
                callVoid(T_PLAY, start());
            }

            @Override
            public void playIndex(int index) throws RemoteException {
                // The reply holds no result, but callWithInt returns it, so it is recycled here.
                callWithInt(T_PLAY_INDEX, index).recycle();
            }

            @Override
            public void playNext() throws RemoteException {
                callVoid(T_PLAY_NEXT, start());
            }

            @Override
            public void playPrevious() throws RemoteException {
                callVoid(T_PLAY_PREVIOUS, start());
            }

            @Override
            public void pause() throws RemoteException {
                callVoid(T_PAUSE, start());
            }

            @Override
            public void reset() throws RemoteException {
                callVoid(T_RESET, start());
            }

            @Override
            public void setSeek(int progress) throws RemoteException {
                callWithInt(T_SET_SEEK, progress).recycle();
            }

            @Override
            public long getCurrentPosition() throws RemoteException {
                return readLong(T_GET_CURRENT_POSITION);
            }

            @Override
            public long getDuration() throws RemoteException {
                return readLong(T_GET_DURATION);
            }

            @Override
            public int getBufferedPercentage() throws RemoteException {
                return readInt(T_GET_BUFFERED_PERCENTAGE);
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                // Any nonzero value counts as playing, matching the 1 that Stub writes for true.
                return readInt(T_IS_PLAYING) != 0;
            }

            @Override
            public void registerOnStopListener(IOnStopServiceListener listener) throws RemoteException {
                // Each register and unregister call sends only the listener's binder, under its
                // own code.
                callWithBinder(T_REGISTER_STOP, listener);
            }

            @Override
            public void unregisterOnStopListener(IOnStopServiceListener listener) throws RemoteException {
                callWithBinder(T_UNREGISTER_STOP, listener);
            }

            @Override
            public void registerOnMusicChangeListener(IOnMusicChangeListener listener) throws RemoteException {
                callWithBinder(T_REGISTER_MUSIC_CHANGE, listener);
            }

            @Override
            public void unregisterOnMusicChangeListener(IOnMusicChangeListener listener) throws RemoteException {
                callWithBinder(T_UNREGISTER_MUSIC_CHANGE, listener);
            }

            @Override
            public void registerOnBufferingListener(IOnBufferingListener listener) throws RemoteException {
                callWithBinder(T_REGISTER_BUFFERING, listener);
            }

            @Override
            public void unregisterOnBufferingListener(IOnBufferingListener listener) throws RemoteException {
                callWithBinder(T_UNREGISTER_BUFFERING, listener);
            }

            @Override
            public void registerOnStatusChangeListener(IOnStatusChangeListener listener) throws RemoteException {
                callWithBinder(T_REGISTER_STATUS_CHANGE, listener);
            }

            @Override
            public void unregisterOnStatusChangeListener(IOnStatusChangeListener listener) throws RemoteException {
                callWithBinder(T_UNREGISTER_STATUS_CHANGE, listener);
            }
        }
    }
}
