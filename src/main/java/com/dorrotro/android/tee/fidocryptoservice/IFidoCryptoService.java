/*
 * Defines a Binder IPC contract with two calls that each return a string: process takes a string
 * request, and processMatcher takes a byte and a byte array. Callers turn an IBinder into this
 * interface with Stub.asInterface. Proxy writes the interface token and the arguments into a
 * Parcel and transacts with a call code. On the service side, Stub.onTransact checks the token,
 * reads the arguments in the same order, calls the implementation, and writes a no-exception
 * marker followed by the result. Default answers every call with null.
 */
package com.dorrotro.android.tee.fidocryptoservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFidoCryptoService extends IInterface {
    String DESCRIPTOR = "com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService";

    String process(String request) throws RemoteException;

    String processMatcher(byte b, byte[] bArr) throws RemoteException;

    public abstract static class Stub extends Binder implements IFidoCryptoService {
        /**
         * Both codes start at IBinder.FIRST_CALL_TRANSACTION (1), so onTransact checks the
         * interface token for each of them.
         */
        static final int TRANSACTION_process = 1;
        static final int TRANSACTION_processMatcher = 2;

        public IBinder asBinder() {
            return this;
        }



        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in the same process return
            // this object instead of a Proxy.
            attachInterface(this, "com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService");
        }

        public static IFidoCryptoService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService");
            // A null binder gives null. A binder whose local interface is an IFidoCryptoService is
            // used directly with no parceling. Any other binder, such as one from another process,
            // is wrapped in a Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IFidoCryptoService)) ? new Proxy(iBinder) : (IFidoCryptoService) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // enforceInterface rejects a parcel whose token is not this descriptor before any
                // argument is read.
                data.enforceInterface("com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService");
            }
            // INTERFACE_TRANSACTION lies outside the call range, so it is answered with the
            // descriptor without a token check.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService");
                return true;
            } else if (code == TRANSACTION_process) {
                String result = process(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            } else if (code != TRANSACTION_processMatcher) {
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                // The byte is read before the array, matching the order in which
                // Proxy.processMatcher writes them. Changing either side alone would misread the
                // parcel.
                String result = processMatcher(data.readByte(), data.createByteArray());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
        }

        public static class Proxy implements IFidoCryptoService {
            private IBinder mRemote;

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService";
            }

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public String process(String request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService");
                    data.writeString(request);
                    // Flags 0 make this a two-way call, so the reply parcel is filled before it is
                    // read.
                    this.mRemote.transact(TRANSACTION_process, data, reply, 0);
                    // readException rethrows an exception that the remote side wrote in place of
                    // the no-exception marker, before the result string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String processMatcher(byte b, byte[] bArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService");
                    data.writeByte(b);
                    data.writeByteArray(bArr);
                    this.mRemote.transact(TRANSACTION_processMatcher, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }


    }

    public static class Default implements IFidoCryptoService {
        public IBinder asBinder() {
            return null;
        }

        public String process(String request) throws RemoteException {
            return null;
        }

        public String processMatcher(byte b, byte[] bArr) throws RemoteException {
            return null;
        }
    }
}
