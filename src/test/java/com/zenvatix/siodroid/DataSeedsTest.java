package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.AppStart.Screens.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenvatix.siobase.data.gsGenericData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rows the schema seeds on a fresh install: the ADMIN user that logs in and that the
 * admin-password page (US2) finds, and the region's payment methods, which the payment-method page
 * (MED) edits and saves.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSeedsTest {

    @Test
    public void theAdminUserLogsInAndItsPasswordPageFindsItAndACashMethodIsEdited() throws Exception {
        AppStart.Screens screens = new AppStart.Screens(System.out);
        screens.install();
        // identify as ADMIN (no password yet)
        screens.slot(0);
        screens.tap("ADMIN");
        screens.until(pMenu.class);
        assertEquals("ADMIN", cMain.USUARIO);

        // its password page: a wrong current password is refused, so the user was found
        screens.slot(1);
        Activity page = screens.button("US2");
        SellTest.type(SellTest.control(page, "Ed_PWDACT"), "0000");
        SellTest.type(SellTest.control(page, "Ed_PWDNUEVO0"), "5678");
        SellTest.type(SellTest.control(page, "Ed_PWDNUEVO1"), "5678");
        screens.answering = false;
        screens.tap(cCommon.getLanguageString(R.string.Cambiar));
        Dialog message = ShadowDialog.getLatestDialog();
        assertNotNull(AppStart.Screens.find(message.getWindow().getDecorView(), cCommon.getLanguageString(R.string.La_contrasenya_actual_no_es_correcta_)));
        message.findViewById(R.id.common_button_ok).performClick();
        screens.answering = true;
        SellTest.close(screens);

        // the cash method: its name changed on its edit card and saved
        gsGenericData medios = (gsGenericData) field(screens.button("MED"), "aMED");
        // the list view of the page, its row of cash
        screens.tap("Vista Rejilla");
        GridView rows = (GridView) ((ViewGroup) AppStart.Screens.find(SellTest.control(screens.top(), "Gr_Pagos"), GridView.class).getParent()).getChildAt(2);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (AppStart.Screens.find(rows.getChildAt(i), "Efectivo") != null) rows.performItemClick(rows.getChildAt(i), i, i);
        screens.settle();
        Dialog card = SellTest.action(screens, medios, "main", "Edit");
        // its kinds, deferred (A) among them, which a customer's debt counts
        assertEquals("CTVRPA", SellTest.codes(SellTest.control(card, "Ed_Tipo")));
        SellTest.type(SellTest.control(card, "Ed_Nombre"), "Contado");
        SellTest.press(screens, card, "ACEPTAR");
        assertEquals("Contado", SellTest.one("SELECT Nombre FROM tm_MediosPago where Tipo = 'C'"));
        assertEquals("S", SellTest.one("SELECT Imprimir FROM tm_MediosPago where Tipo = 'C'"));
    }
}
