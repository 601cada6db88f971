package com.zenvatix.siobase.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the serial ports of the machine: for every tty driver that the kernel reports as
 * "serial" in /proc/tty/drivers, the device nodes under /dev that belong to it.
 */
public class pSerialPorts {

    private static final String DRIVERS = "/proc/tty/drivers";

    /** One serial driver: its name and the /dev prefix of its nodes (e.g. /dev/ttyS). */
    private static class Driver {
        final String name;
        final String root;

        Driver(String name, String root) {
            this.name = name;
            this.root = root;
        }

        ArrayList<File> devices() {
            ArrayList<File> result = new ArrayList<File>();
            File[] files = new File("/dev").listFiles();
            if (files == null) return result;
            for (File f : files) {
                if (f.getAbsolutePath().startsWith(root)) result.add(f);
            }
            return result;
        }
    }

    private ArrayList<Driver> getDrivers() throws IOException {
        ArrayList<Driver> drivers = new ArrayList<Driver>();
        BufferedReader r = new BufferedReader(new FileReader(DRIVERS));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                // name (up to column 21), then the /dev path, major, minor range, type
                if (line.length() < 21) continue;
                String name = line.substring(0, 21).trim();
                String[] w = line.substring(21).trim().split(" +");
                if (w.length >= 1 && "serial".equals(w[w.length - 1])) drivers.add(new Driver(name, w[0]));
            }
        } finally {
            r.close();
        }
        return drivers;
    }

    /** Paths of every serial device node, e.g. /dev/ttyS0. */
    public String[] getAllDevicesPath() throws IOException {
        ArrayList<String> paths = new ArrayList<String>();
        for (Driver d : getDrivers())
            for (File f : d.devices())
                paths.add(f.getAbsolutePath());
        return paths.toArray(new String[0]);
    }
}
