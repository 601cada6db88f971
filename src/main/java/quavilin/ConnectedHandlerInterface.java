package quavilin;

/**
 * Told when the connection to the terminal comes up.
 */
public interface ConnectedHandlerInterface {
    void ConnectedCallBack();
}
