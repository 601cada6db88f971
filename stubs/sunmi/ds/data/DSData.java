// Stand-in for the Sunmi dual-screen SDK (sunmi.ds), which no registry serves.
package sunmi.ds.data;

/** A message between the two screens: its kind and its JSON text. */
public class DSData {

    public enum DataType {
        DATA,
        CMD,
        FILE,
        FILES
    }

    public DataType dataType;
    public String data;
    public long fileId;

    public DSData(DataType dataType, String data, long fileId) {
        this.dataType = dataType;
        this.data = data;
        this.fileId = fileId;
    }
}
