package quavilin;

/**
 * Told when the connection to the terminal is lost.
 */
public interface DisconnectedHandlerInterface {
    void DisconnectedCallBack();
}
