package com.zenvatix.siodroid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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

import java.io.PrintStream;
import java.util.ArrayList;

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
        screens.print(screens.launch());
        screens.until(pIdioma.class);
        screens.tap("Español");
        screens.until(pPreferences.class);
        screens.back();
        for (int i = 0; i < 30 && screens.step(); i++) { }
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
            ActivityController<pMenu> c = Robolectric.buildActivity(pMenu.class).setup();
            stack.add(c);
            requests.add(-1);
            settle();
            return c.get();
        }

        public Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        /** Lets queued work, background tasks included, run to an end. */
        public void settle() {
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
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
            Activity a = top();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d != lastDialog) {
                lastDialog = d;
                out.println("--- dialog on " + a.getClass().getSimpleName());
                printTree(d.getWindow().getDecorView(), "  ");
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
                    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next.intent).setup();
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
                stack.remove(stack.size() - 1);
                out.println("<-- " + a.getClass().getSimpleName() + " closes (result " + shadowOf(a).getResultCode() + ")");
                if (code >= 0) shadowOf(top()).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                return true;
            }
            return false;
        }

        /** Follows the run until the given screen is on top. */
        public Activity until(Class<? extends Activity> screen) {
            for (int i = 0; i < 30 && !screen.isInstance(top()); i++)
                if (!step()) break;
            return top();
        }

        /** The back key on the top screen. */
        public void back() {
            out.println("  [back]");
            top().onBackPressed();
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
