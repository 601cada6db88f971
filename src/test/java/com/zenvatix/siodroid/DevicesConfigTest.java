package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.AppStart.Screens.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Devices pages and badge login: a card reader configured on the simple devices page
 * logs in the user whose card the users page holds, from a framed reading; the advanced devices
 * page, opened from the simple one's options menu, has its printer card, whose test prints on a
 * network printer (a loopback server), and its way back to the simple page. The assistant's user
 * made an administrator reaches Configure and Statistics, its normal user does not.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesConfigTest {

    /** Picks the entry with the code in a combo's list, as a person taps it; the list's size. */
    static int pick(AppStart.Screens screens, View combo, String code) {
        Spinner s = (Spinner) AppStart.Screens.find(combo, Spinner.class);
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (code.equals(((pCommonClases.ComboBoxData) s.getAdapter().getItem(i)).getItemCodigo())) s.setSelection(i);
        screens.settle();
        return s.getAdapter().getCount();
    }

    static View control(gsGenericData page, String editor) {
        return (View) ((com.zenvatix.siobase.gateway.gsAbstractEditBaseControl) page.GetDataViewFindById("main").EditorCollectionFindByName(editor).getComponentReference()).getComponent();
    }

    /** From a configuration page back to the main menu: back, then the configuration menu's Continue. */
    static void toMenu(AppStart.Screens screens) {
        screens.back();
        screens.step();
        cSiodroidActivity menu = (cSiodroidActivity) screens.top();
        menu.OALIST.onDoAction(menu.CreateAction("Continuar", "Continuar", "aa_continuar"), null, null);
        screens.until(pMenu.class);
    }

    /** The editor of a card's control with the name, in the card's window. */
    static gsEditor editor(View v, String name) {
        if (v instanceof gsEditBaseControl && ((gsEditBaseControl) v).getEditor() != null && name.equals(((gsEditBaseControl) v).getEditor().getEditorName()))
            return ((gsEditBaseControl) v).getEditor();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                gsEditor e = editor(((ViewGroup) v).getChildAt(i), name);
                if (e != null) return e;
            }
        return null;
    }

    /** install(), with a second user on the assistant's users page: Luis, left normal, who logs in. */
    static pMenu installWithAdmin(AppStart.Screens s) throws Exception {
        s.answerModals();
        s.print(s.launch());
        s.until(pIdioma.class);
        s.tap("Español");
        s.until(pPreferences.class);
        // the settings' group title, in the theme's accent, reads on the screen's colour
        android.widget.TextView group = (android.widget.TextView) AppStart.Screens.find(s.top().getWindow().getDecorView(), "SIODROIDSERVER");
        double contrast = android.support.v4.graphics.ColorUtils.calculateContrast(SellScreensTest.shown("group title", group).getCurrentTextColor(), SellScreensTest.colour(s.top().getWindow().getDecorView()));
        assertTrue("group title's contrast " + contrast, contrast >= 4.5);
        s.back();
        pAssist assist = (pAssist) s.until(pAssist.class);
        // the pages before the users page, as install() passes them
        for (int i = 0; i < 10 && !"UsuariosSimple".equals(String.valueOf(field(assist, "AssistPage"))); i++) {
            Object before = field(assist, "AssistPage");
            // the devices page's rows and the company page's picked format read on their placeholders
            if ("DispositivosSimple".equals(before.toString())) SellScreensTest.readable("devices rows", assist.findViewById(R.id.assist_mainlayout));
            if ("InfoEmpresa".equals(before.toString())) SellScreensTest.readable("Formato 1", AppStart.Screens.find(assist.getWindow().getDecorView(), "Formato 1"));
            assist.ClickSiguiente.onClick(null);
            s.settle();
            if (field(assist, "AssistPage") == before) {
                AppStart.Screens.choose(AppStart.Screens.currentPage(assist), before.toString());
                assist.ClickSiguiente.onClick(null);
                s.settle();
            }
        }
        // Ana as install() gives her (administrator, picked in her access combo), and Luis, left normal
        gsGenericData users = (gsGenericData) AppStart.Screens.currentPage(assist);
        AppStart.Screens.choose(users, "UsuariosSimple");
        // the access combo offers what the page tells apart: normal and administrator
        assertEquals("NA", SellTest.codes(control(users, "Ed_TipoAcceso_1")));
        AppStart.Screens.set(users, "Ed_Nombre_1", "Luis");
        AppStart.Screens.set(users, "Ed_Password_1", "5678");
        // the users' rows, then the tariffs' rows, read on their placeholders
        SellScreensTest.readable("users rows", assist.findViewById(R.id.assist_mainlayout));
        assist.ClickSiguiente.onClick(null);
        s.settle();
        assertEquals("TarifasSimple", field(assist, "AssistPage").toString());
        SellScreensTest.readable("tariffs rows", assist.findViewById(R.id.assist_mainlayout));
        s.assistant(assist);
        s.until(pLoginNew.class);
        s.login("Luis", "5678");
        return menu(s);
    }

    /** Follows the run back to the main menu alone, as install() ends. */
    static pMenu menu(AppStart.Screens s) {
        for (int i = 0; i < 30 && !(s.top() instanceof pMenu && s.stack.size() == 1); i++)
            if (!s.step()) break;
        return (pMenu) s.top();
    }

    /** Whether the main menu's slot shows enabled. */
    static boolean slotShown(pMenu menu, int position) {
        View slot = ((android.widget.GridView) menu.findViewById(R.id.menu_grid)).getChildAt(position);
        return slot.isShown() && slot.getWidth() > 0 && slot.isEnabled();
    }

    @Test
    public void aFramedCardLogsInAndThePrinterCardPrintsItsTest() throws Exception {
        final ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread t = new Thread() {
            public void run() {
                try (Socket s = printer.accept()) {
                    InputStream in = s.getInputStream();
                    for (int b = in.read(); b >= 0; b = in.read()) printed.write(b);
                } catch (Exception e) { /* test over */ }
            }
        };
        t.setDaemon(true);
        t.start();
        File reader = File.createTempFile("cardreader", ".tty");
        reader.deleteOnExit();
        System.setProperty("serialport.path.ttyS0", reader.getPath());

        AppStart.Screens screens = new AppStart.Screens(System.out);
        // Luis, a normal user, does not reach Configure (1) and Statistics (3); Ana, an administrator, does
        pMenu menu = installWithAdmin(screens);
        assertTrue(!slotShown(menu, 1) && !slotShown(menu, 3));
        screens.slot(0);
        screens.login("Ana", "1234");
        menu = menu(screens);
        assertTrue(slotShown(menu, 1) && slotShown(menu, 3));
        screens.slot(1);

        // the card reader on the simple devices page: serial, its model, the first port
        gsGenericData simple = (gsGenericData) field(screens.button("DIS"), "aDSI");
        pick(screens, control(simple, "Ed_Tipo_WAN"), "0");
        assertTrue(pick(screens, control(simple, "Ed_Device_WAN"), "WAN00001") > 0);
        pick(screens, control(simple, "Ed_Port_WAN"), "/dev/ttyS0");
        // its rows, as the configuration menu shows the page
        SellScreensTest.readable("devices page rows", screens.top().findViewById(R.id.assist_mainlayout));
        screens.top().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        screens.step();

        // the printer card of the advanced page, opened from the simple one: a network printer, its address, the test
        pMantenimientosLauncher launcher = (pMantenimientosLauncher) screens.button("DIS");
        screens.menu("MODO AVANZADO");
        gsGenericData advanced = (gsGenericData) field(launcher, "aDEV");
        assertTrue(advanced != null && field(launcher, "aDSI") == null);
        // its device cards, without the simple page's connection kinds
        View decor = launcher.getWindow().getDecorView();
        assertTrue(AppStart.Screens.find(decor, "Impresora de Tickets").isShown() && AppStart.Screens.find(decor, "Tipo de Conexion") == null);
        // the cards' captions read on their placeholders
        SellScreensTest.readable("device cards", (View) AppStart.Screens.find(decor, "Impresora de Tickets").getParent().getParent().getParent());
        ((gsAbstractEditGridView) advanced.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Devices").getComponentReference())
                .onControlSelectListener.onSelect(null, "PRT", false, 0);
        screens.settle();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        pick(screens, (View) field(card, "ComboModelos"), "PRT00003");
        ((EditText) AppStart.Screens.find((View) field(card, "NetworkAddress"), EditText.class)).setText("127.0.0.1:" + printer.getLocalPort());
        AppStart.Screens.find((View) field(card, "ButtonComprobarNetwork"), android.widget.Button.class).performClick();
        for (int i = 0; i < 40 && !printed.toString("ISO-8859-1").contains("OK"); i++) screens.settle();
        // after its title the page sets its size (setCharSize 1 1: ESC ! n from the ESC/POS driver) before its rule
        String page = printed.toString("ISO-8859-1");
        assertTrue(page, page.substring(page.indexOf("TEST"), page.indexOf("----")).contains("\u001b!"));
        card.dismiss();
        screens.settle();
        // back to the simple page
        screens.menu("MODO SIMPLE");
        assertTrue(field(launcher, "aDEV") == null && field(launcher, "aDSI") != null);
        assertTrue(AppStart.Screens.find(decor, "Tipo de Conexion").isShown());
        screens.back();
        screens.step();

        // the user's card on the users page
        gsGenericData users = (gsGenericData) field(screens.button("USR"), "aUSR");
        com.zenvatix.siobase.common.pCursor c = users.GetDataSourceFindById("main").GetCursor();
        for (c.moveToFirst(); !"Ana".equals(c.getCursor().getString(c.getCursor().getColumnIndex("Nombre"))); ) c.moveToNext();
        String ana = c.getCursor().getString(c.getCursor().getColumnIndex("Codigo"));
        users.ODAEL.OnDataActionExecute(users.GetDataActionFindById("main").ActionCollectionFindByName("Edit"));
        screens.settle();
        View userCard = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // its Eliminar wears the picked tiles' orange, and its white text reads on it
        SellScreensTest.readable("Eliminar", AppStart.Screens.find(userCard, "ELIMINAR"));
        editor(userCard, "Ed_CodigoTarjeta").SetCurrentValue("5551234");
        gsEditor ok = editor(userCard, "BTOK");
        ok.onEditorControlClickListener.onClick(null, ok);
        screens.settle();
        toMenu(screens);

        // the card swiped on the reader, framed as the model's BEGINCHAR / ENDCHAR say
        int toasts = ShadowToast.shownToastCount();
        try (FileOutputStream swipe = new FileOutputStream(reader, true)) {
            swipe.write("%5551234?\r\n".getBytes());
        }
        for (int i = 0; i < 10 && ShadowToast.shownToastCount() == toasts; i++) screens.settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(ana, cMain.USUARIO);
    }
}
