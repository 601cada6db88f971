/*
 * Opens a cash drawer through a bound printer service. openDrawer starts and binds the service,
 * and the connection callback, once the binder arrives, asks the remote interface to open the
 * drawer and then unbinds. The remote reference exists only in woyouService between those
 * callbacks, and psCommon.context must be set before openDrawer is called.
 */
package com.zenvatix.compliant.citaq;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenvatix.siobase.common.psCommon;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class drawerDevice
{
	/**
	 * Variables locales
	 */
    private IWoyouService woyouService;

    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
            // A RemoteException is swallowed, so a failed open is not reported and the unbind
            // below still runs.
            try {
                woyouService.openDrawer(null);
            } catch (RemoteException e) {
            }
            // Opened: the binding is released; the next opening binds again.
            psCommon.context.unbindService(this);
        }
    };

	public void openDrawer()
	{
		Intent intent = new Intent();
        intent.setPackage("");
        intent.setAction("");
        psCommon.context.startService(intent);
        // Binding is asynchronous, so openDrawer returns before the drawer opens; BIND_AUTO_CREATE
        // lets the bind create the service if it is not running.
        psCommon.context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
	}
}
