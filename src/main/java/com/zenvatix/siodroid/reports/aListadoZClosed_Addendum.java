package com.zenvatix.siodroid.reports;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends closed Z reports on: for each Z number, the JSON files that aListadoZClosed writes (its tickets,
 * training tickets and cash movements) go by e-mail (marking the Z as e-mailed in td_InformesZ) or by
 * SFTP. The numbers are sent one after the other; the callback gets true when all of them went.
 */
public class aListadoZClosed_Addendum {

    public interface SendEmailCallback {
        void completed(boolean success);
    }

    /** E-mails the closed Z reports whatever the settings say (the user asked for it). */
    public static void CreateAndSendEmail(ArrayList<Integer> zNumbers, SendEmailCallback callback) {
        Send(zNumbers, 0, true, true, callback);
    }

    /** E-mails the closed Z reports when CLNT/INFORMEZ_SENDEMAIL is on; otherwise reports false. */
    public static void CreateAndSendAutoEmail(ArrayList<Integer> zNumbers, SendEmailCallback callback) {
        if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "INFORMEZ_SENDEMAIL"), "S"))
            Send(zNumbers, 0, true, true, callback);
        else if (callback != null)
            callback.completed(false);
    }

    /** Uploads the closed Z reports by SFTP (aSFTP settings). */
    public static void CreateAndSendAutoSFTP(ArrayList<Integer> zNumbers, SendEmailCallback callback) {
        Send(zNumbers, 0, false, true, callback);
    }

    private static void Send(final ArrayList<Integer> zNumbers, final int index, final boolean byEmail, final boolean allOk,
                             final SendEmailCallback callback) {
        if (zNumbers == null || index >= zNumbers.size()) {
            if (callback != null) callback.completed(allOk && zNumbers != null && !zNumbers.isEmpty());
            return;
        }
        final int zNumber = zNumbers.get(index);
        aListadoZClosed.GenerateJSONFileForTickets(zNumber, new aListadoZClosed.iGenerated() {
            @Override
            public void completed(boolean success, String FILENAME1, String FILENAME2, String FILENAME3, String FILENAME4) {
                aListadoZClosed.iGenerated sent = new aListadoZClosed.iGenerated() {
                    @Override
                    public void completed(boolean ok, String f1, String f2, String f3, String f4) {
                        if (ok && byEmail) MarkAsEmailed(zNumber);
                        Send(zNumbers, index + 1, byEmail, allOk && ok, callback);
                    }
                };
                if (byEmail) {
                    aListadoZClosed.SendTicketEmail(FILENAME1, FILENAME2, FILENAME3, FILENAME4, zNumber, sent);
                } else {
                    ArrayList<File> files = new ArrayList<File>();
                    files.add(new File(FILENAME1));
                    files.add(new File(FILENAME2));
                    files.add(new File(FILENAME3));
                    files.add(new File(FILENAME4));
                    aListadoZClosed.SendTicketSFTP(files, zNumber, sent);
                }
            }
        });
    }

    private static void MarkAsEmailed(int zNumber) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        ContentValues CV = new ContentValues();
        CV.put("Email_Z", "S");
        DS.Modify("td_InformesZ", CV, "Codigo_Z = ?", new String[]{String.valueOf(zNumber)});
        DS.CloseDataConnection();
        DS.Destroy();
    }
}
