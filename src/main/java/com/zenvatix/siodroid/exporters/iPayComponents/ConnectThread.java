package com.zenvatix.siodroid.exporters.iPayComponents;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ConnectThread extends Thread {

    private static OutputStream mOutputStream;
    private static InputStream mInputStream;
    public static boolean isConnected = false;

    public static BluetoothSocket mmSocket = null;
    private final BluetoothAdapter mBluetoothAdapter;
    private UUID DEFAULT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    protected socketStatusChange mSocketStatusChange = null;
    BluetoothDevice mBTDEVICE = null;
    // BroadcastReceiver for ACTION_ACL_CONNECTED
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                if (device != null) {
                    if (pBasics.isEquals(mBTDEVICE.getAddress(), device.getAddress())) {

                    }
                }
            }
        }
    };

    public static OutputStream getOutputStream() {
        return mOutputStream;
    }

    public static InputStream getInputStream() {
        return mInputStream;
    }

    public static void setOutputStream(OutputStream outputStream) {
        mOutputStream = outputStream;
    }

    public static void setInputStream(InputStream inputStream) {
        mInputStream = inputStream;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public ConnectThread(BluetoothDevice device, Context theContext) {
        isConnected = false;
        mOutputStream = null;
        mInputStream = null;
        BluetoothSocket tmp = null;
        mBTDEVICE = device;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        IntentFilter filterConnected = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        theContext.registerReceiver(mReceiver, filterConnected);

        try {
            // Get a BluetoothSocket to connect with the given BluetoothDevice over the serial port profile UUID
            tmp = device.createRfcommSocketToServiceRecord(DEFAULT_UUID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mmSocket = tmp;
    }

    public void setOnSocketStatusChange(socketStatusChange value) {
        mSocketStatusChange = value;
    }

    protected void StatusScale(final boolean opened) {
        if(opened) {
            Log.v("StatusScale", "CALLED AND SOCKET IS OPEN");
        }
        else{
            Log.v("StatusScale", "CALLED AND SOCKET IS CLOSE");
        }
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.v("StatusScale", "Sending back status");
                // This gets executed on the UI thread so it can safely modify Views
                if (mSocketStatusChange!=null){
                    mSocketStatusChange.newSocketStatus(opened);
                }
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void run() {
        // Cancel discovery because it will slow down the connection
        mBluetoothAdapter.cancelDiscovery();
        if (mmSocket == null) {
            //the socket could not be created
            StatusScale(false);
            return;
        }
        try {
            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            mmSocket.connect();

        } catch (IOException e) {
            // Unable to connect; close the socket and get out
            try {
                mmSocket.close();
            } catch (IOException closeException) {
            }
            //the connection has been not successful
            StatusScale(false);
            return;
        }

        //create io streams
        try {

            setOutputStream(mmSocket.getOutputStream());
            setInputStream( mmSocket.getInputStream());

        } catch (IOException e) {
            setOutputStream(null);

            setOutputStream(null);


            //unable to create IO Streams, close socket
            try {
                mmSocket.close();
            } catch (IOException el) {
            }

            //the connection has been not successful
            StatusScale(false);
            return;
        }

        //check Stream
        try{
            if(mmSocket.getOutputStream()==null){
                try {
                    mmSocket.close();
                } catch (IOException el) {
                }

                //the connection has been not successful
                StatusScale(false);
                return;
            }

        }
        catch (Exception e)
        {
            try {
                mmSocket.close();
            } catch (IOException el) {
            }

            //the connection has been not successful
            StatusScale(false);
            return;
        }

        //check Stream
        try{
            if(mmSocket.getInputStream()==null){
                //unable to create IO Streams, close socket
                try {
                    mmSocket.close();
                } catch (IOException el) {
                }

                //the connection has been not successful
                StatusScale(false);
                return;
            }
        }
        catch (Exception e)
        {
            try {
                mmSocket.close();
            } catch (IOException el) {
            }

            //the connection has been not successful
            StatusScale(false);
            return;
        }

        // Report the final connection state
        if (mmSocket.isConnected()) {
            //connection was successful
            isConnected = true;
            StatusScale(true);
        } else {
            isConnected = false;
            StatusScale(false);
        }
    }

    /**
     * Will cancel an in-progress connection, and close the socket
     */
    public void cancel() {
        try {
            isConnected = false;
            mmSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            cCore.context.unregisterReceiver(mReceiver);
        }
        catch (IllegalArgumentException e){
            //We dont care
        }
    }

    public interface socketStatusChange {
        void newSocketStatus(boolean opened);
    }


}
