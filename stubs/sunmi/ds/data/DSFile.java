// Stand-in for the Sunmi dual-screen SDK (sunmi.ds), which no registry serves.
package sunmi.ds.data;

/** A file received from the other screen. */
public class DSFile {
    public String path;
    public long taskId;
}
