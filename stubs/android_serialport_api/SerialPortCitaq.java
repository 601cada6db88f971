// Stand-in for the Citaq variant of the vendor JNI library android_serialport_api, which no
// registry serves: the device file (or the path the "serialport.path..." settings name, see
// SerialPort) opened for reading and writing; speed and flow control are not applied.
package android_serialport_api;

import java.io.File;
import java.io.IOException;

public class SerialPortCitaq extends SerialPort {

    public SerialPortCitaq(File device, int baudrate, int flags, boolean flowControl) throws SecurityException, IOException {
        super(device);
    }
}
