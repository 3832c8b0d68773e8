/*
 * Callback channel through which location results and provider events reach a client, the reverse
 * direction of ILocationService. A client extends Stub and passes it as a binder; the other side
 * wraps that binder with Stub.asInterface and calls one of six methods. LocationListenerProxy maps
 * each method to a transaction code from 1 to 6, and Stub.onTransact unpacks the arguments in the
 * same order. Every proxy call transacts with flags 0, so the sender is blocked until the listener
 * method returns or throws.
 */
package com.norbelix.mobile.lbs.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InnLocationListener extends IInterface {
    /**
     * Subclassed by the receiver; the constructor attaches this object under DESCRIPTOR so that a
     * same-process asInterface returns it directly.
     */
    public static abstract class Stub extends Binder implements InnLocationListener {
        /**
         * Token written before each call's arguments and checked by enforceInterface in every
         * numbered case.
         */
        private static final String DESCRIPTOR = "com.norbelix.mobile.lbs.location.InnLocationListener";

        static final class LocationListenerProxy implements InnLocationListener {
            private IBinder remote;

            LocationListenerProxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * A null location is sent as marker 0 with no body; otherwise marker 1 precedes the
             * parcelled location, and case 1 uses QHLocation.CREATOR to rebuild it.
             */
            public void onReceiveLocation(QHLocation location) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(InnLocationListener.Stub.DESCRIPTOR);
                    if (location != null) {
                        data.writeInt(1);
                        location.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onReceiveCompass(float direction) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(InnLocationListener.Stub.DESCRIPTOR);
                    // After the token, case 2 reads exactly one float, so adding a field means
                    // changing both ends.
                    data.writeFloat(direction);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onProviderServiceChanged(String provider, boolean enable) throws RemoteException {
                // enable travels as an int, 1 or 0, and is written after the provider string
                // because case 3 reads the string first.
                int i = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(InnLocationListener.Stub.DESCRIPTOR);
                    data.writeString(provider);
                    if (enable) {
                        i = 1;
                    }
                    data.writeInt(i);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onProviderStatusChanged(String provider, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(InnLocationListener.Stub.DESCRIPTOR);
                    data.writeString(provider);
                    // status is passed through as the raw int, with no range check on either end.
                    data.writeInt(status);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onGpsSatelliteStatusChanged(int satellite) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(InnLocationListener.Stub.DESCRIPTOR);
                    // satellite is forwarded unchanged as one int under code 5.
                    data.writeInt(satellite);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onLocationError(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(InnLocationListener.Stub.DESCRIPTOR);
                    // The error code is forwarded unchanged under code 6.
                    data.writeInt(code);
                    this.remote.transact(6, data, reply, 0);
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
         * A null binder gives null, and a binder registered locally under DESCRIPTOR is returned
         * as itself. Any other binder is wrapped in a new proxy, so repeated calls on a remote
         * binder create separate proxy objects.
         */
        public static InnLocationListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof InnLocationListener))
                    ? new LocationListenerProxy(binder) : (InnLocationListener) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each numbered case verifies the token, reads the arguments in the proxy's write order,
         * calls the implementation and then writes the no-exception header. An exception thrown by
         * the implementation leaves onTransact before that header is written.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // Marker 0 gives null, so implementations must accept a null location.
                    onReceiveLocation(data.readInt() != 0 ? QHLocation.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return result;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onReceiveCompass(data.readFloat());
                    reply.writeNoException();
                    return result;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int decodes to true.
                    onProviderServiceChanged(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return result;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    onProviderStatusChanged(data.readString(), data.readInt());
                    reply.writeNoException();
                    return result;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    onGpsSatelliteStatusChanged(data.readInt());
                    reply.writeNoException();
                    return result;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    onLocationError(data.readInt());
                    reply.writeNoException();
                    return result;
                // Replies with the descriptor alone and skips enforceInterface, unlike the
                // numbered cases.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return result;
                default:
                    // Codes not handled here fall back to Binder's default handling, and its
                    // return value is passed back.
                    result = super.onTransact(code, data, reply, flags);
                    return result;
            }
        }
    }

    void onGpsSatelliteStatusChanged(int satellite) throws RemoteException;

    void onLocationError(int code) throws RemoteException;

    void onProviderServiceChanged(String provider, boolean enable) throws RemoteException;

    void onProviderStatusChanged(String provider, int status) throws RemoteException;

    void onReceiveCompass(float direction) throws RemoteException;

    void onReceiveLocation(QHLocation location) throws RemoteException;
}
