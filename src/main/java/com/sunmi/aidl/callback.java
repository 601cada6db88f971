package com.sunmi.aidl;

/**
 * Binder interface of the callback that MSCardService.readRawMSCard hands to the card service.
 * Only what the service side uses is declared: Stub.asInterface over a received binder, and
 * asBinder to send it.
 */
public interface callback extends android.os.IInterface
{

    static abstract class Stub extends android.os.Binder implements com.sunmi.aidl.callback
    {
        private static final java.lang.String DESCRIPTOR = "com.sunmi.aidl.callback";

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.sunmi.aidl.callback asInterface(android.os.IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.sunmi.aidl.callback)))
            {
                return ((com.sunmi.aidl.callback) iin);
            }
            return new Proxy(obj);
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        private static class Proxy implements com.sunmi.aidl.callback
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
        }
    }
}
