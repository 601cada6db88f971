package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pDownloader;
import com.zenvatix.siobase.common.pExternalStorage;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cPreferences;
import com.zenvatix.siodroid.components.cProgressDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Raw ArrayList constructions below, such as in PopulateVersions, are assigned to typed lists;
 * this annotation hides the resulting warnings.
 */
@SuppressWarnings({"rawtypes" , "unchecked" })
public class cCreateStruct {
    // Three parallel lists filled by PopulateVersions and read by the same index i. ActVersion[i]
    // is the version stamped after step i, ActStepsScripts[i] is the script for that step, and
    // ActStepsSize[i] is the size handed to the downloader.
    public static List<String> ActVersion = null;
    public static List<String> ActStepsScripts = null;
    public static List<Integer> ActStepsSize = null;
    // Pattern "##0.0" always shows one decimal, so 25 is formatted as "25.0". It is built with the
    // app's shared decimal symbols.
    public static DecimalFormat PERCENT_FORMAT;

    // This must equal one entry of ActVersion, normally the last one, because ConvertDatabase
    // finds the end of the upgrade run with indexOf on this string.
    public static String DesiredDatabaseVersion = "3.3.1504";

    // Returns true when the database is already current or every script step succeeded. Returns
    // false when the stored version cannot be read because the connection did not open. If a step
    // fails, the process is killed and nothing is returned.
    public static Boolean ConvertDatabase() {

        // Assigned here, before any script runs, because ExecuteScript formats its progress
        // percentages with this field.
        PERCENT_FORMAT = new DecimalFormat("##0.0", psCommon.siodroidDecimalFormatSymbols);

        Boolean b = false;

        // Rellenamos nuestras versiones
        PopulateVersions();

        // Si hay error devolvemos null
        String VERSIONACTUAL = GetActDatabaseVersion();
        // A null version means GetActDatabaseVersion could not open the connection. In that case
        // nothing is attempted and b stays false.
        if (VERSIONACTUAL != null) {
            // Buscamos la posición en el array de versiones
            int vAct = ActVersion.indexOf(VERSIONACTUAL);
            // The order of the list decides the run, not the numbers inside the version strings.
            // An empty stored version matches the sentinel at index 0, and any text not in the
            // list gives -1, so the run then starts at index 0.
            int vNew = ActVersion.indexOf(DesiredDatabaseVersion);

            // Steps vAct+1 through vNew are applied. For example, stored "3.0.1484" at index k
            // with the target at k+2 runs steps k+1 and k+2.
            if (vAct != vNew) {
                // Aplicamos cada script del origen hasta el destino
                b = ActualizaVersion(vAct + 1, vNew);
                if (b == true) {
                    // vAct is 0 when no version was recorded, so this case is reported as a newly
                    // created database rather than an upgrade.
                    if (vAct == 0)
                        pMessage.ShowMessageModal(cMain.context, cCommon.getLanguageString(R.string.informacion), cCommon.getLanguageString(R.string.bbddcreadacorrectamente));

                    else
                        pMessage.ShowMessageModal(cMain.context, cCommon.getLanguageString(R.string.informacion), cCommon.getLanguageString(R.string.bbddactualizadacorrectamente));

                } else {
                    // On failure the message is shown modally and the callback is removed before
                    // the process is killed, so the remaining statements in this branch never run
                    // after a failure.
                    if (vAct == 0) {
                        cDefaultDevices.createDefaultDevices();
                        pMessage.ShowMessageModal(cMain.context, cCommon.getLanguageString(R.string.informacion), cCommon.getLanguageString(R.string.bbddfallocrear));
                    } else
                        pMessage.ShowMessageModal(cMain.context, cCommon.getLanguageString(R.string.informacion), cCommon.getLanguageString(R.string.bbddfalloactualizar));
                    pMessage.removeOnMessageCallback();

                    // Kill process
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

                // Default devices are created only for a new database, and only after its scripts
                // have run. The reference data is then refreshed in both outcomes.
                if (vAct == 0)
                    cDefaultDevices.createDefaultDevices();

                PopulateRegions();
                PopulateDevices();
                PopulateTipoVenta();
            } else {
                // The database is already current. The build-triggered reference data and the
                // ticket-type name are still refreshed on every start.
                PopulateRegions();
                PopulateDevices();
                PopulateTipoVenta();
                b = true;
            }
        }

        return b;
    }

    // Makes ticket type Codigo 1 carry the localized "normal" name. An existing row has its name
    // rewritten, so a change of app language is reflected; an empty table gets the row inserted.
    private static void PopulateTipoVenta() {
        gsGenericDataSource gdsemp = new gsGenericDataSource(null);
        gdsemp.setConnectionId("main");
        gdsemp.setQuery("SELECT * FROM tm_TiposTicket");
        gdsemp.ActivateDataConnection(false);

        if (gdsemp.GetCursor().getCursor().getCount() > 0) {
            ContentValues CV = new ContentValues();
            CV.put("Nombre", cCommon.getLanguageString(R.string.TIPO_TICKET_NORMAL));
            gdsemp.Modify("tm_TiposTicket", CV, "Codigo = ?", new String[]{"1"});
        } else {
            ContentValues CV = new ContentValues();
            CV.put("Codigo", "1");
            CV.put("Nombre", cCommon.getLanguageString(R.string.TIPO_TICKET_NORMAL));
            gdsemp.Insert("tm_TiposTicket", CV);
        }

        // The cursor is refreshed after the write and before the connection is closed and the data
        // source is destroyed.
        gdsemp.RefreshCursor();
        gdsemp.CloseDataConnection();
        gdsemp.Destroy();
    }

    private static void PopulateRegions() {
        // The private preference "regionsdef" remembers the build that last loaded regions.txt.
        // The script runs again only when cCommon.GetBuild() is greater, and a missing key reads
        // as 0, so the first start always runs it.
        SharedPreferences SP = cMain.context.getSharedPreferences("regionsdef", cMain.context.MODE_PRIVATE);
        int iVersion = SP.getInt("VERSION", 0);
        if (cCommon.GetBuild() > iVersion) {
            // A null Version means no _DBVERSION stamp is written. The script chooses its
            // connections through its own tag lines.
            ExecuteScript("regions.txt", null, 0, false);
            SharedPreferences.Editor EDITOR = SP.edit();
            EDITOR.putInt("VERSION", cCommon.GetBuild());
            EDITOR.commit();
        }
    }


    // The device model catalogue (devices and commands on "dev") is reloaded from devices.txt on
    // each new build, as the regions are.
    private static void PopulateDevices() {
        // The same build check as PopulateRegions, kept separately under the "devicesdef"
        // preferences so the two catalogues are tracked on their own.
        SharedPreferences SP = cMain.context.getSharedPreferences("devicesdef", cMain.context.MODE_PRIVATE);
        int iVersion = SP.getInt("VERSION", 0);
        if (cCommon.GetBuild() > iVersion) {
            ExecuteScript("devices.txt", null, 0, false);
            SharedPreferences.Editor EDITOR = SP.edit();
            EDITOR.putInt("VERSION", cCommon.GetBuild());
            EDITOR.commit();
        }
    }

    /*
        Rellenamos todas las versiones para definir la cola de scripts
        La ultima versión se debe informar en "DesiredDatabaseVersion"
    */
    public static void PopulateVersions() {
        // The lists are rebuilt from scratch on each call, so calling this twice does not create
        // duplicates. Every block below must append to all three lists to keep the indexes
        // aligned.
        ActVersion = new ArrayList();
        ActStepsScripts = new ArrayList();
        ActStepsSize = new ArrayList();

        String COD = "";

        // Cada uno de los existentes
        COD = "";
        // Index 0 is a sentinel with an empty version and no script. It stands for a database that
        // has no recorded version.
        ActVersion.add(COD);
        ActStepsScripts.add(COD);
        ActStepsSize.add(0);

        // Cada uno de los existentes
        COD = "2.2.104";
        ActVersion.add(COD);
        // From here on, entry i is the script that moves the schema to ActVersion[i].
        ActStepsScripts.add("SCHEMA_0000.txt");
        ActStepsSize.add(0);

        // Cada uno de los existentes
        COD = "2.2.105";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0001.txt");
        ActStepsSize.add(0);

        COD = "2.2.106";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0002.txt");
        // A non-zero size is only passed to pDownloader.LargeDownloadFromUrl when the script is
        // fetched over http. For asset scripts it has no effect.
        ActStepsSize.add(39704090);

        COD = "2.2.107";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0003.txt");
        ActStepsSize.add(1900272);

        COD = "2.2.108";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0004.txt");
        ActStepsSize.add(28544);

        COD = "2.2.109";
        ActVersion.add(COD);
        // An empty script name makes ExecuteScript skip all reading and only record this version
        // in _DBVERSION.
        ActStepsScripts.add("");
        ActStepsSize.add(101996);

        COD = "2.2.110";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(101458);

        COD = "2.2.111";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(101730);

        COD = "2.2.112";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(102012);

        COD = "2.2.113";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(102000);

        COD = "2.2.114";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(102008);

        COD = "2.2.115";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(109248);

        COD = "2.2.116";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(102294);

        COD = "2.2.117";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0013.txt");
        ActStepsSize.add(0);

        // The version strings drop back to "0.9.x" here, but list position is what orders the
        // steps, so that is intended by the design.
        COD = "0.9.30";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0014.txt");
        ActStepsSize.add(0);

        COD = "0.9.31";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0015.txt");
        ActStepsSize.add(0);

        COD = "0.9.35";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0016.txt");
        ActStepsSize.add(156029);

        COD = "0.9.37";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0017.txt");
        ActStepsSize.add(0);

        COD = "0.9.38";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0018.txt");
        ActStepsSize.add(1164);

        COD = "0.9.47";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0019.txt");
        ActStepsSize.add(126);

        COD = "1.0.48";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0020.txt");
        ActStepsSize.add(167);

        COD = "1.0.60";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0021.txt");
        ActStepsSize.add(9399);

        COD = "1.0.61";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0022.txt");
        ActStepsSize.add(304);

        COD = "1.0.74";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0023.txt");
        ActStepsSize.add(0);

        COD = "1.0.90";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0024.txt");
        ActStepsSize.add(13620);

        COD = "1.0.93";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0025.txt");
        ActStepsSize.add(588);

        COD = "1.0.94";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0026.txt");
        ActStepsSize.add(0);

        COD = "1.0.114";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0027.txt");
        ActStepsSize.add(4155099);

        COD = "1.0.120";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(37376);

        COD = "1.0.121";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(54194);

        COD = "1.0.122";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(54195);

        COD = "1.0.128";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(54060);

        COD = "1.1.163";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0032.txt");
        ActStepsSize.add(461);

        COD = "1.1.164";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0033.txt");
        ActStepsSize.add(1037);

        COD = "1.1.174";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0034.txt");
        ActStepsSize.add(1037);


        COD = "1.1.178";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0035.txt");
        ActStepsSize.add(0);

        COD = "1.1.181";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0036.txt");
        ActStepsSize.add(0);

        COD = "1.1.182";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0037.txt");
        ActStepsSize.add(0);

        COD = "1.1.183";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0038.txt");
        ActStepsSize.add(0);

        COD = "1.1.184";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0039.txt");
        ActStepsSize.add(0);

        COD = "1.1.185";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(50292);

        COD = "1.1.186";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(43432);

        COD = "1.1.187";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(55337);

        COD = "1.1.192";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0043.txt");
        ActStepsSize.add(0);

        COD = "1.1.201";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0044.txt");
        ActStepsSize.add(0);

        COD = "1.1.207";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0045.txt");
        ActStepsSize.add(0);

        COD = "1.1.211";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0046.txt");
        ActStepsSize.add(0);

        COD = "1.1.229";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0047.txt");
        ActStepsSize.add(0);

        COD = "1.1.246";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0048.txt");
        ActStepsSize.add(0);

        COD = "1.1.247";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0049.txt");
        ActStepsSize.add(0);

        COD = "1.1.248";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0050.txt");
        ActStepsSize.add(0);

        COD = "1.1.249";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0051.txt");
        ActStepsSize.add(0);

        COD = "1.1.271";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0052.txt");
        ActStepsSize.add(0);

        COD = "1.2.282";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0053.txt");
        ActStepsSize.add(0);

        COD = "1.2.288";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0054.txt");
        ActStepsSize.add(0);

        COD = "1.3.295";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0055.txt");
        ActStepsSize.add(0);

        COD = "1.4.330";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0056.txt");
        ActStepsSize.add(0);

        COD = "2.0.350";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0057.txt");
        ActStepsSize.add(0);

        COD = "2.0.390";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0058.txt");
        ActStepsSize.add(0);

        COD = "2.1.435";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0059.txt");
        ActStepsSize.add(0);

        COD = "2.1.448";
        ActVersion.add(COD);
        ActStepsScripts.add("");
        ActStepsSize.add(0);

        COD = "2.1.449";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0061.txt");
        ActStepsSize.add(0);

        COD = "2.2.464";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0062.txt");
        ActStepsSize.add(0);

        COD = "2.2.475";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0063.txt");
        ActStepsSize.add(0);

        COD = "2.2.479";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0064.txt");
        ActStepsSize.add(0);

        COD = "2.2.482";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0065.txt");
        ActStepsSize.add(0);

        COD = "2.2.483";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0066.txt");
        ActStepsSize.add(0);

        COD = "2.3.503";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0067.txt");
        ActStepsSize.add(0);

        COD = "2.3.513";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0068.txt");
        ActStepsSize.add(0);

        COD = "2.3.522";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0069.txt");
        ActStepsSize.add(0);

        COD = "2.3.523";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0070.txt");
        ActStepsSize.add(0);

        COD = "2.3.539";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0071.txt");
        ActStepsSize.add(0);

        COD = "2.4.567";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0072.txt");
        ActStepsSize.add(0);

        COD = "2.4.576";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0073.txt");
        ActStepsSize.add(0);

        COD = "2.4.583";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0074.txt");
        ActStepsSize.add(0);

        COD = "2.4.600";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0075.txt");
        ActStepsSize.add(0);

        COD = "2.5.602";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0076.txt");
        ActStepsSize.add(0);

        COD = "2.5.635";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0077.txt");
        ActStepsSize.add(0);

        COD = "2.5.660";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0078.txt");
        ActStepsSize.add(0);

        COD = "2.5.667";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0079.txt");
        ActStepsSize.add(0);

        COD = "2.5.684";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0080.txt");
        ActStepsSize.add(0);

        COD = "2.5.686";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0081.txt");
        ActStepsSize.add(0);

        COD = "2.5.702";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0082.txt");
        ActStepsSize.add(0);

        COD = "2.5.711";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0083.txt");
        ActStepsSize.add(0);

        COD = "2.5.712";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0084.txt");
        ActStepsSize.add(0);

        COD = "2.5.713";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0085.txt");
        ActStepsSize.add(0);

        COD = "2.5.715";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0086.txt");
        ActStepsSize.add(0);

        COD = "2.5.722";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0087.txt");
        ActStepsSize.add(0);

        COD = "2.5.724";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0088.txt");
        ActStepsSize.add(0);

        COD = "2.5.725";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0089.txt");
        ActStepsSize.add(0);

        COD = "2.5.740";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0090.txt");
        ActStepsSize.add(0);

        COD = "2.5.749";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0091.txt");
        ActStepsSize.add(0);

        COD = "2.5.750";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0092.txt");
        ActStepsSize.add(0);

        COD = "2.5.751";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0093.txt");
        ActStepsSize.add(0);

        COD = "2.5.763";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0094.txt");
        ActStepsSize.add(0);

        COD = "2.5.764";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0095.txt");
        ActStepsSize.add(0);

        COD = "2.5.776";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0096.txt");
        ActStepsSize.add(0);

        COD = "2.6.811";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0097.txt");
        ActStepsSize.add(0);

        COD = "2.6.812";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0098.txt");
        ActStepsSize.add(0);

        COD = "2.6.813";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0099.txt");
        ActStepsSize.add(0);

        COD = "2.6.830";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0100.txt");
        ActStepsSize.add(0);
        
        COD = "2.6.831";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0101.txt");
        ActStepsSize.add(0);

        COD = "2.6.840";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0102.txt");
        ActStepsSize.add(0);

        COD = "3.0.1003";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0103.txt");
        ActStepsSize.add(0);

        COD = "3.0.1011";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0104.txt");
        ActStepsSize.add(0);

        COD = "3.0.1059";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0105.txt");
        ActStepsSize.add(0);

        COD = "3.0.1060";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0106.txt");
        ActStepsSize.add(0);

        COD = "3.0.1081";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0107.txt");
        ActStepsSize.add(0);

        COD = "3.0.1087";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0108.txt");
        ActStepsSize.add(0);

        COD = "3.0.1088";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0109.txt");
        ActStepsSize.add(0);

        COD = "3.0.1089";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0110.txt");
        ActStepsSize.add(0);

        COD = "3.0.1090";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0111.txt");
        ActStepsSize.add(0);

        COD = "3.0.1099";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0112.txt");
        ActStepsSize.add(0);

        COD = "3.0.1100";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0113.txt");
        ActStepsSize.add(0);

        COD = "3.0.1101";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0114.txt");
        ActStepsSize.add(0);

        COD = "3.0.1102";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0115.txt");
        ActStepsSize.add(0);

        COD = "3.0.1105";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0116.txt");
        ActStepsSize.add(0);

        COD = "3.0.1106";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0117.txt");
        ActStepsSize.add(0);

        COD = "3.0.1116";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0118.txt");
        ActStepsSize.add(0);

        COD = "3.0.1125";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0119.txt");
        ActStepsSize.add(0);

        COD = "3.0.1126";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0120.txt");
        ActStepsSize.add(0);

        COD = "3.0.1129";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0121.txt");
        ActStepsSize.add(0);

        COD = "3.0.1137";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0122.txt");
        ActStepsSize.add(0);

        COD = "3.0.1153";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0123.txt");
        ActStepsSize.add(0);

        COD = "3.0.1160";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0124.txt");
        ActStepsSize.add(0);

        COD = "3.0.1163";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0125.txt");
        ActStepsSize.add(0);

        COD = "3.0.1192";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0126.txt");
        ActStepsSize.add(0);

        COD = "3.0.1206";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0127.txt");
        ActStepsSize.add(0);

        COD = "3.0.1207";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0128.txt");
        ActStepsSize.add(0);

        COD = "3.0.1212";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0129.txt");
        ActStepsSize.add(0);

        COD = "3.0.1308";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0130.txt");
        ActStepsSize.add(0);

        COD = "3.0.1340";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0131.txt");
        ActStepsSize.add(0);

        COD = "3.0.1343";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0132.txt");
        ActStepsSize.add(0);

        COD = "3.0.1383";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0133.txt");
        ActStepsSize.add(0);

        COD = "3.0.1384";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0134.txt");
        ActStepsSize.add(0);

        COD = "3.0.1391";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0135.txt");
        ActStepsSize.add(0);

        COD = "3.0.1395";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0136.txt");
        ActStepsSize.add(0);

        COD = "3.0.1400";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0137.txt");
        ActStepsSize.add(0);

        COD = "3.0.1416";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0138.txt");
        ActStepsSize.add(0);

        COD = "3.0.1432";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0139.txt");
        ActStepsSize.add(0);

        COD = "3.0.1465";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0140.txt");
        ActStepsSize.add(0);

        COD = "3.0.1466";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0141.txt");
        ActStepsSize.add(0);

        COD = "3.0.1478";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0142.txt");
        ActStepsSize.add(0);

        COD = "3.0.1479";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0143.txt");
        ActStepsSize.add(0);

        COD = "3.0.1480";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0144.txt");
        ActStepsSize.add(0);

        COD = "3.0.1482";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0145.txt");
        ActStepsSize.add(0);

        COD = "3.0.1483";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0146.txt");
        ActStepsSize.add(0);

        COD = "3.0.1484";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0147.txt");
        ActStepsSize.add(0);

        COD = "3.0.1485";
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0148.txt");
        ActStepsSize.add(0);

        // Cada uno de los existentes
        COD = "3.3.1504";
        // This last entry must match DesiredDatabaseVersion. A new schema step is added as a new
        // block after it, and the constant is updated to the new version.
        ActVersion.add(COD);
        ActStepsScripts.add("SCHEMA_0149.txt");
        ActStepsSize.add(0);
    }

    // Lectura de la versión de base de datos actual
    public static String GetActDatabaseVersion() {
        // This local VACT hides the static field of the same name, so reading the version does not
        // touch the script transaction. setSilenced applies to this read only.
        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");
        VACT.setSilenced(true);
        VACT.setQuery("SELECT * FROM _DBVERSION");

        VACT.ActivateDataConnection();
        final pCursor ELCURSOR = VACT.GetCursor();

        // A non-null cursor means the query ran. The first row's Version column is returned, or ""
        // when the table has no rows.
        if (ELCURSOR != null) {
            if (ELCURSOR.getCount() > 0) {
                ELCURSOR.moveToFirst();
                String VER = ELCURSOR.getString("Version");
                VACT.CloseDataConnection();
                VACT.Destroy();
                return VER;
            } else
                // Tabla de versiones vacia
            {
                VACT.CloseDataConnection();
                VACT.Destroy();
                return "";
            }
        }

        // Nulo
        if (VACT.ConnectionStuff.IsConnectionOpened) {
            VACT.CloseDataConnection();
            VACT.Destroy();
            return "";
        } else {
            VACT.CloseDataConnection();
            VACT.Destroy();
            return null;
        }
    }

    // Runs steps Origen through Destino, inclusive, in order. After the first failure later steps
    // are skipped, but the loop keeps updating the progress dialog.
    private static Boolean ActualizaVersion(int Origen, int Destino) {
        Boolean resultado = true;

        try {
            // Creamos el progress dialog
            cProgressDialog.CreateProgressDialog(cCommon.getLanguageString(R.string.Actualizando___));
        } catch (Exception e) {
        }

        // Aplicamos cada script del origen hasta el destino
        for (int Pasos = Origen; Pasos <= Destino; Pasos++) {
            // Slots 10 and 11 hold the step total and the current step, and slot 12 holds their
            // text. With Origen 5 and Destino 7, the pass at Pasos 6 sends 3, 2 and "(2 <de> 3)".
            try {
                // ponemos los datos en el progress dialog
                cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(10, Destino - Origen + 1));
                cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(11, Pasos - Origen + 1));
                cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "(" + (Pasos - Origen + 1) + " " + cCommon.getLanguageString(R.string.de) + " " + (Destino - Origen + 1) + ")"));
                cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(13, cCommon.getLanguageString(R.string.Procesando___)));
            } catch (Exception e) {
            }
            ;

            // Once resultado is false, no further script runs, so a failed step never leaves later
            // steps applied on top of it.
            if (resultado == true) {
                if (ExecuteScript(ActStepsScripts.get(Pasos), ActVersion.get(Pasos), ActStepsSize.get(Pasos), false) == false)
                    resultado = false;
            }
        }

        // Dialog failures are swallowed here so they cannot change the result of the upgrade.
        try {
            // Cerramos el progress dialog
            cProgressDialog.DestroyProgressDialog();
        }
        // Manejamos todo tipo de excepcion para evitar cierres bruscos
        catch (Exception E) {
        }

        // Apago el isfirsttime
        cPreferences.setIsFirstTime(false);

        return resultado;
    }


    // Runs one demo script with isdemo set. That sends byte progress to slots 10 to 13 instead of
    // 20 to 23, turns escaped "\n" into line breaks, and writes no _DBVERSION stamp because
    // Version is null.
    public static Boolean LoadDemo(String FilePath, Integer FileSize) {
        Boolean resultado = true;

        // Creamos el progress dialog
        try {
            cProgressDialog.CreateProgressDialog(cCommon.getLanguageString(R.string.CargandoDemo));
        }
        // Manejamos todo tipo de excepcion para evitar cierres bruscos
        catch (Exception e) {
        }

        try {
            // Ponemos los datos en el progress dialog
            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(10, 1L));
            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(11, 1L));
            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "(1 " + cCommon.getLanguageString(R.string.de) + " 1)"));
            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(13, cCommon.getLanguageString(R.string.Descargando)));
        }
        // Manejamos todo tipo de excepcion para evitar cierres bruscos
        catch (Exception e) {
        }

        if (ExecuteScript(FilePath, null, FileSize, true) == false)
            resultado = false;

        // Cerramos el progress dialog
        try {
            cProgressDialog.DestroyProgressDialog();
        }
        // Manejamos todo tipo de excepcion para evitar cierres bruscos
        catch (Exception e) {
        }

        return resultado;
    }

    // Returns false if the source cannot be opened or downloaded, if any non-exempt command fails,
    // or if reading throws. Each command block ends with a line that is exactly GO once trimmed.
    private static Boolean ExecuteScript(String Script, String Version, Integer Size, boolean isdemo) {
        String CAD = "";

        // The target connection starts as "main". A tag line changes it, and the change lasts
        // across later GO blocks in the same script until another tag appears.
        String BBDD = "main";
        InputStream myInput = null;
        long dataSize = 0;

        Boolean resultado = true;

        // si el script no es null
        if (pBasics.isNotNullAndEmpty(Script)) {
            // Si tenemos la url diferente a la de resources...
            if (pBasics.isNotNullAndEmpty(Script))
                Script = Script.replace("http://files.vendor.example:8088/resources/", "http://resources.vendor.example/");

            // Indica si hay que borrar el fichero descargado al terminar
            Boolean DeleteFile = false;

            // Bajamos el script si es de internet
            if (Script.contains("http://")) {
                // A copy already stored on external storage under the URL's last path segment is
                // used instead of downloading again.
                int x = Script.lastIndexOf("/");
                if (x > -1) {
                    try {
                        String ZZ = Script.substring(x + 1);
                        String ST = pExternalStorage.getStoredFile(ZZ);
                        if (ST != null)
                            Script = ST;
                    } catch (Exception e) {
                    }
                }

                // Si sigue viniendo una internet, es que no lo tenemos localmente, nos lo bajamos
                if (Script.contains("http://")) {
                    // Only a file that was downloaded here is marked for deletion. Local and asset
                    // sources are left in place.
                    DeleteFile = true;
                    Script = pDownloader.LargeDownloadFromUrl(Script, "", cProgressDialog.handler, Size);
                    if (Script != null) {
                        try {
                            dataSize = new File(Script).length();
                            myInput = new FileInputStream(Script);
                        } catch (IOException e) {
                            e.printStackTrace();
                            resultado = false;
                            return resultado;
                        }
                    } else {
                        resultado = false;
                        return resultado;
                    }
                }
                // El fichero ya esta local
                else {
                    try {
                        dataSize = new File(Script).length();
                        myInput = new FileInputStream(Script);
                    } catch (IOException e) {
                        e.printStackTrace();
                        resultado = false;
                        return resultado;
                    }
                }
            } else if (Script.contains("file://")) {
                try {
                    Script = Script.replace("file://", "");
                    dataSize = new File(Script).length();
                    myInput = new FileInputStream(Script);
                } catch (IOException e) {
                    e.printStackTrace();
                    resultado = false;
                    return resultado;
                }
            }
            // Leemos el script localmente
            else {
                try {
                    myInput = cMain.context.getAssets().open(Script);

                    // Get the size of the file
                    dataSize = myInput.available();
                } catch (IOException e) {
                    e.printStackTrace();
                    resultado = false;
                    return resultado;
                }
            }

            // Cargamos en una lista los comandos de cada linea
            List<String> Comandos = new ArrayList();

            try {
                BufferedReader reader;

                long dataCurrent = 0;
                String UTF8 = "UTF-8";
                reader = new BufferedReader(new InputStreamReader(myInput, UTF8));

                // ponemos los datos en el progress dialog
                if (cProgressDialog.handler != null) {
                    if (isdemo == false) {
                        cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(20, dataSize));
                        cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(21, dataCurrent));
                    } else {
                        cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(10, dataSize));
                        cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(11, dataCurrent));
                    }
                }

                if (cProgressDialog.handler != null) {
                    if (isdemo == false) {
                        if (dataSize == 0)
                            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(22, "( 0.0% )"));
                        else
                            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(22, "( " + PERCENT_FORMAT.format(dataCurrent * 100.0f / dataSize) + "% )"));

                        cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(23, cCommon.getLanguageString(R.string.Procesando___)));
                    } else {
                        if (dataSize == 0)
                            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "( 0.0% )"));
                        else
                            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "( " + PERCENT_FORMAT.format(dataCurrent * 100.0f / dataSize) + "% )"));

                        cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(13, cCommon.getLanguageString(R.string.Procesando___)));
                    }
                }

                // Lines are buffered until a GO line arrives, and only then is the buffer parsed
                // and run. Lines after the last GO stay in Comandos and are not executed.
                for (String mLine = reader.readLine(); mLine != null; mLine = reader.readLine()) {
                    Comandos.add(mLine);

                    // un comando se cierra con GO
                    if (mLine.trim().equals("GO")) {
                        CAD = "";
                        for (String linea : Comandos) {
                            // A tag is matched anywhere in the line, so the whole line is taken as
                            // a connection switch and none of it is added to the command.
                            if (linea.contains("[MAIN]")) {
                                BBDD = "main";
                                continue;
                            }
                            if (linea.contains("[LANGUAGE]")) {
                                BBDD = "language";
                                continue;
                            }
                            // The "catalog" connection is exempt in ExecuteScriptCommand: its
                            // command failures always count as success.
                            if (linea.contains("[CATALOG]")) {
                                BBDD = "catalog";
                                continue;
                            }
                            if (linea.contains("[TRAINING]")) {
                                BBDD = "training";
                                continue;
                            }
                            if (linea.contains("[LICENSES]")) {
                                BBDD = "licenses";
                                continue;
                            }
                            if (linea.contains("[GLOBAL]")) {
                                BBDD = "glo";
                                continue;
                            }
                            if (linea.contains("[DEVICES]")) {
                                BBDD = "dev";
                                continue;
                            }
                            if (linea.contains("[REGIONS]")) {
                                BBDD = "reg";
                                continue;
                            }
                            if (linea.contains("[LOG]")) {
                                BBDD = "log";
                                continue;
                            }


                            // La linea es un GO y tenemos ya comando informado
                            if (linea.trim().equals("GO")) {

                                // Convertimos los \n escapados en saltos de linea
                                if (isdemo) {
                                    if (pBasics.isNotNullAndEmpty(CAD))
                                        CAD = CAD.replace("\\n", "\n");
                                }

                                // Commands of step "1.2.288" run with canFail set, so their
                                // failures do not fail the step.
                                if (pBasics.isEquals("1.2.288", Version)) {
                                    if (ExecuteScriptCommand(BBDD, CAD, true) == false)
                                        resultado = false;
                                } else {
                                    if (ExecuteScriptCommand(BBDD, CAD, false) == false)
                                        resultado = false;
                                }

                                // reset del comando
                                CAD = "";
                            } else
                                CAD = CAD + linea + " ";
                        }
                        // The buffer is cleared after each block, so every GO runs only the
                        // commands that came after the previous GO.
                        Comandos.clear();
                    }

                    // ponemos los datos en el progress dialog
                    dataCurrent = dataCurrent + mLine.length();
                    if (cProgressDialog.handler != null) {
                        if (isdemo == false) {
                            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(21, dataCurrent));
                            // When the size is unknown (zero), a fixed "( 0.0% )" is shown instead
                            // of dividing by zero.
                            if (dataSize == 0)
                                cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(22, "( 0.0% )"));
                            else
                                cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(22, "( " + PERCENT_FORMAT.format(dataCurrent * 100.0f / dataSize) + "% )"));
                        } else {
                            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(11, dataCurrent));
                            if (dataSize == 0)
                                cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "( 0.0% )"));
                            else
                                cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(12, "( " + PERCENT_FORMAT.format(dataCurrent * 100.0f / dataSize) + "% )"));
                        }
                    }
                }
            } catch (Exception e) {
                resultado = false;
            }

            // A downloaded file is closed and deleted whether or not the script succeeded.
            if (DeleteFile) {
                try {
                    myInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                new File(Script).delete();
            }

            // For these versions resultado is forced to true whatever the script reported. Some of
            // them also run a Java step, such as clearing all stored images here.
            if (pBasics.isEquals(Version, "3.0.1395")) {
                resultado = true;
                // Borramos todas las imagenes del storage
                pImageDir.DeleteAllImages();
            }

            if (pBasics.isEquals(Version, "3.0.1308")) {
                resultado = true;
            }

            if (pBasics.isEquals(Version, "2.2.475")) {
                resultado = true;
            }

            // Model images are written while this script's last transaction is still open, since
            // EndTransaction runs further down.
            if (pBasics.isEquals(Version, "3.0.1003")) {
                // hacemos ajustes de modelos
                doModelAdjustments();
                resultado = true;
            }

            if (pBasics.isEquals(Version, "3.0.1207")) {
                // hacemos ajustes de fechas
                doTrainingDateAdjustments();
                resultado = true;
            }


            // Only a successful, versioned step rewrites _DBVERSION. Its single row is deleted and
            // the new version inserted. The language-9 name is also set to a fixed literal each
            // time.
            if (resultado == true && Version != null) {
                // Fijamos el nombre del idioma 9
                String A = "UPDATE Idiomas set Name = '中文' where LanguageId = 9";
                ExecuteScriptCommand("language", A, false);

                // borramos lo de la tabla de control de versiones
                if (ExecuteScriptCommand("main",  "DELETE FROM _DBVERSION", false) == false)
                    resultado = false;
                // hacemos el insert al final.
                final String INSERTSTRING = "INSERT INTO _DBVERSION (Version) values ('" + Version + "')";
                if (ExecuteScriptCommand("main", INSERTSTRING, false) == false)
                    resultado = false;
            }

            // Commits the transaction still held for the last connection used. The version stamp
            // above becomes durable only at this point.
            EndTransaction();
        } else {
            // A step with no script only writes the version. No EndTransaction is called in this
            // branch, so the "main" transaction stays open until a later command switches
            // connection or a later script reaches EndTransaction.
            if (Version != null) {
                // Fijamos el nombre del idioma 9
                String A = "UPDATE Idiomas set Name = '中文' where LanguageId = 9";
                ExecuteScriptCommand("language", A, false);

                // borramos lo de la tabla de control de versiones
                if (ExecuteScriptCommand("main",  "DELETE FROM _DBVERSION", false) == false)
                    resultado = false;
                // hacemos el insert al final.
                final String INSERTSTRING = "INSERT INTO _DBVERSION (Version) values ('" + Version + "')";
                if (ExecuteScriptCommand("main", INSERTSTRING, false) == false)
                    resultado = false;
            }
        }

        // ponemos los datos en el progress dialog
        if (cProgressDialog.handler != null) {
            // The per-file progress slots 20 to 23 are reset to zero and empty text so the next
            // step starts from a blank bar.
            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(20, 0L));
            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(21, 0L));
            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(22, ""));
            cProgressDialog.handler.sendMessage(cProgressDialog.setMessage(23, ""));
        }

        if (resultado) {
            // pasamos los pies PIE1, PIE2 y PIE3 a PieLibre
            if (pBasics.isEquals(Version, "1.1.163")) {
                gsGenericDataSource gdsemp = new gsGenericDataSource(null);
                gdsemp.setConnectionId("main");
                gdsemp.setQuery("SELECT * FROM t0_Empresa");
                gdsemp.ActivateDataConnection(false);

                if (gdsemp.GetCursor().getCursor().getCount() > 0) {
                    gdsemp.GetCursor().moveToFirst();

                    while (gdsemp.GetCursor().getCursor().isAfterLast() == false) {
                        ContentValues CV = new ContentValues();
                        CV.put("PieLibre", gdsemp.GetCursor().getString("PIE1") + "\n" + gdsemp.GetCursor().getString("PIE2") + "\n" + gdsemp.GetCursor().getString("PIE3"));
                        gdsemp.Modify("t0_Empresa", CV, "", null);

                        gdsemp.GetCursor().getCursor().moveToNext();
                    }
                }

                gdsemp.RefreshCursor();
                gdsemp.CloseDataConnection();
                gdsemp.Destroy();
            }

            // After step "3.0.1088" the default ticket type Codigo 1 is inserted if the table is
            // empty. Existing rows are left unchanged.
            if (pBasics.isEquals(Version, "3.0.1088")) {
                gsGenericDataSource gdsemp = new gsGenericDataSource(null);
                gdsemp.setConnectionId("main");
                gdsemp.setQuery("SELECT * FROM tm_TiposTicket");
                gdsemp.ActivateDataConnection(false);

                if (gdsemp.GetCursor().getCursor().getCount() == 0) {
                    ContentValues CV = new ContentValues();
                    CV.put("Codigo", "1");
                    CV.put("Nombre", cCommon.getLanguageString(R.string.TIPO_TICKET_NORMAL));
                    gdsemp.Insert("tm_TiposTicket", CV);
                }

                gdsemp.RefreshCursor();
                gdsemp.CloseDataConnection();
                gdsemp.Destroy();
            }
        }

        return resultado;
    }

    // Treats the text as epoch milliseconds and reformats it with pBasics.getFieldFromDate. Text
    // that does not parse as a long is returned unchanged, so values already converted stay the
    // same and their row is not rewritten.
    private static String getFieldDateFromLongDate(String longdate) {
        if (pBasics.isNotNullAndEmpty(longdate)) {
            // Convertimos el valor contenido en la fecha a java.util.Date y despues al formato de campo
            try {
                Date DT = new Date();
                DT.setTime(Long.valueOf(longdate));
                longdate = pBasics.getFieldFromDate(DT);
            } catch (Exception e) {
            }
        }
        return longdate;
    }

    // Rewrites the listed date columns of one "training" table. Each row is compared column by
    // column, and only rows where at least one value changes are updated.
    private static void doTrainingDateAdjustments(String tablename, String[] datefields) {
        List<DateAjustField> adjustFields = new ArrayList<DateAjustField>();

        for (String datefield : datefields) {
            DateAjustField daf = new DateAjustField();
            daf.field = datefield;
            adjustFields.add(daf);
        }

        gsGenericDataSource gdsemp = new gsGenericDataSource(null);
        gdsemp.setConnectionId("training");
        gdsemp.setQuery("SELECT * FROM " + tablename);
        gdsemp.ActivateDataConnection(false);
        gdsemp.GetCursor().moveToFirst();

        while (gdsemp.GetCursor().getCursor().isAfterLast() == false) {
            boolean DOIT = false;
            // Revisamos los datos
            for (DateAjustField daf : adjustFields) {
                // The DateAjustField objects are reused for every row, so their values are
                // overwritten here before any comparison.
                daf.dateString = gdsemp.GetCursor().getString(daf.field);
                daf.dateStringNew = getFieldDateFromLongDate(daf.dateString);

                if (pBasics.isEquals(daf.dateString, daf.dateStringNew) == false)
                    DOIT = true;
            }

            if (DOIT) {
                ContentValues CV = new ContentValues();
                String FilterStr = "";

                for (DateAjustField daf : adjustFields) {
                    CV.put(daf.field, daf.dateStringNew);

                    // The filter matches the row by all of its old values, using "is null" for
                    // null ones. For columns FechaApertura "123" and FechaCierre null it becomes
                    // "FechaApertura = '123' and FechaCierre is null".
                    if (daf.dateString == null)
                        FilterStr = FilterStr + daf.field + " is null and ";
                    else
                        FilterStr = FilterStr + daf.field + " = '" + daf.dateString + "' and ";
                }

                // Removes the trailing " and ", which is five characters, left by the loop above.
                FilterStr = FilterStr.substring(0, FilterStr.length() - 5);

                // A separate data source performs the update while gdsemp's cursor is still being
                // walked.
                gsGenericDataSource gdsfinal = new gsGenericDataSource(null);
                gdsfinal.setConnectionId("training");
                gdsfinal.Modify(tablename, CV, FilterStr, new String[0]);
                gdsfinal.CloseDataConnection();
                gdsfinal.Destroy();
            }

            gdsemp.GetCursor().moveToNext();
        }

        gdsemp.CloseDataConnection();
        gdsemp.Destroy();
    }

    // Converts every "training" table that stores dates for step "3.0.1207": one call per table,
    // each listing its date columns.
    private static void doTrainingDateAdjustments() {
        doTrainingDateAdjustments("td_StocksMovimientos", new String[]{"Fecha"});
        doTrainingDateAdjustments("td_PartesCaja", new String[]{"FechaApertura", "FechaCierre"});
        doTrainingDateAdjustments("td_LineasParte", new String[]{"FechaCreacion"});
        doTrainingDateAdjustments("td_CobrosTicket", new String[]{"FechaCreacion"});
        doTrainingDateAdjustments("td_CabecerasTicket", new String[]{"FechaCreacion", "FechaCobro", "FechaModificacion"});
        doTrainingDateAdjustments("td_CabecerasParte", new String[]{"FechaApertura", "FechaCierre"});
        doTrainingDateAdjustments("td_CabecerasDocumento", new String[]{"FechaCreacion"});
    }

    // Works only for resources that load as BitmapDrawable; anything else fails the cast. The
    // bitmap is re-encoded as JPEG at quality 100, and the bytes are returned for a blob column.
    private static byte[] getBytesFromDrawable(int origen) {
        Resources res = cMain.context.getResources();

        // Locate the image in res > drawable
        Drawable drawable = res.getDrawable(origen);

        // Convert it to bitmap
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        // Convert it to byte
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // Compress image as JPEG with quality 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bitMapData = stream.toByteArray();

        return bitMapData;
    }

    // This local VACT also hides the static field. It sets Imagen for CatalogoModelos codes 1 to 5
    // on "glo" to the images mod_1 through mod_5.
    private static void doModelAdjustments() {
        // Cargamos de la lista
        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("glo");
        VACT.setSilenced(true);
        VACT.setQuery("SELECT * FROM CatalogoModelos");

        VACT.ActivateDataConnection();

        // Modelo modelo 1
        ContentValues CV = new ContentValues();
        CV.put("Imagen", getBytesFromDrawable(R.drawable.mod_1));
        VACT.Modify("CatalogoModelos", CV, "Codigo = ?", new String[]{"1"});

        // Modelo modelo 2
        ContentValues CV1 = new ContentValues();
        CV1.put("Imagen", getBytesFromDrawable(R.drawable.mod_2));
        VACT.Modify("CatalogoModelos", CV1, "Codigo = ?", new String[]{"2"});

        // Modelo modelo 3
        ContentValues CV2 = new ContentValues();
        CV2.put("Imagen", getBytesFromDrawable(R.drawable.mod_3));
        VACT.Modify("CatalogoModelos", CV2, "Codigo = ?", new String[]{"3"});

        // Modelo modelo 4
        ContentValues CV3 = new ContentValues();
        CV3.put("Imagen", getBytesFromDrawable(R.drawable.mod_4));
        VACT.Modify("CatalogoModelos", CV3, "Codigo = ?", new String[]{"4"});

        // Modelo modelo 5
        ContentValues CV4 = new ContentValues();
        CV4.put("Imagen", getBytesFromDrawable(R.drawable.mod_5));
        VACT.Modify("CatalogoModelos", CV4, "Codigo = ?", new String[]{"5"});

        // cerramos y borramos
        VACT.CloseDataConnection();
        VACT.Destroy();
    }

    // Shared by BeginTransaction, EndTransaction and ExecuteScriptCommand. lastconnection names
    // the connection whose transaction VACT holds, and "" means none is open.
    private static String lastconnection = "";
    private static gsGenericDataSource VACT = null;

    // Opens a connection, starts a transaction and records the ID, so later commands on the same
    // ID join this transaction.
    private static void BeginTransaction(String ID) {
        VACT = new gsGenericDataSource(null);
        VACT.setConnectionId(ID);
        VACT.ActivateDataConnection();
        VACT.StartTransaction();
        lastconnection = ID;
    }

    // Commits and releases the open transaction, if there is one. Clearing lastconnection makes
    // the next command open a fresh one, even on the same ID.
    private static void EndTransaction() {
        if (VACT != null) {
            VACT.CommitTransaction();
            VACT.CloseDataConnection();
            VACT.Destroy();
            VACT = null;
        }
        lastconnection = "";
    }

    // Commands on the same connection share one transaction. A run of main, main, language commits
    // main and then opens language. The result is forced to true for "catalog" and when canFail is
    // set.
    private static Boolean ExecuteScriptCommand(String connection, String command, boolean canFail) {
        // La conexion NO es la misma
        if (connection.equals(lastconnection) == false) {
            EndTransaction();
            BeginTransaction(connection);
        }

        // Hex literals are rewritten before execution, so scripts can keep the ",0x..." form.
        String NN = NORMALIZE(command);
        VACT.setQuery(NN);
        Boolean AA = VACT.ExecuteSQL();

        // si catalogo siempre true
        if (pBasics.isEquals(connection, "catalog"))
            AA = true;

        // si se ejecuta forzado, pues esto otro
        if (canFail)
            AA = true;

        return AA;
    }

    // Convierte los valores binarios ,0x... en literales x'...'
    private static String NORMALIZE(String cadena) {
        int iPos = 0;
        String PARTE1 = "";
        String PARTE2 = "";
        String PARTE22 = "";
        String PARTE3 = "";
        String CAD = cadena;

        // Only a match that follows a comma directly is converted. Each match is rewritten to
        // ",x'" so the search moves on to the next literal. For example, "(1,0xABCD,2)" becomes
        // "(1,x'ABCD',2)".
        iPos = CAD.indexOf(",0x");
        while ((iPos != -1)) {
            PARTE1 = CAD.substring(0, iPos + 1);
            PARTE22 = CAD.substring(iPos + 3);

            int iPosComa = PARTE22.indexOf(",");
            int iPosParentesis = PARTE22.indexOf(")");

            PARTE2 = "";
            PARTE3 = "";

            if ((iPosComa == -1) && (iPosParentesis == -1)) {
                PARTE2 = PARTE22;
                PARTE3 = "";
            }

            // The hex digits end at whichever of the next comma or closing parenthesis comes
            // first. With neither present, the rest of the string is taken as the value.
            if ((iPosComa != -1) && ((iPosParentesis > iPosComa) || (iPosParentesis == -1))) {
                PARTE2 = PARTE22.substring(0, iPosComa);
                PARTE3 = PARTE22.substring(iPosComa);
            }

            if ((iPosParentesis != -1) && ((iPosComa >= iPosParentesis) || (iPosComa == -1))) {
                PARTE2 = PARTE22.substring(0, iPosParentesis);
                PARTE3 = PARTE22.substring(iPosParentesis);
            }

            CAD = PARTE1 + "x'" + PARTE2 + "'" + PARTE3;

            iPos = CAD.indexOf(",0x");
        }

        return CAD;
    }

    // Expects an even number of hex digits. Each pair becomes one byte, so "0aff" gives {10, -1}.
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    // For one date column, holds the column name, the value read from the current row and the
    // converted value.
    private static class DateAjustField {
        String field;
        String dateString;
        String dateStringNew;
    }
}
