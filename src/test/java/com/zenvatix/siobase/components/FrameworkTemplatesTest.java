package com.zenvatix.siobase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.viewlib.StringConverterHelper;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siodroid.commons.structs.CocinaData;
import com.zenvatix.siodroid.commons.structs.DocumentData;
import com.zenvatix.siodroid.commons.structs.GenericPrintData;
import com.zenvatix.siodroid.commons.structs.ParteData;
import com.zenvatix.siodroid.commons.structs.TerminalesData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import com.zenvatix.siodroid.commons.structs.VoucherData;
import com.zenvatix.siodroid.commons.structs.ZData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The receipt templates in assets/xml, read by the preview engine (viewlib.TemplateManager) with
 * the struct each printout fills: every template of every region and paper width must render
 * (a field it names that the struct lacks would stop the printout), and a ticket shows its
 * company, lines and total.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrameworkTemplatesTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        psCommon.context = ctx;
        psCommon.contextMain = ctx;
        cComponentsCommon.context = ctx;
        psCommon.siodroidLocale = new java.util.Locale("es", "ES");
        psCommon.siodroidDecimalFormatSymbols = java.text.DecimalFormatSymbols.getInstance(psCommon.siodroidLocale);
        psCommon.InitializeConverters("#,##0.00", 2, "€", true);
        TemplateManager.templateCache.clear();
    }

    private String render(String path, Object master) throws Exception {
        TemplateManager tm = new TemplateManager();
        tm.PrintLanguage = 1;
        tm.Init(ctx.getAssets().open("xml/InternationalChars.xml"));
        InputStream in = ctx.getAssets().open(path);
        tm.LoadTemplate(in, "ES", "PruebaReceipt", path);
        StringBuilder sb = new StringBuilder();
        for (TemplateManager.TemplateCreatedItem item : tm.GenerateRawData("ES", "PruebaReceipt", master)) {
            if (item._AccessText.getText() != null) sb.append(item._AccessText.getText()).append('\n');
        }
        return sb.toString();
    }

    private TicketData ticket() {
        TicketData t = new TicketData();
        t.NombreEmpresa = "Bar Central";
        t.ISNOTCABECERALIBRE = "Yes";
        t.ISCABECERALIBRE = "No";
        t.NumFactura = "01/000045";
        t.Fecha = "01/02/2024";
        t.Hora = "10:30";
        t.Total = 7.5f;
        t.cortar_papel = "Yes";
        TicketData.ReceiptLegData leg = t.new ReceiptLegData();
        leg.Nombre_Articulo = "Cafe con leche";
        leg.Unidades = 3f;
        leg.Precio_Total = 7.5f;
        t.AddLeg(leg);
        TicketData.ReceiptEntData ent = t.new ReceiptEntData();
        ent.medio_pago = "Efectivo";
        ent.importe = 10f;
        t.AddEnt(ent);
        return t;
    }

    @Test
    public void theCharMapSavedIsReadBack() throws Exception {
        new StringConverterHelper().Create();
        StringConverterHelper.CharMapper back = new StringConverterHelper().new CharMapper()
                .getCharMapper(ctx.openFileInput("AInternationalChars.xml"));
        assertEquals(23, back.size());
        assertEquals('\u00F1', back.get(0).OrigChar);
    }

    @Test
    public void aCharMapGoesThroughAnObjectStream() throws Exception {
        StringConverterHelper.CharMapper map = new StringConverterHelper().new CharMapper();
        map.add('\u00F1', new char[]{'n'});
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(map);
        StringConverterHelper.CharMapper back = (StringConverterHelper.CharMapper) new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals('\u00F1', back.get(0).OrigChar);
        assertEquals("n", new String(back.get(0).InternationalChar));
    }

    @Test
    public void aTemplateThatDoesNotParseRendersNothing() throws Exception {
        TemplateManager tm = new TemplateManager();
        tm.Init(ctx.getAssets().open("xml/InternationalChars.xml"));
        tm.LoadTemplate(new java.io.ByteArrayInputStream("<Template><Text".getBytes()), "ES", "PruebaReceipt", "broken.xml");
        for (TemplateManager.TemplateCreatedItem item : tm.GenerateRawData("ES", "PruebaReceipt", ticket())) {
            assertEquals(null, item._AccessText.getText());
        }
    }

    @Test
    public void ticketShowsCompanyLinesAndTotal() throws Exception {
        String text = render("xml/default/Ticket1.xml", ticket());
        assertTrue(text, text.contains("Bar Central"));
        assertTrue(text, text.contains("01/000045"));
        assertTrue(text, text.contains("Cafe con leche"));
        assertTrue(text, text.contains("Efectivo"));
        assertTrue(text, text.matches("(?s).*TOTAL\\s+7,50.*"));
        // the gift ticket leaves the prices out
        String gift = render("xml/default/TicketRegalo1.xml", ticket());
        assertTrue(gift, gift.contains("Cafe con leche") && !gift.contains("7,50"));
    }

    @Test
    public void voucherDocumentAndReportsShowWhatTheirCodeFills() throws Exception {
        // the voucher's amount and customer, on the 32-column printer
        TicketData t = ticket();
        t.label_facturaabono = "Num. Vale:";
        t.importedividir = 4.2f;
        t.imprimir_cliente = "Yes";
        t.nombre_cliente = "Eva Sanz";
        t.cpostal_cliente = "08001";
        String vale = render("xml/default/casio/Vale.xml", t);
        assertTrue(vale, vale.contains("Num. Vale: 01/000045") && vale.contains("Eva Sanz") && vale.contains("08001") && vale.matches("(?s).*TOTAL\\s+4,20.*"));
        // a document: its company, number, supplier, unit price and line discount
        DocumentData d = new DocumentData();
        d.ISNOTCABECERALIBRE = "Yes";
        d.NombreEmpresa = "Bar Central";
        d.Class = "Pedido Compra:";
        d.NumFactura = "17";
        d.imprimir_analitica = "Yes";
        d.nombre_cliente = "Cafes SA";
        DocumentData.DocumentLegData leg = d.new DocumentLegData();
        leg.Nombre_Articulo = "Cafe";
        leg.Unidades = 2f;
        leg.Precio_Unitario = 1.5f;
        leg.imprime_descuento = "Yes";
        leg.Porcentaje_Descuento = "-10%";
        d.AddLeg(leg);
        String doc = render("xml/default/Documento.xml", d);
        assertTrue(doc, doc.contains("Bar Central") && doc.contains("Pedido Compra: 17") && doc.contains("Cafes SA") && doc.contains("1,50") && doc.contains("-10%"));
        // the X report in training, in a region folder
        ZData z = new ZData();
        z.ISTRAINING = "Yes";
        z.ISNOTCABECERALIBRE = "Yes";
        z.Telefono = "931112233";
        String x = render("xml/usa/X.xml", z);
        assertTrue(x, x.contains("TRAINING") && x.contains("931112233") && x.contains("FAMILIAS"));
    }

    @Test
    public void everyTemplateRendersWithItsStruct() throws Exception {
        ArrayList<String> failures = new ArrayList<>();
        int rendered = 0;
        // the folders as they stand in src/main/assets; each file is read through the app's assets
        java.io.File root = new java.io.File("src/main/assets");
        ArrayList<java.io.File> dirs = new ArrayList<>();
        for (java.io.File region : new java.io.File(root, "xml").listFiles(java.io.File::isDirectory)) {
            dirs.add(region);
            for (java.io.File sub : region.listFiles(java.io.File::isDirectory)) dirs.add(sub);
        }
        for (java.io.File dir : dirs) {
            for (java.io.File f : dir.listFiles((d, n) -> n.endsWith(".xml"))) {
                String path = root.toURI().relativize(f.toURI()).getPath();
                TemplateManager.templateCache.clear();
                try {
                    render(path, masterFor(f.getName()));
                    rendered++;
                } catch (Throwable e) {
                    failures.add(path + ": " + e);
                }
            }
        }
        if (!failures.isEmpty()) fail(String.join("\n", failures));
        // every region folder and every paper width of the default one
        assertTrue("rendered " + rendered, rendered >= 14 * 40);
    }

    private Object masterFor(String name) {
        if (name.startsWith("Cocina")) return new CocinaData();
        if (name.startsWith("Documento")) return new DocumentData();
        if (name.startsWith("Generic")) return new GenericPrintData();
        if (name.startsWith("Parte")) return new ParteData();
        if (name.startsWith("Terminals")) return new TerminalesData();
        if (name.startsWith("Voucher")) return new VoucherData();
        if (name.startsWith("X") || name.startsWith("Z")) return new ZData();
        return ticket();
    }
}
