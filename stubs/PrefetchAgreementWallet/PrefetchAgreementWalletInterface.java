// Stand-in: the shopping app's prefetch-service contract (AIDL form written by hand); the app itself is not here.
package PrefetchAgreementWallet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PrefetchAgreementWalletInterface extends IInterface {
    String DESCRIPTOR = "PrefetchAgreementWallet.PrefetchAgreementWalletInterface";

    String getDeviceDetails(String request) throws RemoteException;

    abstract class Stub extends Binder implements PrefetchAgreementWalletInterface {
        static final int TRANSACTION_getDeviceDetails = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getDeviceDetails) {
                data.enforceInterface(DESCRIPTOR);
                String result = getDeviceDetails(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Unlike AIDL-generated code, this has no Stub.asInterface and no constructor that takes
         * the binder. remote must be assigned before getDeviceDetails is called, or that call
         * throws NullPointerException.
         */
        public static class Proxy implements PrefetchAgreementWalletInterface {
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getDeviceDetails(String request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(request);
                    remote.transact(TRANSACTION_getDeviceDetails, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
