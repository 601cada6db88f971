/*
 * Android bound service that returns the same ITestService stub to every client, and the stub's
 * Test() call always returns 777.
 */
package net.velvezo.cardreader.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class TestService extends Service {
	private String TAG = "Service";

	public final ITestService.Stub mBinder = new ITestService.Stub() {
		@Override
		public int Test() throws RemoteException {
			return 777;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG,"onBind");
		return mBinder;
	}
}
