package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The configuration pages' toolbar actions as a person finds them: the options menu's items (ART's
 * Duplicar, Orden and Difer., IMP's Cambiar) and the + button's entry for the second list of a
 * two-list page (an article under the picked family); on a 7-inch tablet and on a phone, the sale's ticket search
 * (Buscar, Busc. Tickets): its list, dates, Filtrar and the card's toolbar actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ConfigToolbarTest {

    /** Fails unless the view is laid out where a person sees it. */
    static View shown(View v, String what) {
        assertTrue(what + " is not enabled", SellScreensTest.shown(what, v).isEnabled());
        return v;
    }

    /** The page's + button, then the entry with the caption in the list it opens; the card it opens. */
    static Dialog insert(AppStart.Screens screens, String caption) {
        View fab = shown(AppStart.Screens.find(screens.top().getWindow().getDecorView(), FloatingActionButton.class), "+");
        fab.performClick();
        screens.settle();
        ViewGroup entries = (ViewGroup) fab.getParent();
        View label = shown(AppStart.Screens.find(entries, caption), caption);
        // each entry is its button and, after it, its label
        shown(entries.getChildAt(entries.indexOfChild(label) - 1), caption + " button").performClick();
        screens.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** On the sale: Buscar, then Busc. Tickets; the card's list shows the three tickets, the first ones whole, its dates, Filtrar and its
     * toolbar's four actions lie in its window, each with its word or picture; a ticket is tapped. */
    static void ticketSearch(AppStart.Screens screens, int whole) throws Exception {
        screens.tap("Buscar");
        Dialog card = ShadowDialog.getLatestDialog();
        SellTest.press(screens, card, "Busc. Tickets");
        View decor = card.getWindow().getDecorView();
        int[] at = new int[2];
        decor.getLocationOnScreen(at);
        Rect window = new Rect(at[0], at[1], at[0] + decor.getWidth(), at[1] + decor.getHeight());
        GridView rows = (GridView) ((ViewGroup) AppStart.Screens.find(SellTest.control(card, "Gr_Documentos"), GridView.class).getParent()).getChildAt(2);
        assertEquals(3, rows.getAdapter().getCount());
        SellScreensTest.rows("tickets", rows);
        SellScreensTest.within("tickets", rows, window);
        rows.getLocationOnScreen(at);
        for (int i = 0; i < whole; i++)
            SellScreensTest.within("ticket " + i, rows.getChildAt(i), new Rect(at[0], at[1], at[0] + rows.getWidth(), at[1] + rows.getHeight()));
        SellScreensTest.readable("dates", SellTest.control(card, "Ed_RangoFechas"));
        SellScreensTest.within("dates", SellTest.control(card, "Ed_RangoFechas"), window);
        SellScreensTest.readable("Filtrar", SellTest.control(card, "Bt_ButtonTicketsFiltro"));
        SellScreensTest.within("Filtrar", SellTest.control(card, "Bt_ButtonTicketsFiltro"), window);
        GridView actions = (GridView) AppStart.Screens.find(card.findViewById(R.id.layoutActionsPDA), GridView.class);
        assertEquals(4, SellScreensTest.rows("toolbar", actions));
        for (int i = 0; i < 4; i++) {
            SellScreensTest.within("action " + i, actions.getChildAt(i), window);
            ImageView icon = SellScreensTest.shown("action " + i + " icon", (ImageView) actions.getChildAt(i).findViewById(R.id.toolbar_item_image));
            assertTrue("action " + i + " shows no picture", icon.getDrawable() != null);
        }
        rows.performItemClick(rows.getChildAt(1), 1, rows.getAdapter().getItemId(1));
        screens.settle();
        assertEquals(1, ((com.zenvatix.siobase.components.gsEditGrid) SellTest.control(card, "Gr_Documentos")).getSelectedElement());
        SellTest.press(screens, card, "CANCELAR");
    }

    // a second start of the app in this class: a class loader of its own (SellScreensTest)
    @Test
    @Config(qualifiers = "w960dp-h600dp-land", instrumentedPackages = "sevenInch.ownClassLoader")
    public void theSalesTicketSearchShowsItsTicketsAndActionsOnASevenInchTabletAndAPhone() throws Exception {
        AppStart.Screens screens = new AppStart.Screens(System.out);
        screens.install();
        SellScreensTest.shop(screens, "101", "Agua", "2.20");
        screens.slot(2);
        for (int i = 0; i < 3; i++) {
            screens.tap("Agua");
            SellScreensTest.key(screens, "Cash");
            screens.until(pCobro.class);
            SellTest.chargeInCash(screens);
            screens.until(pVenta.class);
        }
        ticketSearch(screens, 3);
        SellTest.toMenu(screens);
        // on a phone of 360x640: the main menu laid out at the new size, the sale opened again
        org.robolectric.RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(screens.top().getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        screens.settle();
        // the cash report list (main menu ARQUEAR): the till's open report shows its row
        GridView partes = (GridView) ((ViewGroup) AppStart.Screens.find(SellTest.control(screens.slot(4), "Gr_Partes"), GridView.class).getParent()).getChildAt(2);
        assertEquals(1, SellScreensTest.rows("cash reports", partes));
        screens.back();
        screens.until(pMenu.class);
        screens.slot(2);
        ticketSearch(screens, 2);
    }

    @Test
    public void theMenuItemsAndTheSecondListsInsertRunFromTheConfigurationPages() throws Exception {
        AppStart.Screens screens = new AppStart.Screens(System.out);
        screens.install();
        screens.slot(1);
        // the articles have differentiations
        screens.button("DI0");
        ConfigDomainsTest.tapItem(screens, "Los articulos tienen diferenciaciones");
        SellTest.close(screens);

        // a family, then, with it picked, an article through the + button's second entry
        screens.button("ART");
        SellScreensTest.readable("articles' footer", screens.top().findViewById(R.id.assist_footer));
        SellScreensTest.readable("Vista Rejilla", AppStart.Screens.find(screens.top().getWindow().getDecorView(), "Vista Rejilla"));
        Dialog card = insert(screens, "Familias");
        SellTest.type(SellTest.control(card, "Ed_Nombre"), "Bebidas");
        SellTest.press(screens, card, "ACEPTAR");
        ConfigDomainsTest.tapItem(screens, "Bebidas");
        // the picked family's tile, the new article card's switches and its image caption read on their placeholders
        SellScreensTest.readable("picked Bebidas", AppStart.Screens.find(screens.top().getWindow().getDecorView(), "Bebidas"));
        card = insert(screens, "Articulos");
        for (View sw : SellScreensTest.all(card.getWindow().getDecorView(), com.zenvatix.siobase.components.gsEditSwitch.class, new java.util.ArrayList<com.zenvatix.siobase.components.gsEditSwitch>()))
            if (sw.isShown()) SellScreensTest.readable("article switch", AppStart.Screens.find(sw, Button.class));
        SellScreensTest.readable("image caption", AppStart.Screens.find(card.getWindow().getDecorView(), "Pulse para seleccionar una imagen"));
        SellScreensTest.readable("article card's tabs", AppStart.Screens.find(card.getWindow().getDecorView(), com.viewpagerindicator.TabPageIndicator.class));
        // its type combo: article, pack, and supplement as the supplement lists read it (3)
        assertEquals("123", SellTest.codes(SellTest.control(card, "Ed_TipoArticulo")));
        SellTest.type(SellTest.control(card, "Ed_Codigo"), "101");
        SellTest.type(SellTest.control(card, "Ed_Nombre"), "Agua");
        SellTest.press(screens, card, "ACEPTAR");
        String familia = SellTest.one("SELECT Codigo FROM tm_Familias where Nombre = ?", "Bebidas");
        assertEquals(familia, SellTest.one("SELECT Familia FROM tm_Articulos where Codigo = ?", "101"));

        // Duplicar: the picked article under a new code
        ConfigDomainsTest.tapItem(screens, "Agua");
        screens.menu("Duplicar");
        card = ShadowDialog.getLatestDialog();
        ConfigDomainsTest.type(ConfigDomainsTest.field(card, "Nuevo Codigo"), "102");
        ConfigDomainsTest.type(ConfigDomainsTest.field(card, "Nuevo Nombre"), "Agua grande");
        // its switches start on, as the copy reads them; the one that opens the copy's card, turned off, leaves it closed
        for (String sw : new String[]{"Ed_Stocks", "Ed_Supplements", "Ed_Modifiers", "Ed_Packs", "Ed_Open"})
            assertEquals(sw, "Si", ((Button) AppStart.Screens.find(SellTest.control(card, sw), Button.class)).getText().toString());
        Button open = (Button) shown(AppStart.Screens.find(SellTest.control(card, "Ed_Open"), Button.class), "Abrir");
        open.performClick();
        assertEquals("No", open.getText().toString());
        // a switch on and one off read on their placeholders
        SellScreensTest.readable("Stocks on", AppStart.Screens.find(SellTest.control(card, "Ed_Stocks"), Button.class));
        SellScreensTest.readable("Abrir off", open);
        SellTest.press(screens, card, "ACEPTAR");
        assertTrue("the copy's card opened", ShadowDialog.getLatestDialog() == card);
        assertEquals(familia, SellTest.one("SELECT Familia FROM tm_Articulos where Codigo = ? and Nombre = ?", "102", "Agua grande"));

        // Orden: the articles' order, kept as listed
        screens.menu("Orden");
        card = ShadowDialog.getLatestDialog();
        SellTest.press(screens, card, "ACEPTAR");
        assertEquals("101:0,102:1", SellTest.one("SELECT group_concat(Codigo||':'||Orden) FROM (SELECT * FROM tm_Articulos order by Codigo)"));

        // Difer.: the picked article's differentiations card
        ConfigDomainsTest.tapItem(screens, "Agua");
        screens.menu("Difer");
        card = ShadowDialog.getLatestDialog();
        shown(AppStart.Screens.find(card.getWindow().getDecorView(), "GESTIONAR DIFERENCIACIONES"), "Difer. card");
        shown(AppStart.Screens.find(card.getWindow().getDecorView(), "Generar"), "Generar");
        SellTest.press(screens, card, "CANCELAR");
        SellTest.close(screens);

        // IMP: Cambiar moves the articles from their tax to another
        String iva = SellTest.one("SELECT IVA FROM tm_Articulos where Codigo = ?", "101");
        String otro = SellTest.one("SELECT Codigo FROM tm_Impuestos where Codigo <> ?", iva);
        screens.button("IMP");
        ConfigDomainsTest.tapItem(screens, SellTest.one("SELECT Nombre FROM tm_Impuestos where Codigo = ?", iva));
        // the taxes' rows, odd, even and picked, read on their placeholders
        SellScreensTest.readable("taxes' rows", AppStart.Screens.find(screens.top().getWindow().getDecorView(), com.zenvatix.siobase.components.gsEditGrid.class));
        screens.menu("Cambiar");
        card = ShadowDialog.getLatestDialog();
        SellTest.pick(screens, SellTest.control(card, "Ed_Desde"), iva);
        SellTest.pick(screens, SellTest.control(card, "Ed_Hasta"), otro);
        SellTest.press(screens, card, "ACEPTAR");
        assertEquals(otro, SellTest.one("SELECT IVA FROM tm_Articulos where Codigo = ?", "101"));

        // the X report's footer (Ayuda, Imprimir, Menu)
        SellTest.close(screens);
        screens.tap("Continuar");
        screens.step();
        screens.slot(3);
        SellScreensTest.readable("X report's footer", screens.button("INX").findViewById(R.id.assist_footer));
    }
}
