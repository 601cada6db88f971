package com.belvinia.rs232lib.Peripherals.Ports;

import java.io.IOException;

/** A port the rs232lib peripherals (printer, display) write to and read from. */
public interface SerialPortInterface {

    void open() throws IOException;

    void close();

    void write(byte[] data) throws IOException;

    int read(byte[] buffer) throws IOException;
}
