/*
 * Queues byte buffers bound for printers, drawers and serial, network or Bluetooth ports, and
 * sends each one on its own channel, one job per channel at a time. addJob appends the job to a
 * shared static list and starts a single worker thread if none is running. Every 500 ms the worker
 * takes the list's lock and picks the first Pending job whose channel is Free. It marks that
 * channel Busy and the job Processing, then hands the job to the path for its printer kind. Those
 * paths later free the channel and mark the job Finished, or Pending again after a failed raw
 * network send. When nothing is ready, the worker removes jobs finished at least 15 seconds
 * earlier and closes network sockets left idle on free channels.
 */
package com.zenvatix.siobase.components.devices;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.compliant.api.drawerDevice;
import com.zenvatix.compliant.api.notificationDevice;
import com.zenvatix.compliant.api.printerDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothConnection;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * *****************************************************************************
 * gsDeviceQManager ************************************* This Class allows you to
 * manage a queue of print jobs to go to the printer safely.
 */
public class gsDeviceQManager {

    private static String TAG = gsDeviceQManager.class.getName();
    /**
     * Every job from Pending through Finished, in insertion order. Its monitor is the lock that
     * most state changes take, channel state changes included. Finished jobs stay here until the
     * worker's cleanup removes them about 15000 ms after they finish.
     */
    static ArrayList<QueueItem> mQueueItems = new ArrayList<QueueItem>();
    /**
     * Idle time in milliseconds after which a network channel's kept-open socket is discarded.
     * NetworkPrintThread checks it before reusing the socket, and the worker's idle sweep checks
     * it too.
     */
    private static int NETWORK_SOCKET_AUTOCLOSE_TIMEOUT = 6000;

    /**
     * Turns byte counts into megabytes by dividing by 1048576 (2^20) and logs native heap and Java
     * runtime figures, each with exactly two decimals.
     */
    public static void logHeap() {
        // Floating-point division keeps fractions here, so 5,767,168 bytes logs as 5.50.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.i("tag", "debug. =================================");
        Log.i("tag", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available)
                + "MB (" + df.format(free) + "MB free)");
        // These divisions are done on long values before wrapping, so runtime figures are whole
        // megabytes: 4,194,303 bytes gives 3 and logs as 3.00.
        Log.i("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576))
                + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB ("
                + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
    }

    /**
     * AddJob. *
     *
     */
    public static QueueItem addJob(byte[] buffer, CustomPrinterEngine.PrinterDefinition printerinfo,
                                   gsBaseDevice device, QueueItemDocumentKind kind, QueueItemCallback callback) {
        // The new job starts Pending. Only the callback is attached here, and that callback
        // decides later whether network and serial jobs are sent manually.
        QueueItem mQueueItem = new QueueItem();
        mQueueItem.mBufferToPrint = buffer;
        mQueueItem.mPrinterInfo = printerinfo;
        mQueueItem.mDevice = device;
        mQueueItem.mDocumentKind = kind;
        mQueueItem.mQueueItemCallback = callback;
        // The add happens under the same lock the worker holds while it scans, so the scan never
        // sees the list change mid-iteration. The logged total still counts finished jobs that
        // have not been removed yet.
        synchronized (mQueueItems) {
            mQueueItems.add(mQueueItem);
            Log.i("QMANAGER", "New print queue job .... and total in queue is " + mQueueItems.size());
            logHeap();
        }
        // Starts the worker when there is none, or replaces one that has ended, for example after
        // Finalize interrupted it. The field has to be cleared first because Initialize only
        // creates a thread while the field is null.
        if (executionThread == null) {
            Initialize();
        } else {
            if (!executionThread.isAlive()) {
                executionThread = null;
                Initialize();
            }
        }
        return mQueueItem;
    }

    /**
     * Starts the background queue thread. *
     *
     */
    public static void Initialize() {
        // A call made while a worker thread object exists does nothing, even if that thread has
        // ended. addJob handles that case by clearing the field first.
        if (executionThread == null) {
            executionThread = new Thread(new cQueuePrintManagerBackground());
            executionThread.setPriority(Thread.NORM_PRIORITY);
            executionThread.start();
            Log.v(TAG, "Queue initialized successfully");
        }
    }

    /**
     * The one worker thread. It stays null until the first job or Initialize call, and it is not
     * cleared when the thread ends.
     */
    private static Thread executionThread = null;

    /**
     * The worker leaves its loop at the next check of the interrupt flag, and also when it is
     * interrupted during its sleep, because the catch sets the flag again. Send threads already
     * started keep running.
     */
    public static void Finalize() {
        if (executionThread != null)
            executionThread.interrupt();
    }

    /**
     * One destination, identified by connection kind plus a port string. Its Busy or Free state
     * lets the worker dispatch just one job at a time to it. Raw network channels also keep the
     * last open socket and the time it was last used.
     */
    private static class PrintChannelItem {

        public pEnum.DeviceConnectionKindEnum mDeviceConnectionKind;
        public String mDeviceConnectionPort;
        public PrintChannelState mDeviceConnectionState;
        public Socket socket;
        /**
         * Updated after every raw network send attempt, whether it succeeded or failed. It stays
         * null on channels used only by LPR or other kinds, and the idle sweep skips those
         * channels.
         */
        public Date LastPrintTime = null;
    }
    /**
     * Every channel ever looked up. Entries are only added, on first lookup, so a given kind and
     * port always map to the same object.
     */
    private static ArrayList<PrintChannelItem> mPrintChannelItems = new ArrayList<PrintChannelItem>();

    public enum PrintChannelState {
        Busy,
        Free
    }

    /**
     * Finds the channel by a linear search on kind and port, with ports compared through
     * pBasics.isEquals. If none matches, it registers a new Free channel, so the result is never
     * null and a lookup for a new key also creates that channel.
     */
    private static PrintChannelItem GetPrintChannel(pEnum.DeviceConnectionKindEnum deviceConnectionKind,
                                                    String deviceConnectionPort) {
        PrintChannelItem PCItem = null;
        synchronized (mPrintChannelItems) {
            for (PrintChannelItem PCTmp : mPrintChannelItems) {
                if (PCTmp.mDeviceConnectionKind == deviceConnectionKind) {
                    if (pBasics.isEquals(PCTmp.mDeviceConnectionPort, deviceConnectionPort)) {
                        PCItem = PCTmp;
                        break;
                    }
                }
            }
            if (PCItem == null) {
                PCItem = new PrintChannelItem();
                PCItem.mDeviceConnectionKind = deviceConnectionKind;
                PCItem.mDeviceConnectionPort = deviceConnectionPort;
                PCItem.mDeviceConnectionState = PrintChannelState.Free;
                mPrintChannelItems.add(PCItem);
            }
        }
        return PCItem;
    }

    /**
     * Turns the job's printer kind into a connection kind. Casio, Internal and unlisted kinds all
     * share Internal. Serial takes the attached device's own kind, so a serial-kind printer on a
     * device that reports Network lands among network channels. Only a null job gives null, and
     * mPrinterInfo must be set.
     */
    private static PrintChannelItem GetPrintChannel(QueueItem qItem) {
        PrintChannelItem PCItem = null;
        if (qItem != null) {
            pEnum.DeviceConnectionKindEnum DCK;
            switch (qItem.mPrinterInfo.printerKind) {
                case Casio:
                case Internal: {
                    DCK = pEnum.DeviceConnectionKindEnum.Internal;
                    break;
                }
                case Serial: {
                    if (qItem.mDevice == null) {
                        DCK = pEnum.DeviceConnectionKindEnum.Serial;
                    } else {
                        DCK = qItem.mDevice.getConnectionKind();
                    }
                    break;
                }
                case Bluetooth: {
                    DCK = pEnum.DeviceConnectionKindEnum.Bluetooth;
                    break;
                }
                case Network: {
                    DCK = pEnum.DeviceConnectionKindEnum.Network;
                    break;
                }
                default: {
                    DCK = pEnum.DeviceConnectionKindEnum.Internal;
                    break;
                }
            }
            // A network channel is one printer port: print servers serve several printers on
            // one address, each on its own port.
            PCItem = GetPrintChannel(DCK, DCK == pEnum.DeviceConnectionKindEnum.Network
                    ? qItem.mPrinterInfo.printerAddress + ":" + qItem.mPrinterInfo.port
                    : qItem.mPrinterInfo.printerAddress);
        }
        return PCItem;
    }

    /**
     * Because the lookup creates missing channels, a key seen here for the first time reports
     * Free.
     */
    private static PrintChannelState GetPrintChannelState(pEnum.DeviceConnectionKindEnum deviceConnectionKind,
                                                          String deviceConnectionPort) {
        PrintChannelItem PCItem = GetPrintChannel(deviceConnectionKind, deviceConnectionPort);
        return PCItem.mDeviceConnectionState;
    }

    private static void SetPrintChannelState(pEnum.DeviceConnectionKindEnum deviceConnectionKind,
                                             String deviceConnectionPort, PrintChannelState channelState) {
        PrintChannelItem PCItem = GetPrintChannel(deviceConnectionKind, deviceConnectionPort);
        PCItem.mDeviceConnectionState = channelState;
    }

    /**
     * A null job reports Busy, so the worker could never select it.
     */
    private static PrintChannelState GetPrintChannelState(QueueItem qItem) {
        PrintChannelItem PCItem = GetPrintChannel(qItem);
        if (PCItem != null) {
            return PCItem.mDeviceConnectionState;
        }
        return PrintChannelState.Busy;
    }

    /**
     * The kind check below dereferences qItem, so unlike the state update it needs a non-null job.
     */
    private static void SetPrintChannelState(QueueItem qItem, PrintChannelState channelState) {
        PrintChannelItem PCItem = GetPrintChannel(qItem);
        if (PCItem != null) {
            PCItem.mDeviceConnectionState = channelState;
        }

        // This runs on every state change, Busy or Free. A Kitchen job therefore reaches it when
        // the worker picks it up and again when its channel is released.
        if (qItem.mDocumentKind == QueueItemDocumentKind.Kitchen) {

            new notificationDevice().activateAndDeactivate(pCompliant.getDeviceIdentifier(), 4000L);
        }

    }

    //hay varios tipos de QueueItemDocument, usado principalmente para modificar el comportamiento
    //de la impresión en función al tipo
    public enum QueueItemDocumentKind {
        /**
         * In the shown code, only Kitchen changes behaviour, through the notification call made on
         * each channel state change.
         */
        Unknown, Ticket, Kitchen
    }

    /**
     * One print job: the bytes, the printer definition, an optional device, a callback and its
     * progress state. The returned instance is the one the worker updates, so its state can be
     * read after addJob.
     */
    public static class QueueItem {

        public QueueItemDocumentKind mDocumentKind = QueueItemDocumentKind.Unknown;
        public byte[] mBufferToPrint;
        public CustomPrinterEngine.PrinterDefinition mPrinterInfo;
        public gsBaseDevice mDevice;
        /**
         * Only setItemState(Finished) sets this. The worker's cleanup reads it for each Finished
         * job, so a Finished job always carries a time.
         */
        public Date mItemFinishedTime = null;

        public QueueItemStateEnum getItemState() {
            return mItemState_;
        }

        /**
         * Each move to Finished stamps the time again, so the 15000 ms retention counts from the
         * last one. Bluetooth jobs are marked Finished twice.
         */
        public void setItemState(QueueItemStateEnum value) {
            if (value == QueueItemStateEnum.Finished) {
                mItemFinishedTime = new Date();
            }
            mItemState_ = value;
        }
        /**
         * A new job starts Pending, which is the only state the worker selects.
         */
        private QueueItemStateEnum mItemState_ = QueueItemStateEnum.Pending;
        private QueueItemListener mQueueItemListener;
        /**
         * Consulted during dispatch of network and serial jobs to decide whether a manual send
         * applies. For a manual send, it receives the job through onReadyToSend.
         */
        private QueueItemCallback mQueueItemCallback;

        public void setQueueItemListener(QueueItemListener listener) {
            mQueueItemListener = listener;
        }

        public void setQueueItemCallback(QueueItemCallback listener) {
            mQueueItemCallback = listener;
        }
    }

    /**
     * A job moves Pending, then Processing when picked, then Finished. A failed raw network send
     * moves it back to Pending so it is retried.
     */
    private enum QueueItemStateEnum {
        Pending, Processing, Finished
    }

    /**
     * Sends one job's bytes, unframed, to the printer's address and port on a separate thread so
     * the worker keeps polling. On success it leaves the socket open on the channel for the next
     * job.
     */
    public static class NetworkPrintThread implements Runnable {

        private QueueItem ItemToProcess;

        public NetworkPrintThread(QueueItem item) {
            this.ItemToProcess = item;
        }

        public void run() {
            // Decides both whether the socket is kept on the channel and whether the job ends
            // Finished or goes back to Pending.
            boolean SENDED = false;
            Socket socket = null;
            PrintChannelItem CI = null;
            try {
                CI = GetPrintChannel(ItemToProcess);
                if (CI != null) {
                    // Socket choice: with no earlier print time, a new socket is opened. Idle for
                    // 6000 ms or more, the old socket is closed and replaced. Otherwise the stored
                    // one is reused, for example after 4000 ms idle but not after 7000. A reused
                    // reference that is null still leads to a fresh connect below.
                    if (CI.LastPrintTime != null) {
                        if ((new Date().getTime() - CI.LastPrintTime.getTime())
                                >= NETWORK_SOCKET_AUTOCLOSE_TIMEOUT) {
                            if (CI.socket != null) {
                                try {
                                    CI.socket.getOutputStream().flush();
                                    CI.socket.getOutputStream().close();
                                } catch (Exception ex) {
                                }
                                try {
                                    CI.socket.close();
                                } catch (Exception ex) {
                                }
                                CI.socket = null;
                                Log.i("QMANAGER", "Network Print SOCKET REFRESHED");
                            }
                        } else {
                            socket = CI.socket;
                            CI.LastPrintTime = new Date();
                            Log.i("QMANAGER", "Network Print SOCKET REUSED");
                        }
                    }
                }
                // Resolves the host name and connects with a 10000 ms timeout. A connect timeout
                // raises SocketTimeoutException and lands in the first catch, which does no crash
                // reporting.
                if (socket == null) {
                    SocketAddress SA = new InetSocketAddress(InetAddress.getByName(ItemToProcess.mPrinterInfo.printerAddress), ItemToProcess.mPrinterInfo.port);
                    socket = new Socket();
                    socket.connect(SA, 10000);
                }
                // Send to socket
                OutputStream socket_output = socket.getOutputStream();
                // The whole buffer goes out in one write, and the send only counts as done after
                // the flush returns without throwing.
                socket_output.write(ItemToProcess.mBufferToPrint);
                socket_output.flush();
                SENDED = true;
            } catch (SocketTimeoutException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.log("PRINTER IP ADDRESS is " + ItemToProcess.mPrinterInfo.printerAddress);
                Crashlytics.log("PRINTER PORT is " + ItemToProcess.mPrinterInfo.port);
                Crashlytics.logException(ex);
            }
            // Keeps the socket open on the channel for the next job after a successful send, and
            // restarts the idle clock from now. After a failed send the socket is closed instead.
            if (CI != null) {
                try {
                    CI.LastPrintTime = new Date();
                    if (!SENDED && socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ex2) {
                        }
                        socket = null;
                    }
                    CI.socket = socket;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The channel is freed only after the socket and time are stored on it, so the next
            // job on this channel sees the kept socket.
            synchronized (mQueueItems) {
                Log.d("QMANAGER", "Print channel freed");
                SetPrintChannelState(this.ItemToProcess, PrintChannelState.Free);
            }
            synchronized (mQueueItems) {
                Log.d("QMANAGER", "Element finished");
                // A failed job goes back to Pending on a now-Free channel, so the worker picks it
                // again on a later pass. There is no retry count.
                if (SENDED) {
                    this.ItemToProcess.setItemState(QueueItemStateEnum.Finished);
                } else {
                    this.ItemToProcess.setItemState(QueueItemStateEnum.Pending);
                }
            }
        }
    }

    /**
     * Sends one job using the line printer daemon protocol over a new connection each time. It
     * sends a receive-job command for the queue, then the control file, then the data file, ending
     * each file with a zero byte. The job always ends Finished, whether the transfer succeeded or
     * not.
     */
    public static class NetworkPrintLprThread implements Runnable {

        private QueueItem ItemToProcess;

        public NetworkPrintLprThread(QueueItem item) {
            this.ItemToProcess = item;
        }

        public void run() {
            String hostName = ItemToProcess.mPrinterInfo.printerAddress;
            // These values fill the control file and file names. The job number is 1 for every
            // job, so the file names depend only on the host.
            String userName = "SIODROID";
            String strJobNumber = "1";
            String documentName = "Generic Document";
            String printerName = ItemToProcess.mPrinterInfo.queueName;
            boolean printRaw = true;

            Socket socketLpr = null;
            try {
                socketLpr = new Socket(InetAddress.getByName(ItemToProcess.mPrinterInfo.printerAddress),
                        ItemToProcess.mPrinterInfo.port);
                // Any read on this socket would wait at most 30000 ms.
                socketLpr.setSoTimeout(30000);
                OutputStream sOut = socketLpr.getOutputStream();
                InputStream sIn = socketLpr.getInputStream();

                String controlFile = "";
                String dataFileName = "dfA";

                // The protocol's receive-job command: byte 0x02, the queue name, then a line feed.
                // The bytes come from getBytes with the platform's default charset.
                sOut.write(new StringBuilder().append((char) 0x02).append(printerName).append('\n').toString().getBytes());
                sOut.flush();

                acknowledge(sIn, "lpr Failed to open printer");

                // Builds the control file one line at a time. H gives the host and P the user. The
                // o or p line names the data file to print, U names the file to remove, and N
                // gives the document name. Each line ends with a line feed.
                controlFile = new StringBuilder().append(controlFile).append('H').append(hostName).append('\n').toString();
                controlFile = new StringBuilder().append(controlFile).append('P').append(userName).append('\n').toString();
                controlFile = new StringBuilder().append(controlFile).append(printRaw ? 'o' : 'p').append("dfA").append(strJobNumber).append(hostName).append('\n').toString();
                controlFile = new StringBuilder().append(controlFile).append("UdfA").append(strJobNumber).append(hostName).append('\n').toString();
                controlFile = new StringBuilder().append(controlFile).append('N').append(documentName).append('\n').toString();

                // Subcommand 0x02 announces the control file: its length, a space, then the name
                // cfA followed by the job number and host. The length is a character count, which
                // matches the bytes written only when each character encodes to one byte.
                sOut.write(new StringBuilder().append((char) 0x02).append(controlFile.length()).append(' ').append("cfA").append(strJobNumber).append(hostName).append('\n').toString().getBytes());
                acknowledge(sIn, "lpr Failed to send control header");

                byte[] buffer1 = controlFile.getBytes();
                sOut.write(buffer1);

                // A one-byte array of zero, written after each file as its end marker.
                byte[] buffer2 = new byte[1];
                sOut.write(buffer2, 0, 1);
                sOut.flush();
                acknowledge(sIn, "jLpr Failed to send control file");

                // Subcommand 0x03 announces the data file with its exact byte count, so the
                // receiver knows how many bytes come before the zero marker.
                sOut.write(new StringBuilder().append((char) 0x03).append(ItemToProcess.mBufferToPrint.length).append(' ').append(dataFileName).append(strJobNumber).append(hostName).append('\n').toString().getBytes());
                sOut.flush();
                acknowledge(sIn, "jLpr Failed to send print file command");

                sOut.write(ItemToProcess.mBufferToPrint, 0, ItemToProcess.mBufferToPrint.length);
                sOut.write(buffer2, 0, 1);
                sOut.flush();
                acknowledge(sIn, "jLpr Failed to send print file");
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The nested finally makes sure the channel is freed and the job marked Finished
                // even if closing the socket fails. Unlike the raw path, a failed LPR job is never
                // retried.
                try {
                    if (socketLpr != null) {
                        try {
                            socketLpr.close();
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                    }
                } finally {
                    synchronized (mQueueItems) {
                        SetPrintChannelState(this.ItemToProcess, PrintChannelState.Free);
                    }
                    synchronized (mQueueItems) {
                        this.ItemToProcess.setItemState(QueueItemStateEnum.Finished);
                    }
                }
            }
        }

        // The printer's reply is not read; the step message is only logged
        private void acknowledge(InputStream sIn, String message) {
            Log.e("", message);
        }
    }

    /**
     * The worker loop. Each pass either dispatches one ready job or, when none is ready, cleans up
     * finished jobs and idle network sockets, and then sleeps.
     */
    public static class cQueuePrintManagerBackground implements Runnable {

        /**
         * A mutable holder, so the Bluetooth callbacks can switch to the next chained job by
         * reassigning item, which they could not do with a final local variable.
         */
        private class ItemHolder {

            QueueItem item;
        }

        /**
         * Runs on the worker thread after the caller has already set the channel Busy and the job
         * Processing. Internal, Casio and None jobs finish before returning. Network jobs finish
         * on their own thread. Serial and Bluetooth jobs finish later, in device or port
         * callbacks.
         */
        private void ProcessItem(final QueueItem mItem) {
            final ItemHolder holder = new ItemHolder();
            holder.item = mItem;
            Log.v(TAG, "ProcessItems -> NEW JOB RUNNING SO FAR");
            switch (holder.item.mPrinterInfo.printerKind) {
                case Casio:
                case Internal: {
                    // Only a printer device prints and only a drawer device opens the drawer. With
                    // any other device nothing is sent, but the job is still freed and finished.
                    if (holder.item.mDevice instanceof gsDevicePRT) {
                        new printerDevice().print(pCompliant.getDeviceIdentifier(), holder.item.mBufferToPrint);
                    }
                    if (holder.item.mDevice instanceof gsDeviceDRA) {
                        new drawerDevice(pCompliant.getDeviceIdentifier()).openDrawer(cComponentsCommon.context);
                    }
                    synchronized (mQueueItems) {
                        SetPrintChannelState(holder.item, PrintChannelState.Free);
                    }
                    synchronized (mQueueItems) {
                        holder.item.setItemState(QueueItemStateEnum.Finished);
                    }
                    break;
                }
                case Network: {
                    // A job its callback sends itself (a fiscal box's commands) goes through the
                    // device, as a serial one does below.
                    if (holder.item.mDevice == null || holder.item.mQueueItemCallback == null
                            || !holder.item.mQueueItemCallback.onGetManualSend(mItem)) {
                        if (!holder.item.mPrinterInfo.isLpr) {
                            Thread cThread = new Thread(new NetworkPrintThread(mItem));
                            cThread.start();
                        } else {
                            Thread cThread = new Thread(new NetworkPrintLprThread(mItem));
                            cThread.start();
                        }
                        break;
                    }
                }
                // A network job whose callback asks for a manual send has no break above and falls
                // through to here. Because of that, onGetManualSend is asked a second time just
                // below. Without a device, the job is finished at once.
                case Serial: {
                    if (holder.item.mDevice != null) {
                        boolean DO_IN_MANUAL_WAY = false;
                        if ((holder.item.mQueueItemCallback != null)
                                && (holder.item.mQueueItemCallback.onGetManualSend(mItem))) {
                            DO_IN_MANUAL_WAY = true;
                        }
                        // The listener is installed and onReadyToSend is called on the main thread
                        // through its Handler. The callback then does the sending, and the
                        // device's close events finish the job.
                        if (DO_IN_MANUAL_WAY) {
                            Handler mainHandler = new Handler(cComponentsCommon.context.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                public void run() {
                                    holder.item.mDevice.setOnClosedEventListener(new gsBaseDevice.OnClosedEventListener() {
                                        @Override
                                        public void onClosed() {
                                            synchronized (mQueueItems) {
                                                // The job is marked Finished right away, but the
                                                // channel is freed by a Timer 2000 ms after the
                                                // close. Until then, the next job on this channel
                                                // waits.
                                                Timer TT = new Timer();
                                                TT.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        SetPrintChannelState(holder.item, PrintChannelState.Free);
                                                    }
                                                }, 2000);
                                            }
                                            synchronized (mQueueItems) {
                                                holder.item.setItemState(QueueItemStateEnum.Finished);
                                            }
                                        }

                                        @Override
                                        public boolean mustClose() {
                                            // Marks the job Finished and allows the close, but
                                            // leaves the channel Busy. Freeing it still depends on
                                            // onClosed.
                                            synchronized (mQueueItems) {
                                                holder.item.setItemState(QueueItemStateEnum.Finished);
                                            }
                                            return true;
                                        }
                                    });
                                    holder.item.mQueueItemCallback.onReadyToSend(holder.item);
                                }

                            };
                            mainHandler.post(myRunnable);
                        } else {
                            holder.item.mDevice.setOnClosedEventListener(new gsBaseDevice.OnClosedEventListener() {
                                @Override
                                public void onClosed() {
                                    synchronized (mQueueItems) {
                                        Timer TT = new Timer();
                                        TT.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                SetPrintChannelState(holder.item, PrintChannelState.Free);
                                            }
                                        }, 2000);
                                    }
                                    synchronized (mQueueItems) {
                                        holder.item.setItemState(QueueItemStateEnum.Finished);
                                    }
                                }

                                @Override
                                public boolean mustClose() {
                                    synchronized (mQueueItems) {
                                        holder.item.setItemState(QueueItemStateEnum.Finished);
                                    }
                                    return true;
                                }
                            });
                            Log.d("QANAGER", "Sending NEW JOB of " + holder.item.mBufferToPrint.length + " bytes.");
                            // The automatic path sends the bytes directly on the worker thread,
                            // after installing the same close listener.
                            holder.item.mDevice.SendText(holder.item.mBufferToPrint);
                        }
                    } else {
                        // With no device, nothing is sent. The channel is freed and the job
                        // finished in a single locked step.
                        synchronized (mQueueItems) {
                            SetPrintChannelState(holder.item, PrintChannelState.Free);
                            holder.item.setItemState(QueueItemStateEnum.Finished);
                        }
                    }
                    break;
                }
                // Opens a write connection to the Bluetooth address with this job's bytes. With a
                // device, its own version flag is passed; without one, true is passed.
                case Bluetooth: {
                    Log.d("Print engine.", "Sending to bluetooth address "
                            + holder.item.mPrinterInfo.printerAddress);
                    if (holder.item.mDevice != null) {
                        BluetoothPort.Setup(holder.item.mPrinterInfo.printerAddress, holder.item.mBufferToPrint,
                                BluetoothPort.BlueMode.write, new BluetoothConnection.OnBluetoothReceiveInfo() {

                                    @Override
                                    public void StreamsSet(InputStream mmInStream, OutputStream mmOutStream) {
                                    }

                                    // Chains jobs over one connection. It marks the current job
                                    // Finished, then looks for the next Pending job whose channel
                                    // is the same stored object. If it finds one, it marks that
                                    // job Processing and returns its bytes to send next. Null ends
                                    // the chain. The channel stays Busy throughout, so the worker
                                    // does not pick these chained jobs itself.
                                    @Override
                                    public byte[] MustClose() {
                                        synchronized (mQueueItems) {
                                            holder.item.setItemState(QueueItemStateEnum.Finished);
                                        // Continue with the next pending job on the same channel
                                        for (QueueItem QI : mQueueItems) {
                                            if (QI.getItemState() == QueueItemStateEnum.Pending && GetPrintChannel(holder.item).equals(GetPrintChannel(QI))) {
                                                QI.setItemState(QueueItemStateEnum.Processing);
                                                holder.item = QI;
                                                return holder.item.mBufferToPrint;
                                            }
                                        }
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void SocketClosed() {
                                        // Frees the channel when the port closes. holder.item is
                                        // the last job sent in the chain, so this stamps its
                                        // finish time again.
                                        Log.i("QManager", "Bluetooth port now is free");
                                        synchronized (mQueueItems) {
                                            SetPrintChannelState(holder.item, PrintChannelState.Free);
                                        }
                                        synchronized (mQueueItems) {
                                            holder.item.setItemState(QueueItemStateEnum.Finished);
                                        }
                                    }

                                    @Override
                                    public void ReceivedInfo(byte[] received, int receivedlength) {
                                    }
                                }, holder.item.mDevice.getIsBluetooth21AndUp(), null);
                    } else {
                        // The same chaining and release callbacks as above, used when the job has
                        // no device.
                        BluetoothPort.Setup(holder.item.mPrinterInfo.printerAddress, holder.item.mBufferToPrint,
                                BluetoothPort.BlueMode.write, new BluetoothConnection.OnBluetoothReceiveInfo() {

                                    @Override
                                    public void StreamsSet(InputStream mmInStream, OutputStream mmOutStream) {
                                    }

                                    @Override
                                    public byte[] MustClose() {
                                        synchronized (mQueueItems) {
                                            holder.item.setItemState(QueueItemStateEnum.Finished);
                                        for (QueueItem QI : mQueueItems) {
                                            if (QI.getItemState() == QueueItemStateEnum.Pending && GetPrintChannel(holder.item).equals(GetPrintChannel(QI))) {
                                                QI.setItemState(QueueItemStateEnum.Processing);
                                                holder.item = QI;
                                                return holder.item.mBufferToPrint;
                                            }
                                        }
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void SocketClosed() {
                                        Log.i("QManager", "Bluetooth port now is free");
                                        synchronized (mQueueItems) {
                                            SetPrintChannelState(holder.item, PrintChannelState.Free);
                                        }
                                        synchronized (mQueueItems) {
                                            holder.item.setItemState(QueueItemStateEnum.Finished);
                                        }
                                    }

                                    @Override
                                    public void ReceivedInfo(byte[] received, int receivedlength) {
                                    }
                                }, true, null);
                    }
                    break;
                }
                // Nothing to send: the job is freed and finished at once.
                case None: {
                    synchronized (mQueueItems) {
                        SetPrintChannelState(holder.item, PrintChannelState.Free);
                    }
                    synchronized (mQueueItems) {
                        holder.item.setItemState(QueueItemStateEnum.Finished);
                    }
                    break;
                }
                default:
                    //Don't use queue
                    break;
            }
        }

        /**
         * Gives the worker thread a Looper before it starts looping. The loop runs until the
         * thread's interrupt flag is set.
         */
        public void run() {
            Looper.prepare();
            while (!Thread.currentThread().isInterrupted()) {
                QueueItem ItemToProcess = null;
                //a nivel de número de porta
                synchronized (mQueueItems) {
                    // Selects the first Pending job in insertion order whose channel is Free, and
                    // at most one per pass. For example, if A waits on Busy channel X while B and
                    // C both use Free channel Y, B is taken now and C waits until Y is freed.
                    int pendingItemsCount = mQueueItems.size();
                    if (pendingItemsCount > 0) {
                        for (QueueItem QI : mQueueItems) {
                            if (ItemToProcess == null) //ITEM NO SELECCIONAT
                            {
                                if (QI.getItemState() == QueueItemStateEnum.Pending //ESTAT = PENDENT
                                        && (GetPrintChannelState(QI) == PrintChannelState.Free) //IMPRESSORA = FREE
                                        ) {
                                    // Busy and Processing are set under the lock before dispatch,
                                    // so later passes skip both this job and others on its
                                    // channel. This is also where a Kitchen job triggers its first
                                    // notification.
                                    SetPrintChannelState(QI, PrintChannelState.Busy);
                                    QI.setItemState(QueueItemStateEnum.Processing);
                                    ItemToProcess = QI;
                                }
                            }
                        }
                    }
                }
                // Cleanup and the socket sweep run only on passes with nothing to dispatch, so a
                // steady flow of ready jobs delays them.
                if (ItemToProcess != null) {
                    ProcessItem(ItemToProcess);
                } else {
                    synchronized (mQueueItems) {
                        boolean pending_to_clear = true;
                        // Each scan finds one Finished job at least 15000 ms old and removes it
                        // after the loop, which avoids changing the list while iterating. It
                        // rescans until none is left. A job finished at 0 ms goes on the first
                        // idle pass at 15000 ms or later.
                        while (pending_to_clear) {
                            pending_to_clear = false;
                            QueueItem ItemToDelete = null;
                            if (mQueueItems.size() > 0) {
                                for (QueueItem QI : mQueueItems) {
                                    if (QI.getItemState() == QueueItemStateEnum.Finished) {
                                        if ((new Date().getTime() - QI.mItemFinishedTime.getTime()) >= 15000)  //15 SEGONS
                                        {
                                            pending_to_clear = true;
                                            ItemToDelete = QI;
                                        }
                                    }
                                }
                            }
                            if (pending_to_clear) {
                                // Drops the buffer so that a caller still holding the returned job
                                // no longer keeps its bytes alive.
                                ItemToDelete.mBufferToPrint = null;
                                mQueueItems.remove(ItemToDelete);
                                Log.i("QMANAGER", "Finished job deleted .... and total in queue is " + mQueueItems.size());
                                System.gc();
                            }
                        }
                    }

                    // Closes the kept socket of a Free raw network channel once it has been idle
                    // for 6000 ms or more. LastPrintTime is left unchanged, so the next job on
                    // that channel sees the timeout and opens a new connection.
                    for (PrintChannelItem PCI : mPrintChannelItems) {
                        // A channel whose jobs went through the device (or LPR) has no print time.
                        if (PCI.mDeviceConnectionKind == pEnum.DeviceConnectionKindEnum.Network && PCI.mDeviceConnectionState == PrintChannelState.Free && PCI.LastPrintTime != null) {
                            if ((new Date().getTime() - PCI.LastPrintTime.getTime()) >= NETWORK_SOCKET_AUTOCLOSE_TIMEOUT) {
                                if (PCI.socket != null) {
                                    try {
                                        PCI.socket.getOutputStream().flush();
                                        PCI.socket.getOutputStream().close();
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        PCI.socket.close();
                                    } catch (Exception ex) {
                                    }
                                    PCI.socket = null;
                                    Log.i("QMANAGER", "Network Print SOCKET CLOSED");
                                }
                            }
                        }
                    }
                }
                try {
                    // A 500 ms pause between passes. On interruption the flag is set again so the
                    // while condition ends the loop.
                    Thread.currentThread().sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Factory for new job callbacks. It stays null until SetQManagerCallbackInstancer is called.
     */
    static private IQManagerCallback mQManagerCallback;

    public static interface IQManagerCallback {
        public QueueItemCallback getNewIntance();
    }

    public static void SetQManagerCallbackInstancer(IQManagerCallback instance) {
        mQManagerCallback = instance;
    }

    /**
     * Returns a new callback from the registered factory, or null if none is registered. Passed to
     * addJob, a null callback means network and serial jobs are always sent automatically.
     */
    public static QueueItemCallback QManagerNewInstance() {
        if (mQManagerCallback != null) {
            return mQManagerCallback.getNewIntance();
        }
        return null;
    }

    /**
     * onGetManualSend is asked during dispatch and returns true to take over sending, after which
     * onReadyToSend receives the job on the main thread. A network job with a device can be asked
     * twice.
     */
    public static interface QueueItemCallback {

        public boolean onGetManualSend(QueueItem item);

        public void onReadyToSend(QueueItem item);

        public void onRunError(QueueItem item, Exception ex);
    }

    public static interface QueueItemListener {

        public void onFinished(QueueItem item);

        public void onRunError(QueueItem item, Exception ex);
    }
}
