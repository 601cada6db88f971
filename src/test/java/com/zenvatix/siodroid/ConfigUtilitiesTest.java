package com.zenvatix.siodroid;

import static com.zenvatix.siodroid.AppStart.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvatix.siobase.components.fileexplorer.SioFile_ExplorerActivity;
import com.zenvatix.siodroid.cloud.pSignInActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration utilities and the cloud sign-in after a fresh install: a demo served on this machine
 * loads (DEM), its articles are exported to a folder picked in the file explorer and imported
 * back (EXP, IMM), the explorer shares a file with a content Uri, and the cloud sign-in talks
 * to the users service that its setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilitiesTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<String>();

    @After
    public void stop() throws InterruptedException {
        if (server != null) server.stop(0);
        // each progress dialog and modal message keeps a looper thread of its own running; end them before Robolectric's reset
        AppStart.Screens.endLoopers();
    }

    private static void reply(HttpExchange ex, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    /** The demos list, a demo script (as fGenerateDemo writes them) and the users service's login, on 127.0.0.1. */
    private String startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        final String script = "[MAIN]\r\nDELETE FROM [tm_Articulos]\r\nGO\r\n"
                + "INSERT INTO [tm_Articulos] ([Codigo],[Nombre],[Familia]) values ('D1','Cafe con leche','1')\r\nGO\r\n"
                + "INSERT INTO [tm_Articulos] ([Codigo],[Nombre],[Familia]) values ('D2','Tostada','1')\r\nGO\r\n";
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(ex.getRequestMethod() + " " + path + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            if (path.equals("/api/v1/data/demo/"))
                reply(ex, "{\"data\":[{\"id\":\"1\",\"enabled\":\"true\",\"url\":\"" + base + "/demos/siodroid-BarDemo\",\"shortname\":\"Bar demo\","
                        + "\"longname\":\"Demo de bar\",\"product\":\"siodroid\",\"language\":0,\"region\":1,\"size\":" + script.length() + "}]}");
            else if (path.equals("/demos/siodroid-BarDemo"))
                reply(ex, script);
            else if (path.equals("/api/v1/login/login"))
                reply(ex, "{\"data\":{\"token\":\"tok-123\"}}");
            else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        server.start();
        return base;
    }

    /** In the file explorer, as a person does: up to "/", then down folder by folder (or to the file) by tapping its row. */
    private static void browse(AppStart.Screens screens, File target) {
        SioFile_ExplorerActivity explorer = (SioFile_ExplorerActivity) screens.top();
        View up = explorer.findViewById(com.zenvatix.siobase.components.R.id.parent_button);
        for (int i = 0; i < 20 && up.getVisibility() == View.VISIBLE; i++) up.performClick();
        ListView list = explorer.findViewById(com.zenvatix.siobase.components.R.id.listView_files);
        for (String name : target.getAbsolutePath().substring(1).split("/")) {
            int at = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (((File) list.getAdapter().getItem(i)).getName().equals(name)) at = i;
            assertTrue("no " + name + " in the explorer", at >= 0);
            screens.out.println("  [taps " + name + "]");
            list.performItemClick(null, at, at);
            screens.settle();
        }
    }

    /** Taps the row or cell of a list or grid that shows the text. */
    private static void tapItem(AppStart.Screens screens, String text) {
        View v = AppStart.Screens.find(screens.top().getWindow().getDecorView(), text);
        assertTrue("nothing shows " + text, v != null);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int at = list.getPositionForView(v);
        screens.out.println("  [taps " + text + "]");
        list.performItemClick(v, at, list.getItemIdAtPosition(at));
        screens.settle();
    }

    /** Follows the run until the text has been shown. */
    private static void stepUntil(AppStart.Screens screens, ByteArrayOutputStream printed, String text) {
        for (int i = 0; i < 10 && !printed.toString().contains(text); i++)
            if (!screens.step()) break;
    }

    @Test
    public void demoExportImportShareAndCloudSignIn() throws Exception {
        // what the screens show, kept to check and printed to the test's output
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        AppStart.Screens screens = new AppStart.Screens(new PrintStream(new OutputStream() {
            public void write(int b) { printed.write(b); System.out.write(b); }
        }, true));
        screens.install();
        String base = startServer();
        // the demos server and the cloud users service, pointed at this machine
        PreferenceManager.getDefaultSharedPreferences(cMain.context).edit().putString("ed_demosserver", base + "/").commit();
        cMain.context.getSharedPreferences("SIOCLOUD", 0).edit().putString("users_server", base + "/api/v1").commit();

        // Configuration -> Demos: the list comes from the demos server, the chosen demo loads its articles
        screens.slot(1);
        screens.button("DEM");
        tapItem(screens, "Bar demo");
        stepUntil(screens, printed, "Demo Cargada");
        assertTrue(printed.toString(), printed.toString().contains("Demo Cargada Correctamente"));
        assertEquals(2, count("SELECT * FROM tm_Articulos WHERE Codigo IN ('D1','D2')"));
        // the message's OK after a demo load restarts the app
        screens.until(pLoginNew.class);
        screens.login("Ana", "1234");
        screens.until(pMenu.class);
        screens.slot(1);

        // Export: articles, into the Download folder picked in the explorer
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        screens.button("EXP");
        screens.tap("Articles");
        screens.step();
        // the explorer's title reads on the dark blue of its action bar
        SellScreensTest.readable("explorer's action bar", screens.top().findViewById(R.id.action_bar));
        browse(screens, folder);
        screens.top().findViewById(com.zenvatix.siobase.components.R.id.save_button).performClick();
        stepUntil(screens, printed, "EXPORTACION");
        assertTrue(printed.toString(), printed.toString().contains("EXPORTACIONSUCCESS"));
        File[] written = folder.listFiles();
        assertEquals(1, written.length);
        String csv = new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("Cafe con leche") && csv.contains("Tostada"));
        screens.back();
        screens.until(pMantenimientos.class);

        // Import: articles, from that file picked in the explorer; there its menu's Send first hands the file on
        screens.button("IMM");
        screens.tap("Articles");
        screens.step();
        browse(screens, folder);
        SioFile_ExplorerActivity explorer = (SioFile_ExplorerActivity) screens.top();
        ListView list = explorer.findViewById(com.zenvatix.siobase.components.R.id.listView_files);
        final AdapterView.AdapterContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0);
        explorer.onContextItemSelected(new RoboMenuItem(com.zenvatix.siobase.components.R.id.opcion_send) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return row;
            }
        });
        Intent chooser = shadowOf(explorer).getNextStartedActivity();
        Uri sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", sent.getScheme());
        assertEquals(csv, new String(cMain.context.getContentResolver().openInputStream(sent).readAllBytes(), StandardCharsets.UTF_8));
        browse(screens, written[0]);
        stepUntil(screens, printed, "IMPORTACION");
        assertTrue(printed.toString(), printed.toString().contains("IMPORTACIONSUCCESS"));
        assertEquals(2, count("SELECT * FROM tm_Articulos WHERE Codigo IN ('D1','D2')"));
        // the same file picked for the families by mistake: its rows fit no family, so the import fails and the shop's family stays
        ReportsTest.exec("INSERT INTO tm_Familias (Codigo, Nombre) VALUES (?, ?)", "1", "Cafeteria");
        screens.tap("Families");
        screens.step();
        browse(screens, written[0]);
        stepUntil(screens, printed, "IMPORTACIONFAILURE");
        assertTrue(printed.toString(), printed.toString().contains("IMPORTACIONFAILURE"));
        assertEquals(1, count("SELECT * FROM tm_Familias WHERE Codigo = '1'"));

        // The cloud sign-in (its screen, which no menu opens yet): the welcome, then the login stores the token
        screens.stack.add(Robolectric.buildActivity(pSignInActivity.class).setup());
        screens.requests.add(-1);
        screens.step();
        screens.top().findViewById(R.id.cloud_welcome_continue).performClick();
        screens.step();
        ((EditText) screens.top().findViewById(R.id.cloud_login_email)).setText("ana@example.com");
        ((EditText) screens.top().findViewById(R.id.cloud_login_password)).setText("secreto");
        screens.top().findViewById(R.id.cloud_login_signin).performClick();
        screens.settle();
        assertTrue(requests.toString(), requests.contains("POST /api/v1/login/login {\"data\":{\"email\":\"ana@example.com\",\"password\":\"secreto\",\"device\":\"android\"}}"));
        assertEquals("tok-123", cMain.context.getSharedPreferences("SIOCLOUD", 0).getString("logged_user_token", null));
    }
}
