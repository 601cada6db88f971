package IDTech.MSR.uniMag.UniMagTools;

import android.content.Context;

import IDTech.MSR.uniMag.uniMagReader;

/**
 * Stand-in for the IDTech UniMag SDK's firmware tool (no registry serves it). No firmware is
 * updated; it links the tool to its reader as the SDK does.
 */
public class uniMagSDKTools {
    private final uniMagReaderToolsMsg listener;
    private final Context context;
    private uniMagReader reader;

    public uniMagSDKTools(uniMagReaderToolsMsg listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void setUniMagReader(uniMagReader reader) {
        this.reader = reader;
    }

    /** The object the reader calls back into for tool work: this tool. */
    public Object getSDKToolProxy() {
        return this;
    }
}
