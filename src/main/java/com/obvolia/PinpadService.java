/*
 * Connects an Android app to a Bluetooth pinpad and relays messages in both directions. The
 * Pinpad_* methods turn app messages into frames and put them on a queue, and a sender thread
 * takes frames off that queue and writes them to whichever Bluetooth endpoint exists. The receiver
 * loop in run polls the endpoints, passes the bytes to the protocol parser, and sends each decoded
 * pinpad message to the app as an ordered broadcast. Parameter and software loads run as separate
 * services that the receiver loop drives: it forwards their pinpad replies, sends their outgoing
 * frames, and clears the field once the service has a final reply. The endpoint and load fields
 * are shared by the app thread, the receiver and the sender without locking, so the loops copy
 * them to locals before use.
 */
package com.obvolia;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.obvolia.api.config.host.cInitMsg;
import com.obvolia.api.config.host.cLoadParams;
import com.obvolia.api.config.host.cLoadPrivateKey;
import com.obvolia.api.config.host.cSetLanguage;
import com.obvolia.api.config.host.cStandby;
import com.obvolia.api.config.pos.cLoadParamsReply;
import com.obvolia.api.config.pos.cLoadSoftwareReply;
import com.obvolia.api.transaction.host.cAlertReply;
import com.obvolia.api.transaction.host.cEmvOnline;
import com.obvolia.api.transaction.host.cEndTransaction;
import com.obvolia.api.transaction.host.cOnlinePin;
import com.obvolia.api.transaction.host.cPinpadAction;
import com.obvolia.api.transaction.host.cSelectDCC;
import com.obvolia.api.transaction.host.cShowData;
import com.obvolia.api.transaction.host.cStartTransaction;
import com.obvolia.api.transaction.host.cTransactionCryptoReply;
import com.obvolia.api.transaction.pos.cAlert;
import com.obvolia.protocolo.cCM000;
import com.obvolia.protocolo.cCM001;
import com.obvolia.protocolo.cCM002;
import com.obvolia.protocolo.cCM003;
import com.obvolia.protocolo.cCM004;
import com.obvolia.protocolo.cCM005;
import com.obvolia.protocolo.cCM006;
import com.obvolia.protocolo.cCM007;
import com.obvolia.protocolo.cCM008;
import com.obvolia.protocolo.cCM009;
import com.obvolia.protocolo.cCM010;
import com.obvolia.protocolo.cCM011;
import com.obvolia.protocolo.cCM012;
import com.obvolia.protocolo.cCM013;
import com.obvolia.protocolo.cCM014;
import com.obvolia.protocolo.cCM015;
import com.obvolia.protocolo.cCM016;
import com.obvolia.protocolo.cCM017;
import com.obvolia.protocolo.cCM018;
import com.obvolia.protocolo.cCM019;
import com.obvolia.protocolo.cCM100Reply;
import com.obvolia.protocolo.cCM101Reply;
import com.obvolia.protocolo.cCM102Reply;
import com.obvolia.protocolo.cCM104Reply;
import com.obvolia.protocolo.cCM105Reply;
import com.obvolia.protocolo.cCM106Reply;
import com.obvolia.protocolo.cCM107Reply;
import com.obvolia.protocolo.cCM108Reply;
import com.obvolia.protocolo.cCM111Reply;
import com.obvolia.protocolo.cCM112Reply;
import com.obvolia.protocolo.cCM113Reply;
import com.obvolia.protocolo.cCM114Reply;
import com.obvolia.protocolo.cCM115Reply;
import com.obvolia.protocolo.cCM116Reply;
import com.obvolia.protocolo.cCM117Reply;
import com.obvolia.protocolo.cCM118Reply;
import com.obvolia.protocolo.cCM119Reply;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements Runnable so that run, the receive loop, executes on currentThread, which Create
 * starts.
 */
public class PinpadService implements Runnable {
    /**
     * Log tag used only by the final result receiver of each broadcast.
     */
    private static String Log_Tag = "protocol";
    /**
     * Key of a boolean in the ordered broadcast's result extras; it reads as true when no receiver
     * has set it.
     */
    private static String Extras = "received";
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Set only by WaitConnectByName. Every public connect method first calls Pinpad_Disconnect, so
     * a public connect leaves at most one of btServer and btClient set.
     */
    private EndPointBTServer btServer = null;
    private EndPointBTCliente btClient = null;
    /**
     * The receive loop keeps running while this is non-null and the thread is not interrupted;
     * Destroy interrupts it and then sets it to null.
     */
    private Thread currentThread = null;
    /**
     * Non-null only while a parameter load is running. It is cleared on cancel, on init or
     * start-transaction, or by the receive loop once the service produces its reply for the app.
     */
    private LoadParamsService loadService = null;
    /**
     * Same lifecycle as loadService, but for a software load driven by CM017/CM117 frames.
     */
    private LoadSoftwareService loadSoftware = null;
    private senderAsyncTask sender = null;
    /**
     * Unbounded queue that hands frame copies from send_to_pinpad to the sender thread; both sides
     * access it while holding its monitor.
     */
    private BlockingQueue<byte []> sendPackages = null;
    /**
     * Used for the package name that scopes the broadcasts and to send them.
     */
    private Context appContext = null;

    /**
     * Starts the receiver and sender threads straight away, so the object is active before any
     * connection exists.
     */
    public PinpadService(Context context) {
        appContext = context;
        Create();
    }

    /**
     * The queue must exist before the sender starts, because the sender locks on sendPackages on
     * its first pass. The null checks stop a repeated call from starting duplicate threads.
     */
    private void Create() {
        if (currentThread == null) {
            currentThread = new Thread(this);
            currentThread.start();
        }
        if (sendPackages == null) {
            sendPackages = new LinkedBlockingQueue<>();
        }
        if (sender == null) {
            sender = new senderAsyncTask();
            sender.start();
        }
        // getDefaultAdapter returns null on a device without Bluetooth.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Stops, in order, both endpoints, both load services, the sender and then the receiver,
     * giving each thread up to 1 s after interrupting it. If a join is interrupted, that field
     * stays set and the method goes on to the next thread.
     */
    public void Destroy() {
        if (btServer != null) {
            try {
                btServer.interrupt();
                btServer.join(1000);
                btServer = null;
            } catch (InterruptedException e) {
            }
        }
        if (btClient != null) {
            try {
                btClient.interrupt();
                btClient.join(1000);
                btClient = null;
            } catch (InterruptedException e) {
            }
        }
        if (loadService != null) {
            try {
                loadService.interrupt();
                loadService.join(1000);
                loadService = null;
            } catch (InterruptedException e) {
            }
        }
        if (loadSoftware != null) {
            try {
                loadSoftware.interrupt();
                loadSoftware.join(1000);
                loadSoftware = null;
            } catch (InterruptedException e) {
            }
        }
        if (sender != null) {
            try {
                sender.interrupt();
                sender.join(1000);
                sender = null;
            } catch (InterruptedException e) {
            }
        }
        if (currentThread != null) {
            try {
                currentThread.interrupt();
                currentThread.join(1000);
                currentThread = null;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Drops any current link, then starts a server endpoint with neither a name nor an address.
     */
    public boolean Pinpad_WaitConnect() {
        Pinpad_Disconnect();
        return WaitConnectByName(null, null);
    }

    /**
     * As Pinpad_WaitConnect, but passes only the name and leaves the address null.
     */
    public boolean Pinpad_WaitConnectByName(String deviceName) {
        Pinpad_Disconnect();
        return WaitConnectByName(deviceName, null);
    }

    public boolean Pinpad_WaitConnectByAddress(String deviceAddress) {
        Pinpad_Disconnect();
        return WaitConnectByName(null, deviceAddress);
    }

    /**
     * Drops any current link, then starts a client endpoint; the result is false when isPowerUp
     * reports false.
     */
    public boolean Pinpad_ConnectByName(String deviceName) {
        Pinpad_Disconnect();
        return ConnectByName(deviceName, null);
    }

    public boolean Pinpad_ConnectByAddress(String deviceAddress) {
        Pinpad_Disconnect();
        return ConnectByName(null, deviceAddress);
    }

    /**
     * Interrupts each endpoint and waits up to 2 s for it. It returns true even when a join was
     * interrupted and the field stayed set.
     */
    public boolean Pinpad_Disconnect() {
        if (btServer != null) {
            try {
                btServer.interrupt();
                btServer.join(2000);
                btServer = null;
            } catch (InterruptedException e) {
            }
        }
        if (btClient != null) {
            try {
                btClient.interrupt();
                btClient.join(2000);
                btClient = null;
            } catch (InterruptedException e) {
            }
        }
        return true;
    }

    /**
     * True when either endpoint exists and reports a live connection.
     */
    public boolean Pinpad_IsConnect() {
        return (btServer != null && btServer.isConnected())
                ||
               (btClient != null && btClient.isConnected());
    }

    /**
     * True as soon as an endpoint object exists, whether it is connected or not, so it also stays
     * true while connected.
     */
    public boolean Pinpad_IsConnecting() {
        return (btServer != null) || (btClient != null);
    }

    /**
     * Encodes CM000 before cancelling any running loads. Cancelling only interrupts the service
     * and clears its field without waiting, so the receive loop stops driving it on its next pass.
     * The result only says whether the frame was queued; there is no connection check, and the
     * sender drops a frame it polls while no endpoint exists.
     */
    public boolean Pinpad_Send_Init_Message(cInitMsg message) {
        boolean sentok = false;
        byte[] frame = protocol.sendMessageCM000(new cCM000(message));
        if (loadService != null) { // cancel proccess Param Load
            loadService.interrupt();
            loadService = null;
        }
        if (loadSoftware != null) { // cancel proccess Software Load
            loadSoftware.interrupt();
            loadSoftware = null;
        }
        if (frame != null) {
            protocol.clearReception();
            sentok = send_to_pinpad(frame, frame.length);
        }
        return sentok;
    }

    /**
     * Works as a toggle when connected. With no load running it starts one and returns true; with
     * a load running it cancels it and returns false. When not connected it returns false and does
     * nothing.
     */
    public boolean Pinpad_Send_LoadParams_Message(cLoadParams message) {
        boolean sent = false;
        if (Pinpad_IsConnect()) {
            if (loadService != null) { // cancel proccess Param Load
                loadService.interrupt();
                loadService = null;
            } else { // toogle load params process
                loadService = new LoadParamsService(message, "LoadingParams");
                loadService.start();
                sent = true;
            }
        }
        return sent;
    }

    public boolean Pinpad_loadingParams() {
        return (loadService != null) ? true : false;
    }

    /**
     * Reports 100 whenever no load is active, which covers finished, cancelled and never started.
     */
    public int Pinpad_loadingProgress() {
        return (loadService != null) ? loadService.get_progress() : 100;
    }

    /**
     * Same toggle as parameter loading: call once to start (true) and again to cancel (false).
     */
    public boolean Pinpad_Send_LoadSoftware_Message(String filename) {
        boolean sent = false;
        if (Pinpad_IsConnect()) {
            if (loadSoftware != null) { // cancel proccess Software Load
                loadSoftware.interrupt();
                loadSoftware = null;
            } else { // toogle load software process
                loadSoftware = new LoadSoftwareService(filename, "LoadingSoftware");
                loadSoftware.start();
                sent = true;
            }
        }
        return sent;
    }

    public boolean Pinpad_loadingSoftware() {
        return (loadSoftware != null) ? true : false;
    }

    public int Pinpad_loadingSoftwareProgress() {
        return (loadSoftware != null) ? loadSoftware.get_progress() : 100;
    }

    /**
     * Resets the parser's reception state before queuing, as init, start-transaction and
     * pinpad-action also do. The other senders keep it.
     */
    public boolean Pinpad_Send_LoadPrivateKeys_Message(cLoadPrivateKey message) {
        boolean sentok = false;
        byte[] frame = protocol.sendMessageCM002(new cCM002(message));
        if (frame != null) {
            protocol.clearReception();
            sentok = send_to_pinpad(frame, frame.length);
        }
        return sentok;
    }

    public boolean Pinpad_Send_Standby_Message(cStandby message) {
        boolean sentok = false;
        return sentok;
    }

    /**
     * Same cancel-and-reset sequence as the init message, so a transaction never shares the link
     * with a load in progress.
     */
    public boolean Pinpad_Send_StartTransaction_Message(cStartTransaction message) {
        boolean sentok = false;
        byte[] frame = protocol.sendMessageCM006(new cCM006(message));
        if (loadService != null) { // cancel proccess Param Load
            loadService.interrupt();
            loadService = null;
        }
        if (loadSoftware != null) { // cancel proccess Software Load
            loadSoftware.interrupt();
            loadSoftware = null;
        }
        if (frame != null) {
            protocol.clearReception();
            sentok = send_to_pinpad(frame, frame.length);
        }
        return sentok;
    }

    /**
     * Queues the frame without calling clearReception, so anything the parser has already received
     * is kept. These mid-transaction senders rely on that.
     */
    public boolean Pinpad_Send_EmvOnline_Message(cEmvOnline message) {
        boolean sentok = false;
        byte[] frame = protocol.sendMessageCM012(new cCM012(message));
        if (frame != null) {
            sentok = send_to_pinpad(frame, frame.length);
        }
        return sentok;
    }

    public boolean Pinpad_Send_ShowData_Message(cShowData message) {
        boolean sentok = false;
        byte[] frame = protocol.sendMessageCM015(new cCM015(message));
        if (frame != null) {
            sentok = send_to_pinpad(frame, frame.length);
        }
        return sentok;
    }

    public boolean Pinpad_Send_EndTransaction_Message(cEndTransaction message) {
        boolean sentok = false;
        byte[] frame = protocol.sendMessageCM016(new cCM016(message));
        if (frame != null) {
            sentok = send_to_pinpad(frame, frame.length);
        }
        return sentok;
    }

    public boolean Pinpad_Send_SetLenguage_Message(cSetLanguage message) {
        boolean sentok = false;
        byte[] frame = protocol.sendMessageCM018(new cCM018(message));
        if (frame != null) {
            sentok = send_to_pinpad(frame, frame.length);
        }
        return sentok;
    }

    /**
     * Resets reception before queuing CM004.
     */
    public boolean Pinpad_Send_PinpadAction_Message(cPinpadAction message) {
        boolean sentok = false;
        byte[] frame = protocol.sendMessageCM004(new cCM004(message));
        if (frame != null) {
            protocol.clearReception();
            sentok = send_to_pinpad(frame, frame.length);
        }
        return sentok;
    }

    /**
     * Mid-transaction sender; reception state is left untouched.
     */
    public boolean Pinpad_Send_OnlinePin_Message(cOnlinePin message) {
        boolean sentok = false;
        byte[] frame = protocol.sendMessageCM013(new cCM013(message));
        if (frame != null) {
            sentok = send_to_pinpad(frame, frame.length);
        }
        return sentok;
    }

    public boolean Pinpad_Send_SelectDCC_Message(cSelectDCC message) {
        boolean sentok = false;
        byte[] frame = protocol.sendMessageCM014(new cCM014(message));
        if (frame != null) {
            sentok = send_to_pinpad(frame, frame.length);
        }
        return sentok;
    }

    /**
     * Answers a pinpad alert with a CM119 reply frame.
     */
    public boolean Pinpad_Respond_Alert_Message(cAlertReply message) {
        boolean sentok = false;
        byte[] frame = protocol.sendMessageCM119(new cCM119Reply(message));
        if (frame != null) {
            sentok = send_to_pinpad(frame, frame.length);
        }
        return sentok;
    }

    /**
     * Answers a pinpad crypto request with a CM105 reply frame.
     */
    public boolean Pinpad_Respond_TransactionCrypto_Message(cTransactionCryptoReply message) {
        boolean sentok = false;
        byte[] frame = protocol.sendMessageCM105(new cCM105Reply(message));
        if (frame != null) {
            sentok = send_to_pinpad(frame, frame.length);
        }
        return sentok;
    }

    /**
     * Resets reception state before the new endpoint is created. If the endpoint reports it is not
     * powered up, the field is set back to null, so Pinpad_IsConnecting stays false.
     */
    private boolean WaitConnectByName(String deviceName, String deviceAddress) {
        protocol.clearReception();
        btServer = new EndPointBTServer(deviceName, deviceAddress);
        if (!btServer.isPowerUp()) {
            btServer = null;
            return false;
        }
        btServer.start();
        return true;
    }

    /**
     * Client counterpart of WaitConnectByName, with the same power check and rollback.
     */
    private boolean ConnectByName(String deviceName, String deviceAddress) {
        protocol.clearReception();
        btClient = new EndPointBTCliente(deviceName, deviceAddress);
        if (!btClient.isPowerUp()) {
            btClient = null;
            return false;
        }
        btClient.start();
        return true;
    }

    /**
     * Each pass reads from both endpoints, feeds the parser, checks each message type in a fixed
     * order, drives the load services, and then sleeps 30 ms. The message objects are created once
     * and refilled on every pass by the getMessage calls.
     */
    @Override
    public void run() {
        byte [] bufferBT;
        cCM100Reply msgCM100 = new cCM100Reply();
        cCM101Reply msgCM101 = new cCM101Reply();
        cCM102Reply msgCM102 = new cCM102Reply();
        cCM003      msgCM003 = new cCM003();
        cCM104Reply msgCM104 = new cCM104Reply();
        cCM005      msgCM005 = new cCM005();
        cCM106Reply msgCM106 = new cCM106Reply();
        cCM007      msgCM007 = new cCM007();
        cCM008      msgCM008 = new cCM008();
        cCM009      msgCM009 = new cCM009();
        cCM010      msgCM010 = new cCM010();
        cCM011      msgCM011 = new cCM011();
        cCM112Reply msgCM112 = new cCM112Reply();
        cCM113Reply msgCM113 = new cCM113Reply();
        cCM114Reply msgCM114 = new cCM114Reply();
        cCM115Reply msgCM115 = new cCM115Reply();
        cCM116Reply msgCM116 = new cCM116Reply();
        cCM117Reply msgCM117 = new cCM117Reply();
        cCM118Reply msgCM118 = new cCM118Reply();
        cCM019      msgCM019 = new cCM019();
        // Uses the field rather than Thread.currentThread() because this method runs on the thread
        // stored in it.
        currentThread.setName("receiver Task");
        // Thread.interrupted() clears the flag it reads, but the loop exits on a true result, so
        // an interrupt between sleeps still ends the loop.
        while (currentThread != null && ! Thread.interrupted()) {
            try {
                // Local copy, because Pinpad_Disconnect can set the field to null between the null
                // check and readData.
                EndPointBTServer server = btServer;
                if (server != null) {
                    bufferBT = server.readData();
                    if (bufferBT != null && bufferBT.length > 0)
                        protocol.receiveChars(bufferBT);
                }

                EndPointBTCliente client = btClient;
                if (client != null)  {
                    bufferBT = client.readData();
                    if (bufferBT != null && bufferBT.length > 0)
                        protocol.receiveChars(bufferBT);
                }
                // Called with null on every pass, even when no bytes arrived.
                protocol.receiveChars(null);
                if (protocol.getMessageCM100(msgCM100)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM100.reply(), cCM100Reply.action_Tag);
                }
                // A CM101 is acknowledged and handed over only while a parameter load is active;
                // with no load it is consumed and dropped.
                if (protocol.getMessageCM101(msgCM101)) { // forwarded to the param load process
                    LoadParamsService params = loadService;
                    if (params != null) {
                        sendAck_to_pinpad();
                        params.pinpad_reply(msgCM101);
                    }
                }
                if (protocol.getMessageCM102(msgCM102)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM102.reply(), cCM102Reply.action_Tag);
                }
                // Maps the active flag to an alert code of 101 when set and 100 otherwise, then
                // broadcasts it as a cAlert.
                if (protocol.getMessageCM003(msgCM003)) { // reported to the app as an alert
                    sendAck_to_pinpad();
                    cAlert warming = new cAlert();
                    if (msgCM003.active) {
                        warming.AlertCode = (byte) 101;
                    } else {
                        warming.AlertCode = (byte) 100;
                    }
                    pinpad_reply(warming, cAlert.action_Tag);
                }
                if (protocol.getMessageCM104(msgCM104)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM104.reply(), cCM104Reply.action_Tag);
                }
                if (protocol.getMessageCM005(msgCM005)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM005.reply(), cCM005.action_Tag);
                }
                if (protocol.getMessageCM106(msgCM106)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM106.reply(), cCM106Reply.action_Tag);
                }
                // After broadcasting CM007, the loop itself queues a CM107 reply with the same
                // TransactionId and a status byte of 0x00, so the pinpad gets its answer without
                // waiting for the app.
                if (protocol.getMessageCM007(msgCM007)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM007.reply(), cCM007.action_Tag);
                    byte[] frame = protocol.sendMessageCM107(new cCM107Reply(msgCM007.TransactionId, (byte) 0x00));
                    if (frame != null) {
                        send_to_pinpad(frame, frame.length);
                    }
                }
                // Same automatic reply pattern: CM108 carries CM008's TransactionId.
                if (protocol.getMessageCM008(msgCM008)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM008.reply(), cCM008.action_Tag);
                    byte[] frame = protocol.sendMessageCM108(new cCM108Reply(msgCM008.TransactionId, (byte) 0x00));
                    if (frame != null) {
                        send_to_pinpad(frame, frame.length);
                    }
                }
                if (protocol.getMessageCM009(msgCM009)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM009.reply(), cCM009.action_Tag);
                }
                if (protocol.getMessageCM010(msgCM010)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM010.reply(), cCM010.action_Tag);
                }
                // Same automatic reply pattern: CM111 carries CM011's TransactionId.
                if (protocol.getMessageCM011(msgCM011)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM011.reply(), cCM011.action_Tag);
                    byte[] frame = protocol.sendMessageCM111(new cCM111Reply(msgCM011.TransactionId, (byte) 0x00));
                    if (frame != null) {
                        send_to_pinpad(frame, frame.length);
                    }
                }
                if (protocol.getMessageCM112(msgCM112)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM112.reply(), cCM112Reply.action_Tag);
                }
                if (protocol.getMessageCM113(msgCM113)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM113.reply(), cCM113Reply.action_Tag);
                }
                if (protocol.getMessageCM114(msgCM114)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM114.reply(), cCM114Reply.action_Tag);
                }
                if (protocol.getMessageCM115(msgCM115)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM115.reply(), cCM115Reply.action_Tag);
                }
                if (protocol.getMessageCM116(msgCM116)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM116.reply(), cCM116Reply.action_Tag);
                }
                // Same rule as CM101: a CM117 reaches the software load only while one is running.
                if (protocol.getMessageCM117(msgCM117)) { // forwarded to the software load process
                    LoadSoftwareService software = loadSoftware;
                    if (software != null) {
                        sendAck_to_pinpad();
                        software.pinpad_reply(msgCM117);
                    }
                }
                if (protocol.getMessageCM118(msgCM118)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM118.reply(), cCM118Reply.action_Tag);
                }
                if (protocol.getMessageCM019(msgCM019)) {
                    sendAck_to_pinpad();
                    pinpad_reply(msgCM019.reply(), cCM019.action_Tag);
                }
                // Each pass sends at most one CM001 frame taken from the service. Once the service
                // has a reply for the app, that reply is broadcast and the field is cleared, which
                // ends the load and makes Pinpad_loadingProgress report 100.
                LoadParamsService params = loadService;
                if (params != null) {
                    cCM001 msgPP = params.pinpad_message();
                    if (msgPP != null) {
                        byte[] frame = protocol.sendMessageCM001(msgPP);
                        if (frame != null) {
                            send_to_pinpad(frame, frame.length);
                        }
                    }
                    cLoadParamsReply msgApp = params.application_reply();
                    if (msgApp != null) {
                        pinpad_reply(msgApp, cLoadParamsReply.action_Tag);
                        loadService = null;
                    }
                }
                // Same pattern for software loading, using CM017 frames and a cLoadSoftwareReply.
                LoadSoftwareService software = loadSoftware;
                if (software != null) {
                    cCM017 msgPP = software.pinpad_message();
                    if (msgPP != null) {
                        byte[] frame = protocol.sendMessageCM017(msgPP);
                        if (frame != null) {
                            send_to_pinpad(frame, frame.length);
                        }
                    }
                    cLoadSoftwareReply msgApp = software.application_reply();
                    if (msgApp != null) {
                        pinpad_reply(msgApp, cLoadSoftwareReply.action_Tag);
                        loadSoftware = null;
                    }
                }
                // An interrupt during the sleep ends the loop through the catch below.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private  void sendAck_to_pinpad() {
        // no acknowledgement is sent to the pinpad
    }

    /**
     * Copies the first length bytes, so later changes to the caller's array do not reach the
     * queued frame; a length larger than message.length makes arraycopy throw. On this unbounded
     * queue, offer returns false only if the queue is full.
     */
    private boolean send_to_pinpad(byte[] message, int length) {
        synchronized (sendPackages) {
            byte[] data = new byte[length];
            System.arraycopy(message,0, data, 0, length);
            boolean isSent = sendPackages.offer(data);
            return isSent;
        }
    }

    <T extends Parcelable>
    boolean pinpad_reply(T rsp, String action) {
        // Limits the broadcast to this app's package and puts the payload under the "reply" key.
        // It returns true without checking whether any receiver got it.
        Intent intent = new Intent(action);
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("reply", rsp);
        // Ordered broadcast: receivers run one at a time in priority order, and the anonymous
        // final receiver runs last, starting with result code RESULT_OK.
        appContext.sendOrderedBroadcast(
                intent,
                null, // receiverPermission
                new BroadcastReceiver() {
                    // final receiver of the ordered broadcast, logs the collected result
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // getResultExtras(true) creates an empty bundle when none exists, so the
                        // logged value is true unless an earlier receiver stored false under
                        // "received".
                        Bundle results = getResultExtras(true);
                        Boolean petOk = results.getBoolean(Extras, true);
                        Log.i(Log_Tag, "Final Result Receiver = " + petOk);
                    }
                },
                null, // scheduler
                Activity.RESULT_OK, // initialCode
                null, // initialData
                null  // initialExtras
        );
        return true;
    }

    /**
     * Sender loop: each pass takes at most one frame and then sleeps 50 ms, so ten queued frames
     * take about half a second to drain. A frame goes to every endpoint that exists, exceptions
     * from sendData are caught and the frame is not retried, and a frame polled while neither
     * endpoint exists is discarded.
     */
    private class senderAsyncTask extends Thread {
        @Override
        public void run() {
            setName("sender Task");
            byte[] leidos;
            while (!isInterrupted()) {
                try {
                    // Polls while holding the same monitor that send_to_pinpad holds while
                    // offering.
                    synchronized (sendPackages) {
                        leidos = sendPackages.poll();
                    }
                    if (leidos != null) {
                        try {
                            if (btServer != null) {
                                btServer.sendData(leidos, leidos.length);
                            }
                            if (btClient != null) {
                                btClient.sendData(leidos, leidos.length);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // An interrupt during this sleep ends the sender through the catch; Destroy
                    // relies on this.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
}
