/*
 * Sends a device's configured "OPEN" command as a job to gsDeviceQManager. Cache_Commands picks
 * that command out of the device model, and Command_OpenDrawer builds a printer definition from
 * the resolved port and queues the command bytes according to the connection kind. Command_Test
 * simply runs Command_OpenDrawer. A separate Runnable can instead write the command straight to a
 * TCP socket, using the host and port that processNetwork parses from a "host:port" string.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;

public class gsDeviceDRA extends gsBaseDevice {
    /**
     * Set by Cache_Commands and left null when the model defines no command named "OPEN".
     */
    protected gsDeviceCommand COMMAND_OPEN;

    public gsDeviceDRA() {
    }

    public gsDeviceDRA(gsBaseDevice device) {
        super(device);
    }

    /**
     * Always reports 0, whether or not a job was queued.
     */
    @Override
    public int Command_Test() {
        Command_OpenDrawer();
        return 0;
    }

    @Override
    protected void Cache_Commands() {
        // The base caching runs first; if several commands are named "OPEN", the last one in the
        // list wins.
        super.Cache_Commands();

        for (gsDeviceCommand gsDC : getDeviceModel().getDeviceCommands().getCommands()) {

            if (gsDC.getCommand().equals("OPEN"))
                COMMAND_OPEN = gsDC;
        }
    }

    public void Command_OpenDrawer(){
        CustomPrinterEngine.PrinterDefinition pDef = new CustomPrinterEngine.PrinterDefinition();
        pDef.compoundStruct(getResolvedPort());
        // Internal and Network connections always queue a job, with an empty payload when there is
        // no command or no usable value. Every other kind queues a job only when COMMAND_OPEN
        // exists.
        switch (getConnectionKind()) {
            case Internal:
            case Network:
                try {
                    if (COMMAND_OPEN != null){

                        // ISO8859-1 turns each character below 256 into exactly one byte.
                        if (pBasics.isNotNullAndEmpty(COMMAND_OPEN.getValueConverted()))
                            gsDeviceQManager.addJob(COMMAND_OPEN.getValueConverted().getBytes("ISO8859-1"), pDef, this, gsDeviceQManager.QueueItemDocumentKind.Unknown, null);
                        else
                            gsDeviceQManager.addJob(new byte[0], pDef, this, gsDeviceQManager.QueueItemDocumentKind.Unknown, null);
                    }
                    else
                        gsDeviceQManager.addJob(new byte[0], pDef, this, gsDeviceQManager.QueueItemDocumentKind.Unknown, null);
                } catch (UnsupportedEncodingException e) {
                    // On an encoding failure the trace is printed and no job is queued.
                    e.printStackTrace();
                }
                break;
            default:
                if (COMMAND_OPEN != null) {
                    try {
                        gsDeviceQManager.addJob(COMMAND_OPEN.getValueConverted().getBytes("ISO8859-1"), pDef, this, gsDeviceQManager.QueueItemDocumentKind.Unknown, null);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    /**
     * Written by processNetwork and read by ClientThread when it connects.
     */
    private String printerAddress;
    private int port;
    

    /**
     * For "host:9100" this sets printerAddress to "host" and port to 9100. "host", "a:b:c" and
     * "host:abc" all reset the fields to "" and 0.
     */
    private void processNetwork(String address){
        String value = address;

        String[] parts = value.split(":");
        if (parts.length == 2) {
            try {
                printerAddress = parts[0];
                port = Integer.parseInt(parts[1]);
            } catch (Exception e) {
                printerAddress = "";
                port = 0;
            }
        } else {
            printerAddress = "";
            port = 0;
        }
    }

    /**
     * Opens a socket to printerAddress:port, writes the converted OPEN value once and closes the
     * socket. Any failure is only printed.
     */
    public class ClientThread implements Runnable {
        @Override
        public void run() {
            Socket socket = null;
            try {
                InetAddress socket_address = InetAddress.getByName(printerAddress);
                socket = new Socket(socket_address, port);

                COMMAND_OPEN.getValueConverted();

                // getBytes() with no charset uses the platform default charset, not ISO8859-1.
                byte[] data = COMMAND_OPEN.getValueConverted().getBytes();
                socket.getOutputStream().write(data, 0, data.length);
                socket.getOutputStream().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the write failed, so an opened socket is always closed.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
