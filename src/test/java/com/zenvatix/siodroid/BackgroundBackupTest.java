package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.os.Looper;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A backup to storage and its restore through pBackupRestoreSDCARD's own tasks (the folder the
 * user picks is a folder of the app's storage).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundBackupTest extends BackgroundTestBase {

    private static void waitFor(android.os.AsyncTask<?, ?, ?> task) throws InterruptedException {
        for (int i = 0; i < 300 && task.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBackupIsWrittenToStorageAndRestored() throws Exception {
        insert("tm_Articulos", article("A1", "Cafe", "1"));
        pBackupRestoreSDCARD page = Robolectric.buildActivity(pBackupRestoreSDCARD.class).setup().get();

        File folder = new File(ctx.getExternalFilesDir(null), "backups");
        assertTrue(folder.mkdirs() || folder.isDirectory());
        String path = folder.getAbsolutePath() + "/";

        // backup
        pBackupRestoreSDCARD.cCallBackupFiles backup = page.new cCallBackupFiles();
        backup.theContext = page;
        final Integer[] result = {null};
        backup.setOnTaskCompleted(new pBackupRestoreSDCARD.OnTaskCompleted() {
            public void TaskCompleted(Integer resultado) {
                result[0] = resultado;
            }
        });
        pBackupRestoreSDCARD.cCallBackupFilesInfo info = page.new cCallBackupFilesInfo();
        info.onSDCARD = cPreferences.SDCARD;
        info.path = path;
        backup.execute(info);
        waitFor(backup);
        assertEquals(Integer.valueOf(0), result[0]);

        // the backups the restore offers: one folder "backup<till><date>" with the nine databases
        pBackupRestoreSDCARD.cCallGetFiles list = page.new cCallGetFiles();
        list.theContext = page;
        final ArrayList<String> found = new ArrayList<String>();
        list.setOnListingCompleted(new pBackupRestoreSDCARD.OnListingCompleted() {
            public void TaskCompleted(Integer resultado, ArrayList<String> backupsList) {
                found.addAll(backupsList);
            }
        });
        list.execute(path);
        waitFor(list);
        assertEquals(1, found.size());
        assertTrue(found.get(0).startsWith("backup"));
        String[] files = new File(path + found.get(0)).list();
        assertEquals(9, files.length);
        assertTrue(new File(path + found.get(0), "licensesback.sqlite").exists());

        // the data changes after the backup
        insert("tm_Articulos", article("A2", "Agua", "1"));
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        ContentValues CV = new ContentValues();
        CV.put("Nombre", "Cafe solo");
        DS.Modify("tm_Articulos", CV, "Codigo = ?", new String[]{"A1"});
        DS.CloseDataConnection();
        DS.Destroy();
        assertEquals(2, count("main", "SELECT count(*) FROM tm_Articulos"));

        // restore (the chosen path joined with the folder's name, as listBackups does)
        pBackupRestoreSDCARD.cCallRestoreFiles restore = page.new cCallRestoreFiles();
        restore.theContext = page;
        result[0] = null;
        restore.setOnTaskCompleted(new pBackupRestoreSDCARD.OnTaskCompleted() {
            public void TaskCompleted(Integer resultado) {
                result[0] = resultado;
            }
        });
        restore.execute(path + found.get(0));
        waitFor(restore);
        assertEquals(Integer.valueOf(0), result[0]);

        assertEquals(1, count("main", "SELECT count(*) FROM tm_Articulos"));
        assertEquals(1, count("main", "SELECT count(*) FROM tm_Articulos where Nombre = 'Cafe'"));
        assertTrue(count("licenses", "SELECT count(*) FROM sqlite_master") > 0);

        // an incomplete backup is refused before anything is touched
        assertTrue(new File(path + found.get(0), "tr_log.sqlite").delete());
        pBackupRestoreSDCARD.cCallRestoreFiles again = page.new cCallRestoreFiles();
        again.theContext = page;
        again.setOnTaskCompleted(new pBackupRestoreSDCARD.OnTaskCompleted() {
            public void TaskCompleted(Integer resultado) {
                result[0] = resultado;
            }
        });
        again.execute(path + found.get(0));
        waitFor(again);
        assertEquals(Integer.valueOf(-3), result[0]);
    }
}
