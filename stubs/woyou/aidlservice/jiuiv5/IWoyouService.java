// Stand-in for the Sunmi built-in printer service AIDL (woyou.aidlservice.jiuiv5.IWoyouService),
// which no registry serves: a hand-written Binder interface with the calls the app makes
// (sendRAWData, printBitmap, setAlignment, lineWrap, openDrawer). Stub is the service side,
// Proxy parcels the calls to a bound service; no printer service is rebuilt.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void lineWrap(int n, ICallback callback) throws RemoteException;

    void openDrawer(ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";
        static final int TRANSACTION_sendRAWData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_printBitmap = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setAlignment = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_lineWrap = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_openDrawer = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWoyouService) {
                return (IWoyouService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_sendRAWData || code > TRANSACTION_openDrawer) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_sendRAWData:
                    sendRAWData(data.createByteArray(), null);
                    break;
                case TRANSACTION_printBitmap:
                    printBitmap(data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null, null);
                    break;
                case TRANSACTION_setAlignment:
                    setAlignment(data.readInt(), null);
                    break;
                case TRANSACTION_lineWrap:
                    lineWrap(data.readInt(), null);
                    break;
                default:
                    openDrawer(null);
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IWoyouService {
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
                    data.writeStrongBinder(null);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void sendRAWData(byte[] bytes, ICallback callback) throws RemoteException {
                Parcel data = start();
                data.writeByteArray(bytes);
                call(TRANSACTION_sendRAWData, data);
            }

            @Override
            public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
                Parcel data = start();
                if (bitmap != null) {
                    data.writeInt(1);
                    bitmap.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_printBitmap, data);
            }

            @Override
            public void setAlignment(int alignment, ICallback callback) throws RemoteException {
                Parcel data = start();
                data.writeInt(alignment);
                call(TRANSACTION_setAlignment, data);
            }

            @Override
            public void lineWrap(int n, ICallback callback) throws RemoteException {
                Parcel data = start();
                data.writeInt(n);
                call(TRANSACTION_lineWrap, data);
            }

            @Override
            public void openDrawer(ICallback callback) throws RemoteException {
                call(TRANSACTION_openDrawer, start());
            }
        }
    }
}
