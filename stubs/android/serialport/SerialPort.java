// Stand-in for the android.serialport library (the PosLab build the code calls with the app's
// enums), which no registry serves: the device file (or the path the system property
// "serialport.path.<name>" or "serialport.path" names) opened for reading and writing; line
// settings are not applied.
package android.serialport;


import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {

    private RandomAccessFile mFile;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudrate, Enum<?> databit, Enum<?> parity,
                      Enum<?> stopbit, Enum<?> protocol) throws SecurityException, IOException {
        String p = System.getProperty("serialport.path." + device.getName());
        if (p == null || p.length() == 0) p = System.getProperty("serialport.path");
        File f = (p == null || p.length() == 0) ? device : new File(p);
        if (!f.exists() || !f.canRead() || !f.canWrite()) {
            throw new SecurityException("cannot open serial port " + f);
        }
        mFile = new RandomAccessFile(f, "rw");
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
