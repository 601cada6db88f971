package com.zenvatix.siodroid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatix.siodroid.components.cProgressDialog;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: the manifest's Application (cMain), then the
 * launcher pMenu through its lifecycle, as Android starts it; every screen and dialog that opens is
 * printed. Run it with `mvn -B -q test-compile exec:java` (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Screens screens = new Screens(System.out);
        screens.install();
    }

    /**
     * Robolectric's spinner reports every setSelection to its listener, also the one that the
     * listener makes itself (gsEditComboBox selects the picked item again from its own listener):
     * the selection moves, and Robolectric's report of it reaches the listener once. Every test takes it (robolectric.properties).
     */
    @org.robolectric.annotation.Implements(android.widget.AbsSpinner.class)
    public static class ShadowSpinnerOnce extends org.robolectric.shadows.ShadowAbsSpinner {
        private boolean selecting;

        @Override
        @org.robolectric.annotation.Filter(order = org.robolectric.annotation.Filter.Order.AFTER)
        protected void setSelection(int position) {
            if (selecting) return;
            selecting = true;
            try {
                super.setSelection(position);
            } finally {
                selecting = false;
            }
        }
    }

    /** Drives and prints the screens of a run, the way a person sees them. */
    public static class Screens {
        final PrintStream out;
        final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
        final ArrayList<Integer> requests = new ArrayList<Integer>();
        Dialog lastDialog;

        public Screens(PrintStream out) {
            this.out = out;
        }

        /** Starts the launcher as Android does; a person accepts the permissions it asks for. */
        public pMenu launch() {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
            // a person works the screen by touch: the windows are in touch mode, no view holds a focus of its own
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            ActivityController<pMenu> c = Robolectric.buildActivity(pMenu.class).setup();
            stack.add(c);
            requests.add(-1);
            settle();
            return c.get();
        }

        /**
         * A person answers the app's modal messages (pMessage.ShowMessageModal, a message box's RunModal), which
         * hold the screen until they are answered: OK while the main thread waits on one, as long as answering is set.
         */
        public volatile boolean answering;

        public void answerModals() {
            answering = true;
            final Thread main = Thread.currentThread();
            Thread answerer = new Thread() {
                @Override
                public void run() {
                    Dialog last = null;
                    while (main.isAlive()) {
                        Dialog d = ShadowDialog.getLatestDialog();
                        if (answering && d != null && d != last && d.isShowing() && main.getState() == Thread.State.WAITING) {
                            View ok = d.findViewById(R.id.common_button_ok);
                            if (ok != null && ok.getVisibility() == View.VISIBLE) {
                                last = d;
                                out.println("--- modal message");
                                printTree(d.getWindow().getDecorView(), "  ");
                                out.println("  [taps OK]");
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

        public Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        /** Lets queued work, background tasks included, run to an end. */
        public void settle() {
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                try { Thread.sleep(20); } catch (InterruptedException ignored) { }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** One step of a person's run: answer the dialog, follow the screen opened, or go back with a result;
         * false when nothing more happens within half a minute (background work included). */
        public boolean step() {
            for (int i = 0; i < 60; i++) {
                if (stepOnce()) return true;
                try { Thread.sleep(500); } catch (InterruptedException ignored) { }
            }
            return false;
        }

        boolean stepOnce() {
            settle();
            if (org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid())) return restart();
            Activity a = top();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d != lastDialog) {
                lastDialog = d;
                out.println("--- dialog on " + a.getClass().getSimpleName());
                printTree(d.getWindow().getDecorView(), "  ");
                if (dialogs != null) dialogs.accept(d);
                Button b = firstButton(d.getWindow().getDecorView());
                if (b != null) {
                    out.println("  [taps " + b.getText() + "]");
                    b.performClick();
                }
                return true;
            }
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
                    // as Android does: the screen below pauses, the new one starts, then the one below stops
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    boolean running = !a.isFinishing();
                    if (running) below.pause();
                    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next.intent).setup();
                    if (running) below.stop();
                    stack.add(c);
                    requests.add(next.requestCode);
                    settle();
                    print(c.get());
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                return true;
            }
            if (a.isFinishing() && stack.size() > 1) {
                int code = requests.remove(requests.size() - 1);
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                out.println("<-- " + a.getClass().getSimpleName() + " closes (result " + shadowOf(a).getResultCode() + ")");
                // as Android does: the closing screen pauses, the one below gets the result and comes back, the closed one ends
                done.pause();
                if (code >= 0) shadowOf(top()).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                if (!top().isFinishing() && !org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid())) stack.get(stack.size() - 1).restart().resume();
                done.stop().destroy();
                settle();
                return true;
            }
            return false;
        }

        /** The process has ended (cMain.RestartApp kills it): the alarm it set starts the launcher anew. */
        boolean restart() {
            org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
            android.app.AlarmManager am = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
            org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
            if (alarm == null || alarm.operation == null || !alarm.operation.isActivity()) return false;
            android.content.Intent intent = shadowOf(alarm.operation).getSavedIntent();
            out.println("<-- the app restarts");
            // a new process starts with no user logged in
            cMain.USUARIO = "";
            cMain.USUARIO_NOMBRE = "";
            stack.clear();
            requests.clear();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                stack.add(Robolectric.buildActivity(cls, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            requests.add(-1);
            settle();
            print(top());
            return true;
        }

        /** What a person does on the fresh install's settings screen before leaving it (nothing where null). */
        public Runnable settings;

        /** What a person checks on a dialog that the run answers, before its tap closes it (nothing where null). */
        public java.util.function.Consumer<Dialog> dialogs;

        /** The region a person picks by its name in the assistant's region grid. */
        public String region = "España";

        /**
         * A fresh install as a person runs it, to the main menu: language Español, the settings screen left
         * with back, the setup assistant page by page to its end (the region, España unless set, a company, the user Ana, administrator, with
         * password 1234, the first choice where a page wants one), then the restart and its start sequence.
         */
        public pMenu install() {
            answerModals();
            print(launch());
            until(pIdioma.class);
            tap("Español");
            until(pPreferences.class);
            if (settings != null) settings.run();
            back();
            assistant((pAssist) until(pAssist.class));
            until(pLoginNew.class);
            login("Ana", "1234");
            for (int i = 0; i < 30 && !(top() instanceof pMenu && stack.size() == 1); i++)
                if (!step()) break;
            print(top());
            return (pMenu) top();
        }

        /** Taps the main menu's slot at the position (0 identify, 1 configure, 2 sell, 3 statistics, 4 cash, 5 exit) and follows what it opens. */
        public Activity slot(int position) {
            android.widget.GridView grid = top().findViewById(R.id.menu_grid);
            // the menu disables a slot the user may not use on its tile, not in its adapter
            View tile = grid == null ? null : grid.getChildAt(position);
            if (tile == null || !tile.isShown() || tile.getWidth() == 0 || !tile.isEnabled())
                throw new AssertionError("no slot " + position + " on " + top().getClass().getSimpleName());
            out.println("  [taps slot " + position + "]");
            grid.performItemClick(tile, position, grid.getAdapter().getItemId(position));
            step();
            return top();
        }

        /** Taps the button with the code on a menu page (configuration, statistics: their OECCL listener) and follows what it opens. */
        public Activity button(String code) {
            try {
                java.lang.reflect.Field f = top().getClass().getDeclaredField("OECCL");
                f.setAccessible(true);
                Object l = f.get(top());
                out.println("  [taps " + code + "]");
                ((com.zenvatix.siobase.gateway.gsAbstractEditGridView.OnControlSelectListener) l).onSelect(null, code, false, 0);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError("no menu buttons on " + top().getClass().getSimpleName());
            }
            step();
            return top();
        }

        /** Taps the last item with the title in the top screen's options menu, once it shows enabled. */
        public void menu(String title) {
            android.view.Menu menu = shadowOf(top()).getOptionsMenu();
            android.view.MenuItem item = null;
            for (int i = 0; i < menu.size(); i++)
                if (title.contentEquals(menu.getItem(i).getTitle())) item = menu.getItem(i);
            if (item == null || !item.isVisible() || !item.isEnabled())
                throw new AssertionError("no " + title + " shows in the menu of " + top().getClass().getSimpleName());
            out.println("  [menu " + title + "]");
            // the item itself: two toolbars of a page may give their items the same id
            ((android.support.v7.view.menu.MenuBuilder) menu).performItemAction(item, 0);
            settle();
        }

        /** On the login screen: taps the user's tile and types the password on its card. */
        public void login(String user, String password) {
            tap(user);
            Dialog card = ShadowDialog.getLatestDialog();
            android.widget.EditText field = card == null ? null : (android.widget.EditText) find(card.getWindow().getDecorView(), android.widget.EditText.class);
            if (field == null) throw new AssertionError("no password card for " + user);
            out.println("  [types the password]");
            field.setText(password);
            field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            settle();
        }

        /** The object's field with the name, in its class or a superclass. */
        public static Object field(Object o, String name) throws Exception {
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) { /* its superclass */ }
            }
            throw new NoSuchFieldException(name);
        }

        /**
         * The app's own looper threads (cProgressDialog's, each modal message's) outlive a test: each is let come
         * up to its loop and then ended, so that Robolectric's reset after the test meets none half-started (its
         * post to such a thread's choreographer would wait for ever).
         */
        public static void endLoopers() throws InterruptedException {
            // the progress dialog's thread sets its handler once it has prepared its looper (the handler of an
            // earlier dialog may still stand)
            Thread progress = cProgressDialog.th;
            for (int i = 0; i < 500 && progress != null && progress.isAlive()
                    && (cProgressDialog.handler == null || cProgressDialog.handler.getLooper().getThread() != progress); i++)
                Thread.sleep(10);
            for (Looper l : ShadowLooper.getAllLoopers()) {
                if (l == Looper.getMainLooper() || !l.getThread().isAlive()) continue;
                CountDownLatch looping = new CountDownLatch(1);
                if (new Handler(l).post(looping::countDown)) looping.await(10, TimeUnit.SECONDS);
                l.quitSafely();
                l.getThread().join(2000);
            }
        }

        /** The rows the query gives in the main database. */
        public static int count(String sql) {
            com.zenvatix.siobase.data.database.gsGenericDataSource ds = new com.zenvatix.siobase.data.database.gsGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery(sql);
            ds.ActivateDataConnection();
            int n = ds.GetCursor().getCount();
            ds.CloseDataConnection();
            ds.Destroy();
            return n;
        }

        public static View find(View v, Class<? extends View> kind) {
            if (kind.isInstance(v)) return v;
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View f = find(((ViewGroup) v).getChildAt(i), kind);
                    if (f != null) return f;
                }
            return null;
        }

        /** Runs the assistant with Next to its end, giving each page that asks the data a person gives. */
        public void assistant(pAssist assist) {
            try {
                java.lang.reflect.Field pageField = pAssist.class.getDeclaredField("AssistPage");
                pageField.setAccessible(true);
                for (int i = 0; i < 30 && !assist.isFinishing(); i++) {
                    Object before = pageField.get(assist);
                    out.println("  [assistant page " + before + ": next]");
                    assist.ClickSiguiente.onClick(null);
                    settle();
                    Dialog question = ShadowDialog.getLatestDialog();
                    if (pageField.get(assist) == before && question != null && question.isShowing()
                            && question.findViewById(R.id.common_button_ok) != null) {
                        // a page that asks to save its changes: yes
                        question.findViewById(R.id.common_button_ok).performClick();
                        settle();
                    }
                    if (!assist.isFinishing() && pageField.get(assist) == before) {
                        choose(currentPage(assist), before.toString(), region);
                        assist.ClickSiguiente.onClick(null);
                        settle();
                    }
                    if (!assist.isFinishing() && pageField.get(assist) == before) throw new AssertionError("assistant stuck at " + before);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        /** The page the assistant shows now: its one non-null page field. */
        static Object currentPage(pAssist assist) throws IllegalAccessException {
            for (java.lang.reflect.Field f : pAssist.class.getDeclaredFields()) {
                if (!com.zenvatix.siobase.data.gsGenericData.class.isAssignableFrom(f.getType())) continue;
                f.setAccessible(true);
                Object v = f.get(assist);
                if (v != null) return v;
            }
            return null;
        }

        static void set(Object page, String editor, String value) {
            com.zenvatix.siobase.persistence.gsEditor e =
                    ((com.zenvatix.siobase.data.gsGenericData) page).GetDataViewFindById("main").EditorCollectionFindByName(editor);
            if (e != null) e.SetCurrentValue(value);
        }

        /** Picks the user's access kind (A administrator, N normal) in the users page's combo, as a person taps it. */
        static void access(Object page, int user, String kind) {
            com.zenvatix.siobase.gateway.gsAbstractEditBaseControl c = (com.zenvatix.siobase.gateway.gsAbstractEditBaseControl)
                    ((com.zenvatix.siobase.data.gsGenericData) page).GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoAcceso_" + user).getComponentReference();
            android.widget.Spinner combo = (android.widget.Spinner) find((View) c.getComponent(), android.widget.Spinner.class);
            if (!combo.isShown() || combo.getWidth() == 0 || !combo.isEnabled()) throw new AssertionError("no access combo for user " + user);
            for (int i = 0; i < combo.getAdapter().getCount(); i++)
                if (kind.equals(((com.zenvatix.siobase.persistence.gsDataDomainLookUpValue) combo.getAdapter().getItem(i)).getKey())) combo.setSelection(i);
            ShadowLooper.idleMainLooper();
        }

        /** What a person gives a page that wants data: the company, the user, or the first choice of its grid (region España). */
        static void choose(Object page, String name) throws IllegalAccessException {
            choose(page, name, "España");
        }

        /** As choose, with the region tile picked by its name on the region page. */
        static void choose(Object page, String name, String region) throws IllegalAccessException {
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
                access(page, 0, "A");
                return;
            }
            for (Class<?> c = page.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field g = c.getDeclaredField("eGV");
                    g.setAccessible(true);
                    com.zenvatix.siobase.gateway.gsAbstractEditGridView grid = (com.zenvatix.siobase.gateway.gsAbstractEditGridView) g.get(page);
                    int pick = name.equals("Region") ? -1 : 0;
                    for (int i = 0; i < grid.getButtons().size(); i++)
                        if (name.equals("Region") && region.equals(((com.zenvatix.siobase.common.pButtonSimple) grid.getButtons().get(i)).Nombre)) pick = i;
                    if (pick < 0) throw new AssertionError("no region " + region + " in the assistant's grid");
                    grid.setSelectedElement(pick);
                    return;
                } catch (NoSuchFieldException e) { /* next class */ }
            }
        }

        /** Follows the run until the given screen is on top. */
        public Activity until(Class<? extends Activity> screen) {
            for (int i = 0; i < 30 && !screen.isInstance(top()); i++)
                if (!step()) break;
            return top();
        }

        /** The screen a dialog was opened on. */
        static Activity owner(Dialog d) {
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity))
                c = ((android.content.ContextWrapper) c).getBaseContext();
            return c instanceof Activity ? (Activity) c : null;
        }

        /** The device's back key on the top screen. */
        public void back() {
            out.println("  [back]");
            // a dialog on top takes the key, as the window that has the focus
            Dialog d = ShadowDialog.getLatestDialog();
            android.view.Window.Callback w = d != null && d.isShowing() && owner(d) == top() ? d : top();
            w.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            settle();
        }

        /** Taps what shows the given text on the top screen (or the nearest thing around it that reacts). */
        public void tap(String text) {
            View v = find(top().getWindow().getDecorView(), text);
            if (v == null) throw new AssertionError("nothing shows " + text + " on " + top().getClass().getSimpleName());
            out.println("  [taps " + text + "]");
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                View p = (View) v.getParent();
                View sib = null;
                if (p instanceof ViewGroup)
                    for (int i = 0; i < ((ViewGroup) p).getChildCount(); i++)
                        if (((ViewGroup) p).getChildAt(i).hasOnClickListeners()) sib = ((ViewGroup) p).getChildAt(i);
                v = sib != null ? sib : p;
            }
            v.performClick();
            settle();
        }

        static View find(View v, String text) {
            if (v.getVisibility() != View.VISIBLE) return null;
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
            // an action-bar item that shows its icon alone carries its title as its description
            if (v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) return v;
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    View f = find(g.getChildAt(i), text);
                    if (f != null) return f;
                }
            }
            return null;
        }

        public void print(Activity a) {
            out.println("=== " + a.getClass().getSimpleName() + ": " + a.getTitle());
            printTree(a.getWindow().getDecorView(), "  ");
        }

        void printTree(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                if (t != null && t.length() > 0) out.println(indent + t.toString().replace("\n", "\n" + indent));
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) printTree(g.getChildAt(i), indent);
            }
        }

        /** The button of a dialog that a person going on taps: its accept, OK or yes, else the first one. */
        static Button firstButton(View v) {
            ArrayList<Button> all = new ArrayList<Button>();
            buttons(v, all);
            for (Button b : all)
                if (b.getText().toString().trim().toUpperCase().matches("ACEPTAR|OK|SI|SÍ|CONTINUAR|SIGUIENTE")) return b;
            return all.isEmpty() ? null : all.get(0);
        }

        static void buttons(View v, ArrayList<Button> all) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof Button) all.add((Button) v);
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), all);
        }
    }
}
