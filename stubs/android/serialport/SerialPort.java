// Stand-in for the android.serialport library (the PosLab build the code calls with the app's
// enums), which no registry serves: the device file (or the path the system property
// "serialport.path.<name>" or "serialport.path" names) opened for reading and writing; line
// settings are not applied.
package android.serialport;


import java.io.File;
import java.io.IOException;

public class SerialPort extends android_serialport_api.SerialPort {

    public SerialPort(File device, int baudrate, Enum<?> databit, Enum<?> parity,
                      Enum<?> stopbit, Enum<?> protocol) throws SecurityException, IOException {
        super(device);
    }
}
