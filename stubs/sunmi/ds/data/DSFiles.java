// Stand-in for the Sunmi dual-screen SDK (sunmi.ds), which no registry serves.
package sunmi.ds.data;

import java.util.List;

/** Files received from the other screen in one task. */
public class DSFiles {
    public List<DSFile> files;
    public long taskId;
}
