package jp.co.dradania.vx.framework.device;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Serial (COM) port over the device service, the same way IButton and RegIOBoard reach their
 * devices: DeviceCommon opens the port (device type DEVICE_TYPE_SERIAL) and every call is one
 * DEVICE_CMD_COM_* ioctl. Integer arguments travel big-endian, like the service's header. Changes
 * of the control lines come back as events and are passed to the StatCallback.
 */
public class SerialCom implements DeviceCommon.DeviceCommonCallback {

    /** Called when the control lines change; stat[0] holds the line bits (0x02 DSR, 0x04 CTS). */
    public interface StatCallback {
        void onChangeControl(byte[] stat);
    }

    /** Line status filled by getStatus(Status[]). */
    public class Status {
        public boolean DSR = false;
        public boolean CTS = false;
        public boolean RI = false;
        public boolean DCD = false;
        public int error = 0;
    }

    private static final int CONTROL_DSR = 0x02;
    private static final int CONTROL_CTS = 0x04;
    private static final int CONTROL_RI  = 0x10;
    private static final int CONTROL_DCD = 0x20;

    private DeviceCommon mDevCom = new DeviceCommon();
    private int mComNo = 0;
    private boolean mOpened = false;
    private StatCallback mCallback = null;

    public int open(int comNo, int mode, String host) {
        if (mOpened) {
            return DeviceCommon.Response.ERR_OPENCONFLICT;
        }
        int ret = mDevCom.open(DeviceCommon.DEVICE_CMD_COM_OPEN, DeviceCommon.DEVICE_CMD_COM_GETCONTROL_ASYNC,
                DeviceCommon.DEVICE_TYPE_SERIAL, comNo, mode, host);
        if (ret == DeviceCommon.Response.SUCCESS) {
            mOpened = true;
            mComNo = comNo;
        }
        return ret;
    }

    public int close() {
        if (!mOpened) {
            return DeviceCommon.Response.ERR_NOTOPEN;
        }
        int ret = mDevCom.close(DeviceCommon.DEVICE_CMD_COM_CLOSE);
        if (ret == DeviceCommon.Response.SUCCESS) {
            mOpened = false;
            mCallback = null;
        }
        return ret;
    }

    public int getComNo() {
        return mComNo;
    }

    /** Sets the line parameters (speed code, data bits, parity, stop bits, flow control). */
    public int connectCom(int baudRate, int bitLen, int parity, int stopBit, int flowCntl) {
        return command(DeviceCommon.DEVICE_CMD_COM_CONNECT, ints(baudRate, bitLen, parity, stopBit, flowCntl), null);
    }

    public int disconnectCom() {
        return command(DeviceCommon.DEVICE_CMD_COM_DISCONNECT, new byte[0], null);
    }

    public int writeData(byte[] data, int length) {
        if (data == null || length < 0 || length > data.length) {
            return DeviceCommon.Response.ERR_PARAMETER;
        }
        byte[] send = new byte[length];
        System.arraycopy(data, 0, send, 0, length);
        return command(DeviceCommon.DEVICE_CMD_COM_DATAWRITE, send, null);
    }

    /** Reads what the port holds into data; returns the byte count, or a negative error code. */
    public int readData(byte[] data) {
        if (data == null) {
            return DeviceCommon.Response.ERR_PARAMETER;
        }
        int ret = command(DeviceCommon.DEVICE_CMD_COM_DATAREAD, ints(data.length), data);
        if (ret != DeviceCommon.Response.SUCCESS) {
            return ret;
        }
        return Math.min(mDevCom.getresponseLen(), data.length);
    }

    /** Waits until everything written has been sent. */
    public int getEndStatus() {
        return command(DeviceCommon.DEVICE_CMD_COM_ENDSTATUS, new byte[0], null);
    }

    /** Sets the output lines (bit 0x01 DTR, 0x08 RTS). */
    public int setControl(int control) {
        return command(DeviceCommon.DEVICE_CMD_COM_SETCONTROL, ints(control), null);
    }

    /** Reads the input lines into control[0] (0x02 DSR, 0x04 CTS). */
    public int getControl(int[] control) {
        if (control == null || control.length < 1) {
            return DeviceCommon.Response.ERR_PARAMETER;
        }
        byte[] recv = new byte[4];
        int ret = command(DeviceCommon.DEVICE_CMD_COM_STATUS, new byte[0], recv);
        if (ret == DeviceCommon.Response.SUCCESS) {
            control[0] = recv[0] & 0xff;
        }
        return ret;
    }

    /** Raw port status: byte 0 the input lines, the other bytes as the service reports them. */
    public int getStatus(byte[] status) {
        if (status == null) {
            return DeviceCommon.Response.ERR_PARAMETER;
        }
        return command(DeviceCommon.DEVICE_CMD_COM_STATUS, new byte[0], status);
    }

    public int getStatus(Status[] status) {
        if (status == null || status.length < 1 || status[0] == null) {
            return DeviceCommon.Response.ERR_PARAMETER;
        }
        byte[] recv = new byte[8];
        int ret = getStatus(recv);
        if (ret == DeviceCommon.Response.SUCCESS) {
            int lines = recv[0] & 0xff;
            status[0].DSR = (lines & CONTROL_DSR) != 0;
            status[0].CTS = (lines & CONTROL_CTS) != 0;
            status[0].RI = (lines & CONTROL_RI) != 0;
            status[0].DCD = (lines & CONTROL_DCD) != 0;
            status[0].error = recv[1];
        }
        return ret;
    }

    public int getSendBufferSize(int[] size) {
        return bufferSize(DeviceCommon.DEVICE_CMD_COM_SETSENDBUFFSIZE, size);
    }

    public int getRecvBufferSize(int[] size) {
        return bufferSize(DeviceCommon.DEVICE_CMD_COM_GETRECVBUFFSIZE, size);
    }

    /** A null callback stops the line events. */
    public int setCallback(StatCallback callback) {
        mCallback = callback;
        if (!mOpened) {
            return callback == null ? DeviceCommon.Response.SUCCESS : DeviceCommon.Response.ERR_NOTOPEN;
        }
        return mDevCom.setEventCallback(callback == null ? null : this);
    }

    @Override
    public void onDeviceCommonEvent(DeviceCommon devComm, byte[] data) {
        StatCallback cb = mCallback;
        if (cb != null && data != null && data.length > 0) {
            cb.onChangeControl(data);
        }
    }

    private int bufferSize(int cmd, int[] size) {
        if (size == null || size.length < 1) {
            return DeviceCommon.Response.ERR_PARAMETER;
        }
        byte[] recv = new byte[4];
        int ret = command(cmd, new byte[0], recv);
        if (ret == DeviceCommon.Response.SUCCESS) {
            size[0] = ByteBuffer.wrap(recv).order(ByteOrder.BIG_ENDIAN).getInt();
        }
        return ret;
    }

    private int command(int cmd, byte[] data, byte[] recv) {
        if (!mOpened) {
            return DeviceCommon.Response.ERR_NOTOPEN;
        }
        byte[] send = new byte[Math.max(DeviceCommon.DEVICE_BUFLEN_64, data.length)];
        System.arraycopy(data, 0, send, 0, data.length);
        byte[] r = recv != null ? recv : new byte[DeviceCommon.DEVICE_BUFLEN_64];
        return mDevCom.ioctl(cmd, send, data.length, r);
    }

    private static byte[] ints(int... values) {
        ByteBuffer bb = ByteBuffer.allocate(values.length * 4).order(ByteOrder.BIG_ENDIAN);
        for (int v : values) {
            bb.putInt(v);
        }
        return bb.array();
    }
}
