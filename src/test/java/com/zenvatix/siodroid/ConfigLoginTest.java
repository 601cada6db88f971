package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDominios;
import com.zenvatix.siodroid.components.cUsuariosAdapterItem;
import com.zenvatix.siodroid.database.cCreateStruct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen: the user picks a tile and types the password; a wrong one is refused and
 * the right one logs the user in and returns 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoginTest {

    private volatile boolean answering;

    /** Presses OK on the app's modal messages (pMessage.ShowMessageModal), as a user would. */
    private void answerModalMessages() {
        answering = true;
        Thread answerer = new Thread() {
            @Override
            public void run() {
                Dialog last = null;
                while (answering) {
                    Dialog d = ShadowDialog.getLatestDialog();
                    if (d != null && d != last && d.isShowing()) {
                        View ok = d.findViewById(R.id.common_button_ok);
                        if (ok != null && ok.getVisibility() == View.VISIBLE) {
                            last = d;
                            ok.performClick();
                        }
                    }
                    try { Thread.sleep(20); } catch (InterruptedException e) { return; }
                }
            }
        };
        answerer.setDaemon(true);
        answerer.start();
    }

    @After
    public void stopAnswering() throws InterruptedException {
        answering = false;
        AppStart.Screens.endLoopers();
    }

    @Before
    public void databases() {
        answerModalMessages();
        // what the start sequence does before any screen: the connections, the domains and the schema
        cCore.FillDatabases(cMain.context, null);
        cDominios.Initialize();
        assertTrue(cCreateStruct.ConvertDatabase());
        // a user as the assistant's users page stores it
        ContentValues cv = new ContentValues();
        cv.put("Codigo", "1");
        cv.put("Nombre", "Ana");
        cv.put("Password", "1234");
        cv.put("TipoAcceso", "N");
        cv.put("Estado", "A");
        gsGenericDataSource ds = new gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        assertTrue(ds.Insert("ts_Usuarios", cv));
        ds.CloseDataConnection();
        cMain.USUARIO = "";
    }

    private static <T extends View> T find(View root, Class<T> kind, String codigo) {
        if (kind.isInstance(root)) {
            if (codigo == null || (root instanceof cUsuariosAdapterItem && codigo.equals(((cUsuariosAdapterItem) root).getCodigo())))
                return kind.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), kind, codigo);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void typePassword(String password) {
        Dialog card = ShadowDialog.getLatestDialog();
        assertNotNull(card);
        EditText field = find(card.getWindow().getDecorView(), EditText.class, null);
        assertNotNull(field);
        field.setText(password);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() {
        pLoginNew login = Robolectric.buildActivity(pLoginNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        cUsuariosAdapterItem tile = find(login.findViewById(R.id.login_table_usuarios), cUsuariosAdapterItem.class, "1");
        assertNotNull(tile);
        assertEquals("Ana", tile.getNombre());
        tile.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        typePassword("9999");
        assertFalse(login.isFinishing());
        assertEquals("", cMain.USUARIO);

        typePassword("1234");
        assertTrue(login.isFinishing());
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("1", cMain.USUARIO);
        assertEquals("Ana", cMain.USUARIO_NOMBRE);
    }
}
