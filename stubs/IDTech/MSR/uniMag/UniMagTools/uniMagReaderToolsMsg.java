package IDTech.MSR.uniMag.UniMagTools;

/**
 * Stand-in for the IDTech UniMag SDK (no registry serves it): what the firmware tool reports.
 */
public interface uniMagReaderToolsMsg {
    void onReceiveMsgChallengeResult(int result, byte[] data);
    void onReceiveMsgUpdateFirmwareProgress(int progress);
    void onReceiveMsgUpdateFirmwareResult(int result);
}
