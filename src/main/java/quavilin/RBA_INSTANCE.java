package quavilin;

import java.io.ByteArrayOutputStream;

/**
 * Binds one native RBA_API instance, identified by m_instId, to a Java object. Every method
 * forwards to RBA_API with that id. The three handler interfaces let a subclass override the
 * callbacks.
 */
public class RBA_INSTANCE implements EventHandlerInterface, ConnectedHandlerInterface, DisconnectedHandlerInterface
{
    /**
     * Stays -1 only until the constructor stores the id returned by Initialize.
     */
    private int     m_instId = -1;
    private String  m_name;

    public RBA_INSTANCE(String name)
    {
        m_name = name;
        // Must run before the callback registrations, because they take the id returned here.
        m_instId = RBA_API.Initialize(m_name);
        // The handlers call back into this object. A subclass that overrides PinPadMessageCallBack
        // therefore receives message events. No connected handler is registered here.
        RBA_API.SetMessageCallBack(m_instId, new EventCallBackHandler(this));
        RBA_API.SetNotifyRbaDisconnected(m_instId, new DisconnectedHandler(this));
    }

    public void Shutdown()
    {
        RBA_API.Shutdown(m_instId);
    }

    public String GetName() { return m_name; }

    public int GetInstanceId()
    {
        return m_instId;
    }

    /**
     * Connected notifications are registered only when this is called with true. Passing false
     * registers null in place of the handler.
     */
    public void EnbleConnectHandler(boolean enable)
    {
        if(enable)
        {
            RBA_API.SetNotifyRbaConnected(m_instId, new ConnectedHandler(this));
        }
        else
        {
            RBA_API.SetNotifyRbaConnected(m_instId, null);
        }
    }

    /**
     * Runs Shutdown again at garbage collection, so an instance that was already shut down
     * explicitly gets a second Shutdown call with the same id.
     */
    @Override
    protected void finalize() { Shutdown(); }


    /**
     * Set communication timeouts.
     * @param timeout  structure with timeouts
     * @return ERROR_ID enum containing status after command completion.
     */
    public ERROR_ID SetCommTimeouts(Comm_Timeout timeout) throws UnsatisfiedLinkError
    {

        return RBA_API.SetCommTimeouts(m_instId, timeout);
    }
    /**
     * Connect to the Terminal.
     * @param settings connection parameters
     * @return ERROR_ID enum containing status after command completion.
     */
    public ERROR_ID Connect(Comm_Settings settings) throws UnsatisfiedLinkError
    {
        return RBA_API.Connect(m_instId, settings);
    }

    /**
     * Reconnect to previously established connection.
     * @return ERROR_ID enum containing status after command completion.
     */
    public ERROR_ID Reconnect() throws UnsatisfiedLinkError
    {
        return RBA_API.Reconnect(m_instId);
    }

    /**
     * Disconnect from the Terminal.
     * @return ERROR_ID enum containing status after command completion.
     */
    public ERROR_ID Disconnect() throws UnsatisfiedLinkError
    {
        return RBA_API.Disconnect(m_instId);
    }
    /**
     * Return connection status.
     * @return ConnectionStatus with current connection state.
     */
    public RBA_API.ConnectionStatus GetConnectionStatus() throws UnsatisfiedLinkError
    {
        return RBA_API.GetConnectionStatus(m_instId);
    }

    /**
     * Sets the value of an RBA parameter.
     * @param id
     * @param value
     * @return  ERROR_ID enum containing status after command completion
     */
    public ERROR_ID SetParam(PARAMETER_ID id, String value) throws UnsatisfiedLinkError
    {
        return RBA_API.SetParam(m_instId, id, value);
    }
    /**
     * Adds a value to an RBA parameter.
     * @return  ERROR_ID enum containing status after command completion
     */
    public ERROR_ID AddParam(PARAMETER_ID id, String value) throws UnsatisfiedLinkError
    {
        return RBA_API.AddParam(m_instId, id, value);
    }

    /**
     * Returns the value of specified parameter as a StringBuilder.
     */
    public StringBuilder GetMutableParam(PARAMETER_ID id) throws UnsatisfiedLinkError
    {
        return RBA_API.GetMutableParam(m_instId, id);
    }

    /**
     * Returns value of specified parameter.
     */
    public String GetParam(PARAMETER_ID id) throws UnsatisfiedLinkError
    {
        return RBA_API.GetParam(m_instId, id);
    }
    /**
     * Resets parameter to its default value.
     */
    public ERROR_ID ResetParam(PARAMETER_ID id) throws UnsatisfiedLinkError
    {
        return RBA_API.ResetParam(m_instId, id);
    }

    /**
     * Add IPP message tag with associated data.
     * @param id    identification of message
     * @param tag   tag identification
     * @param data  tag binary data
     * @return ERROR_ID enum containing status after command completion
     */
    public ERROR_ID AddTagParam(MESSAGE_ID id, int tag, byte []data) throws UnsatisfiedLinkError
    {
        return RBA_API.AddTagParam(m_instId, id, tag, data);
    }

    /**
     * Read IPP message tag with associated data.
     * @param id    identification of message
     * @param tag   stream receiving the tag data
     * @return   int result of the read
     */
    public int GetTagParam(MESSAGE_ID id, ByteArrayOutputStream tag)
            throws UnsatisfiedLinkError
    {
        return RBA_API.GetTagParam(m_instId, id, tag);
    }

    /**
     * Reset IPP message tag with associated data.
     * @param id    identification of message
     * @param tag   tag identification
     * @return  ERROR_ID enum containing status after command completion
     */
    public ERROR_ID ResetTagParam(MESSAGE_ID id, int tag) throws UnsatisfiedLinkError
    {
        return RBA_API.ResetTagParam(m_instId, id, tag);
    }

    /**
     * Sends and processes particular message.
     * @return ERROR_ID enum containing status after command completion
     */
    public ERROR_ID ProcessMessage(MESSAGE_ID id) throws UnsatisfiedLinkError
    {
        return RBA_API.ProcessMessage(m_instId, id);
    }

    /**
     * Sends a custom message given as a string.
     */
    public ERROR_ID SendCustomMessage(String message, boolean remove) throws UnsatisfiedLinkError
    {
        return RBA_API.SendCustomMessage(m_instId, message, remove);
    }

    /**
     * Sets internal attributes (see ATTRIBUTE_ID).
     */
    public ERROR_ID SetAttribute(ATTRIBUTE_ID id, String value) throws UnsatisfiedLinkError
    {
        return RBA_API.SetAttribute(m_instId, id, value);
    }

    /**
     * Sets synchronous mode for ProcessMessage function.
     */
    public ERROR_ID SetProcessMessageSyncMode() throws UnsatisfiedLinkError
    {
        return RBA_API.SetProcessMessageSyncMode(m_instId);
    }

    /**
     * Sets asynchronous mode for ProcessMessage function.
     */
    public ERROR_ID SetProcessMessageAsyncMode() throws UnsatisfiedLinkError
    {
        return RBA_API.SetProcessMessageAsyncMode(m_instId);
    }

    /*
       if user want to use callback methode, then he must overwrite method PinPadMessageCallBack
  */
    @Override
    public void PinPadMessageCallBack(MESSAGE_ID id)
    {
    }
    /**
     * Empty by default; override to react to connection. It fires only after
     * EnbleConnectHandler(true).
     */
    @Override
    public void ConnectedCallBack()
    {
    }
    /**
     * Empty by default; override to react to disconnection.
     */
    @Override
    public void DisconnectedCallBack()
    {
    }

    /**
     * Each handler forwards to the instance it was given. Virtual dispatch then reaches subclass
     * overrides of the callback methods.
     */
    private class ConnectedHandler implements ConnectedHandlerInterface
    {
        private RBA_INSTANCE m_rbainstance = null;

        ConnectedHandler(RBA_INSTANCE rbainstance)
        {
            m_rbainstance = rbainstance;
        }

        @Override
        public void ConnectedCallBack()
        {
            m_rbainstance.ConnectedCallBack();
        }
    }

    private class DisconnectedHandler implements DisconnectedHandlerInterface
    {
        private RBA_INSTANCE m_rbainstance = null;

        DisconnectedHandler(RBA_INSTANCE rbainstance)
        {
            m_rbainstance = rbainstance;
        }

        @Override
        public void DisconnectedCallBack()
        {
            m_rbainstance.DisconnectedCallBack();
        }
    }

    private class EventCallBackHandler implements EventHandlerInterface
    {
        private RBA_INSTANCE m_rbainstance = null;
        EventCallBackHandler(RBA_INSTANCE rbainstance)
        {
            m_rbainstance = rbainstance;
        }

        @Override
        public void PinPadMessageCallBack(MESSAGE_ID id)
        {
            m_rbainstance.PinPadMessageCallBack(id);
        }
    }
}
