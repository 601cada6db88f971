package com.zenvatix.siodroid;

import android.database.Cursor;
import android.net.Uri;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.exporters.cExporterGERMANY;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Germany export (index.xml, DTD and CSV tables) of a date range with two paid tickets;
 * the catalogue providers answer an outside app.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundExportTest extends BackgroundTestBase {

    private static final long DAY = 24L * 3600L * 1000L;

    /** A ticket paid at the moment; a discount named is applied as the checkout's Descuento selector applies it. */
    private static void paidTicket(String articulo, String nombre, float importe, Date cobro, String... descuento) {
        cTicket.zTicket Z = cTicket.getzTicket(false);
        sdTicket T = Z.CrearNuevoTicket("1", "");
        sdTicketLinea L = T.AddLineaTicket();
        L.setLinea(T.GetNextLineaCode());
        L.setTipo("1");
        L.setCodigoArticulo(articulo);
        L.setNombre(nombre);
        L.setUnidades(1f);
        L.setImporteArticulo(importe);
        L.setEstado("A");
        // its tax as the article's tax fills it (a normal tax, 19 %), so that a discount is spread over it
        com.zenvatix.siodroid.commons.persistence.sdTicketLineaImpuesto I = L.AddImpuestoLinea();
        I.setImpuesto("1");
        I.setTipoImpuesto("N");
        I.setPorcentajeIVA(19f);
        for (String d : descuento) cTicket.Cambiar_Descuento_Pie(T, d);
        T.GetCabecera().setEstado("A");
        T.GetCabecera().setUsuarioCobro("1");
        T.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(cobro));
        assertTrue(Z.SaveTicket(T, false, false));
    }

    private static List<String> lines(File f) throws Exception {
        return Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void theGermanyExportWritesTheTicketsOfTheRange() throws Exception {
        Date now = new Date();
        insert("tm_Articulos", article("A1", "Kaffee", "1"));
        insert("tm_Articulos", article("A2", "Wasser", "1"));
        insert("tm_Articulos", article("A3", "Saft", "1"));
        if (count("main", "SELECT count(*) FROM tm_Impuestos where Codigo = '1'") == 0) {
            android.content.ContentValues tax = new android.content.ContentValues();
            tax.put("Codigo", "1");
            tax.put("Nombre", "MwSt");
            insert("tm_Impuestos", tax);
        }
        android.content.ContentValues zehn = new android.content.ContentValues();
        zehn.put("Codigo", "1");
        zehn.put("Nombre", "Zehn");
        zehn.put("Tipo", "1");
        zehn.put("Porcentaje", 10);
        insert("tm_Descuentos", zehn);
        paidTicket("A1", "Kaffee", 2.5f, now, "1");
        paidTicket("A2", "Wasser", 1.75f, now);
        paidTicket("A3", "Saft", 3f, new Date(now.getTime() - 10 * DAY));

        // the Z days closed, as the closed-Z list's Cerrar Informe Z closes them
        com.zenvatix.siodroid.commons.persistence.cZReport.CloseAllZReports(true, null);

        File dir = new File(ctx.getExternalFilesDir(null), "gdpdu");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        pDateRange range = new pDateRange();
        range.FromDate = new Date(now.getTime() - DAY);
        range.ToDate = new Date(now.getTime() + DAY);

        assertEquals(cExporterGERMANY.ExportResultCodes.OK, new cExporterGERMANY().ExportInformation(dir.getAbsolutePath() + "/", range));

        for (String name : new String[]{"index.xml", "gdpdu-01-08-2002.dtd", "Users.csv", "ReceiptHeaders.csv", "ReceiptLines.csv",
                "ReceiptTaxes.csv", "ReceiptPayments.csv", "Logs.csv", "ZReports.csv"})
            assertTrue(name, new File(dir, name).isFile());

        String index = new String(Files.readAllBytes(new File(dir, "index.xml").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(index.contains("gdpdu-01-08-2002.dtd"));
        assertTrue(index.contains("ReceiptHeaders.csv"));
        assertTrue(index.contains("ReceiptLines.csv"));
        assertTrue(lines(new File(dir, "gdpdu-01-08-2002.dtd")).contains("<!ELEMENT DataSet (Version, DataSupplier?, Media+)>"));

        // a title line, then the two tickets of the range; the older one stays out
        List<String> headers = lines(new File(dir, "ReceiptHeaders.csv"));
        assertEquals(3, headers.size());
        List<String> receiptLines = lines(new File(dir, "ReceiptLines.csv"));
        assertEquals(3, receiptLines.size());
        String all = String.join("\n", receiptLines);
        assertTrue(all.contains("Kaffee"));
        assertTrue(all.contains("Wasser"));
        assertTrue(!all.contains("Saft"));
        // the Z of the range: its discounts row, the one 10 % discount and the 0.25 it took off
        String z = String.join("\n", lines(new File(dir, "ZReports.csv")));
        assertTrue(z, z.contains(";;;;;;;;Rabatte;;1;0.25;;;"));
    }

    @Test
    public void theProductsProviderAnswersQueriesAndInserts() {
        insert("tm_Articulos", article("7", "Cafe", "1"));
        insert("tm_Articulos", article("8", "Agua", "1"));
        Uri products = Uri.parse("content://com.zenvatix.siodroid.exporters.providers.products/data");

        Cursor all = ctx.getContentResolver().query(products, null, null, null, null);
        assertNotNull(all);
        assertEquals(2, all.getCount());
        all.close();

        Cursor one = ctx.getContentResolver().query(Uri.withAppendedPath(products, "8"), null, null, null, null);
        assertNotNull(one);
        assertEquals(1, one.getCount());
        one.moveToFirst();
        assertEquals("Agua", one.getString(one.getColumnIndex("Nombre")));
        one.close();

        android.content.ContentValues CV = article("9", "Zumo", "1");
        assertNotNull(ctx.getContentResolver().insert(products, CV));
        assertEquals(3, count("main", "SELECT count(*) FROM tm_Articulos"));
    }
}
