package com.zenvatix.siodroid;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Button;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.database.cCreateStruct;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** Shared set-up of the background tests: a first run that builds the databases, as cSecuence does. */
public abstract class BackgroundTestBase {

    private Thread clicker;
    private volatile boolean running;
    protected Context ctx;

    @Before
    public void setUpDatabases() {
        ctx = RuntimeEnvironment.getApplication();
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
        cSecuence.FillDatabases(ctx, null);
        assertTrue(cCreateStruct.ConvertDatabase());
    }

    @After
    public void stopClicker() throws InterruptedException {
        running = false;
        clicker.join(2000);
        // each modal message keeps a looper thread of its own running; end them before the next test
        AppStart.Screens.endLoopers();
    }

    protected static void insert(String table, ContentValues CV) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.ActivateDataConnection();
        DS.Insert(table, CV);
        DS.CloseDataConnection();
        DS.Destroy();
    }

    protected static ContentValues article(String codigo, String nombre, String familia) {
        ContentValues CV = new ContentValues();
        CV.put("Codigo", codigo);
        CV.put("Nombre", nombre);
        CV.put("Familia", familia);
        return CV;
    }

    protected static int count(String connection, String sql) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId(connection);
        DS.ActivateDataConnection();
        Cursor C = DS.ConnectionStuff.Database.rawQuery(sql, null);
        C.moveToFirst();
        int n = C.getInt(0);
        C.close();
        DS.CloseDataConnection();
        DS.Destroy();
        return n;
    }
}
