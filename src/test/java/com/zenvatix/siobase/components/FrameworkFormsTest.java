package com.zenvatix.siobase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.sioDialogV3;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsField;
import com.zenvatix.siobase.components.forms.sioFileSelector;
import com.zenvatix.siobase.components.forms.sioPersistMessage;
import com.zenvatix.siobase.components.forms.sioSort;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The framework's dialogs open with their layouts in every kind the screens ask for (the views the
 * code looks up are there and of the type it casts them to), and FlowLayout wraps its children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrameworkFormsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        psCommon.context = activity;
        psCommon.contextMain = activity;
        psCommon.tf_Normal = Typeface.DEFAULT;
        psCommon.tf_Bold = Typeface.DEFAULT_BOLD;
        psCommon.currentPragma = new pPragma();
        cComponentsCommon.context = activity;
    }

    @Test
    public void dialogsOpenInEveryKind() {
        for (pEnum.sioDialogKind kind : new pEnum.sioDialogKind[]{pEnum.sioDialogKind.WhatsNew, pEnum.sioDialogKind.Plano,
                pEnum.sioDialogKind.Help, pEnum.sioDialogKind.MsgInfo, pEnum.sioDialogKind.Question}) {
            sioDialogV3 d = new sioDialogV3(activity);
            d.setDialogKind(kind);
            d.setCaption("Caption " + kind);
            d.CreateView();
            d.SetFooterDimension(2, 1);
            TextView caption = (TextView) d.findViewById(R.id.lsiopopup_caption);
            assertEquals("Caption " + kind, caption.getText().toString());

            sioPersistMessage m = new sioPersistMessage(activity);
            m.setDialogKind(kind);
            m.setCaption("Msg");
            m.CreateView();
            assertNotNull(m.findViewById(R.id.lsiopopup_cuerpo));
        }
        for (pEnum.sioFileSelectorKind kind : pEnum.sioFileSelectorKind.values()) {
            sioFileSelector f = new sioFileSelector(activity);
            f.setDialogKind(kind);
            f.setCaption("Files");
            f.CreateView();
            assertNotNull(f.findViewById(R.id.edDirectorio));
        }
    }

    @Test
    public void aFileSelectorShownModallyOnTheMainThreadOpensAndCloses() {
        sioFileSelector f = new sioFileSelector(activity);
        f.setDialogKind(pEnum.sioFileSelectorKind.SelectDirectory);
        f.CreateView();
        assertTrue(returnsAtOnce(new Runnable() { public void run() { sioFileSelector.ShowModal(); } }));
        assertTrue(f.isShowing());
        f.dismiss();
    }

    /** Runs a static ShowModal on the main thread; false if it still waits after five seconds. */
    private static boolean returnsAtOnce(Runnable showModal) {
        final Thread main = Thread.currentThread();
        Thread watchdog = new Thread() {
            @Override public void run() {
                try { Thread.sleep(5000); main.interrupt(); } catch (InterruptedException e) { }
            }
        };
        long start = System.currentTimeMillis();
        watchdog.start();
        showModal.run();
        watchdog.interrupt();
        return System.currentTimeMillis() - start < 5000;
    }

    @Test
    public void aMessageShownModallyOnTheMainThreadOpens() {
        sioDialogV3 d = new sioDialogV3(activity);
        d.setDialogKind(pEnum.sioDialogKind.MsgInfo);
        d.CreateView();
        assertTrue(returnsAtOnce(new Runnable() { public void run() { sioDialogV3.ShowModal(); } }));
        assertTrue(d.isShowing());
        d.dismiss();
    }

    @Test
    public void aSortDialogShownModallyOnTheMainThreadOpens() {
        sioSort d = new sioSort(activity);
        assertTrue(returnsAtOnce(new Runnable() { public void run() { sioSort.ShowModal(); } }));
        assertTrue(d.isShowing());
        d.dismiss();
    }

    @Test
    public void aPersistentMessageShownModallyOnTheMainThreadOpens() {
        sioPersistMessage m = new sioPersistMessage(activity);
        m.setDialogKind(pEnum.sioDialogKind.MsgInfo);
        m.CreateView();
        assertTrue(returnsAtOnce(new Runnable() { public void run() { sioPersistMessage.ShowModal(); } }));
        assertTrue(m.isShowing());
        m.dismiss();
    }

    /** An unbound card (a form with no table): a caption label on one layer. */
    static class Aviso extends gsGenericData {
        Aviso(Context ctx) {
            super(null);
            context = ctx;
            setCardKind(pEnum.CardKind.Unbound);
            setCardCaption("Aviso");
            setCardWidth(500);
            setCardHeight(300);
            AddLayer(false, 0);
        }

        @Override
        public void CreateFields() {
            EditorAdd("main", pEnum.EditorKindEnum.Label, "Lb_Texto", null, 20, 20, 300, 40, "Listo", (gsField) null, "", 0);
        }

        @Override
        public void CreateDataConnection() {
        }

        @Override
        public void CreateActions() {
        }

        @Override
        public void CreateToolBar() {
        }

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateFooterBar() {
        }
    }

    @Test
    public void unboundCardOpensWithItsLabel() {
        gsGenericCommon.gsGenericCommonValues = new gsGenericCommon.genericCommonValues();
        gsGenericCommon.gsGenericCommonValues.context = activity;
        Aviso card = new Aviso(activity);
        assertTrue(card.CreateLayout("main"));
        gsEditor label = card.GetDataViewFindById("main").EditorCollectionFindByName("Lb_Texto");
        View view = (View) ((gsAbstractEditBaseControl) label.getComponentReference()).getComponent();
        assertNotNull(view);
        assertNotNull(card.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").getComponentReference());
    }

    @Test
    public void aCancelledBluetoothChooserKeepsThePrintersAddress() throws Exception {
        org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        java.util.Set<android.bluetooth.BluetoothDevice> paired = new java.util.LinkedHashSet<>();
        for (String[] d : new String[][] {{"00:11:22:33:44:55", "PRN-A"}, {"00:11:22:33:44:66", "PRN-B"}}) {
            android.bluetooth.BluetoothDevice device = org.robolectric.shadows.ShadowBluetoothDevice.newInstance(d[0]);
            org.robolectric.Shadows.shadowOf(device).setName(d[1]);
            paired.add(device);
        }
        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        // the printer card's Bluetooth panel on screen, set to the second paired printer
        com.zenvatix.siobase.components.forms.gsCardDevicePRT card = new com.zenvatix.siobase.components.forms.gsCardDevicePRT(activity, null);
        android.widget.LinearLayout panels = new android.widget.LinearLayout(activity);
        activity.setContentView(panels);
        java.lang.reflect.Field f = com.zenvatix.siobase.components.forms.gsCardDeviceGeneric.class.getDeclaredField("LayoutPanels");
        f.setAccessible(true);
        f.set(card, panels);
        String second = com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort.getBluetoothPairedDevices().get(1).getId();
        card.SetDeviceBluetoothPortNumber(second);
        card.BluetoothPanelCreate();
        // Buscar shows the paired printers; the chooser is cancelled
        card.BluetoothBuscarEmparejados();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.cancel();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(second, card.GetDeviceBluetoothPortNumber());
    }

    @Test
    public void flowLayoutWrapsChildrenOntoNewLines() {
        FlowLayout flow = new FlowLayout(activity);
        for (int i = 0; i < 5; i++) {
            View child = new View(activity);
            child.setLayoutParams(new FlowLayout.LayoutParams(40, 10 + i));
            flow.addView(child);
        }
        // 100 px wide: two 40 px children a line, so three lines as tall as their tallest child
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());
        assertEquals(11 + 13 + 14, flow.getMeasuredHeight());
        assertEquals(40, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(11, flow.getChildAt(2).getTop());
        assertTrue(flow.getChildAt(4).getTop() == 11 + 13);
    }
}
