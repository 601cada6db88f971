package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A first run: the launcher opens the splash, the start sequence builds the databases and,
 * as the assistant has not finished, opens the setup assistant in demo mode; it runs to its end and
 * the app starts again at the main menu; the user its users page created logs in, a wrong
 * password refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAssistTest {

    private volatile boolean answering;

    /** Presses OK on the app's modal messages and questions (pMessage.ShowMessageModal, pQuestion.Run), as a user would. */
    @Before
    public void answerModalMessages() {
        answering = true;
        final Thread main = Thread.currentThread();
        Thread answerer = new Thread() {
            @Override
            public void run() {
                Dialog last = null;
                while (answering) {
                    Dialog d = ShadowDialog.getLatestDialog();
                    if (d != null && d != last && d.isShowing()) {
                        View ok = d.findViewById(R.id.common_button_ok);
                        View no = d.findViewById(R.id.common_button_cancel);
                        // a question that does not block the screen (pQuestion.RunNoModal) is the test's to answer
                        boolean waits = no == null || no.getVisibility() != View.VISIBLE || main.getState() == Thread.State.WAITING;
                        if (ok != null && ok.getVisibility() == View.VISIBLE && waits) {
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
    public void stopAnswering() {
        answering = false;
    }

    /** Runs the main looper until the activity starts another one (the start sequence works in the background). */
    private static ShadowActivity.IntentForResult awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    /** Presses the button captioned so in the dialog on top (the EULA and what's-new cards). */
    private static boolean pressInLatestDialog(String caption) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return false;
        View b = findText(d.getWindow().getDecorView(), caption);
        if (b == null) return false;
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static View findText(View v, String caption) {
        if (v instanceof TextView && caption.equalsIgnoreCase(String.valueOf(((TextView) v).getText()))) {
            View c = v;
            while (c != null && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
            return c != null && c.isClickable() ? c : v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), caption);
                if (f != null) return f;
            }
        return null;
    }

    /** The page the assistant shows now: its one non-null page field. */
    private static Object currentPage(pAssist assist) throws Exception {
        for (java.lang.reflect.Field f : pAssist.class.getDeclaredFields()) {
            if (!com.zenvatix.siobase.data.gsGenericData.class.isAssignableFrom(f.getType())) continue;
            f.setAccessible(true);
            Object v = f.get(assist);
            if (v != null) return v;
        }
        return null;
    }

    private static void set(Object page, String editor, String value) {
        com.zenvatix.siobase.persistence.gsEditor e =
                ((com.zenvatix.siobase.data.gsGenericData) page).GetDataViewFindById("main").EditorCollectionFindByName(editor);
        if (e != null) e.SetCurrentValue(value);
    }

    /** Picks the first choice of a page's button grid (region, data model, ...). */
    private static void choose(Object page, String name) throws Exception {
        if (page == null) return;
        if (name.equals("InfoEmpresa")) {
            String[][] empresa = {{"Ed_NombreComercial", "Bar Ana"}, {"Ed_NombreFiscal", "Ana SL"}, {"Ed_Direccion", "Calle Mayor 1"},
                    {"Ed_Poblacion", "Valencia"}, {"Ed_Provincia", "Valencia"}, {"Ed_Postal", "46001"}, {"Ed_Telefono", "960000000"},
                    {"Ed_Fax", "960000001"}, {"Ed_Email", "bar@example.com"}, {"Ed_NIF", "B12345678"}};
            for (String[] e : empresa) set(page, e[0], e[1]);
            return;
        }
        if (name.equals("UsuariosSimple")) {
            set(page, "Ed_Nombre_0", "Ana");
            set(page, "Ed_Password_0", "1234");
            return;
        }
        for (Class<?> c = page.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field g = c.getDeclaredField("eGV");
                g.setAccessible(true);
                com.zenvatix.siobase.gateway.gsAbstractEditGridView grid = (com.zenvatix.siobase.gateway.gsAbstractEditGridView) g.get(page);
                assertNotNull("no choice on " + name, grid);
                grid.setSelectedElement(0);
                return;
            } catch (NoSuchFieldException e) { /* next class */ }
        }
    }

    @Test
    public void aFirstRunOpensTheAssistantInDemoMode() throws Exception {
        // the device has granted what the menu asks for at start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        pMenu menu = Robolectric.buildActivity(pMenu.class).setup().get();

        // no language yet: the language screen first; the flag in the middle is chosen
        ShadowActivity.IntentForResult idioma = awaitStarted(menu);
        assertNotNull(idioma);
        assertEquals(pIdioma.class.getName(), idioma.intent.getComponent().getClassName());
        pIdioma language = Robolectric.buildActivity(pIdioma.class, idioma.intent).setup().get();
        language.findViewById(R.id.flagImageCenter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(language.isFinishing());
        assertEquals(1, shadowOf(language).getResultCode());
        int chosen = language.getSharedPreferences("languagedef", 0).getInt("IDIOMA", -1);
        assertTrue(chosen >= 0);
        shadowOf(menu).receiveResult(idioma.intent, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the licence terms, then what's new, then the splash
        String aceptar = cCommon.getLanguageString(R.string.Aceptar);
        assertTrue(pressInLatestDialog(aceptar));
        assertTrue(menu.getSharedPreferences("languagedef", 0).getBoolean("EULA", false));
        pressInLatestDialog(aceptar);
        ShadowActivity.IntentForResult splash = awaitStarted(menu);
        assertNotNull(splash);
        assertEquals(pSplash.class.getName(), splash.intent.getComponent().getClassName());
        assertEquals(0, splash.requestCode);
        Activity s = Robolectric.buildActivity(pSplash.class, splash.intent).setup().get();
        ShadowActivity.IntentForResult next = awaitStarted(s);
        assertNotNull(next);
        // an unknown device is configured first (the settings screen, request 1)
        assertEquals(pPreferences.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);
        shadowOf(s).receiveResult(next.intent, Activity.RESULT_OK, null);
        next = awaitStarted(s);
        assertNotNull(next);
        assertEquals(pAssist.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2, next.requestCode);
        assertTrue(cMain.isDemo);

        // the assistant, page by page with Next, to its end
        pAssist assist = Robolectric.buildActivity(pAssist.class, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field pageField = pAssist.class.getDeclaredField("AssistPage");
        pageField.setAccessible(true);
        java.util.List<String> visited = new java.util.ArrayList<String>();
        for (int i = 0; i < 30 && !assist.isFinishing(); i++) {
            Object before = pageField.get(assist);
            visited.add(before.toString());
            assist.ClickSiguiente.onClick(null);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog question = ShadowDialog.getLatestDialog();
            if (pageField.get(assist) == before && question != null && question.isShowing()
                    && question.findViewById(R.id.common_button_ok) != null) {
                // a page that asks to save its changes (pQuestion.RunNoModal): yes
                question.findViewById(R.id.common_button_ok).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (!assist.isFinishing() && pageField.get(assist) == before) {
                // a page that wants a choice or data before it lets the user on
                choose(currentPage(assist), before.toString());
                assist.ClickSiguiente.onClick(null);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("stuck at " + before, assist.isFinishing() || pageField.get(assist) != before);
        }
        // demo: no licence page to pass, a local installation, the company stored
        assertEquals(java.util.Arrays.asList("Bienvenido", "Licencia", "Demo", "Region", "Modelo", "DispositivosSimple",
                "InfoEmpresa", "UsuariosSimple", "TarifasSimple", "Packs", "Articulos", "Puestos", "Descuentos", "Parametros", "End"), visited);
        assertTrue(assist.isFinishing());
        assertEquals("S", com.zenvatix.siobase.data.gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO"));
        // the splash hears that the assistant has finished and restarts the app at the main menu
        shadowOf(s).receiveResult(next.intent, shadowOf(assist).getResultCode(), shadowOf(assist).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.isFinishing());
        android.app.AlarmManager alarms = (android.app.AlarmManager) s.getSystemService(android.content.Context.ALARM_SERVICE);
        android.content.Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(pMenu.class.getName(), restart.getComponent().getClassName());
        assertTrue(cMain.isDemo);
        assertEquals("1", com.zenvatix.siobase.data.gsConfigData.GetConfig("CAJA", "TIPOINSTALACION"));
        com.zenvatix.siobase.data.database.gsGenericDataSource ds = new com.zenvatix.siobase.data.database.gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("SELECT * FROM t0_Empresa");
        ds.ActivateDataConnection();
        assertEquals(1, ds.GetCursor().getCount());
        ds.GetCursor().moveToFirst();
        assertEquals("Bar Ana", ds.GetCursor().getString("NombreComercial"));
        ds.CloseDataConnection();

        // the user the users page created logs in, as the menu's Identify slot opens the login (request 53)
        ds = new com.zenvatix.siobase.data.database.gsGenericDataSource(null);
        ds.setConnectionId("main");
        ds.ActivateDataConnection();
        android.database.Cursor u = ds.ConnectionStuff.Database.rawQuery(
                "SELECT Codigo, Password FROM ts_Usuarios WHERE Nombre = ?", new String[]{"Ana"});
        assertTrue(u.moveToFirst());
        String codigo = u.getString(0);
        String password = u.getString(1);
        u.close();
        ds.CloseDataConnection();
        assertEquals("1234", password);
        cMain.USUARIO = "";
        android.content.Intent identify = new android.content.Intent(menu, pLoginNew.class);
        identify.putExtra("AUTOLOGIN", false);
        pLoginNew login = Robolectric.buildActivity(pLoginNew.class, identify).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        com.zenvatix.siodroid.components.cUsuariosAdapterItem tile = findView(login.findViewById(R.id.login_table_usuarios),
                com.zenvatix.siodroid.components.cUsuariosAdapterItem.class, codigo);
        assertNotNull(tile);
        assertEquals("Ana", tile.getNombre());
        tile.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        typePassword(password + "9");
        assertTrue(!login.isFinishing());
        assertTrue(shadowOf(login).getResultCode() != 1);
        assertEquals("", cMain.USUARIO);
        typePassword(password);
        assertTrue(login.isFinishing());
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals(codigo, cMain.USUARIO);
        assertEquals("Ana", cMain.USUARIO_NOMBRE);
    }

    private static <T extends View> T findView(View root, Class<T> kind, String codigo) {
        if (kind.isInstance(root)) {
            if (codigo == null || (root instanceof com.zenvatix.siodroid.components.cUsuariosAdapterItem
                    && codigo.equals(((com.zenvatix.siodroid.components.cUsuariosAdapterItem) root).getCodigo())))
                return kind.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), kind, codigo);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void typePassword(String password) {
        Dialog card = ShadowDialog.getLatestDialog();
        assertNotNull(card);
        android.widget.EditText field = findView(card.getWindow().getDecorView(), android.widget.EditText.class, null);
        assertNotNull(field);
        field.setText(password);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
