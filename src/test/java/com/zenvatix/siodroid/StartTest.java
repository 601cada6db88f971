package com.zenvatix.siodroid;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's start, as the README's start command runs it (AppStart): a first run, then the start after the assistant. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aFreshInstallGoesThroughTheAssistantAndRestartsToTheMainMenu() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        AppStart.Screens screens = new AppStart.Screens(new PrintStream(printed, true));

        pMenu menu = screens.install();

        String run = printed.toString();
        int demo = run.indexOf("Faltan"), eula = run.indexOf("EULACAPTION"), splash = run.indexOf("=== pSplash"),
                created = run.indexOf("bbddcreadacorrectamente"), assist = run.indexOf("=== pAssist"),
                restart = run.indexOf("<-- the app restarts"), second = run.indexOf("=== pSplash", restart),
                login = run.indexOf("=== pLoginNew", second), main = run.indexOf("=== pMenu", login);
        assertTrue(run, demo >= 0 && demo < eula && eula < splash && splash < created && created < assist);
        // the EULA and What's New (lsiowhatsnew) left the web view that scrolls their page its half of the body, from the
        // empty ScrollView's bottom down to the buttons (the host lays out no web view itself)
        int pages = 0;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof com.zenvatix.siobase.components.forms.sioDialogV3 && ((com.zenvatix.siobase.components.forms.sioDialogV3) d).getDialogKind() == com.zenvatix.siobase.common.pEnum.sioDialogKind.WhatsNew) {
                android.view.View body = (android.view.View) d.findViewById(R.id.lsiopopup_cuerpo).getParent(), page = d.findViewById(R.id.lsiopopup_web);
                String seen = ((com.zenvatix.siobase.components.forms.sioDialogV3) d).getCaption() + ": body " + body.getTop() + "-" + body.getBottom() + ", buttons from " + d.findViewById(R.id.lsiopopup_piegrid).getTop();
                assertTrue(seen, page.getVisibility() == android.view.View.VISIBLE && body.getHeight() > 100 && d.findViewById(R.id.lsiopopup_piegrid).getTop() - body.getBottom() >= body.getHeight() - 1);
                pages++;
            }
        assertEquals(2, pages);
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
}
