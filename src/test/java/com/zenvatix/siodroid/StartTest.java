package com.zenvatix.siodroid;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.forms.sioDialogV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The app's start, as the README's start command runs it (AppStart): a first run, then the start after the assistant. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp", shadows = StartTest.FramedWebView.class)
    public void aFreshInstallGoesThroughTheAssistantAndRestartsToTheMainMenu() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        AppStart.Screens screens = new AppStart.Screens(new PrintStream(printed, true));
        ArrayList<String> checked = new ArrayList<String>();
        screens.dialogs = pages(checked);

        pMenu menu = screens.install();

        String run = printed.toString();
        int demo = run.indexOf("Faltan"), eula = run.indexOf("EULACAPTION"), splash = run.indexOf("=== pSplash"),
                created = run.indexOf("bbddcreadacorrectamente"), assist = run.indexOf("=== pAssist"),
                restart = run.indexOf("<-- the app restarts"), second = run.indexOf("=== pSplash", restart),
                login = run.indexOf("=== pLoginNew", second), main = run.indexOf("=== pMenu", login);
        assertTrue(run, demo >= 0 && demo < eula && eula < splash && splash < created && created < assist);
        // on a phone's 360x640 the EULA and What's New gave their page the whole body, down to ACEPTAR, which went on
        assertEquals(checked.toString(), 2, checked.size());
        // the second start: the splash ends with its result, the login, then the main menu with its slots
        assertTrue(run, assist < restart && restart < second && second < login && login < main);
        assertTrue(run, run.indexOf("<-- pSplash closes (result 1)", second) > 0);
        assertTrue(run, run.substring(main).contains("VENDER") && run.substring(main).contains("ESTADISTICAS"));
        assertEquals(1, screens.stack.size());
        assertTrue(cMain.context.getSharedPreferences("languagedef", 0).getInt("IDIOMA", -1) >= 0);
        assertEquals("Ana", cMain.USUARIO_NOMBRE);
        android.widget.GridView grid = menu.findViewById(R.id.menu_grid);
        assertTrue(grid.getChildCount() > 0 && grid.getAdapter().isEnabled(2));
        // the menu is painted in the app's colours (cInterface gives red for a colour res/ lacks), each slot with its icon
        assertNotEquals(Color.RED, ((ColorDrawable) menu.findViewById(R.layout.menu).getBackground()).getColor());
        android.view.View slot = grid.getChildAt(0);
        assertNotEquals(Color.RED, ((android.widget.TextView) slot.findViewById(R.id.menu_item_textmain)).getCurrentTextColor());
        assertNotNull(((android.widget.ImageView) slot.findViewById(R.id.menu_item_image)).getDrawable());
        SellScreensTest.readable("main menu's action bar", menu.findViewById(R.id.action_bar));
        // the tiles' two lines and the header strip read on the menu's light greys
        SellScreensTest.readable("main menu's tiles", grid);
        SellScreensTest.readable("main menu's header strip", menu.findViewById(R.id.menu_cabecera));
    }

    // the fresh install below runs as a process of its own (the app keeps its state in static fields, README): a
    // package to instrument of its own, which holds nothing, gives the method a class loader of its own
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land", instrumentedPackages = "startTest.sevenInches", shadows = StartTest.FramedWebView.class)
    public void aScreenSizeOf7InchesSetByHandGivesTheNextStartTheSimpleSaleAndCheckout() throws Exception {
        // 1280x800 measures 9.4 inches; the fresh install's settings set the size by hand to 7, the start after the assistant takes it
        ArrayList<String> checked = new ArrayList<String>();
        AppStart.Screens screens = sizeByHand("7", pages(checked));
        assertEquals(7, pBasics.screenInches, 0.001);
        // at 1280x800 too, the EULA and What's New gave their page the whole body, down to ACEPTAR, which went on
        assertEquals(checked.toString(), 2, checked.size());
        // the shop model (the sale opens from the menu) and an article
        SellScreensTest.shop(screens, "101", "Agua", "2.20");
        // the sale is a phone's: the ticket and the products on two pages, no products area beside the ticket
        pVenta venta = (pVenta) screens.slot(2);
        assertEquals(View.GONE, venta.findViewById(R.id.venta_lyleft).getVisibility());
        SellScreensTest.shown("sale's pages", AppStart.Screens.find(venta.findViewById(R.id.venta_lyticket), android.support.v4.view.ViewPager.class));
        screens.tap("Agua");
        SellScreensTest.key(screens, "Cash");
        // the checkout is the simple one, its buttons and keys say what they do, and it charges the ticket in cash
        pCobro cobro = (pCobro) screens.until(pCobro.class);
        SellScreensTest.shown("simple checkout", cobro.findViewById(R.id.sell_cobro_body));
        SellScreensTest.noBlank("checkout", cobro.getWindow().getDecorView());
        SellScreensTest.words("checkout keys", cobro.findViewById(R.id.cobro_slider));
        SellTest.chargeInCash(screens);
        assertEquals(1, AppStart.Screens.count("SELECT Codigo FROM td_CabecerasTicket where FechaCobro <> ''"));
    }

    /** A fresh install whose settings screen sets the size by hand: the switch on, the inches typed in their entry (untouched where empty). */
    static AppStart.Screens sizeByHand(String inches) {
        return sizeByHand(inches, null);
    }

    /** The same fresh install, with what a person checks on the dialogs the run answers. */
    static AppStart.Screens sizeByHand(String inches, Consumer<android.app.Dialog> dialogs) {
        AppStart.Screens screens = new AppStart.Screens(System.out);
        screens.dialogs = dialogs;
        screens.settings = () -> {
            setting(screens, R.string.config_pref_dimmension_manual);
            if (inches.isEmpty()) return;
            setting(screens, R.string.pulgadas);
            android.app.Dialog entry = ShadowDialog.getLatestDialog();
            SellTest.type(SellScreensTest.shown("inches field", entry.findViewById(android.R.id.edit)), inches);
            SellScreensTest.shown("OK", entry.findViewById(android.R.id.button1)).performClick();
            screens.settle();
        };
        screens.install();
        return screens;
    }

    /** Checks each EULA's or What's New's page (a sioDialogV3 of kind WhatsNew; page below) that the run answers; the captions checked land in the list. */
    static Consumer<android.app.Dialog> pages(List<String> checked) {
        return d -> {
            if (d instanceof sioDialogV3 && ((sioDialogV3) d).getDialogKind() == pEnum.sioDialogKind.WhatsNew)
                try {
                    checked.add(page((sioDialogV3) d));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
        };
    }

    /**
     * The EULA's or What's New's dialog (lsiowhatsnew) gives the web view that scrolls its page the whole body: the view
     * shows, from just below the caption row (linearLayout3) down to the top of the buttons' grid (within a pixel), with
     * real height, its top above the body's middle (it began at the middle when the empty ScrollView kept the upper half
     * of the body for itself); ACEPTAR shows in the grid with its word and reads. Returns the caption.
     */
    static String page(sioDialogV3 dialog) throws Exception {
        String caption = dialog.getCaption();
        View page = SellScreensTest.shown(caption + "'s page", dialog.findViewById(R.id.lsiopopup_web));
        int[] at = new int[2];
        dialog.findViewById(R.id.linearLayout3).getLocationOnScreen(at);
        int body = at[1] + dialog.findViewById(R.id.linearLayout3).getHeight();
        dialog.findViewById(R.id.lsiopopup_piegrid).getLocationOnScreen(at);
        int buttons = at[1];
        page.getLocationOnScreen(at);
        String seen = caption + ": page " + at[1] + "-" + (at[1] + page.getHeight()) + ", body " + body + "-" + buttons;
        System.out.println("  " + seen);
        assertTrue(seen, Math.abs(at[1] - body) <= 1 && Math.abs(at[1] + page.getHeight() - buttons) <= 1
                && page.getHeight() > 100 && at[1] < (body + buttons) / 2);
        String accept = dialog.getContext().getString(R.string.Aceptar).toUpperCase();
        SellScreensTest.readable(caption + "'s " + accept, AppStart.Screens.find(dialog.findViewById(R.id.lsiopopup_piegrid), accept));
        return caption;
    }

    /**
     * The web view takes the frame its layout gives it, as on a device: WebView.setFrame hands the frame to the browser
     * engine, which sets it back through View's own setFrame; the host's engine does nothing, so without this every web
     * view stays a 0x0 rectangle at 0,0 whatever room its layout gives it.
     */
    @Implements(WebView.class)
    public static class FramedWebView extends ShadowWebView {
        @RealObject
        WebView real;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
        }
    }

    /** View's own setFrame, which stores the view's rectangle. */
    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    /** Taps the settings row with the title, where it shows enabled, the list scrolled down to it. */
    static void setting(AppStart.Screens screens, int title) {
        android.widget.ListView list = screens.top().findViewById(android.R.id.list);
        String text = screens.top().getString(title);
        for (int scroll = 0; scroll < 5; scroll++) {
            for (int i = 0; i < list.getChildCount(); i++)
                if (AppStart.Screens.find(list.getChildAt(i), text) != null && list.getChildAt(i).isEnabled()) {
                    System.out.println("  [taps " + text + "]");
                    list.performItemClick(SellScreensTest.shown(text, list.getChildAt(i)), list.getFirstVisiblePosition() + i, 0);
                    screens.settle();
                    return;
                }
            list.scrollListBy(list.getHeight() / 2);
            screens.settle();
        }
        throw new AssertionError("no " + text + " shows enabled in the settings");
    }
}
