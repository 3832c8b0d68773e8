/*
 * Carries four location-service calls across a Binder boundary. A caller gets an ILocationService
 * from Stub.asInterface. If the binder is local, that is the object itself. Otherwise it is a
 * LocationServiceProxy, which writes the interface token and the arguments into a Parcel and
 * transacts with codes 1 to 4. On the serving side, Stub.onTransact checks the token, reads the
 * arguments back in the same order and calls the matching abstract method. So the write order in
 * each proxy method and the read order in its case must stay in step.
 */
package com.norbelix.mobile.lbs.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method throws RemoteException because the call may cross a process boundary through
 * LocationServiceProxy.
 */
public interface ILocationService extends IInterface {
    /**
     * Extended by the service implementation; the constructor attaches this object under
     * DESCRIPTOR so that queryLocalInterface finds it from within the same process.
     */
    public static abstract class Stub extends Binder implements ILocationService {
        /**
         * Written as the interface token by every proxy call and checked by enforceInterface
         * before a numbered case reads arguments; both ends must use the same string or
         * enforceInterface throws.
         */
        private static final String DESCRIPTOR = "com.norbelix.mobile.lbs.location.ILocationService";

        static final class LocationServiceProxy implements ILocationService {
            private IBinder remote;

            LocationServiceProxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * The option is sent behind an int marker: 1 followed by its parcel form, or 0 alone
             * when it is null, which case 1 turns back into null. The listener travels as a binder
             * so the service can call back into this process.
             */
            public void registerInnLocationListener(QHLocationClientOption option, String ident,
                    InnLocationListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILocationService.Stub.DESCRIPTOR);
                    if (option != null) {
                        data.writeInt(1);
                        option.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(ident);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 1 selects registerInnLocationListener in onTransact; the codes are
                    // positional, so renumbering here needs the same change in the switch.
                    this.remote.transact(1, data, reply, 0);
                    // Throws here if the service side reported an exception instead of writing the
                    // no-exception header.
                    reply.readException();
                } finally {
                    // Both parcels come from a shared pool, so they are recycled on every path,
                    // including a thrown RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterInnLocationListener(String ident) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILocationService.Stub.DESCRIPTOR);
                    data.writeString(ident);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The int result is read only after readException, because case 3 writes the
             * no-exception header before the value.
             */
            public int requestLocation(String ident) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILocationService.Stub.DESCRIPTOR);
                    data.writeString(ident);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    int readInt = reply.readInt();
                    return readInt;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setUserInfo(String userId, String accessKey, String url, boolean debug)
                    throws RemoteException {
                // The boolean is sent as an int, 1 for true and 0 for false; case 4 turns any
                // nonzero value back into true.
                int i = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILocationService.Stub.DESCRIPTOR);
                    data.writeString(userId);
                    data.writeString(accessKey);
                    data.writeString(url);
                    if (debug) {
                        i = 1;
                    }
                    data.writeInt(i);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local Stub when the descriptor is registered in
         * this process, so those calls skip parceling; any other binder is wrapped in a new proxy.
         */
        public static ILocationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof ILocationService))
                    ? new LocationServiceProxy(binder) : (ILocationService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for each handled code; unknown codes go to Binder.onTransact, and its
         * result is passed back.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            int requestLocation;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the proxy's write order: marker and option, then
                    // ident, then the listener binder. InnLocationListener.Stub.asInterface wraps
                    // that binder and yields null for a null binder.
                    registerInnLocationListener(data.readInt() != 0 ? QHLocationClientOption.CREATOR
                            .createFromParcel(data) : null, data.readString(),
                            InnLocationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return result;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterInnLocationListener(data.readString());
                    reply.writeNoException();
                    return result;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    requestLocation = requestLocation(data.readString());
                    reply.writeNoException();
                    // The exception header must come before the value to match the proxy's
                    // readException followed by readInt.
                    reply.writeInt(requestLocation);
                    return result;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    setUserInfo(data.readString(), data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return result;
                // Answers with the descriptor alone and skips enforceInterface, unlike the
                // numbered cases.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return result;
                default:
                    result = super.onTransact(code, data, reply, flags);
                    return result;
            }
        }
    }

    void registerInnLocationListener(QHLocationClientOption option, String ident,
            InnLocationListener listener) throws RemoteException;

    void unregisterInnLocationListener(String ident) throws RemoteException;

    int requestLocation(String ident) throws RemoteException;

    void setUserInfo(String userId, String accessKey, String url, boolean debug) throws RemoteException;
}
