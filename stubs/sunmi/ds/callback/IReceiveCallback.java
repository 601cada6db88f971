// Stand-in for the Sunmi dual-screen SDK (sunmi.ds), which no registry serves.
package sunmi.ds.callback;

import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;

public interface IReceiveCallback {
    void onReceiveData(DSData data);

    void onReceiveCMD(DSData dsData);

    void onReceiveFile(DSFile file);

    void onReceiveFiles(DSFiles files);
}
