package com.zenvatix.siodroid;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Follows the Bluetooth links (ACL connected, disconnect requested, disconnected) of the devices that
 * the app talks to, registered by cSecuence.InitializeBroadcastReceiver.
 */
public class rBluetooth extends BroadcastReceiver {

    private static final String TAG = "rBluetooth";

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String address = device != null ? device.getAddress() : "";

        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()))
            Log.i(TAG, "connected " + address);
        else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(intent.getAction()))
            Log.i(TAG, "disconnecting " + address);
        else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction()))
            Log.i(TAG, "disconnected " + address);
    }
}
