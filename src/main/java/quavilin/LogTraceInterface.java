package quavilin;

/**
 * Receives the trace lines of the RBA library.
 */
public interface LogTraceInterface {
    void Log(String message);
}
