/*
 * Wraps one printer target: it turns a name string into a PrinterDefinition, queues print jobs,
 * and for serial printers asks the printer for its status directly. Every Print overload ends in
 * the seven-argument Print. Under a process-wide semaphore, that method either renders
 * m_DataToPrint through a TemplateManager or takes a raw buffer, then passes it with pDef and
 * DEVPRT to gsDeviceQManager.addJob. Each status query opens its own serialDevice, sends a
 * three-byte request, waits for a reply, decodes the reply's first byte and closes the port.
 * Template prints need setDataToPrint first, and status queries need the RS232 constructor.
 */
package com.zenvatix.siobase.components.printerlib;

import com.zenvatix.compliant.api.serialDevice;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;

public class CustomPrinterEngine {

    private String m_PrinterName = null;
    private Object m_DataToPrint = null;
    private Boolean m_IsPrinted = false;

    private Boolean bRs232 = false; // if true then use serial engine
    /**
     * Built only by the RS232 constructor; after the name-only constructor it stays null and goes
     * to the queue as null.
     */
    private PrinterDefinition pDef = null;
    /**
     * Optional device settings: when non-null, its bit, parity and stop-bit values configure the
     * port of each status query; otherwise fixed defaults are used.
     */
    private gsDevicePRT DEVPRT = null;

    // ============== RS232 ENGINE =================
    private String m_Portname;
    private int m_BaudRate;

    /**
     * Static and fair with one permit, so Print calls from every instance in the process enqueue
     * one at a time, in arrival order.
     */
    private static final Semaphore available = new Semaphore(1, true);
    private static final int MAX_AVAILABLE = 1;


    /// PRINTER KIND

    /// <summary>
    ///     kinds of connected printers
    /// </summary>
    public enum PrinterKind {
        Serial,
        Network,
        Bluetooth,
        None,
        Casio,
        Internal
    }

    public Object getDataToPrint() {
        return m_DataToPrint;
    }

    public void setDataToPrint(Object value) {
        // Replacing the payload clears m_IsPrinted; the object itself is later handed as-is to
        // TemplateManager.GenerateRawData.
        m_DataToPrint = value;
        m_IsPrinted = false;
    }

    public Boolean getIsPrinted() {
        return m_IsPrinted;
    }


    /// <summary>
    ///     implements return print status
    /// </summary>
    public enum PrinterStatusType {
        OK,
        PrintBreak,
        Error
    }

    /// <summary>
    ///     implements return paper status
    /// </summary>
    public enum PrinterPaperStatusType {
        Paper,
        NoPaper,
        PoorPaper
    }

    /// <summary>
    ///     compound struct with printer parameters
    /// </summary>
    public static class PrinterDefinition {
        public PrinterKind printerKind;
        public String printerAddress;
        public int port;
        public boolean isLpr = false;
        public String queueName;

        public void compoundStruct(String PrinterName) {
            if ((PrinterName == null) || (PrinterName.length() == 0)) {
                printerKind = PrinterKind.None;
                printerAddress = "";
                port = 0;
            } else if (PrinterName.length() < 6) {
                processSerial(PrinterName);
            } else if (PrinterName.substring(0, 6).equalsIgnoreCase("lpr://")) {
                processLpr(PrinterName);
            } else if (PrinterName.substring(0, 6).equalsIgnoreCase("tcp://")) {
                processNetwork(PrinterName);
            } else if (PrinterName.substring(0, 6).equalsIgnoreCase("btp://")) {
                processBluetooth(PrinterName);
            } else if (PrinterName.substring(0, 6).equalsIgnoreCase("int://")) {
                processInternal(PrinterName);
            } else {
                processSerial(PrinterName);
            }
        }

        private void processInternal(String PrinterName) {
            printerKind = PrinterKind.Internal;
            printerAddress = "";
            port = 0;
        }


        private void processSerial(String PrinterName) {
            printerKind = PrinterKind.Serial;
            printerAddress = PrinterName;
            port = 0;
        }

        private void processNetwork(String PrinterName) {
            String[] tmp = PrinterName.substring(6).split(":");
            if (tmp.length == 2) {
                try {
                    printerKind = PrinterKind.Network;
                    printerAddress = tmp[0];
                    port = Integer.parseInt(tmp[1]);
                } catch (Exception e) {
                    printerKind = PrinterKind.None;
                    printerAddress = "";
                    port = 0;
                }
            } else {
                printerKind = PrinterKind.None;
                printerAddress = "";
                port = 0;
            }
        }

        private void processLpr(String PrinterName) {
            String[] tmp = PrinterName.substring(6).split("/");
            if (tmp.length == 2) {
                try {
                    printerKind = PrinterKind.Network;
                    isLpr = true;
                    printerAddress = tmp[0];
                    port = 515;
                    queueName = tmp[1];
                } catch (Exception e) {
                    printerKind = PrinterKind.None;
                    printerAddress = "";
                    port = 0;
                }
            } else if (tmp.length == 1) {
                try {
                    printerKind = PrinterKind.Network;
                    isLpr = true;
                    printerAddress = tmp[0];
                    port = 515;
                    queueName = "";
                } catch (Exception e) {
                    printerKind = PrinterKind.None;
                    printerAddress = "";
                    port = 0;
                }
            } else {
                printerKind = PrinterKind.None;
                printerAddress = "";
                port = 0;
            }
        }

        private void processBluetooth(String PrinterName) {
            String tmpPrinterName = PrinterName.substring(6);
            printerKind = PrinterKind.Bluetooth;
            printerAddress = tmpPrinterName;
            port = 0;
        }
    }

    public CustomPrinterEngine(String PrinterName) {
        // Only the name is stored: pDef and DEVPRT stay null and bRs232 stays false, so jobs are
        // queued with a null definition and both status queries throw.
        m_PrinterName = PrinterName;
        bRs232 = false;
    }

    /// <summary>
    ///     Creates an instance over a RS232 device
    /// </summary>
    /// <param name="portName">Port name</param>
    /// <param name="baudRate">Port baud rate</param>
    /// <param name="dPRT">DevicePrt</param>
    public CustomPrinterEngine(String portName, int baudRate, gsDevicePRT dPRT) {
        pDef = new PrinterDefinition();
        // The port name is parsed like any printer name, so a plain device path becomes a Serial
        // definition whose address equals m_Portname.
        pDef.compoundStruct(portName);

        m_Portname = portName;
        m_BaudRate = baudRate;
        bRs232 = true;
        DEVPRT = dPRT;
    }

    /// <summary>
    ///     Check readed port data for status code
    /// </summary>
    /// <param name="buffer">Input buffer</param>
    /// <returns>PrinterPaperStatusType value</returns>
    private PrinterPaperStatusType CheckPaperStatus(byte[] buffer) {
        if (buffer.length == 0)
            return PrinterPaperStatusType.Paper;
        PrinterPaperStatusType result = PrinterPaperStatusType.Paper;

        // Only the first byte counts. If both 0x40 and 0x20 are set, the result is NoPaper, which
        // takes precedence; otherwise both 0x08 and 0x04 set means PoorPaper. So 0x6C gives
        // NoPaper, 0x0C gives PoorPaper and 0x24 gives Paper.
        boolean res = (buffer[0] & 0x60) == 0x60;
        result = (res) ? PrinterPaperStatusType.NoPaper : PrinterPaperStatusType.Paper;

        if (!res) {
            res = (buffer[0] & 0xc) == 0xc;
            result = (res) ? PrinterPaperStatusType.PoorPaper : result;
        }
        return result;
    }

    /// <summary>
    ///     Get printer paper status
    /// </summary>
    /// <param name="serial">Instance of serial device</param>
    private PrinterPaperStatusType getPaperStatus(serialDevice serial) throws InterruptedException, IOException {
        PrinterPaperStatusType result = PrinterPaperStatusType.Paper;
        byte[] buff = new byte[3];

        // Fixed three-byte paper-status request; only its last byte differs from the request in
        // getPrintStatus.
        buff[0] = 0x10;
        buff[1] = 0x4;
        buff[2] = 0x4;

        serial.getOutputStream().write(buff, 0, buff.length);
        serial.getOutputStream().flush();
        // read answer
        int bytes;
        // Polls every 5 ms until at least one byte arrives; a printer silent for 2 s throws.
        int waited = 0;
        while ((bytes = serial.getInputStream().available()) == 0) {
            if ((waited += 5) > 2000)
                throw new IOException("No answer from printer");
            Thread.sleep(5);
        }
        // Sized to what was available at that moment; bytes that arrive later stay unread, and
        // only the first byte is decoded.
        buff = new byte[bytes];
        bytes = serial.getInputStream().read(buff, 0, bytes);
        result = CheckPaperStatus(buff);
        return result;
    }


    /// <summary>
    ///     method GetPaperStatus: get status from printer attached via RS232
    /// </summary>
    /// <returns>PrinterPaperStatusType</returns>
    public PrinterPaperStatusType getPaperStatus() throws Exception {
        PrinterPaperStatusType result = PrinterPaperStatusType.Paper;

        // Only instances from the RS232 constructor can query status; others fail before any port
        // is opened.
        if (!bRs232)
            throw new Exception("This command works only via RS232");

        serialDevice d = null;
        // A new serialDevice is opened for each query and closed in finally, even when the request
        // times out, so no port is held between calls. Without DEVPRT the port uses 8 data bits,
        // no parity and sb_0 stop bits.
        try {
            if (DEVPRT != null)
                d = new serialDevice(pCompliant.getDeviceIdentifier(), new File(m_Portname), m_BaudRate,
                        DEVPRT.getPortBits(), DEVPRT.getPortParity(), DEVPRT.getPortStopBits());
            else
                d = new serialDevice(pCompliant.getDeviceIdentifier(), new File(m_Portname), m_BaudRate, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_0);
            // get Status
            result = getPaperStatus(d);
        } catch (Exception ex) {
            // Rethrown unchanged; the try exists so that finally closes the device.
            throw ex;
        } finally {
            if (d != null)
                d.close();
        }
        return result;
    }

    /// <summary>
    ///     Check readed port data for status code
    /// </summary>
    /// <param name="buffer">Input buffer</param>
    /// <returns>PrinterStatusType value</returns>
    private PrinterStatusType CheckStatus(byte[] buffer) {
        if (buffer.length == 0)
            return PrinterStatusType.OK;

        PrinterStatusType result = PrinterStatusType.OK;

        // Bit 0x20 is tested first, so a first byte of 0x60 reports PrintBreak, not Error; 0x40
        // alone gives Error, and anything else, including an empty reply, gives OK.
        if ((buffer[0] & 0x20) == 0x20) {
            // print cancelled
            result = PrinterStatusType.PrintBreak;
        } else if ((buffer[0] & 0x40) == 0x40)
            result = PrinterStatusType.Error;

        return result;
    }

    /// <summary>
    ///     Get printer print status
    /// </summary>
    /// <param name="serial">Instance of serial device</param>
    private PrinterStatusType getPrintStatus(serialDevice serial) throws IOException, InterruptedException {

        PrinterStatusType result = PrinterStatusType.OK;
        byte[] buff = new byte[3];

        // Same request shape as the paper query but with a different final byte; the wait below
        // gives up after 400 polls of 5 ms, about two seconds.
        buff[0] = 0x10;
        buff[1] = 0x4;
        buff[2] = 0x2;

        serial.getOutputStream().write(buff, 0, buff.length);
        serial.getOutputStream().flush();
        // read answer
        int bytes;
        int waited = 0;
        while ((bytes = serial.getInputStream().available()) == 0) {
            if ((waited += 5) > 2000)
                throw new IOException("No answer from printer");
            Thread.sleep(5);
        }
        buff = new byte[bytes];
        bytes = serial.getInputStream().read(buff, 0, bytes);
        result = CheckStatus(buff);
        return result;
    }


    /// <summary>
    ///     method GetPrintStatus (ESC/POS printers only ): get status from printer attached via RS232
    /// </summary>
    /// <returns>PrinterStatusType</returns>

    public PrinterStatusType getPrintStatus() throws Exception {
        PrinterStatusType result = PrinterStatusType.OK;

        // Port handling matches getPaperStatus(): RS232 instances only, with one serialDevice
        // opened per call and closed in finally.
        if (!bRs232)
            throw new Exception("This command works only via RS232");

        serialDevice d = null;
        try {
            if (DEVPRT != null)
                d = new serialDevice(pCompliant.getDeviceIdentifier(), new File(m_Portname), m_BaudRate,
                        DEVPRT.getPortBits(), DEVPRT.getPortParity(), DEVPRT.getPortStopBits());
            else
                d = new serialDevice(pCompliant.getDeviceIdentifier(), new File(m_Portname), m_BaudRate, pEnum.SerialPortBitsEnum.b_8, pEnum.SerialPortParityEnum.prt_None, pEnum.SerialPortStopBitsEnum.sb_0);
            // get Status
            result = getPrintStatus(d);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (d != null)
                d.close();
        }
        return result;
    }


    /**
     * Standard method that receives a buffer for printing
     */
    public void Print(byte[] rawdata, gsDeviceQManager.QueueItemCallback callback) {
        try {
            // These convenience overloads pass a zero cut delay and null template arguments; any
            // exception from the full overload is printed and swallowed, so the caller gets no
            // error back.
            Print(null, null, null, 0, gsDeviceQManager.QueueItemDocumentKind.Unknown, rawdata, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Standard method that receives a buffer for printing specifying document kind
     */
    public void Print(byte[] rawdata, gsDeviceQManager.QueueItemDocumentKind docKind, gsDeviceQManager.QueueItemCallback callback) {
        try {
            Print(null, null, null, 0, docKind, rawdata, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Standard method that receives a manager and document identifiers for printing
     */
    public void Print(TemplateManager manager, String keyLanguage, String keyTemplate, gsDeviceQManager.QueueItemCallback callback) {
        try {
            // Renders from m_DataToPrint, so setDataToPrint must come first; otherwise the null
            // raw buffer is what gets queued.
            Print(manager, keyLanguage, keyTemplate, 0, gsDeviceQManager.QueueItemDocumentKind.Unknown, null, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Standard method that receives a manager and document identifiers for printing and specifying document kind
     */
    public void Print(TemplateManager manager, String keyLanguage, String keyTemplate, gsDeviceQManager.QueueItemDocumentKind docKind, gsDeviceQManager.QueueItemCallback callback) {
        try {
            Print(manager, keyLanguage, keyTemplate, 0, docKind, null, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] GetProcessedBuffer(TemplateManager manager, String keyLanguage, String keyTemplate) {
        // Renders the current payload exactly as Print would, but returns the bytes instead of
        // queuing them; manager must be non-null.
        return manager.GenerateRawData(keyLanguage, keyTemplate, m_DataToPrint);
    }

    /**
     * Chooses the bytes to queue: with a payload set and no raw buffer, it renders through
     * manager, which must then be non-null; in every other case rawBuffer goes to addJob as given.
     * The permit is returned in finally even when rendering or addJob throws.
     */
    public void Print(TemplateManager manager, String keyLanguage, String keyTemplate, int nmsCutDelay, gsDeviceQManager.QueueItemDocumentKind docKind, byte[] rawBuffer, gsDeviceQManager.QueueItemCallback callback) throws Exception {
        try {
            byte[] buffer = null;
            if (m_DataToPrint == null) {
                // non implemented parse functions
            }

            available.acquire();

            if (m_DataToPrint != null) {
                if (rawBuffer == null) {
                    buffer = manager.GenerateRawData(keyLanguage, keyTemplate, m_DataToPrint);

                    // Enqueue printjob in device queue
                    gsDeviceQManager.addJob(buffer, pDef, DEVPRT, docKind, callback);
                } else {
                    // Enqueue printjob in device queue
                    gsDeviceQManager.addJob(rawBuffer, pDef, DEVPRT, docKind, callback);
                }
            } else {
                // Enqueue printjob in device queue
                gsDeviceQManager.addJob(rawBuffer, pDef, DEVPRT, docKind, callback);
            }
        } finally {
            available.release();
        }
    }

}
