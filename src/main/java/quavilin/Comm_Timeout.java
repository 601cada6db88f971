package quavilin;

/**
 * Timeouts of the terminal link, in milliseconds.
 */
public class Comm_Timeout {
    public int connectTimeOut;
    public int receiveTimeOut;
    public int sendTimeOut;
}
