package com.zenvatix.siodroid.exporters;

import static com.zenvatix.siodroid.AppStart.Screens.find;
import static com.zenvatix.siodroid.AppStart.Screens.count;
import static com.zenvatix.siodroid.AppStart.Screens.field;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.AppStart;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.assist.aArticulos;
import com.zenvatix.siodroid.pCobro;
import com.zenvatix.siodroid.pMantenimientos;
import com.zenvatix.siodroid.pMenu;
import com.zenvatix.siodroid.pVenta;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * What the payment tests do as a person after a fresh install: set the shop up on the
 * configuration pages (region, model 2, an article, the payment terminal), sell and charge at
 * checkout; and what they read back (the messages shown, the paid tickets).
 */
abstract class PaymentsScreens {

    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final AppStart.Screens screens = new AppStart.Screens(new PrintStream(new OutputStream() {
        @Override
        public void write(int b) {
            printed.write(b);
            System.out.write(b);
        }
    }, true, StandardCharsets.UTF_8));

    boolean told(String message) {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8).contains(message);
    }

    /** Tickets charged (a discarded empty ticket, state D, carries its date there too). */
    static int paidTickets() {
        return count("SELECT Codigo FROM td_CabecerasTicket WHERE Estado <> 'D' AND FechaCobro IS NOT NULL AND FechaCobro <> ''");
    }

    /** The device's back key: a configuration page asks to save and closes. */
    void backKey() {
        screens.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screens.step();
    }

    /** Taps the entry with the code in a page's combo. */
    void pick(gsGenericData page, String editor, String code) {
        gsAbstractEditComboBox c = (gsAbstractEditComboBox) page.GetDataViewFindById("main").EditorCollectionFindByName(editor).getComponentReference();
        Spinner s = (Spinner) find((View) c.getComponent(), Spinner.class);
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (code.equals(((pCommonClases.ComboBoxData) s.getAdapter().getItem(i)).getItemCodigo())) s.setSelection(i);
        screens.settle();
    }

    /** Taps the button at the position on a grid page (models, regions). */
    void choose(String page, Class<?> kind, int position) throws Exception {
        java.lang.reflect.Field g = kind.getDeclaredField("eGV");
        g.setAccessible(true);
        ((gsAbstractEditGridView) g.get(field(screens.top(), page))).setSelectedElement(position);
        backKey();
    }

    /** A fresh install set up as a shop (model 2) with the article D1 "Cafe" (its price asked at each sale) made on the articles page, then moved to the region with the name if one is given. */
    void shop(String region) throws Exception {
        screens.install();
        screens.slot(1);
        screens.button("MOD");
        choose("aMOD", com.zenvatix.siodroid.assist.aModelos.class, 1);
        screens.button("ART");
        aArticulos page = (aArticulos) field(screens.top(), "aART");
        aArticulos.aFamilias_Card familia = page.new aFamilias_Card(page.getWindowParent(), screens.top());
        card(familia, page, "main", new String[][] {{"Ed_Codigo", "90"}, {"Ed_Nombre", "Bebidas"}});
        aArticulos.aArticulos_Card articulo = page.new aArticulos_Card(page.getWindowParent(), screens.top());
        card(articulo, page, "articulos", new String[][] {{"Ed_Codigo", "D1"}, {"Ed_Nombre", "Cafe"}, {"Ed_Familia", "90"}, {"Ed_Iva", "1"}, {"Ed_Iva2", "1"}, {"Ed_PrecioLibre", "S"}});
        screens.back();
        screens.until(pMantenimientos.class);
        if (region != null) {
            screens.button("REG");
            List<?> regions = ((gsAbstractEditGridView) field(field(screens.top(), "aREG"), "eGV")).getButtons();
            for (int i = 0; i < regions.size(); i++)
                if (region.equals(((pButtonSimple) regions.get(i)).Nombre)) choose("aREG", com.zenvatix.siodroid.assist.aRegiones.class, i);
            screens.until(pMantenimientos.class);
        }
    }

    /** A new-record card as the page's Insert opens it: filled in and accepted. */
    void card(gsGenericData card, aArticulos page, String view, String[][] values) {
        card.setCardKind(pEnum.CardKind.Insert);
        card.setCardParent(page.getWindowParent());
        card.setDataSources(page.getDataSources());
        card.CreateLayout(view);
        screens.settle();
        for (String[] v : values) card.GetDataViewFindById(view).EditorCollectionFindByName(v[0]).SetCurrentValue(v[1]);
        gsEditor ok = card.GetDataFooterFindByIdNoCreate(view).EditorCollectionFindByName("BTOK");
        ok.onEditorControlClickListener.onClick(null, ok);
        screens.settle();
    }

    /** On the devices page: the payment terminal's connection, model and port (a serial port from its list, or an address), saved. */
    void terminal(String connection, String model, String port) throws Exception {
        screens.button("DIS");
        gsGenericData page = (gsGenericData) field(screens.top(), "aDSI");
        pick(page, "Ed_Tipo_TEF", connection);
        pick(page, "Ed_Device_TEF", model);
        if (port != null && port.startsWith("/dev/")) pick(page, "Ed_Port_TEF", port);
        else if (port != null) page.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_TEF").SetCurrentValue(port);
        backKey();
        screens.until(pMantenimientos.class);
    }

    /** The configuration page offers the button with the code. */
    boolean offers(String code) throws Exception {
        for (Object e : (List<?>) field(screens.top(), "Editores"))
            if (((gsEditor) e).getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid && ((gsEditor) e).getComponentReference() != null)
                for (Object b : ((gsAbstractEditGridView) ((gsEditor) e).getComponentReference()).getButtons())
                    if (code.equals(((pButtonSimple) b).Codigo)) return true;
        return false;
    }

    /** Back to the main menu. */
    void menu() {
        for (int i = 0; i < 4 && !(screens.top() instanceof pMenu); i++) {
            screens.back();
            screens.step();
        }
    }

    /** From the main menu: a sale of D1 at 2.50 (its free price typed in), checkout, the payment method at the position, Finalizar. */
    void sell(int medio) throws Exception {
        menu();
        pVenta v = (pVenta) screens.slot(2);
        for (KeyEvent e : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("D1".toCharArray())) v.dispatchKeyEvent(e);
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        screens.settle();
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("2.50");
        screens.step();
        ((com.zenvatix.siobase.components.gsKeyboardPanel) field(v, "cMV")).SimulateKeyPress("Cash");
        pCobro p = (pCobro) screens.until(pCobro.class);
        AbsListView medios = (AbsListView) find(p.findViewById(R.id.cobro_lymedios), AbsListView.class);
        medios.performItemClick(medios.getAdapter().getView(medio, null, medios), medio, medios.getAdapter().getItemId(medio));
        screens.settle();
        p.OALIST.onDoAction(p.CreateAction("Finalizar", "Finalizar", "aa_finalizar"), null, null);
        screens.settle();
    }
}
