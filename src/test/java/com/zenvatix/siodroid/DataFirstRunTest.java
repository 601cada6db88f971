package com.zenvatix.siodroid;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.database.cCreateStruct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * First run of the data layer: the schema scripts build every database through cCreateStruct
 * (as cSecuence does), and a ticket with two lines is saved through cTicket and read back with the
 * totals the ticket works out itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DataFirstRunTest {

    private Thread clicker;
    private volatile boolean running;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        cMain.context = ctx;
        cCore.context = ctx;
        psCommon.context = ctx;
        psCommon.contextMain = ctx;
        for (String f : ctx.databaseList()) ctx.deleteDatabase(f);

        // The "database created" notice is modal: press its OK button as a user would.
        running = true;
        clicker = new Thread() {
            public void run() {
                while (running) {
                    Dialog D = ShadowDialog.getLatestDialog();
                    if (D != null && D.isShowing()) {
                        Button OK = D.findViewById(R.id.common_button_ok);
                        if (OK != null) OK.performClick();
                        else D.dismiss();
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        clicker.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        running = false;
        clicker.join(2000);
        AppStart.Screens.endLoopers();
    }

    private static int count(String connection, String sql, String... args) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId(connection);
        DS.ActivateDataConnection();
        SQLiteDatabase db = DS.ConnectionStuff.Database;
        Cursor C = db.rawQuery(sql, args.length == 0 ? null : args);
        C.moveToFirst();
        int n = C.getInt(0);
        C.close();
        DS.CloseDataConnection();
        DS.Destroy();
        return n;
    }

    @Test
    public void firstRunCreatesTheDatabasesAndATicketIsSavedAndReadBack() {
        // the connections cSecuence.FillDatabases registers (it hands over to cCore.FillDatabases),
        // then the conversion cSecuence.Initialize runs on every start
        cCore.FillDatabases(cMain.context, null);

        assertTrue(cCreateStruct.ConvertDatabase());
        assertEquals(cCreateStruct.DesiredDatabaseVersion, cCreateStruct.GetActDatabaseVersion());

        // defaults written after the scripts
        assertEquals(1, count("main", "SELECT count(*) FROM tm_TiposTicket where Codigo = '1'"));
        assertEquals(1, count("main", "SELECT count(*) FROM _DBVERSION"));
        assertTrue(count("reg", "SELECT count(*) FROM CatalogoRegiones") > 0);
        assertEquals(0, count("training", "SELECT count(*) FROM td_CabecerasTicket"));

        cTicket.zTicket Z = cTicket.getzTicket(false);
        assertNotNull(Z);

        sdTicket T = Z.CrearNuevoTicket("1", "");
        String caja = T.GetCabecera().getCaja();
        Integer numero = T.GetCabecera().getNumticket();

        sdTicketLinea L1 = T.AddLineaTicket();
        L1.setLinea(T.GetNextLineaCode());
        L1.setTipo("1");
        L1.setCodigoArticulo("A1");
        L1.setNombre("Cafe");
        L1.setUnidades(2f);
        L1.setImporteArticulo(1.5f);

        sdTicketLinea L2 = T.AddLineaTicket();
        L2.setLinea(T.GetNextLineaCode());
        L2.setTipo("1");
        L2.setCodigoArticulo("A2");
        L2.setNombre("Agua");
        L2.setUnidades(1f);
        L2.setImporteArticulo(2.25f);

        assertTrue(Z.SaveTicket(T, false, false));

        sdTicket R = Z.GetTicketByCodigo(caja, numero);
        assertNotNull(R);
        assertEquals(2, R.GetLineasTicket().size());
        assertEquals(5.25f, R.GetCabecera().getImporte(), 0.001f);
        float sum = 0f;
        for (sdTicketLinea L : R.GetLineasTicket()) sum += L.getImporteTotal();
        assertEquals(5.25f, sum, 0.001f);
        assertEquals(2, count("main", "SELECT count(*) FROM td_LineasTicket"));
    }

    private static void addTicket(int codigo, String estado, Date cobro, float importe) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        ContentValues CV = new ContentValues();
        CV.put("Caja", "01");
        CV.put("Codigo", codigo);
        CV.put("Estado", estado);
        CV.put("Tipo", "N");
        CV.put("FechaCobro", pBasics.getFieldFromDate(cobro));
        CV.put("UsuarioCobro", "1");
        CV.put("Importe", importe);
        DS.Insert("td_CabecerasTicket", CV);
        DS.CloseDataConnection();
        DS.Destroy();
    }

    private static Date daysAgo(int days) {
        return new Date(System.currentTimeMillis() - days * 24L * 3600L * 1000L);
    }

    @Test
    public void aFailedMoveToTheCardIsTriedAgainAtTheNextStart() throws Exception {
        cCore.FillDatabases(cMain.context, null);
        assertTrue(cCreateStruct.ConvertDatabase());
        // a configured device whose databases are to move to the card, where a folder stands in the main database's way
        PreferenceManager.getDefaultSharedPreferences(cMain.context).edit().putString("ed_alreadyconfigured", "Y")
                .putBoolean("ed_sdcard", true).putBoolean("ed_lastbootsdcard", false).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(new File(cMain.context.getExternalFilesDir(null), "sg_v2.sqlite").mkdirs());
        cPreferences.SDCARD = true;
        try {
            Method init = cSecuence.class.getDeclaredMethod("InitializeDatabases");
            init.setAccessible(true);
            init.invoke(null);
            assertFalse(cPreferences.getLastBootSDCARD());
            assertTrue(cMain.context.getDatabasePath("sg_v2.sqlite").exists());
        } finally {
            cPreferences.SDCARD = false;
            gsGenericCommon.gsGenericCommonValues.onSDCARD = false;
        }
    }

    @Test
    public void aTicketWithTwoDiscountsCountsItsDiscountOnceInTheReport() {
        cCore.FillDatabases(cMain.context, null);
        assertTrue(cCreateStruct.ConvertDatabase());
        addTicket(1, "A", new Date(), 27f);
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        ContentValues CV = new ContentValues();
        CV.put("Descuento", 3f);
        DS.Modify("td_CabecerasTicket", CV, "Codigo = ?", new String[]{"1"});
        for (String code : new String[]{"D1", "D2"}) {
            CV = new ContentValues();
            CV.put("CodigoCaja", "01");
            CV.put("CodigoTicket", 1);
            CV.put("Descuento", code);
            DS.Insert("td_DescuentosTicket", CV);
        }
        DS.CloseDataConnection();
        DS.Destroy();

        ZData X = cZReport.GenerateZInsideThread(cZReport.ZKIND.X, false, false, null, 0, false);
        assertEquals(3f, X.TOTAL_IMPORTE_DESCUENTOS, 0.001f);
        assertEquals(1.5f, X.Descuentos.get(0).importe_descuento, 0.001f);
    }

    @Test
    public void closingTheZReportsStampsEachPastDayAndLeavesToday() {
        cCore.FillDatabases(cMain.context, null);
        assertTrue(cCreateStruct.ConvertDatabase());

        addTicket(1, "A", daysAgo(2), 10f);
        addTicket(2, "A", daysAgo(1), 4f);
        addTicket(3, "A", daysAgo(1), 6f);
        addTicket(4, "A", new Date(), 1f);
        addTicket(5, "P", new Date(), 7f);

        assertEquals(2, cZReport.GetUnclosedZReports(false).size());
        assertEquals(3, cZReport.GetUnclosedZReports(true).size());

        // with Z reports in use and no sales allowed while one is pending, the past days lock sales
        assertTrue(cZReport.CanEnterNewSales(false, false));
        gsConfigData.SetConfig("CLNT", "USE_INFORMEZ", "A");
        gsConfigData.SetConfig("CLNT", "USE_INFORMEZTICKETS", "N");
        assertFalse(cZReport.CanEnterNewSales(false, false));

        // an open (parked) ticket stops the close
        final ArrayList<Integer> closed = new ArrayList<Integer>();
        final boolean[] pending = {false};
        cZReport.OnCloseAllReports listener = new cZReport.OnCloseAllReports() {
            public void onClosing(String value) {
            }

            public void onCompleted(ArrayList<String> zReports, ArrayList<Integer> zReportsNumbers) {
                closed.addAll(zReportsNumbers);
            }

            public void onPendingTickets() {
                pending[0] = true;
            }
        };
        cZReport.CloseAllZReports(false, listener);
        assertTrue(pending[0]);
        assertFalse(cZReport.AreZReports());

        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        ContentValues CV = new ContentValues();
        CV.put("Estado", "A");
        DS.Modify("td_CabecerasTicket", CV, "Codigo = ?", new String[]{"5"});
        DS.CloseDataConnection();
        DS.Destroy();

        pending[0] = false;
        cZReport.CloseAllZReports(false, listener);
        assertFalse(pending[0]);
        assertEquals(2, closed.size());
        assertTrue(cZReport.AreZReports());
        assertEquals(0, cZReport.GetUnclosedZReports(false).size());
        assertTrue(cZReport.CanEnterNewSales(false, false));
        assertEquals(2, count("main", "SELECT count(*) FROM td_CabecerasTicket where ReportZ = ?", String.valueOf(closed.get(1))));
        assertEquals(2, count("main", "SELECT count(*) FROM td_CabecerasTicket where ReportZ is null or ReportZ = 0"));

        ZData Z = cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ, true, true, null, closed.get(1), false);
        assertEquals(10f, Z.total, 0.001f);
        ZData X = cZReport.GenerateZInsideThread(cZReport.ZKIND.X, true, true, null, 0, false);
        assertEquals(8f, X.total, 0.001f);
    }
}
