package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.fileexplorer.FileExplorer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashSet;

/**
 * The application and the base screen: the flavour and demo state the program starts with, the
 * page numbers the launchers read back, the beta expiry, and the results handed back to a page.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreAppTest {

    @Test
    public void theApplicationStartsInDemoWithItsBuildFlavour() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof cMain);
        assertEquals(pPragma.pragmaKindEnum.common_market, cMain.currentPragma.PRAGMAKIND);
        assertFalse(cMain.currentPragma.ISBETA || cMain.currentPragma.ISCLI || cMain.currentPragma.ISLAUNCHER);
        // one copy: the lower layers see the same pragma and formats
        assertSame(cMain.currentPragma, psCommon.currentPragma);
        assertSame(cMain.nFormat, psCommon.nFormat);
        assertTrue(cMain.isDemo);
        assertFalse(cMain.isLicensed);
        assertFalse(cMain.isForcedLicensed());
        // the boot receiver's lookup: client and cash-register flavours
        assertTrue(cMain.getPragma(pPragma.pragmaKindEnum.hello_cli_beta, cMain.fillPragmas()).ISCLI);
        assertTrue(cMain.getPragma(pPragma.pragmaKindEnum.hello_cli_beta, cMain.fillPragmas()).ISBETA);
        assertTrue(cMain.getPragma(pPragma.pragmaKindEnum.sampos_cashr_market, cMain.fillPragmas()).ISLAUNCHER);
    }

    @Test
    public void everyLauncherPageReadsBackFromItsNumber() {
        HashSet<Integer> seen = new HashSet<Integer>();
        for (cCommon.AssistPagesEnum p : cCommon.AssistPagesEnum.values()) {
            assertTrue(seen.add(p.value()));
            assertEquals(p, cCommon.AssistPagesEnum.getByIndex(p.value()));
        }
        for (cCommon.InformePagesEnum p : cCommon.InformePagesEnum.values())
            assertEquals(p, cCommon.InformePagesEnum.getByIndex(p.value()));
        for (cCommon.DocumentosPagesEnum p : cCommon.DocumentosPagesEnum.values())
            assertEquals(p, cCommon.DocumentosPagesEnum.getByIndex(p.value()));
        for (cCommon.CajaPagesEnum p : cCommon.CajaPagesEnum.values())
            assertEquals(p, cCommon.CajaPagesEnum.getByIndex(p.value()));
        // a launcher started without LAUNCH (getIntExtra default 0) or with a stray number opens nothing
        assertEquals(cCommon.CajaPagesEnum.None, cCommon.CajaPagesEnum.getByIndex(0));
        assertEquals(cCommon.InformePagesEnum.None, cCommon.InformePagesEnum.getByIndex(-7));
    }

    @Test
    public void aBetaBuildStopsAfterItsDate() {
        cSiodroidActivity activity = Robolectric.buildActivity(cSiodroidActivity.class).setup().get();
        pPragma running = cMain.currentPragma;
        try {
            pPragma beta = new pPragma(pPragma.pragmaKindEnum.common_beta, "", false, true);
            beta.VALIDUNTIL = Calendar.getInstance();
            beta.VALIDUNTIL.add(Calendar.DATE, 1);
            cMain.currentPragma = beta;
            final boolean[] result = new boolean[1];
            cCommon.CheckExpireBeta(activity, new cCommon.IBetaExpireCallback() {
                @Override public void onChecked(boolean resultado) { result[0] = resultado; }
            });
            assertTrue(result[0]);

            beta.VALIDUNTIL.add(Calendar.DATE, -2);
            cCommon.CheckExpireBeta(activity, new cCommon.IBetaExpireCallback() {
                @Override public void onChecked(boolean resultado) { result[0] = resultado; }
            });
            assertFalse(result[0]);
        } finally {
            cMain.currentPragma = running;
        }
    }

    @Test
    public void theFileExplorersChoiceReachesThePage() {
        cSiodroidActivity activity = Robolectric.buildActivity(cSiodroidActivity.class).setup().get();
        final String[] got = new String[4];
        activity.LaunchFileSelectorDirectory("OPENDEMO", pEnum.sioFileSelectorKind.SelectFileToRead, "/sdcard/demos",
                new cSiodroidActivity.FileSelectorListener() {
                    @Override
                    public void FileSelected(int result, String path, String file, String info) {
                        got[0] = String.valueOf(result); got[1] = path; got[2] = file; got[3] = info;
                    }
                });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals("com.zenvatix.siobase.components.fileexplorer.SioFile_ExplorerActivity",
                started.intent.getComponent().getClassName());
        assertFalse(started.intent.getBooleanExtra("SelectFolderToSave", true));
        assertEquals("/sdcard/demos", started.intent.getStringExtra("CurrentPath"));

        Intent back = new Intent().putExtra("Path", "/sdcard/demos").putExtra("File", "demo.zip").putExtra("InfoExtra", "/sdcard/demos");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, back);
        assertEquals(String.valueOf(Activity.RESULT_OK), got[0]);
        assertEquals("/sdcard/demos", got[1]);
        assertEquals("demo.zip", got[2]);
    }

    @Test
    public void theFileExplorerCompressesAFolder() throws Exception {
        File folder = Files.createTempDirectory("docs").toFile();
        new File(folder, "sub").mkdir();
        Files.write(new File(folder, "a.txt").toPath(), "A".getBytes());
        Files.write(new File(folder, "sub/b.txt").toPath(), "B".getBytes());
        Files.write(new File(folder, "sub/a.txt").toPath(), "A2".getBytes());
        File zip = new File(folder.getParentFile(), folder.getName() + ".zip");
        assertTrue(new FileExplorer().compressFile(folder, zip.getPath(), RuntimeEnvironment.getApplication()));
        assertEquals(3, new java.util.zip.ZipFile(zip).size());
        assertNotNull(new java.util.zip.ZipFile(zip).getEntry(folder.getName() + "/sub/a.txt"));
    }

    @Test
    public void theFileExplorerLeavesAFolderWithALockedFileWhereItIs() throws Exception {
        final File folder = Files.createTempDirectory("locked").toFile();
        Files.write(new File(folder, "a.txt").toPath(), "A".getBytes());
        File target = Files.createTempDirectory("target").toFile();
        // the folder's file as the system reports it: first unreadable (copy), then read-only (cut)
        File unreadable = new File(folder.getPath()) {
            @Override public File[] listFiles() {
                return new File[]{new File(folder, "a.txt") { @Override public boolean canRead() { return false; } }};
            }
        };
        File readOnly = new File(folder.getPath()) {
            @Override public File[] listFiles() {
                return new File[]{new File(folder, "a.txt") { @Override public boolean canWrite() { return false; } }};
            }
        };
        assertFalse(new FileExplorer().pasteFile(unreadable, target.getPath(), true, false));
        assertFalse(new FileExplorer().pasteFile(readOnly, target.getPath(), false, true));
        assertTrue(new File(folder, "a.txt").exists());
        assertEquals(0, target.list().length);
    }

    @Test
    public void theFileExplorerCopiesNoFolderIntoItsOwnSubfolder() throws Exception {
        File folder = Files.createTempDirectory("own").toFile();
        File sub = new File(folder, "sub");
        sub.mkdir();
        Files.write(new File(folder, "a.txt").toPath(), "A".getBytes());
        assertFalse(new FileExplorer().pasteFile(folder, sub.getPath(), true, false));
        assertEquals(0, sub.list().length);
    }

    @Test
    public void theFileExplorerSizesAFolderByItsFiles() throws Exception {
        File folder = Files.createTempDirectory("sizes").toFile();
        Files.write(new File(folder, "a.txt").toPath(), "A".getBytes());
        Files.write(new File(folder, "b.txt").toPath(), "BB".getBytes());
        FileExplorer explorer = new FileExplorer();
        assertEquals("3 B", explorer.getSize(folder));
        assertEquals(2, explorer.getnumFiles());
    }

    @Test
    public void theDocumentAndBackupScreensReportBackOnce() {
        cSiodroidActivity activity = Robolectric.buildActivity(cSiodroidActivity.class).setup().get();
        final int[] calls = new int[2];
        activity.setOnDocumentEditEndAction(new cSiodroidActivity.OnDocumentEndAction() {
            @Override public void onEndAction() { calls[0]++; }
        });
        activity.OnBackupReturn = new cSiodroidActivity.onBackupReturn() {
            @Override public void onCompleted() { calls[1]++; }
        };
        Intent doc = new Intent();
        activity.startActivityForResult(doc, 201);
        shadowOf(activity).receiveResult(doc, Activity.RESULT_OK, null);
        Intent bck = new Intent();
        activity.startActivityForResult(bck, 9900);
        shadowOf(activity).receiveResult(bck, Activity.RESULT_OK, null);
        activity.startActivityForResult(bck, 9900);
        shadowOf(activity).receiveResult(bck, Activity.RESULT_OK, null);
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }

    @Test
    public void everyScreenGetsItsTitleUserAndActionStrip() {
        cSiodroidActivity activity = Robolectric.buildActivity(cSiodroidActivity.class).setup().get();
        String user = cMain.USUARIO_NOMBRE;
        try {
            cMain.USUARIO_NOMBRE = "Marta";
            activity.SetTitle(R.string.menuprincipal);
            activity.SetActionBar();
            assertNotNull(activity.layoutActionsPDA);
            assertSame(activity.layoutActionsPDA, activity.getSupportActionBar().getCustomView());

            android.widget.LinearLayout header = new android.widget.LinearLayout(activity);
            activity.MountCabecera(activity, header);
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < header.getChildCount(); i++)
                if (header.getChildAt(i) instanceof android.widget.TextView)
                    texts.append(((android.widget.TextView) header.getChildAt(i)).getText()).append('|');
            assertEquals(activity.getString(R.string.menuprincipal) + "|Marta|", texts.toString());
        } finally {
            cMain.USUARIO_NOMBRE = user;
        }
    }

    @Test
    public void belgiumNeedsItsOwnFiscalBox() {
        pPragma running = cMain.currentPragma;
        try {
            assertTrue(cCommon.IsRegionSelectable("18"));
            assertFalse(cCommon.IsRegionSelectable(""));
            cMain.currentPragma = cMain.getPragma(pPragma.pragmaKindEnum.cli_market, cMain.fillPragmas());
            assertFalse(cCommon.IsRegionSelectable("18"));
            assertTrue(cCommon.IsRegionSelectable("1"));
        } finally {
            cMain.currentPragma = running;
        }
    }
}
