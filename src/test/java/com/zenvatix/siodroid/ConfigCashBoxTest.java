package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.database.cCreateStruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The cash box (J19-J21): the list of cash reports of the till, and the report that the start
 * sequence opens for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigCashBoxTest {

    @Before
    public void databases() {
        // what the start sequence does before any screen: the connections, the domains, the schema
        // and the open cash report of the till
        cCore.FillDatabases(cMain.context, null);
        cDominios.Initialize();
        assertTrue(cCreateStruct.ConvertDatabase());
        cTicket.Create_Parte_Caja(false);
        cMain.USUARIO = "ADMIN";
    }

    private static int count(String sql) {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery(sql);
        ds.ActivateDataConnection();
        int n = ds.GetCursor().getCount();
        ds.CloseDataConnection();
        return n;
    }

    @Test
    public void theCashBoxListsTheOpenReportOfTheTill() {
        assertEquals(1, count("SELECT * FROM td_CabecerasParte where (FechaCierre is null or FechaCierre = '')"));
        Intent caja = new Intent(cMain.context, pCaja.class).putExtra("LAUNCH", cCommon.CajaPagesEnum.Caja.value());
        pCaja screen = Robolectric.buildActivity(pCaja.class, caja).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.findViewById(R.id.assistpagebody));
    }
}
