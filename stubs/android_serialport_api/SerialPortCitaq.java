// Stand-in for the Citaq variant of the vendor JNI library android_serialport_api, which no
// registry serves: the device file (or the path the "serialport.path..." settings name, see
// SerialPort) opened for reading and writing; speed and flow control are not applied.
package android_serialport_api;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPortCitaq {

    private RandomAccessFile mFile;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    public SerialPortCitaq(File device, int baudrate, int flags, boolean flowControl) throws SecurityException, IOException {
        mFile = SerialPort.open(device);
        FileDescriptor fd = mFile.getFD();
        mFileInputStream = new FileInputStream(fd);
        mFileOutputStream = new FileOutputStream(fd);
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            if (mFile != null) mFile.close();
        } catch (IOException e) {
            // already closed
        }
        mFile = null;
    }
}
