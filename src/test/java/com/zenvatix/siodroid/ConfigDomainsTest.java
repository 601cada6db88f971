package com.zenvatix.siodroid;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Configuration pages whose forms name data domains: a new record takes its code from its NEXT domain; the SFTP page. */
@RunWith(RobolectricTestRunner.class)
public class ConfigDomainsTest {

    @Test
    public void aCurrencyTakesItsNextCodeAndTheSftpPageSavesItsSwitches() {
        AppStart.Screens screens = new AppStart.Screens(System.out);
        screens.install();
        screens.slot(1);
        screens.button("DIV");
        // the region's currency is "1": the insert card offers "2"
        View fab = AppStart.Screens.find(screens.top().getWindow().getDecorView(), android.support.design.widget.FloatingActionButton.class);
        fab.performClick();
        screens.settle();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("2", field(card, "Codigo (*)").getText().toString());
        type(field(card, "Nombre (*)"), "Libra");
        tapOn(screens, card, "ACEPTAR");
        assertEquals("Libra", divisa("2").getAsString("Nombre"));

        // tapping the new currency twice opens its card for editing
        for (int i = 0; i < 2 && ShadowDialog.getLatestDialog() == card; i++) tapItem(screens, "Libra");
        card = ShadowDialog.getLatestDialog();
        type(field(card, "Nombre (*)"), "Libra esterlina");
        tapOn(screens, card, "ACEPTAR");
        assertEquals("Libra esterlina", divisa("2").getAsString("Nombre"));
        close(screens);

        // the SFTP page, offered in the Canarias region
        screens.button("REG");
        tapItem(screens, "Canarias");
        close(screens);
        screens.button("SFTP");
        // its password card: the right password opens the page
        EditText pw = (EditText) AppStart.Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        pw.setText("900123456");
        pw.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        screens.settle();
        View page = screens.top().getWindow().getDecorView();
        // export off: the other switches wait; each switch turns on the next
        assertEquals("Desactivado", toggle(page, "Permitir_exportacion", false).getText().toString());
        assertFalse(toggle(page, "Transferencia_sftp", false).isEnabled());
        assertEquals("Activado", toggle(page, "Permitir_exportacion", true).getText().toString());
        assertEquals("Activado", toggle(page, "Transferencia_sftp", true).getText().toString());
        assertEquals("Automático", toggle(page, "Transferencia_automatica", true).getText().toString());
        String[][] sftp = {{"SFTP_HOST", "127.0.0.1"}, {"SFTP_PORT", "2222"}, {"SFTP_USER", "ana"}, {"SFTP_PASS", "secreta"}};
        for (String[] f : sftp) type((EditText) AppStart.Screens.find((View) AppStart.Screens.find(page, f[0]).getParent(), EditText.class), f[1]);
        // leaving the page asks to keep the changes: yes
        close(screens);
        String[][] stored = {{"EXP_JSON_ESTADO", "A"}, {"EXP_JSON_SFTP_ESTADO", "A"}, {"EXP_JSON_SFTP_MODO", "A"},
                {"EXP_SFTP_HOST", "127.0.0.1"}, {"EXP_SFTP_PORT", "2222"}, {"EXP_SFTP_USER", "ana"}, {"EXP_SFTP_PASS", "secreta"}};
        for (String[] c : stored) assertEquals(c[0], c[1], gsConfigData.GetConfig("CLNT", c[0]));
    }

    /** The button of the switch with the label, tapped when asked. */
    static android.widget.Button toggle(View page, String label, boolean tap) {
        android.widget.Button b = (android.widget.Button) AppStart.Screens.find((View) AppStart.Screens.find(page, label).getParent(), android.widget.Button.class);
        if (tap) b.performClick();
        return b;
    }

    /** Taps the page's close button (the launcher's footer): the page may keep its changes. */
    static void close(AppStart.Screens screens) {
        screens.top().findViewById(101).performClick();
        screens.step();
    }

    /** Taps the item of a list or grid that shows the text. */
    static void tapItem(AppStart.Screens screens, String text) {
        View item = AppStart.Screens.find(screens.top().getWindow().getDecorView(), text);
        assertNotNull(text, item);
        while (!(item.getParent() instanceof android.widget.AdapterView)) item = (View) item.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
        int pos = list.getPositionForView(item);
        list.performItemClick(item, pos, list.getItemIdAtPosition(pos));
        screens.settle();
    }

    static ContentValues divisa(String codigo) {
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        ContentValues row = ds.getRecord("tm_Divisas", "Codigo = ?", new String[]{codigo});
        ds.CloseDataConnection();
        assertNotNull(row);
        return row;
    }

    /** The text field of a card that follows its label. */
    static EditText field(Dialog card, String label) {
        View l = AppStart.Screens.find(card.getWindow().getDecorView(), label);
        assertNotNull(label, l);
        return (EditText) AppStart.Screens.find((View) l.getParent(), EditText.class);
    }

    /** A person taps the field, types and leaves it. */
    static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    static void tapOn(AppStart.Screens screens, Dialog card, String text) {
        AppStart.Screens.find(card.getWindow().getDecorView(), text).performClick();
        screens.settle();
    }
}
