// Stand-in for usb-serial-for-android (com.hoho.android.usbserial): a USB CDC-ACM serial port.
// The data interface's bulk endpoints carry the bytes; SET_LINE_CODING sets the line.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

class CdcAcmSerialDriver implements UsbSerialDriver {

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    CdcAcmSerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new Port();
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    private class Port implements UsbSerialPort {
        private static final int SET_LINE_CODING = 0x20;
        private UsbDeviceConnection mConnection;
        private UsbInterface mControl;
        private UsbInterface mData;
        private UsbEndpoint mIn;
        private UsbEndpoint mOut;

        @Override
        public UsbSerialDriver getDriver() {
            return CdcAcmSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) throw new IOException("no USB connection");
            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                UsbInterface intf = mDevice.getInterface(i);
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && mControl == null) mControl = intf;
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && mData == null) mData = intf;
            }
            if (mData == null) mData = mControl;
            if (mData == null || !connection.claimInterface(mData, true)) throw new IOException("cannot claim the data interface");
            for (int n = 0; n < mData.getEndpointCount(); n++) {
                UsbEndpoint ep = mData.getEndpoint(n);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) mIn = ep; else mOut = ep;
            }
            if (mIn == null || mOut == null) throw new IOException("no bulk endpoints");
            mConnection = connection;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (mConnection == null) throw new IOException("port not open");
            byte stop = (byte) (stopBits == STOPBITS_2 ? 2 : stopBits == STOPBITS_1_5 ? 1 : 0);
            byte par = (byte) (parity == PARITY_ODD ? 1 : parity == PARITY_EVEN ? 2 : 0);
            byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24), stop, par, (byte) dataBits};
            int index = mControl != null ? mControl.getId() : 0;
            if (mConnection.controlTransfer(0x21, SET_LINE_CODING, 0, index, coding, coding.length, 1000) < 0) {
                throw new IOException("SET_LINE_CODING failed");
            }
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            if (mConnection == null) throw new IOException("port not open");
            int n = mConnection.bulkTransfer(mIn, dest, dest.length, timeoutMillis);
            return Math.max(n, 0);
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            if (mConnection == null) throw new IOException("port not open");
            return mConnection.bulkTransfer(mOut, src, src.length, timeoutMillis);
        }

        @Override
        public void close() throws IOException {
            if (mConnection != null) {
                if (mData != null) mConnection.releaseInterface(mData);
                mConnection.close();
            }
            mConnection = null;
        }
    }
}
