// Stand-in for the vendor JNI library android_serialport_api (SerialPort), which no registry
// serves. No line settings are applied: the port is the device file (or a pseudo-terminal or
// plain file) opened for reading and writing. The system property "serialport.path.<name>"
// (name = the device file's name, e.g. ttyS1) or "serialport.path" names another path to use.
package android_serialport_api;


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
        this(device);
    }

    /** The port on the device file (or the path the settings name for it); no line settings. */
    protected SerialPort(File device) throws SecurityException, IOException {
        mFile = open(device);
        FileDescriptor fd = mFile.getFD();
        mFileInputStream = new FileInputStream(fd);
        mFileOutputStream = new FileOutputStream(fd);
    }

    /** The file the port is on: the device, or the path the settings name for it. */
    static File resolve(File device) {
        String p = System.getProperty("serialport.path." + device.getName());
        if (p == null || p.length() == 0) p = System.getProperty("serialport.path");
        return (p == null || p.length() == 0) ? device : new File(p);
    }

    static RandomAccessFile open(File device) throws IOException {
        File f = resolve(device);
        if (!f.exists() || !f.canRead() || !f.canWrite()) {
            throw new SecurityException("cannot open serial port " + f);
        }
        return new RandomAccessFile(f, "rw");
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
