package com.belvinia.rs232lib.Peripherals;

import com.belvinia.rs232lib.Peripherals.Ports.SerialPortConfig;
import com.belvinia.rs232lib.Peripherals.Ports.SerialPortEsc;

import java.nio.charset.StandardCharsets;

/**
 * Provides RS232 two row display access.
 * <p>
 * The RS232 port is configured with the following parameters:
 * Baud rate 9600
 * 8 bit word
 * No parity
 * 1 stop bit
 * No flow control
 */
public class DisplayEsc {

    public static final String SERIAL_PORT_DEVICE = "";
    private static final byte US = (byte) 0x1f;
    private static final byte FF = (byte) 0x0c;
    private static final byte ROW_2 = (byte) 0x02;
    private final static byte ROW_1 = (byte) 0x01;
    private final static byte COLUMN_1 = (byte) 0x01;
    public static final int SERIAL_PORT_FLAGS = 0;
    private SerialPortEsc mSerialPort;

    public DisplayEsc() {
        SerialPortConfig config = new SerialPortConfig(SerialPortConfig.BaudRate.BAUD_RATE_9600);
        mSerialPort = new SerialPortEsc(SERIAL_PORT_DEVICE, config, SERIAL_PORT_FLAGS);
    }

    /**
     * Simple show on display.
     *
     * @param text1 Text sent first
     * @param text2 Text sent second
     */
    public void show(String text1, String text2) {
        // Protocol frame before the first text
        byte frame[] = {};
        mSerialPort.SendData(frame);

        mSerialPort.SendData(text1.getBytes(StandardCharsets.ISO_8859_1));

        // Protocol frame before the second text
        byte frame1[] = {};
        mSerialPort.SendData(frame1);

        mSerialPort.SendData(text2.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Clear the display
     */
    public void clear() {
        byte cmd_clear[] = {FF};
        mSerialPort.SendData(cmd_clear);
    }
}
