package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.ActionBarContainer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.components.cVentaFamiliasAdapterItem;
import com.zenvatix.siodroid.components.cVentaProductosAdapterItem;
import com.zenvatix.siodroid.components.dListaTickets;
import com.zenvatix.siodroid.components.dPlano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The selling screens at a tablet's size, as a person sees them after layout: the main menu, a
 * configuration page, the sale screen (families, products, ticket, keys), the open-tickets screen
 * with a parked ticket (plan, list and key bar) and the checkout each give their areas room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SellScreensTest {

    /** The view is on screen with a width and a height. */
    static <V extends View> V shown(String what, V v) {
        assertTrue(what + " is missing", v != null);
        System.out.println("  " + what + ": " + v.getWidth() + "x" + v.getHeight());
        assertTrue(what + " is not shown", v.isShown());
        assertTrue(what + " has no room: " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
        return v;
    }

    /** The views of the kind under the view. */
    static <V extends View> ArrayList<V> all(View v, Class<V> kind, ArrayList<V> found) {
        if (kind.isInstance(v)) found.add(kind.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), kind, found);
        return found;
    }

    /** Taps the key with the code on the top screen, once it shows with room. */
    static void key(AppStart.Screens screens, String code) {
        for (gsKeyboardPanelKey k : all(screens.top().getWindow().getDecorView(), gsKeyboardPanelKey.class, new ArrayList<gsKeyboardPanelKey>()))
            if (code.equals(k.getCode()) && k.isShown()) {
                shown("key " + code, k).performClick();
                screens.settle();
                return;
            }
        throw new AssertionError("no key " + code + " shows on " + screens.top().getClass().getSimpleName());
    }

    /** The key that shows the word on the top screen, with room. */
    static gsKeyboardPanelKey word(AppStart.Screens screens, String word) {
        for (gsKeyboardPanelKey k : all(screens.top().getWindow().getDecorView(), gsKeyboardPanelKey.class, new ArrayList<gsKeyboardPanelKey>()))
            if (k.isShown() && word.equals(((TextView) k.findViewById(R.id.button_botonera_item_textmain)).getText().toString().replaceAll("\\s+", " ")))
                return shown("key " + word, k);
        throw new AssertionError("no key " + word + " shows on " + screens.top().getClass().getSimpleName());
    }

    /** Holds a finger on the first key that shows in the area (a long press). */
    static void hold(AppStart.Screens screens, View area) {
        for (gsKeyboardPanelKey k : all(area, gsKeyboardPanelKey.class, new ArrayList<gsKeyboardPanelKey>()))
            if (k.isShown() && k.getCode() != null) {
                System.out.println("  [holds key " + k.getCode() + "]");
                shown("key " + k.getCode(), k).performLongClick();
                screens.settle();
                return;
            }
        throw new AssertionError("no key shows to hold");
    }

    /**
     * Each key that shows in the area is in the mode and looks it: its picture alone (Icon), its word alone
     * (Text) or both (IconText); a key with no picture shows its word in each mode. Each word reads.
     */
    static void look(String what, View area, gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode mode) throws Exception {
        boolean picture = mode != gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text, word = mode != gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon;
        int keys = 0;
        for (gsKeyboardPanelKey k : all(shown(what, area), gsKeyboardPanelKey.class, new ArrayList<gsKeyboardPanelKey>()))
            if (k.isShown() && k.getCode() != null) {
                boolean has = (k.getFillState() ? k.getAltImage() : k.getImage()) != null;
                View image = k.findViewById(R.id.button_botonera_item_imagemain);
                TextView text = (TextView) k.findViewById(R.id.button_botonera_item_textmain);
                String seen = what + " " + k.getCode() + " in " + mode + ": picture " + image.isShown() + ", word '" + text.getText() + "' " + text.isShown();
                assertEquals(seen, mode, k.getKeyboardButtonMode());
                assertEquals(seen, picture && has, image.isShown());
                assertEquals(seen, word || !has, text.isShown());
                // with its word the picture gets what the word's two lines leave (none under the host's text sizes)
                if (image.isShown() && !word) shown(what + " " + k.getCode() + " picture", image);
                if (text.isShown()) {
                    assertTrue(seen, text.getText().length() > 0 && !text.getText().toString().startsWith("KB_"));
                    readable(what + " " + k.getCode(), k);
                }
                keys++;
            }
        assertTrue(what + " shows no key", keys > 0);
    }

    /** The receipt that the checkout's preview shows, a line a row. */
    static String preview(pCobro cobro) {
        AbsListView rows = (AbsListView) AppStart.Screens.find(cobro.findViewById(R.id.cobro_preview), AbsListView.class);
        String text = "";
        for (int i = 0; i < rows.getCount(); i++) text += ((com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem) rows.getItemAtPosition(i))._AccessText.getText() + "\n";
        return text;
    }

    /** The rows of a list that show, each with room. */
    static int rows(String what, AbsListView list) {
        shown(what, list);
        for (int i = 0; i < list.getChildCount(); i++) shown(what + " row " + i, list.getChildAt(i));
        return list.getChildCount();
    }

    /** The keys in the area, each on screen with room. */
    static void keys(String what, View area) {
        ArrayList<gsKeyboardPanelKey> keys = all(shown(what, area), gsKeyboardPanelKey.class, new ArrayList<gsKeyboardPanelKey>());
        assertTrue(what + " has no keys", keys.size() > 0);
        for (gsKeyboardPanelKey k : keys)
            if (k.getVisibility() == View.VISIBLE) shown(what + " " + k.getCode(), k);
    }

    /** Each key that shows in the area (an empty cell has no code) says what it does, in a word that is no language key's name, and reads. */
    static void words(String what, View area) throws Exception {
        for (gsKeyboardPanelKey k : all(shown(what, area), gsKeyboardPanelKey.class, new ArrayList<gsKeyboardPanelKey>()))
            if (k.isShown() && k.getCode() != null) {
                TextView word = (TextView) k.findViewById(R.id.button_botonera_item_textmain);
                assertTrue(what + " " + k.getCode() + " shows no word: " + word.getText(), word.isShown() && word.getText().length() > 0 && !word.getText().toString().startsWith("KB_"));
                readable(what + " " + k.getCode(), k);
            }
    }

    /** The ticket shows one line, its text with room. */
    static void oneLine(String what, View ticket) {
        AbsListView lines = (AbsListView) AppStart.Screens.find(shown(what, ticket), android.widget.ListView.class);
        assertEquals(1, rows(what + " lines", lines));
        shown(what + " line text", lines.getChildAt(0).findViewById(R.id.vistaticket_item_textos));
    }

    /** The colour of the ticket's line in the row, on which each colour its texts are painted in (a named line's blue too) reads at 4.5 or more. */
    static int lineColour(String what, AbsListView lines, int row) throws Exception {
        View line = shown(what, lines.getChildAt(row));
        View texts = shown(what + " text", line.findViewById(R.id.vistaticket_item_textos));
        int under = colour(line);
        for (String paint : new String[]{"mTextPaintLine1", "mTextPaintLine2", "mTextPaintLine3", "REMARKCOLOR"}) {
            Object text = AppStart.Screens.field(texts, paint);
            int c = text instanceof android.graphics.Paint ? ((android.graphics.Paint) text).getColor() : (Integer) text;
            double contrast = ColorUtils.calculateContrast(c, under);
            String seen = String.format("%s %s: #%08X on #%08X, contrast %.1f", what, paint, c, under, contrast);
            System.out.println("  " + seen);
            assertTrue(seen, contrast >= 4.5);
        }
        return under;
    }

    /** A finger's swipe across the middle of the view, over half its width: to the right where right, else to the left. */
    static void swipe(AppStart.Screens screens, View v, boolean right) {
        long t = android.os.SystemClock.uptimeMillis();
        float from = v.getWidth() * (right ? 0.2f : 0.8f), by = v.getWidth() * (right ? 0.6f : -0.6f), y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, from + by * i / 10, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, from + by, y, 0));
        screens.settle();
    }

    /** The screen's areas with the ids each show with room, and none covers another on screen. */
    static void apart(Activity screen, int... ids) {
        ArrayList<Rect> seen = new ArrayList<Rect>();
        for (int id : ids) {
            View v = shown(screen.getResources().getResourceEntryName(id), screen.findViewById(id));
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            Rect r = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
            for (Rect s : seen) assertTrue(r + " overlaps " + s, !Rect.intersects(r, s));
            seen.add(r);
        }
    }

    /** Each button that shows under the view (a Button, or a text a person taps) says what it does in a word. */
    static void noBlank(String what, View v) {
        for (TextView t : all(v, TextView.class, new ArrayList<TextView>()))
            if (t.isShown() && (t instanceof android.widget.Button || t.isClickable()))
                assertTrue(what + ": a blank button shows: " + t, t.getText().toString().trim().length() > 0);
    }

    /** The colour the view's background paints (a colour, a shape's fill or tint, a picture's middle pixel); 0 where it paints none. */
    static int colour(View v) throws Exception {
        // the action bar's container paints the background the screen gave the bar
        Drawable d = v instanceof ActionBarContainer ? (Drawable) AppStart.Screens.field(v, "mBackground") : v.getBackground();
        d = d == null ? null : d.getCurrent();
        // a touch ripple without layers paints nothing at rest
        if (d == null || d instanceof RippleDrawable && ((RippleDrawable) d).getNumberOfLayers() == 0) return 0;
        // a combo's spinner and a field's box paint only their underline
        if (v instanceof android.widget.Spinner || v instanceof android.widget.EditText) return 0;
        // a button in the theme's look: its ripple's layer is a shape, set in by an inset, that paints its white fill
        // in the theme's tint (colorButtonNormal)
        if (d instanceof RippleDrawable) d = ((RippleDrawable) d).getDrawable(0);
        if (d instanceof android.graphics.drawable.InsetDrawable) d = ((android.graphics.drawable.InsetDrawable) d).getDrawable();
        Object tint = d instanceof GradientDrawable ? AppStart.Screens.field(d.getConstantState(), "mTint") : null;
        if (tint != null) return ((android.content.res.ColorStateList) tint).getColorForState(d.getState(), ((android.content.res.ColorStateList) tint).getDefaultColor());
        if (d instanceof ColorDrawable) return ((ColorDrawable) d).getColor();
        if (d instanceof GradientDrawable) return ((GradientDrawable) d).getColor().getDefaultColor();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        }
        throw new AssertionError("no plain colour in " + d);
    }

    /**
     * Each text that shows in the view reads on the colour drawn under it (by the nearest background,
     * its own or an ancestor's, that paints one): a contrast of 4.5 or more, WCAG's level for text of
     * normal size, as the labels here are 11 to 15 sp.
     */
    static void readable(String what, View v) throws Exception {
        ArrayList<TextView> texts = new ArrayList<TextView>();
        for (TextView t : all(shown(what, v), TextView.class, new ArrayList<TextView>()))
            if (t.isShown() && t.getText().length() > 0) texts.add(t);
        assertTrue(what + " shows no text", texts.size() > 0);
        for (TextView t : texts) {
            int under = 0;
            for (View p = t; Color.alpha(under) < 255 && p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                under = colour(p);
            double contrast = ColorUtils.calculateContrast(t.getCurrentTextColor(), under);
            String seen = String.format("%s %s: #%08X on #%08X, contrast %.1f", what, t.getText(), t.getCurrentTextColor(), under, contrast);
            System.out.println("  " + seen);
            assertTrue(seen, contrast >= 4.5);
        }
    }

    @Test
    public void theSellingScreensGiveTheirAreasRoom() throws Exception {
        // the settings' manual size switched on with no number: the start keeps the measured 9.4 inches
        AppStart.Screens screens = StartTest.sizeByHand("");
        pMenu menu = (pMenu) screens.top();
        assertEquals(9.43, com.zenvatix.siobase.common.pBasics.screenInches, 0.01);
        assertEquals(6, rows("main menu", (AbsListView) menu.findViewById(R.id.menu_grid)));

        // configuration: its menu; the models page, where the shop (the second model) is picked; three families
        Activity config = screens.slot(1);
        shown("configuration menu", config.findViewById(R.id.mantenimientos_body));
        Activity models = screens.button("MOD");
        AbsListView tiles = (AbsListView) AppStart.Screens.find(models.findViewById(R.id.assistpagebody), android.widget.GridView.class);
        assertEquals(5, rows("models", tiles));
        tiles.performItemClick(tiles.getChildAt(1), 1, tiles.getAdapter().getItemId(1));
        screens.back();
        screens.step();
        assertEquals("2", gsConfigData.GetConfig("CLNT", "MODELO"));
        SellTest.article(screens, "101", "Agua", "2.20");
        SellTest.article(screens, "102", "Cola", "2.50");
        SellTest.article(screens, "103", "Zumo", "3.00");
        screens.tap("Continuar");
        screens.step();

        // the sale screen: families, products, the ticket with its line, the keys
        pVenta venta = (pVenta) screens.slot(2);
        View articulos = shown("products area", venta.findViewById(R.id.venta_lyarticulos));
        ArrayList<cVentaFamiliasAdapterItem> familias = all(articulos, cVentaFamiliasAdapterItem.class, new ArrayList<cVentaFamiliasAdapterItem>());
        assertTrue(familias.size() >= 3);
        for (View f : familias) shown("family", f);
        screens.tap("Bebidas");
        shown("product Agua", AppStart.Screens.find(articulos, "Agua"));
        keys("ticket keys", venta.findViewById(R.id.venta_lyactions));
        keys("lower keys", venta.findViewById(R.id.venta_lyadmob));
        readable("sale's action bar", venta.findViewById(R.id.action_bar));
        readable("families and products", articulos);
        readable("ticket keys", venta.findViewById(R.id.venta_lyactions));
        readable("lower keys", venta.findViewById(R.id.venta_lyadmob));
        // the product's tile pressed: its name turns black; then let go
        View tile = AppStart.Screens.find(articulos, "Agua");
        while (!(tile instanceof cVentaProductosAdapterItem)) tile = (View) tile.getParent();
        ((cVentaProductosAdapterItem) tile).setPressed();
        assertEquals(Color.BLACK, ((TextView) AppStart.Screens.find(tile, "Agua")).getCurrentTextColor());
        ((cVentaProductosAdapterItem) tile).setUnpressed();
        screens.tap("Agua");
        oneLine("ticket", venta.findViewById(R.id.venta_lyticket));
        // the keys say what they do: the sale's, and the line's once its line is tapped
        words("ticket keys", venta.findViewById(R.id.venta_lyactions));
        words("lower keys", venta.findViewById(R.id.venta_lyadmob));
        ((AbsListView) AppStart.Screens.find(venta.findViewById(R.id.venta_lyticket), android.widget.ListView.class)).getChildAt(0).performClick();
        screens.settle();
        words("line keys", venta.findViewById(R.id.venta_lyactions));
        // a long press on a key switches the sale's keypad from both to the pictures alone, then to the words
        // alone, then back to both; the keypad is left on the words alone for the reopened sale below
        View saleKeys = venta.findViewById(R.id.venta_lyactions);
        look("line keys", saleKeys, gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.IconText);
        hold(screens, saleKeys);
        look("line keys", saleKeys, gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon);
        hold(screens, saleKeys);
        look("line keys", saleKeys, gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
        hold(screens, saleKeys);
        look("line keys", saleKeys, gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.IconText);
        hold(screens, saleKeys);
        hold(screens, saleKeys);
        look("line keys", saleKeys, gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
        pVenta left = venta;
        key(screens, "Park2");
        // the header strip and the ticket's header (code, date, amount, tariff, seat) read on their light grey
        readable("sale's header strip", venta.findViewById(R.id.venta_cabecera));
        readable("ticket's header", venta.findViewById(R.id.vistaticket_cabecera1));
        key(screens, "Park");
        screens.step();

        // the open tickets: the plan, the list with the parked ticket, the key bar
        pPlano plano = (pPlano) screens.until(pPlano.class);
        shown("plan", AppStart.Screens.find(plano.findViewById(R.id.plano_center), dPlano.class));
        keys("plan keys", plano.findViewById(R.id.plano_lyadmob));
        screens.tap("LISTA");
        dListaTickets lista = (dListaTickets) AppStart.Screens.find(plano.findViewById(R.id.plano_center), dListaTickets.class);
        rows("open tickets", lista);
        int row = -1;
        for (int i = 0; i < lista.getChildCount(); i++)
            if (lista.getItemAtPosition(i) != null) row = i;
        assertTrue("the parked ticket shows", row >= 0);
        int parked = ((com.zenvatix.siodroid.commons.persistence.sdTicketCabecera) lista.getItemAtPosition(row)).getNumticket();
        lista.performItemClick(lista.getChildAt(row), row, lista.getAdapter().getItemId(row));
        screens.settle();
        View popup = shadowOf(venta.getApplication()).getLatestPopupWindow().getContentView();
        View recuperar = shown("Recuperar", AppStart.Screens.find(popup, "Recuperar"));
        AbsListView actions = (AbsListView) popup.findViewById(R.id.lv_testpop);
        for (int i = 0; i < actions.getChildCount(); i++)
            if (AppStart.Screens.find(actions.getChildAt(i), "Recuperar") == recuperar)
                actions.performItemClick(actions.getChildAt(i), i, actions.getAdapter().getItemId(i));
        screens.step();

        // the ticket reopens on the sale screen, and is charged at the checkout
        venta = (pVenta) screens.until(pVenta.class);
        assertEquals(parked, venta.getIntent().getIntExtra("CODIGO", 0));
        oneLine("reopened ticket", venta.findViewById(R.id.venta_lyticket));
        // the reopened sale's keypad keeps the words alone; a long press brings both back
        assertTrue("the sale opens again", venta != left);
        look("reopened sale's keys", venta.findViewById(R.id.venta_lyactions), gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
        hold(screens, venta.findViewById(R.id.venta_lyactions));
        look("reopened sale's keys", venta.findViewById(R.id.venta_lyactions), gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.IconText);
        key(screens, "Cash");
        pCobro cobro = (pCobro) screens.until(pCobro.class);
        rows("payment methods", (AbsListView) AppStart.Screens.find(cobro.findViewById(R.id.cobro_lymedios), android.widget.GridView.class));
        keys("checkout keys", cobro.findViewById(R.id.cobro_botonera));
        words("checkout keys", cobro.findViewById(R.id.cobro_botonera));
        // the checkout's keypad switches on a long press too (its digits have no picture and keep their word in
        // each mode), and keeps the words-alone mode when the checkout opens again; a long press brings both back
        look("checkout keys", cobro.findViewById(R.id.cobro_botonera), gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.IconText);
        hold(screens, cobro.findViewById(R.id.cobro_botonera));
        look("checkout keys", cobro.findViewById(R.id.cobro_botonera), gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Icon);
        hold(screens, cobro.findViewById(R.id.cobro_botonera));
        look("checkout keys", cobro.findViewById(R.id.cobro_botonera), gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
        shown("Continuar", cobro.findViewById(R.id.buttonSalir)).performClick();
        screens.until(pVenta.class);
        key(screens, "Cash");
        assertTrue("the checkout opens again", screens.until(pCobro.class) != cobro);
        cobro = (pCobro) screens.top();
        look("reopened checkout keys", cobro.findViewById(R.id.cobro_botonera), gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
        hold(screens, cobro.findViewById(R.id.cobro_botonera));
        look("reopened checkout keys", cobro.findViewById(R.id.cobro_botonera), gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.IconText);
        readable("checkout's action bar", cobro.findViewById(R.id.action_bar));
        readable("checkout keys", cobro.findViewById(R.id.cobro_botonera));
        readable("Falta por Pagar", cobro.findViewById(R.id.ll_totalpendiente));
        apart(cobro, R.id.cobro_lylineas, R.id.cobro_preview, R.id.cobro_botonera);
        shown("Finalizar", cobro.findViewById(R.id.buttonFinalizar));
        SellTest.chargeInCash(screens);
        assertEquals(1, AppStart.Screens.count("SELECT Codigo FROM td_CabecerasTicket where FechaCobro <> ''"));

        // a ticket of three Agua and a Cola: its lines have room for three rows
        venta = (pVenta) screens.until(pVenta.class);
        articulos = shown("products area", venta.findViewById(R.id.venta_lyarticulos));
        screens.tap("Bebidas");
        for (int i = 0; i < 3; i++) screens.tap("Agua");
        for (cVentaFamiliasAdapterItem f : all(articulos, cVentaFamiliasAdapterItem.class, new ArrayList<cVentaFamiliasAdapterItem>()))
            if (AppStart.Screens.find(articulos, "Cola") == null) {
                shown("family", f).performClick();
                screens.settle();
            }
        screens.tap("Cola");
        AbsListView lines = (AbsListView) AppStart.Screens.find(venta.findViewById(R.id.venta_lyticket), android.widget.ListView.class);
        assertEquals(4, lines.getAdapter().getCount());
        assertTrue("room for 3 lines: " + lines.getHeight(), lines.getHeight() >= 3 * shown("ticket line", lines.getChildAt(0)).getHeight());
        // the tapped line stands out from the others, its texts read; the sale's keys come back with Park2
        shown("second line", lines.getChildAt(1)).performClick();
        screens.settle();
        assertTrue("the picked line looks like the others", lineColour("picked line", lines, 1) != lineColour("other line", lines, 0));
        key(screens, "Park2");

        // the checkout's buttons say what they do; Fraccionar moves one Agua to a new ticket beside the first
        key(screens, "Cash");
        cobro = (pCobro) screens.until(pCobro.class);
        int[] buttons = {R.id.cobro_bt_dividirticket, R.id.cobro_bt_dividirticket_tickets, R.id.cobro_bt_customer, R.id.cobro_bt_discount, R.id.cobro_bt_drawer,
                R.id.buttonSalir, R.id.buttonProforma, R.id.buttonFinalizar};
        String[] words = {"Dividir", "Fraccionar", "Cliente", "Descuento", "Cajon", "Continuar", "Proforma", "Finalizar"};
        for (int i = 0; i < buttons.length; i++)
            assertEquals(words[i], ((android.widget.TextView) shown(words[i], cobro.findViewById(buttons[i]))).getText().toString());
        noBlank("checkout", cobro.getWindow().getDecorView());
        // the print switch, Proforma and Finalizar wear the keys' colours, and their white text; Dividir the theme's grey
        // button, and its dark text
        for (int id : new int[]{R.id.cobro_bt_imprimirsino, R.id.cobro_bt_dividirticket, R.id.buttonProforma, R.id.buttonFinalizar}) readable("checkout button", cobro.findViewById(id));
        // Dividir, in the row of buttons beside Fraccionar, splits the bill by the diners typed on the keypad: two
        // diners pay 9.10 / 2 = 4.55 each, said in a row that shows under the lines and kept on the ticket's header;
        // Dividir with nothing typed hides the row again and the header keeps no split
        View dividir = cobro.findViewById(R.id.cobro_bt_dividirticket);
        assertTrue("Dividir stands beside Fraccionar", dividir.getParent() == cobro.findViewById(R.id.cobro_bt_dividirticket_tickets).getParent());
        com.zenvatix.siodroid.commons.persistence.sdTicket ticket = (com.zenvatix.siodroid.commons.persistence.sdTicket) AppStart.Screens.field(cobro, "TICKET");
        key(screens, "2");
        shown("Dividir", dividir).performClick();
        screens.settle();
        shown("split row", cobro.findViewById(R.id.cobro_lydividir));
        TextView each = (TextView) cobro.findViewById(R.id.cobro_ed_dividirticket);
        readable("amount each", each);
        assertTrue(each.getText().toString(), each.getText().toString().endsWith(" 2 comensales es 4.55€"));
        assertEquals(2f, ticket.GetCabecera().getDividirEntre(), 0.001);
        shown("Dividir", dividir).performClick();
        screens.settle();
        assertTrue("the split row hides", !cobro.findViewById(R.id.cobro_lydividir).isShown());
        assertEquals(0f, ticket.GetCabecera().getDividirEntre(), 0.001);
        // Dividir by 3, then Fraccionar
        key(screens, "3");
        shown("Dividir", dividir).performClick();
        screens.settle();
        shown("Fraccionar", cobro.findViewById(R.id.cobro_bt_dividirticket_tickets)).performClick();
        // its question's Cancelar and Aceptar read on their placeholders
        screens.settle();
        readable("question's buttons", (View) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok).getParent());
        Activity split = screens.until(pCobroDividirTicket.class);
        AbsListView actual = SellTest.listOf(split.getWindow().getDecorView(), ((com.zenvatix.siodroid.components.cTicketVista) AppStart.Screens.field(split, "CTICKETACTUAL")).GetAdapter());
        AbsListView nuevo = SellTest.listOf(split.getWindow().getDecorView(), ((com.zenvatix.siodroid.components.cTicketVista) AppStart.Screens.field(split, "CTICKETNUEVO")).GetAdapter());
        shown("new ticket's lines", nuevo);
        assertEquals(4, rows("lines to split", actual));
        shown("Agua's line", actual.getChildAt(0)).performClick();
        screens.settle();
        assertEquals(1, rows("new ticket's lines", nuevo));
        assertEquals(3, rows("lines to split", actual));
        screens.tap("Cobrar");
        screens.until(pCobro.class);
        assertEquals("2.20€", ((android.widget.TextView) screens.top().findViewById(R.id.cobro_ed_totalpendiente)).getText().toString());
        SellTest.chargeInCash(screens);
        assertTrue(screens.until(pCobro.class) == cobro);
        assertEquals("6.90€", ((android.widget.TextView) cobro.findViewById(R.id.cobro_ed_totalpendiente)).getText().toString());
        // the rest keeps no split of the whole ticket: none on its receipt (the preview), no split row; Dividir by 2
        // splits the rest, 3.45 each, on the row and on its receipt once paid
        screens.settle();
        assertTrue(preview(cobro), !preview(cobro).contains("DIVIDIDO"));
        assertTrue("the split row hides", !cobro.findViewById(R.id.cobro_lydividir).isShown());
        key(screens, "2");
        shown("Dividir", dividir).performClick();
        screens.settle();
        assertTrue(each.getText().toString(), each.getText().toString().endsWith(" 2 comensales es 3.45€"));
        SellTest.pay(screens, "Efectivo");
        assertTrue(preview(cobro), preview(cobro).matches("(?s).*DIVIDIDO ENTRE +2\nIMPORTE POR PERSONA +3\\.45\n.*"));
        screens.tap("Finalizar");
        screens.step();
        // charged: the first sale's Agua, the moved Agua (2.20 each) and the rest (6.90)
        assertEquals(2, AppStart.Screens.count("SELECT Codigo FROM td_CabecerasTicket where FechaCobro <> '' and abs(Importe - 2.2) < 0.001"));
        assertEquals(1, AppStart.Screens.count("SELECT Codigo FROM td_CabecerasTicket where FechaCobro <> '' and abs(Importe - 6.9) < 0.001"));

        // the cash closing's keys say what they do
        screens.until(pVenta.class);
        SellTest.toMenu(screens);
        screens.slot(4);
        screens.menu("Cerrar");
        words("closing keys", screens.until(com.zenvatix.siodroid.helpers.cCajaCierre.class).findViewById(R.id.cobro_botonera));
    }

    // the app keeps its state in static fields and starts once a process (the pom forks a process a class): its second
    // start here gets a class loader of its own through a package list of its own (no class is in that package)
    @Test
    @Config(qualifiers = "w960dp-h600dp-land", instrumentedPackages = "sevenInch.ownClassLoader")
    public void aSevenInchTabletSellsThreeLinesAndChargesThemAtItsSimpleCheckout() throws Exception {
        AppStart.Screens screens = new AppStart.Screens(System.out);
        // the assistant's region: Alemania, where the receipt always prints (its ALWAYS_PRINT)
        screens.region = "Alemania";
        screens.install();
        // configuration: a receipt printer on the network (this machine) on the devices page
        java.net.ServerSocket socket = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        screens.slot(1);
        ReportsXZTest.networkPrinter(screens, "PRT", socket.getLocalPort());
        screens.tap("Continuar");
        screens.until(pMenu.class);
        // the shop (the second model), three articles
        shop(screens, "101", "Agua", "2.20", "102", "Cola", "2.50", "103", "Zumo", "3.00");

        // the sale at 7 inches, in its simple pages: Agua, Cola and Zumo; a swipe to the right shows the ticket's three lines
        pVenta venta = (pVenta) screens.slot(2);
        for (String a : new String[]{"Agua", "Cola", "Zumo"}) screens.tap(a);
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) AppStart.Screens.find(venta.findViewById(R.id.venta_lyticket), android.support.v4.view.ViewPager.class);
        swipe(screens, shown("sale's pages", pages), true);
        assertEquals(0, pages.getCurrentItem());
        // the window draws its frames (the host draws none by itself): the pages come to rest on the ticket
        View sale = venta.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(sale.getWidth(), sale.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) {
            sale.draw(new android.graphics.Canvas(frame));
            screens.settle();
        }
        AbsListView lines = SellTest.listOf(sale, ((com.zenvatix.siodroid.components.cTicketVista) AppStart.Screens.field(venta, "CTICKET")).GetAdapter());
        assertEquals(3, rows("ticket lines", lines));
        Rect list = new Rect();
        assertTrue("the ticket's lines show", lines.getGlobalVisibleRect(list));
        for (int i = 0; i < 3; i++) within("ticket line " + i, lines.getChildAt(i), list);

        // the checkout takes its simple layout: each button that shows has a handler, says what it does and lies in the window
        key(screens, "Cash");
        pCobro cobro = (pCobro) screens.until(pCobro.class);
        shown("simple checkout", cobro.findViewById(R.id.sell_cobro_body));
        View window = cobro.getWindow().getDecorView();
        inWindow(window, new Rect(0, 0, window.getWidth(), window.getHeight()));
        noBlank("checkout", window);
        readable("checkout's buttons", cobro.findViewById(R.id.sell_cobro_lybotones));
        readable("checkout keys", cobro.findViewById(R.id.cobro_slider));
        // the ticket-type button shows the ticket type's name
        TextView tipo = shown("ticket type", (TextView) cobro.findViewById(R.id.cobro_button_tipoticket));
        assertTrue("the ticket type has no name", tipo.getText().toString().trim().length() > 0);
        // in Alemania the receipt always prints: the print switch says so, in its layout's word on the green of printing
        // on, and reads
        TextView print = shown("print switch", (TextView) cobro.findViewById(R.id.cobro_bt_imprimirsino));
        assertEquals("Imp Activa", print.getText().toString().replaceAll("\\s+", " "));
        readable("print switch", print);

        // Dividir splits the bill by diners: 2 typed on the keypad, then its key; its row shows its button's word
        // and what each of the two pays of the 7.70
        key(screens, "2");
        key(screens, "Dividir");
        shown("split by diners", cobro.findViewById(R.id.cobro_lydividir));
        assertEquals("Dividir", ((TextView) shown("Dividir", cobro.findViewById(R.id.cobro_bt_dividirticket))).getText().toString());
        readable("Dividir", cobro.findViewById(R.id.cobro_bt_dividirticket));
        noBlank("checkout split by diners", window);
        TextView each = shown("each diner's share", (TextView) cobro.findViewById(R.id.cobro_ed_dividirticket));
        assertEquals("El importe a pagar por cada uno de los 2 comensales es 3.85€", each.getText().toString());
        readable("each diner's share", each);

        // Fraccionar, on the keypad's other page, answered Aceptar: the split screen's action bar shows its items' titles,
        // Continuar and Cobrar, as words that read
        key(screens, "Alternate1");
        key(screens, "Fraccionar");
        Activity split = screens.until(pCobroDividirTicket.class);
        SellTest.titles("split screen's action bar", split, "Continuar", "Cobrar");
        // Agua's line moved to the new ticket, charged in cash at its own checkout; then the rest, Cola and Zumo
        AbsListView actual = SellTest.listOf(split.getWindow().getDecorView(), ((com.zenvatix.siodroid.components.cTicketVista) AppStart.Screens.field(split, "CTICKETACTUAL")).GetAdapter());
        shown("Agua's line", actual.getChildAt(0)).performClick();
        screens.settle();
        screens.tap("Cobrar");
        assertTrue("the moved line's checkout opens", screens.until(pCobro.class) != cobro);
        assertEquals("2.20€", ((TextView) screens.top().findViewById(R.id.cobro_ed_totalpendiente)).getText().toString());
        // charged in cash with the checkout's own Finalizar, the key that shows
        shown("Finalizar", AppStart.Screens.find(screens.top().getWindow().getDecorView(), "Finalizar"));
        java.util.concurrent.Future<byte[]> receipt = SellTest.printer(socket);
        SellTest.chargeInCash(screens);
        ReportsXZTest.has(ReportsXZTest.printed(screens, receipt), "TOTAL +2\\.20");
        assertTrue(screens.until(pCobro.class) == cobro);
        assertEquals("5.50€", ((TextView) cobro.findViewById(R.id.cobro_ed_totalpendiente)).getText().toString());
        // the Print key on the keypad's page that shows, found by its word: where the region always prints it keeps
        // printing on, its word and the print switch say so, and the charge's receipt reaches the printer
        word(screens, "Imprimir").performClick();
        screens.settle();
        word(screens, "Imprimir");
        assertEquals("Imp Activa", print.getText().toString().replaceAll("\\s+", " "));
        receipt = SellTest.printer(socket);
        SellTest.chargeInCash(screens);
        ReportsXZTest.has(ReportsXZTest.printed(screens, receipt), "TOTAL +5\\.50", "ORIGINAL");
        assertEquals(1, AppStart.Screens.count("SELECT Codigo FROM td_CabecerasTicket where FechaCobro <> '' and abs(Importe - 2.2) < 0.001"));
        assertEquals(1, AppStart.Screens.count("SELECT Codigo FROM td_CabecerasTicket where FechaCobro <> '' and abs(Importe - 5.5) < 0.001"));
        assertEquals(2, AppStart.Screens.count("SELECT Codigo FROM td_CabecerasTicket where FechaCobro <> ''"));

        // back on the sale, its Acciones: Reimprimir prints the last charge again, marked as a copy
        screens.until(pVenta.class);
        receipt = SellTest.printer(socket);
        action(screens, "Reimprimir");
        ReportsXZTest.has(ReportsXZTest.printed(screens, receipt), "\\*\\*\\* COPIA \\*\\*\\*", "TOTAL +5\\.50");
        // Ticket Regalo, answered Aceptar: each line's name and code, and no price nor total
        receipt = SellTest.printer(socket);
        action(screens, "Ticket Regalo");
        String gift = ReportsXZTest.printed(screens, receipt);
        ReportsXZTest.has(gift, "TICKET REGALO", "Cola\\s+102", "Zumo\\s+103");
        for (String amount : new String[]{"2.50", "3.00", "5.50", "TOTAL"}) assertTrue(amount + " in:\n" + gift, !gift.contains(amount));
    }

    /** On the sale screen: Acciones, then the action with the title in the list that opens. */
    static void action(AppStart.Screens screens, String title) {
        screens.tap("Acciones");
        AbsListView actions = (AbsListView) AppStart.Screens.find(shadowOf(screens.top().getApplication()).getLatestPopupWindow().getContentView(), AbsListView.class);
        for (int i = 0; i < actions.getChildCount(); i++)
            if (AppStart.Screens.find(actions.getChildAt(i), title) != null)
                actions.performItemClick(shown(title, actions.getChildAt(i)), i, actions.getAdapter().getItemId(i));
        screens.settle();
    }

    /** On the configuration: the shop (the second model) on the models page, the articles (code, name, price), then Continuar. */
    static void shop(AppStart.Screens screens, String... codeNamePrice) throws Exception {
        screens.slot(1);
        AbsListView tiles = (AbsListView) AppStart.Screens.find(screens.button("MOD").findViewById(R.id.assistpagebody), android.widget.GridView.class);
        tiles.performItemClick(shown("shop model", tiles.getChildAt(1)), 1, tiles.getAdapter().getItemId(1));
        screens.back();
        screens.step();
        SellTest.article(screens, codeNamePrice);
        screens.tap("Continuar");
        screens.step();
    }

    /** Each view that shows (of a pager, its page in view) lies within the window, and each button that shows and takes a tap has a handler. */
    static void inWindow(View v, Rect window) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) return;
        within("" + v, v, window);
        // the print switch, where the region always prints, takes no tap
        if (v instanceof TextView && v.isClickable())
            assertTrue("a button without a handler: " + v, v.hasOnClickListeners());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (!(v instanceof android.support.v4.view.ViewPager) || ((ViewGroup) v).getChildAt(i).getLeft() == v.getScrollX())
                    inWindow(((ViewGroup) v).getChildAt(i), window);
    }

    /** The view's rectangle on screen lies within the area. */
    static void within(String what, View v, Rect area) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        Rect r = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
        assertTrue(what + " at " + r + " lies outside " + area, area.contains(r));
    }
}
