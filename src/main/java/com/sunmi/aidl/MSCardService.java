package com.sunmi.aidl;

/**
 * Binder interface with a generated Stub for the service side and a Proxy for callers.
 */
public interface MSCardService extends android.os.IInterface
{

    static abstract class Stub extends android.os.Binder implements com.sunmi.aidl.MSCardService
    {
        /**
         * Both sides must use the same descriptor, or enforceInterface rejects the call.
         */
        private static final java.lang.String DESCRIPTOR = "com.sunmi.aidl.MSCardService";

        /**
         * Codes come from declaration order and must match on client and service, or calls reach
         * the wrong method.
         */
        static final int TRANSACTION_getMSReaderStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_readRawMSCard = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_setTempFormat = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }


        public static com.sunmi.aidl.MSCardService asInterface(android.os.IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            // In the same process, the local object is returned directly and no parceling happens.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.sunmi.aidl.MSCardService)))
            {
                return ((com.sunmi.aidl.MSCardService) iin);
            }
            return new Proxy(obj);
        }


        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Answers a descriptor query from the framework.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getMSReaderStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getMSReaderStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_readRawMSCard:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments must be read in the same order the Proxy writes them.
                    int _arg0;
                    _arg0 = data.readInt();
                    com.sunmi.aidl.callback _arg1;
                    _arg1 = com.sunmi.aidl.callback.Stub.asInterface(data.readStrongBinder());
                    this.readRawMSCard(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTempFormat:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String[] _arg0;
                    _arg0 = data.createStringArray();
                    int[] _arg1;
                    _arg1 = data.createIntArray();
                    boolean _result = this.setTempFormat(_arg0, _arg1);
                    reply.writeNoException();
                    // The boolean travels as an int; the Proxy reads any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Unknown codes fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.sunmi.aidl.MSCardService
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }


            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }


            public int getMSReaderStatus() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMSReaderStatus, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply, before any result is
                    // read.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    // Recycled in finally so the pooled parcels return even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            public void readRawMSCard(int fun, com.sunmi.aidl.callback cb) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(fun);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    // Flag 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_readRawMSCard, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public boolean setTempFormat(java.lang.String[] formatList, int[] typeList) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(formatList);
                    _data.writeIntArray(typeList);
                    mRemote.transact(Stub.TRANSACTION_setTempFormat, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

    }

    public void readRawMSCard(int fun, com.sunmi.aidl.callback cb) throws android.os.RemoteException;
    public int getMSReaderStatus() throws android.os.RemoteException;
    public boolean setTempFormat(java.lang.String[] formatList, int[] typeList) throws android.os.RemoteException;
}
