package quavilin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Ingenico RBA library (a native library no registry serves). It keeps the
 * instances, their parameters, tags, callbacks and timeouts as the library does, but no terminal
 * is ever reached: Connect and Reconnect fail with RESULT_ERROR_NOT_CONNECTED, and so does every
 * message sent while not connected. The static methods without an instance id work on the
 * default instance 0.
 */
public final class RBA_API {

    public enum ConnectionStatus { DISCONNECTED, CONNECTED, CONNECTING }

    public enum LOG_LEVEL { LTL_NONE, LTL_ERROR, LTL_WARNING, LTL_INFO, LTL_TRACE }

    private static final class Instance {
        final String name;
        final Map<PARAMETER_ID, StringBuilder> params = new EnumMap<>(PARAMETER_ID.class);
        final Map<MESSAGE_ID, Map<Integer, byte[]>> tags = new EnumMap<>(MESSAGE_ID.class);
        EventHandlerInterface messageHandler;
        ConnectedHandlerInterface connectedHandler;
        DisconnectedHandlerInterface disconnectedHandler;
        Comm_Timeout timeouts;
        Comm_Settings settings;
        ConnectionStatus status = ConnectionStatus.DISCONNECTED;
        boolean syncMode = true;
        final Map<ATTRIBUTE_ID, String> attributes = new EnumMap<>(ATTRIBUTE_ID.class);

        Instance(String name) {
            this.name = name;
        }
    }

    private static final Map<Integer, Instance> sInstances = new HashMap<>();
    private static int sNextId = 1;
    private static LOG_LEVEL sLogLevel = LOG_LEVEL.LTL_NONE;
    private static LogTraceInterface sLogger;

    private RBA_API() {
    }

    private static synchronized Instance get(int instId) {
        return sInstances.get(instId);
    }

    private static void trace(String message) {
        if (sLogger != null && sLogLevel == LOG_LEVEL.LTL_TRACE) {
            sLogger.Log(message);
        }
    }

    public static synchronized ERROR_ID Initialize() {
        if (!sInstances.containsKey(0)) {
            sInstances.put(0, new Instance("default"));
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static synchronized int Initialize(String name) {
        int id = sNextId++;
        sInstances.put(id, new Instance(name));
        return id;
    }

    public static synchronized void Shutdown(int instId) {
        sInstances.remove(instId);
    }

    public static void SetDefaultLogLevel(LOG_LEVEL level) {
        sLogLevel = level;
    }

    public static void SetLogCallBack(LogTraceInterface logger) {
        sLogger = logger;
    }

    public static ERROR_ID SetMessageCallBack(EventHandlerInterface handler) {
        return SetMessageCallBack(0, handler);
    }

    public static ERROR_ID SetMessageCallBack(int instId, EventHandlerInterface handler) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        in.messageHandler = handler;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID SetNotifyRbaConnected(int instId, ConnectedHandlerInterface handler) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        in.connectedHandler = handler;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID SetNotifyRbaDisconnected(int instId, DisconnectedHandlerInterface handler) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        in.disconnectedHandler = handler;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID SetCommTimeouts(Comm_Timeout timeout) {
        return SetCommTimeouts(0, timeout);
    }

    public static ERROR_ID SetCommTimeouts(int instId, Comm_Timeout timeout) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        if (timeout == null || timeout.connectTimeOut < 0 || timeout.receiveTimeOut < 0 || timeout.sendTimeOut < 0) {
            return ERROR_ID.RESULT_ERROR_PARAMETER;
        }
        in.timeouts = timeout;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID Connect(Comm_Settings settings) {
        return Connect(0, settings);
    }

    /**
     * No terminal stands behind this stand-in, so a connection never comes up.
     */
    public static ERROR_ID Connect(int instId, Comm_Settings settings) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        if (settings == null) return ERROR_ID.RESULT_ERROR_PARAMETER;
        if (in.status == ConnectionStatus.CONNECTED) return ERROR_ID.RESULT_ERROR_ALREADY_CONNECTED;
        in.settings = settings;
        trace("Connect(" + in.name + "): interface " + settings.Interface_id + ": no terminal");
        return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
    }

    public static ERROR_ID Reconnect(int instId) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        if (in.settings == null) return ERROR_ID.RESULT_ERROR_PARAMETER;
        return Connect(instId, in.settings);
    }

    public static ERROR_ID Disconnect() {
        return Disconnect(0);
    }

    public static ERROR_ID Disconnect(int instId) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        if (in.status != ConnectionStatus.CONNECTED) return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        in.status = ConnectionStatus.DISCONNECTED;
        if (in.disconnectedHandler != null) in.disconnectedHandler.DisconnectedCallBack();
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ConnectionStatus GetConnectionStatus() {
        return GetConnectionStatus(0);
    }

    public static ConnectionStatus GetConnectionStatus(int instId) {
        Instance in = get(instId);
        return in == null ? ConnectionStatus.DISCONNECTED : in.status;
    }

    public static ERROR_ID SetParam(PARAMETER_ID id, String value) {
        return SetParam(0, id, value);
    }

    public static ERROR_ID SetParam(int instId, PARAMETER_ID id, String value) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        if (id == null || value == null) return ERROR_ID.RESULT_ERROR_PARAMETER;
        synchronized (in) {
            in.params.put(id, new StringBuilder(value));
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID AddParam(int instId, PARAMETER_ID id, String value) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        if (id == null || value == null) return ERROR_ID.RESULT_ERROR_PARAMETER;
        synchronized (in) {
            StringBuilder current = in.params.get(id);
            if (current == null) in.params.put(id, new StringBuilder(value));
            else current.append(value);
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static String GetParam(PARAMETER_ID id) {
        return GetParam(0, id);
    }

    /**
     * An unset parameter reads as the empty string.
     */
    public static String GetParam(int instId, PARAMETER_ID id) {
        StringBuilder value = GetMutableParam(instId, id);
        return value == null ? "" : value.toString();
    }

    public static StringBuilder GetMutableParam(int instId, PARAMETER_ID id) {
        Instance in = get(instId);
        if (in == null) return null;
        synchronized (in) {
            return in.params.get(id);
        }
    }

    public static ERROR_ID ResetParam(int instId, PARAMETER_ID id) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        synchronized (in) {
            in.params.remove(id);
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID AddTagParam(MESSAGE_ID id, int tag, byte[] data) {
        return AddTagParam(0, id, tag, data);
    }

    public static ERROR_ID AddTagParam(int instId, MESSAGE_ID id, int tag, byte[] data) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        if (id == null || data == null) return ERROR_ID.RESULT_ERROR_PARAMETER;
        synchronized (in) {
            Map<Integer, byte[]> map = in.tags.get(id);
            if (map == null) {
                map = new LinkedHashMap<>();
                in.tags.put(id, map);
            }
            map.put(tag, data.clone());
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    /**
     * Writes the first stored tag of the message to the stream and returns its tag number, or -1
     * when the message holds no tag.
     */
    public static int GetTagParam(int instId, MESSAGE_ID id, ByteArrayOutputStream out) {
        Instance in = get(instId);
        if (in == null || out == null) return -1;
        synchronized (in) {
            Map<Integer, byte[]> map = in.tags.get(id);
            if (map == null || map.isEmpty()) return -1;
            Map.Entry<Integer, byte[]> first = map.entrySet().iterator().next();
            try {
                out.write(first.getValue());
            } catch (IOException e) {
                return -1;
            }
            map.remove(first.getKey());
            return first.getKey();
        }
    }

    public static ERROR_ID ResetTagParam(int instId, MESSAGE_ID id, int tag) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        synchronized (in) {
            Map<Integer, byte[]> map = in.tags.get(id);
            if (map != null) map.remove(tag);
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID ProcessMessage(MESSAGE_ID id) {
        return ProcessMessage(0, id);
    }

    public static ERROR_ID ProcessMessage(int instId, MESSAGE_ID id) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        if (in.status != ConnectionStatus.CONNECTED) return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        return ERROR_ID.RESULT_ERROR_IO_COMMUNICATION;
    }

    public static ERROR_ID SendCustomMessage(int instId, String message, boolean remove) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        if (message == null) return ERROR_ID.RESULT_ERROR_PARAMETER;
        if (in.status != ConnectionStatus.CONNECTED) return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        return ERROR_ID.RESULT_ERROR_IO_COMMUNICATION;
    }

    public static ERROR_ID SetAttribute(int instId, ATTRIBUTE_ID id, String value) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        if (id == null) return ERROR_ID.RESULT_ERROR_PARAMETER;
        synchronized (in) {
            in.attributes.put(id, value);
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID SetProcessMessageSyncMode(int instId) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        in.syncMode = true;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID SetProcessMessageAsyncMode(int instId) {
        Instance in = get(instId);
        if (in == null) return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
        in.syncMode = false;
        return ERROR_ID.RESULT_SUCCESS;
    }
}
