package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.structs.ZData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

/**
 * Z reports. An X report sums the sales that no Z has closed yet; closing a Z stamps those tickets
 * with a new Z number (td_CabecerasTicket.ReportZ) and records the number with its date range in
 * td_InformesZ. A closed Z is rebuilt from the tickets that carry its number. A Z "day" runs from
 * the closing hour CLNT/USE_INFORMEZHORA ("HHmm", as "0600"; midnight when empty) to the same hour
 * of the next day.
 */
public class cZReport {

    public enum ZKIND {
        X,
        ZNormal,
        ClosedZ
    }

    public interface ZGeneratedCallback {
        void onGenerated(ZData receipt);
    }

    public interface OnCloseAllReports {
        void onClosing(String value);

        void onCompleted(ArrayList<String> zReports, ArrayList<Integer> zReportsNumbers);

        void onPendingTickets();
    }

    /**
     * Decimals for rounding in report SQL: the currency decimals for amounts, 3 for units.
     */
    public static int GetDecimales(boolean importes) {
        if (importes) return cCore.currencyDecimals;
        return 3;
    }

    /**
     * Hours, minutes and seconds of a duration in milliseconds, as "HH:mm:ss" (hours may exceed 24).
     */
    public static String getDurationBreakdown(long millis) {
        if (millis < 0) millis = 0;
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    // ---------------------------------------------------------------- database helpers

    private static SQLiteDatabase open(gsGenericDataSource DS, String connection) {
        DS.setConnectionId(connection);
        DS.ActivateDataConnection();
        if (DS.ConnectionStuff == null) return null;
        return DS.ConnectionStuff.Database;
    }

    private static void close(gsGenericDataSource DS) {
        DS.CloseDataConnection();
        DS.Destroy();
    }

    private static Cursor query(SQLiteDatabase db, String sql, ArrayList<String> args) {
        return db.rawQuery(sql, args.toArray(new String[0]));
    }

    private static String str(Cursor c, int i) {
        return c.isNull(i) ? null : c.getString(i);
    }

    private static float flt(Cursor c, int i) {
        return c.isNull(i) ? 0f : c.getFloat(i);
    }

    // ---------------------------------------------------------------- Z days

    /**
     * Minutes after midnight at which a Z day starts (CLNT/USE_INFORMEZHORA).
     */
    private static int getClosingOffsetMinutes() {
        String H = gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");
        if (!pBasics.isNotNullAndEmpty(H)) return 0;
        try {
            int hhmm = Integer.parseInt(H.trim());
            int h = hhmm / 100;
            int m = hhmm % 100;
            if (h < 0 || h > 23 || m < 0 || m > 59) return 0;
            return h * 60 + m;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The Z day ("yyyyMMdd") a moment belongs to.
     */
    private static String getZDay(Date moment, int offsetMinutes) {
        Calendar C = Calendar.getInstance();
        C.setTime(moment);
        C.add(Calendar.MINUTE, -offsetMinutes);
        return pBasics.getFieldFromDate(C.getTime()).substring(0, 8);
    }

    /**
     * First and last second of a Z day.
     */
    private static pDateRange getZDayRange(String day, int offsetMinutes) {
        Date D = pBasics.getDateFromField(day + "000000");
        Calendar C = Calendar.getInstance();
        C.setTime(D);
        C.add(Calendar.MINUTE, offsetMinutes);
        pDateRange R = new pDateRange();
        R.FromDate = C.getTime();
        C.add(Calendar.DAY_OF_MONTH, 1);
        C.add(Calendar.SECOND, -1);
        R.ToDate = C.getTime();
        return R;
    }

    /**
     * The Z days ("yyyyMMdd", oldest first) that hold charged tickets no Z has closed yet. Today's
     * Z day is left out unless includeToday.
     */
    public static ArrayList<String> GetUnclosedZReports(boolean includeToday) {
        int offset = getClosingOffsetMinutes();
        TreeSet<String> days = new TreeSet<String>();

        gsGenericDataSource DS = new gsGenericDataSource(null);
        SQLiteDatabase db = open(DS, "main");
        if (db != null) {
            Cursor C = query(db, "SELECT DISTINCT FechaCobro FROM td_CabecerasTicket where Estado = 'A' and (ReportZ is null or ReportZ = 0) and FechaCobro is not null", new ArrayList<String>());
            while (C.moveToNext()) {
                Date D = pBasics.getDateFromField(C.getString(0));
                if (D != null) days.add(getZDay(D, offset));
            }
            C.close();
        }
        close(DS);

        if (!includeToday) days.remove(getZDay(new Date(), offset));

        return new ArrayList<String>(days);
    }

    /**
     * The date shown when the Z of today is closed.
     */
    public static String GetClosingDate() {
        String day = getZDay(new Date(), getClosingOffsetMinutes());
        return pBasics.getStringFromDate(pBasics.getDateFromField(day + "000000"));
    }

    /**
     * True when some Z has been closed already.
     */
    public static boolean AreZReports() {
        boolean result = false;
        gsGenericDataSource DS = new gsGenericDataSource(null);
        SQLiteDatabase db = open(DS, "main");
        if (db != null) {
            Cursor C = query(db, "SELECT count(*) FROM td_InformesZ", new ArrayList<String>());
            if (C.moveToFirst()) result = C.getInt(0) > 0;
            C.close();
        }
        close(DS);
        return result;
    }

    /**
     * Dates of a closed Z, from td_InformesZ; an empty range when the number is unknown.
     */
    public static pDateRange GetZReportDateRange(double znumber) {
        pDateRange R = new pDateRange();
        gsGenericDataSource DS = new gsGenericDataSource(null);
        SQLiteDatabase db = open(DS, "main");
        if (db != null) {
            ArrayList<String> args = new ArrayList<String>();
            args.add(String.valueOf((int) znumber));
            Cursor C = query(db, "SELECT DeFecha_Z, AFecha_Z FROM td_InformesZ where Codigo_Z = ?", args);
            if (C.moveToFirst()) {
                R.FromDate = pBasics.getDateFromField(C.getString(0));
                R.ToDate = pBasics.getDateFromField(C.getString(1));
            }
            C.close();
        }
        close(DS);
        return R;
    }

    private static int getNextZNumber(SQLiteDatabase db) {
        int n = 0;
        Cursor C = query(db, "SELECT max(Codigo_Z) FROM td_InformesZ", new ArrayList<String>());
        if (C.moveToFirst() && !C.isNull(0)) n = C.getInt(0);
        C.close();
        return n + 1;
    }

    private static boolean ArePendingTickets(SQLiteDatabase db) {
        boolean result = false;
        Cursor C = query(db, "SELECT count(*) FROM td_CabecerasTicket where Estado = 'P'", new ArrayList<String>());
        if (C.moveToFirst()) result = C.getInt(0) > 0;
        C.close();
        return result;
    }

    /**
     * Closes one Z per unclosed Z day (today's too when includeToday). Open (parked) tickets stop
     * the close: the listener then gets onPendingTickets and nothing is closed.
     */
    public static void CloseAllZReports(boolean includeToday, OnCloseAllReports listener) {
        ArrayList<String> closed = new ArrayList<String>();
        ArrayList<Integer> numbers = new ArrayList<Integer>();
        int offset = getClosingOffsetMinutes();

        ArrayList<String> days = GetUnclosedZReports(includeToday);

        gsGenericDataSource DS = new gsGenericDataSource(null);
        SQLiteDatabase db = open(DS, "main");
        if (db == null) {
            close(DS);
            if (listener != null) listener.onCompleted(closed, numbers);
            return;
        }

        if (days.size() > 0 && ArePendingTickets(db)) {
            close(DS);
            if (listener != null) listener.onPendingTickets();
            return;
        }

        for (String day : days) {
            pDateRange R = getZDayRange(day, offset);
            String label = pBasics.getStringFromDate(pBasics.getDateFromField(day + "000000"));
            if (listener != null) listener.onClosing(label);

            int number = getNextZNumber(db);
            String from = pBasics.getFieldFromDate(R.FromDate);
            String to = pBasics.getFieldFromDate(R.ToDate);

            DS.StartTransaction();

            ContentValues CV = new ContentValues();
            CV.put("ReportZ", number);
            DS.Modify("td_CabecerasTicket", CV, "Estado <> 'P' and (ReportZ is null or ReportZ = 0) and FechaCobro >= ? and FechaCobro <= ?", new String[]{from, to});

            ContentValues Z = new ContentValues();
            Z.put("Codigo_Z", number);
            Z.put("DeFecha_Z", from);
            Z.put("AFecha_Z", to);
            Z.put("Estado_Z", "A");
            Z.put("Email_Z", "N");
            DS.Insert("td_InformesZ", Z);

            DS.CommitTransaction();

            closed.add(label);
            numbers.add(number);
        }

        close(DS);

        if (listener != null) listener.onCompleted(closed, numbers);
    }

    /**
     * Whether sales may go on. With Z reports in use (CLNT/USE_INFORMEZ = "A") and sales not
     * allowed while a Z is pending (CLNT/USE_INFORMEZTICKETS = "N"), a past Z day left unclosed
     * locks new sales.
     */
    public static boolean CanEnterNewSales(boolean showMessages, boolean canReopen) {
        if (!pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_INFORMEZ"))) return true;
        if (!pBasics.isEquals("N", gsConfigData.GetConfig("CLNT", "USE_INFORMEZTICKETS"))) return true;

        boolean result = GetUnclosedZReports(false).size() == 0;
        if (!result && showMessages) CanEnterNewSalesOnlyMessages(true, canReopen);
        return result;
    }

    /**
     * Tells the user that the journey is closed. With canReopen the user may close the pending Z
     * reports at once, which opens a new journey.
     */
    public static void CanEnterNewSalesOnlyMessages(boolean showMessages, boolean canReopen) {
        if (!showMessages) return;

        if (!canReopen) {
            pMessage.ShowMessage(cMain.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JORNADA_IS_CLOSED));
            return;
        }

        pQuestion QQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JORNADA_IS_CLOSED) + "\n" + cCommon.getLanguageString(R.string.Cerrar_Z_Pendientes), cMain.context);
        QQ.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult resultado) {
                if (resultado == pQuestion.DialogResult.OK) {
                    CloseAllZReports(false, new OnCloseAllReports() {
                        @Override
                        public void onClosing(String value) {
                        }

                        @Override
                        public void onCompleted(ArrayList<String> zReports, ArrayList<Integer> zReportsNumbers) {
                        }

                        @Override
                        public void onPendingTickets() {
                            pMessage.ShowMessage(cMain.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JORNADA_IS_CLOSED));
                        }
                    });
                }
            }
        });
        QQ.Run();
    }

    // ---------------------------------------------------------------- selection

    /**
     * The WHERE condition on the ticket headers (alias CT) a report covers, its arguments added to
     * args.
     */
    private static String TicketCondition(ZKIND kind, pDateRange range, double[] znumbers, ArrayList<String> args) {
        String W;
        if (kind == ZKIND.ClosedZ) {
            W = "CT.ReportZ in (";
            for (int i = 0; i < znumbers.length; i++) {
                W = W + (i == 0 ? "?" : ", ?");
                args.add(String.valueOf((int) znumbers[i]));
            }
            if (znumbers.length == 0) W = W + "null";
            return W + ")";
        }

        W = "1 = 1";
        if (kind == ZKIND.X) W = "(CT.ReportZ is null or CT.ReportZ = 0)";
        if (range != null && range.FromDate != null) {
            W = W + " and CT.FechaCobro >= ?";
            args.add(pBasics.getFieldFromDate(range.FromDate));
        }
        if (range != null && range.ToDate != null) {
            W = W + " and CT.FechaCobro <= ?";
            args.add(pBasics.getFieldFromDate(range.ToDate));
        }
        return W;
    }

    /**
     * Date range of the cash movements a report covers.
     */
    private static pDateRange MovementsRange(ZKIND kind, pDateRange range, double[] znumbers) {
        if (kind != ZKIND.ClosedZ) return range;
        pDateRange R = new pDateRange();
        for (double z : znumbers) {
            pDateRange ZR = GetZReportDateRange(z);
            if (ZR.FromDate != null && (R.FromDate == null || ZR.FromDate.before(R.FromDate))) R.FromDate = ZR.FromDate;
            if (ZR.ToDate != null && (R.ToDate == null || ZR.ToDate.after(R.ToDate))) R.ToDate = ZR.ToDate;
        }
        return R;
    }

    /**
     * True when the report has charged tickets to show.
     */
    public static boolean IsDataPresent(ZKIND kind, pDateRange range, double znumber) {
        boolean result = false;
        ArrayList<String> args = new ArrayList<String>();
        String W = TicketCondition(kind, range, new double[]{znumber}, args);
        gsGenericDataSource DS = new gsGenericDataSource(null);
        SQLiteDatabase db = open(DS, "main");
        if (db != null) {
            Cursor C = query(db, "SELECT count(*) FROM td_CabecerasTicket CT where CT.Estado = 'A' and " + W, args);
            if (C.moveToFirst()) result = C.getInt(0) > 0;
            C.close();
        }
        close(DS);
        return result;
    }

    // ---------------------------------------------------------------- generation

    public static void GenerateZ(final ZKIND kind, final boolean printArticulos, final boolean printTramos, final pDateRange range, final double znumber, final boolean includeTraining, final ZGeneratedCallback callback) {
        GenerateZ(kind, printArticulos, printTramos, range, new double[]{znumber}, includeTraining, callback);
    }

    /**
     * Builds the report on a background thread and hands it to the callback there.
     */
    public static void GenerateZ(final ZKIND kind, final boolean printArticulos, final boolean printTramos, final pDateRange range, final double[] znumbers, final boolean includeTraining, final ZGeneratedCallback callback) {
        Thread thread = new Thread() {
            public void run() {
                ZData receipt = null;
                try {
                    receipt = GenerateZInsideThread(kind, printArticulos, printTramos, range, znumbers, includeTraining);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) callback.onGenerated(receipt);
            }
        };
        thread.start();
    }

    public static ZData GenerateZInsideThread(ZKIND kind, boolean printArticulos, boolean printTramos, pDateRange range, double znumber, boolean includeTraining) {
        return GenerateZInsideThread(kind, printArticulos, printTramos, range, new double[]{znumber}, includeTraining);
    }

    /**
     * Builds the report: company header, totals, payments, taxes, sellers, families, articles,
     * time slots, discounts, discarded tickets and lines, cash movements and number ranges. With
     * includeTraining the same figures from the training database go in the ...Training lists.
     */
    public static ZData GenerateZInsideThread(ZKIND kind, boolean printArticulos, boolean printTramos, pDateRange range, double[] znumbers, boolean includeTraining) {
        ZData Z = new ZData();

        FillEmpresa(Z);

        Z.Fecha = pBasics.getStringFromDate(new Date());
        pDateRange MR = MovementsRange(kind, range, znumbers);
        if (MR != null && MR.FromDate != null && MR.ToDate != null)
            Z.FechaInforme = pBasics.getStringFromDate(MR.FromDate) + " - " + pBasics.getStringFromDate(MR.ToDate);
        else
            Z.FechaInforme = Z.Fecha;

        if (kind == ZKIND.ClosedZ) {
            String N = "";
            for (double z : znumbers) N = N + (N.length() > 0 ? ", " : "") + (int) z;
            Z.CODIGO_Z = N;
        } else
            Z.CODIGO_Z = "";

        Z.imprimir_lineas_articulos = printArticulos ? "Yes" : "No";
        Z.imprimir_tramos = printTramos ? "Yes" : "No";
        Z.imprimir_ticketsdescartados = "Yes";
        Z.imprimir_lineasdescartadas = "Yes";
        Z.ISTRAINING = "No";
        Z.ISNOTTRAINING = "Yes";
        Z.INCLUDETRAINING = includeTraining ? "Yes" : "No";
        Z.ISIVAINCLUIDO = cCore.getIvaIncluido() ? "Yes" : "No";
        Z.ISNOTIVAINCLUIDO = cCore.getIvaIncluido() ? "No" : "Yes";

        FillSales(Z, "main", false, kind, printArticulos, printTramos, range, znumbers, MR);
        if (includeTraining)
            FillSales(Z, "training", true, kind, printArticulos, printTramos, range, znumbers, MR);

        return Z;
    }

    private static void FillEmpresa(ZData Z) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        SQLiteDatabase db = open(DS, "main");
        if (db != null) {
            Cursor C = query(db, "SELECT * FROM t0_Empresa", new ArrayList<String>());
            if (C.moveToFirst()) {
                // Only "S" selects the free header, its lines from CabeceraLibre; otherwise the company fields.
                if (pBasics.isEquals(str(C, C.getColumnIndex("UsaCabeceraLibre")), "S")) {
                    Z.ISCABECERALIBRE = "Yes";
                    Z.ISNOTCABECERALIBRE = "No";
                    for (String sCAB : pBasics.StringToArrayList(str(C, C.getColumnIndex("CabeceraLibre"))))
                        Z.AddCabecera(sCAB);
                } else {
                    Z.ISCABECERALIBRE = "No";
                    Z.ISNOTCABECERALIBRE = "Yes";
                    Z.NombreFiscal = str(C, C.getColumnIndex("NombreFiscal"));
                    Z.NombreEmpresa = str(C, C.getColumnIndex("NombreComercial"));
                    Z.Direccion = str(C, C.getColumnIndex("Direccion"));
                    Z.Poblacion = str(C, C.getColumnIndex("Poblacion"));
                    Z.Provincia = str(C, C.getColumnIndex("Provincia"));
                    Z.CPostal = str(C, C.getColumnIndex("CPostal"));
                    Z.Telefono = str(C, C.getColumnIndex("Telefono"));
                    Z.Fax = str(C, C.getColumnIndex("Fax"));
                    Z.Email = str(C, C.getColumnIndex("Email"));
                    Z.NIF = str(C, C.getColumnIndex("NIF"));
                }
                Z.Logotipo = C.isNull(C.getColumnIndex("Imagen")) ? null : C.getBlob(C.getColumnIndex("Imagen"));
            }
            C.close();
        }
        close(DS);
    }

    /**
     * The payment methods of the sales that match the condition, one per method with its count and amount.
     */
    private static ArrayList<ZData.ZEntData> Medios(SQLiteDatabase db, ZData Z, String where, ArrayList<String> args) {
        ArrayList<ZData.ZEntData> result = new ArrayList<ZData.ZEntData>();
        Cursor C = query(db, "SELECT CO.MedioPago, count(*), sum(CO.Importe) FROM td_CobrosTicket CO, td_CabecerasTicket CT where CO.CodigoCaja = CT.Caja and CO.CodigoTicket = CT.Codigo and" + where + " group by CO.MedioPago order by CO.MedioPago", args);
        while (C.moveToNext()) {
            ZData.ZEntData E = Z.new ZEntData();
            E.codigo = str(C, 0);
            E.medio_pago = LookupName(db, "tm_MediosPago", E.codigo);
            E.unidades = flt(C, 1);
            E.importe = flt(C, 2);
            result.add(E);
        }
        C.close();
        return result;
    }

    private static void FillSales(ZData Z, String connection, boolean training, ZKIND kind, boolean printArticulos, boolean printTramos, pDateRange range, double[] znumbers, pDateRange movements) {
        gsGenericDataSource DS = new gsGenericDataSource(null);
        SQLiteDatabase db = open(DS, connection);
        if (db == null) {
            close(DS);
            return;
        }

        ArrayList<String> args = new ArrayList<String>();
        String W = TicketCondition(kind, range, znumbers, args);
        String SALES = " CT.Estado = 'A' and " + W;
        Cursor C;

        // Totals: normal sales and refunds (Tipo 'A')
        C = query(db, "SELECT CT.Tipo, count(*), sum(CT.Importe) FROM td_CabecerasTicket CT where" + SALES + " group by CT.Tipo", args);
        while (C.moveToNext()) {
            float n = flt(C, 1), imp = flt(C, 2);
            if (training) Z.totalTraining += imp;
            else {
                Z.total += imp;
                if (pBasics.isEquals("A", str(C, 0))) {
                    Z.NR_COUNT += n;
                    Z.NR_TOTAL += imp;
                } else {
                    Z.NS_COUNT += n;
                    Z.NS_TOTAL += imp;
                }
            }
        }
        C.close();

        // Payment methods
        for (ZData.ZEntData E : Medios(db, Z, SALES, args)) {
            if (training) Z.AddMediosTraining(E);
            else Z.AddMedios(E);
        }

        // Taxes
        C = query(db, "SELECT IT.Impuesto, sum(IT.BaseCalculo), sum(IT.ImporteCuota) + sum(IT.ImporteRecargo) FROM td_ImpuestosTicket IT, td_CabecerasTicket CT where IT.CodigoCaja = CT.Caja and IT.CodigoTicket = CT.Codigo and" + SALES + " group by IT.Impuesto order by IT.Impuesto", args);
        while (C.moveToNext()) {
            ZData.ZImpData I = Z.new ZImpData();
            I.codigo_impuesto = str(C, 0);
            I.base_imponible = flt(C, 1);
            I.cuota_impuesto = flt(C, 2);
            ArrayList<String> a = new ArrayList<String>();
            a.add(I.codigo_impuesto == null ? "" : I.codigo_impuesto);
            Cursor T = query(db, "SELECT Nombre, PorImpuesto FROM tm_Impuestos where Codigo = ?", a);
            if (T.moveToFirst()) {
                I.nombre_impuesto = T.isNull(0) ? "" : T.getString(0);
                I.porcentaje = T.isNull(1) ? null : T.getString(1);
            }
            T.close();
            if (training) Z.AddImpsTraining(I);
            else Z.AddImps(I);
        }
        C.close();

        // Sellers
        C = query(db, "SELECT CT.UsuarioCobro, count(*), sum(CT.Importe) FROM td_CabecerasTicket CT where" + SALES + " group by CT.UsuarioCobro order by CT.UsuarioCobro", args);
        while (C.moveToNext()) {
            ZData.ZVenData V = Z.new ZVenData();
            V.codigovendedor = str(C, 0);
            V.vendedor = LookupName(db, "ts_Usuarios", V.codigovendedor);
            V.tickets = flt(C, 1);
            V.importe = flt(C, 2);
            // the seller's own payment methods: those of the tickets the seller charged
            ArrayList<String> a = new ArrayList<String>(args);
            a.add(V.codigovendedor == null ? "" : V.codigovendedor);
            for (ZData.ZEntData E : Medios(db, Z, SALES + " and ifnull(CT.UsuarioCobro, '') = ?", a)) V.AddMedios(E);
            if (training) Z.AddVendedoresTraining(V);
            else Z.AddVendedores(V);
        }
        C.close();

        // Families and articles (active lines only)
        String LINES = " from td_LineasTicket LT, td_CabecerasTicket CT where LT.CodigoCaja = CT.Caja and LT.CodigoTicket = CT.Codigo and (LT.Estado is null or LT.Estado <> 'D') and" + SALES;
        C = query(db, "SELECT AR.Familia, sum(LT.Unidades), sum(LT.ImporteTotal) from td_LineasTicket LT left outer join tm_Articulos AR on AR.Codigo = LT.Articulo, td_CabecerasTicket CT where LT.CodigoCaja = CT.Caja and LT.CodigoTicket = CT.Codigo and (LT.Estado is null or LT.Estado <> 'D') and" + SALES + " group by AR.Familia order by AR.Familia", args);
        while (C.moveToNext()) {
            ZData.ZFamData F = training ? Z.CreateFamiliaTraining(str(C, 0)) : Z.CreateFamilia(str(C, 0));
            F.codigo = str(C, 0);
            F.familia = LookupName(db, "tm_Familias", F.codigo);
            F.unidades += flt(C, 1);
            F.importe += flt(C, 2);
        }
        C.close();

        if (printArticulos) {
            C = query(db, "SELECT LT.Articulo, max(LT.Nombre), sum(LT.Unidades), sum(LT.ImporteTotal)" + LINES + " group by LT.Articulo order by LT.Articulo", args);
            while (C.moveToNext()) {
                ZData.ZArtData A = Z.new ZArtData();
                A.codigo = str(C, 0);
                A.articulo = pBasics.isNotNullAndEmpty(str(C, 1)) ? str(C, 1) : LookupName(db, "tm_Articulos", A.codigo);
                A.unidades = flt(C, 2);
                A.importe = flt(C, 3);
                if (training) Z.AddArticulosTraining(A);
                else Z.AddArticulos(A);
            }
            C.close();
        }

        // Time slots: one per hour of the charge time
        if (printTramos) {
            C = query(db, "SELECT substr(CT.FechaCobro, 9, 2), count(*), sum(CT.Importe) FROM td_CabecerasTicket CT where" + SALES + " group by substr(CT.FechaCobro, 9, 2) order by 1", args);
            while (C.moveToNext()) {
                ZData.ZTramData T = Z.new ZTramData();
                String H = str(C, 0);
                T.tramo = H + ":00 - " + H + ":59";
                T.unidades = flt(C, 1);
                T.importe = flt(C, 2);
                if (training) Z.AddTramosTraining(T);
                else Z.AddTramos(T);
            }
            C.close();
        }

        // Discounts: a ticket's discount shared equally among its discount rows
        C = query(db, "SELECT DT.Descuento, count(*), sum(CT.Descuento * 1.0 / (SELECT count(*) FROM td_DescuentosTicket D2 where D2.CodigoCaja = CT.Caja and D2.CodigoTicket = CT.Codigo)) FROM td_DescuentosTicket DT, td_CabecerasTicket CT where DT.CodigoCaja = CT.Caja and DT.CodigoTicket = CT.Codigo and" + SALES + " group by DT.Descuento order by DT.Descuento", args);
        while (C.moveToNext()) {
            ZData.ZDtoData D = training ? Z.AddDescuentosTrainingPorDescuento(str(C, 0)) : Z.AddDescuentosPorDescuento(str(C, 0));
            D.codigo_descuento = str(C, 0);
            D.nombre_descuento = LookupName(db, "tm_Descuentos", D.codigo_descuento);
            D.unidades_descuento += flt(C, 1);
            D.importe_descuento += flt(C, 2);
            if (training) {
                Z.TOTAL_NUMERO_DESCUENTOS_TRAINING += flt(C, 1);
                Z.TOTAL_IMPORTE_DESCUENTOS_TRAINING += flt(C, 2);
            } else {
                Z.TOTAL_NUMERO_DESCUENTOS += flt(C, 1);
                Z.TOTAL_IMPORTE_DESCUENTOS += flt(C, 2);
            }
        }
        C.close();

        // Discarded tickets
        String DISCARDED = " CT.Estado = 'D' and " + W;
        C = query(db, "SELECT CT.Caja, CT.Codigo, CT.UsuarioCobro, CT.FechaCobro, CT.Importe FROM td_CabecerasTicket CT where" + DISCARDED + " order by CT.FechaCobro", args);
        while (C.moveToNext()) {
            ZData.ZTicketDescartadoData T = Z.new ZTicketDescartadoData();
            T.caja = str(C, 0);
            T.ticket = str(C, 1);
            T.usuario = str(C, 2);
            T.fechafield = str(C, 3);
            Date D = pBasics.getDateFromField(T.fechafield);
            T.fecha = D == null ? T.fechafield : pBasics.getStringFromDate(D);
            T.total = flt(C, 4);
            if (training) Z.AddTicketDescartadoTraining(T);
            else {
                Z.AddTicketDescartado(T);
                Z.TICKETS_ANULADOS_COUNT += 1;
                Z.TICKETS_ANULADOS_TOTAL += T.total;
            }
        }
        C.close();

        // Discarded lines of charged tickets
        C = query(db, "SELECT CT.Caja, CT.Codigo, LT.UsuarioDescarte, LT.FechaDescarte, LT.Nombre, LT.Unidades, LT.ImporteTotal from td_LineasTicket LT, td_CabecerasTicket CT where LT.CodigoCaja = CT.Caja and LT.CodigoTicket = CT.Codigo and LT.Estado = 'D' and" + SALES + " order by LT.FechaDescarte", args);
        while (C.moveToNext()) {
            ZData.ZLineaDescartadaData L = Z.new ZLineaDescartadaData();
            L.caja = str(C, 0);
            L.ticket = str(C, 1);
            L.usuario = str(C, 2);
            L.fechafield = str(C, 3);
            Date D = pBasics.getDateFromField(L.fechafield);
            L.fecha = D == null ? L.fechafield : pBasics.getStringFromDate(D);
            L.articulo = str(C, 4);
            L.unidades = flt(C, 5);
            L.total = flt(C, 6);
            if (training) Z.AddLineaDescartadaTraining(L);
            else {
                Z.AddLineaDescartada(L);
                Z.LINEAS_ANULADAS_COUNT += 1;
                Z.LINEAS_ANULADAS_TOTAL += L.total;
            }
        }
        C.close();

        // Number ranges per till
        C = query(db, "SELECT CT.Caja, min(CT.Codigo), max(CT.Codigo), min(CT.FechaCobro), max(CT.FechaCobro), count(*), sum(CT.Importe) FROM td_CabecerasTicket CT where" + SALES + " group by CT.Caja order by CT.Caja", args);
        while (C.moveToNext()) {
            ZData.ZRangosData R = training ? Z.CreateRangosTrainingPorCaja(str(C, 0)) : Z.CreateRangosPorCaja(str(C, 0));
            R.caja = str(C, 0);
            R.denumero = str(C, 1);
            R.anumero = str(C, 2);
            R.defechafield = str(C, 3);
            R.afechafield = str(C, 4);
            Date D1 = pBasics.getDateFromField(R.defechafield);
            Date D2 = pBasics.getDateFromField(R.afechafield);
            R.defecha = D1 == null ? R.defechafield : pBasics.getStringFromDate(D1);
            R.afecha = D2 == null ? R.afechafield : pBasics.getStringFromDate(D2);
            R.numtickets = flt(C, 5);
            R.imptickets = flt(C, 6);
        }
        C.close();

        // Cash movements: payments out ('P') and in ('I')
        ArrayList<String> margs = new ArrayList<String>();
        String MW = "Estado = 'A'";
        if (movements != null && movements.FromDate != null) {
            MW = MW + " and FechaCreacion >= ?";
            margs.add(pBasics.getFieldFromDate(movements.FromDate));
        }
        if (movements != null && movements.ToDate != null) {
            MW = MW + " and FechaCreacion <= ?";
            margs.add(pBasics.getFieldFromDate(movements.ToDate));
        }
        C = query(db, "SELECT Tipo, FechaCreacion, Nombre, MedioPago, ImporteTotal FROM td_LineasParte where " + MW + " order by FechaCreacion", margs);
        while (C.moveToNext()) {
            String tipo = str(C, 0);
            String fechafield = str(C, 1);
            Date D = pBasics.getDateFromField(fechafield);
            String fecha = D == null ? fechafield : pBasics.getStringFromDate(D);
            float imp = flt(C, 4);
            if (pBasics.isEquals("P", tipo)) {
                ZData.ZPagosData P = Z.new ZPagosData();
                P.fechafield = fechafield;
                P.fecha = fecha;
                P.concepto = str(C, 2);
                P.mediopago = LookupName(db, "tm_MediosPago", str(C, 3));
                P.total = imp;
                if (training) {
                    Z.AddPagoTraining(P);
                    Z.totalpagostraining += imp;
                } else {
                    Z.AddPago(P);
                    Z.totalpagos += imp;
                }
            } else if (pBasics.isEquals("I", tipo)) {
                ZData.ZIngresosData I = Z.new ZIngresosData();
                I.fechafield = fechafield;
                I.fecha = fecha;
                I.concepto = str(C, 2);
                I.mediopago = LookupName(db, "tm_MediosPago", str(C, 3));
                I.total = imp;
                if (training) {
                    Z.AddIngresoTraining(I);
                    Z.totalingresostraining += imp;
                } else {
                    Z.AddIngreso(I);
                    Z.totalingresos += imp;
                }
            }
        }
        C.close();

        close(DS);
    }

    /**
     * Name of a master record by its code; the code itself when the record is missing.
     */
    private static String LookupName(SQLiteDatabase db, String table, String codigo) {
        if (codigo == null) return "";
        String result = codigo;
        ArrayList<String> a = new ArrayList<String>();
        a.add(codigo);
        try {
            Cursor C = query(db, "SELECT Nombre FROM " + table + " where Codigo = ?", a);
            if (C.moveToFirst() && !C.isNull(0)) result = C.getString(0);
            C.close();
        } catch (Exception e) {
            // the training database may lack the master tables
        }
        return result;
    }
}
