/*
 * Builds sales summaries for a closed-day report from accepted (Estado 'A') ticket headers in
 * td_CabecerasTicket. It produces monthly slots over about a year and daily slots over about a
 * month. It also gives hourly bands, totals per payment medium and per charging user, and single
 * gross totals for a range, the same range a week earlier and about a year earlier. The report
 * methods derive their own range from the caller's pDateRange, bound FechaCobro with text from
 * pBasics.getFieldFromDate, and run the SQL through a new gsGenericDataSource on the main or
 * training connection, closing and destroying it before returning. The single totals and the
 * "Today" breakdowns first pass copied dates through AdjustRange; the 30-day, monthly and daily
 * variants do not.
 */
package com.zenvatix.siodroid.reports;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class aListadoZClosed_Addendum_Body {

    /**
     * One month slot of the yearly list: Year and Month are zero-padded text ("0000" and "00")
     * matched against the year and month cut from FechaCobro, while BImp, Couta and Total take the
     * summed BaseImponible, Impuestos and Importe and stay 0.0 for months without sales.
     */
    public static class SalesByMonth {
        public String Year;
        public String Month;
        public Double BImp;
        public Double Couta;
        public Double Total;
    }
    /**
     * Returns exactly thirteen slots, from the month of DRref.ToDate one year back through that
     * same month, filled with sums of accepted tickets; DRref.FromDate is not read and no
     * AdjustRange offset applies. For a ToDate of 15 March of year Y the range runs from 1 March
     * of Y-1 at 00:00:00 to 15 March of Y at 23:59:59, giving months 03..12 of Y-1 (ten slots) and
     * 01..03 of Y (three slots).
     */
    public static ArrayList<SalesByMonth> GetSalesByMonthLast12Months(pDateRange DRref){
        String QUERY = "";
        pDateRange DR = new pDateRange();

        //fecha desde
        Calendar REF = Calendar.getInstance();
        REF.setTime(DRref.ToDate);

        //Eliminamos un año
        int year = REF.get(Calendar.YEAR) ;
        Calendar CR = Calendar.getInstance();
        CR.setTime(DRref.ToDate);
        // Only the year is decremented and the day forced to 1, so the start is the first day of
        // the same month one year earlier.
        CR.set(year -1, CR.get(Calendar.MONTH), 1, 0,0,0);
        DR.FromDate = CR.getTime();

        //fecha hasta
        CR = Calendar.getInstance();
        CR.setTime(DRref.ToDate);
        // The end keeps ToDate's day but is pushed to 23:59:59 so sales late on that day still
        // pass the <= bound.
        CR.set(year, REF.get(Calendar.MONTH), REF.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        DR.ToDate = CR.getTime();

        //calculamos las ventas por mes
        if(!cCore._TrainingUsuario){
            // Grouping by the first six characters of FechaCobro means year plus month, matching
            // the substr(1,4) and substr(5,2) columns; the >= and <= bounds work as text
            // comparisons, so the stored value must sort chronologically as a string.
            QUERY = "SELECT substr (FechaCobro, 5, 2) \"MES\", substr (FechaCobro, 1, 4) \"YEAR\", sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by substr (FechaCobro, 1, 6) " +
                    "order by substr (FechaCobro, 1, 6) asc";
        }else{
            QUERY = "SELECT substr (FechaCobro, 5, 2) \"MES\", substr (FechaCobro, 1, 4) \"YEAR\", sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by substr (FechaCobro, 1, 6) " +
                    "order by substr (FechaCobro, 1, 6) asc";
        }


        ArrayList<aListadoZClosed_Addendum_Body.SalesByMonth> byMonth = new ArrayList<aListadoZClosed_Addendum_Body.SalesByMonth>();
        gsGenericDataSource GDS = new gsGenericDataSource(null);
        // Only the connection id depends on training mode; the query text is the same in both
        // branches above.
        if(!cCore._TrainingUsuario){
            GDS.setConnectionId("main");
        }else{
            GDS.setConnectionId("training");
        }


        GDS.setQuery(QUERY);
        GDS.ActivateDataConnection();

        GDS.GetCursor().moveToFirst();


        // Date.getYear() counts from 1900 and getMonth() from 0, hence the +1900 here and the +1
        // on the month below.
        int _year = DR.FromDate.getYear() + 1900;
        DecimalFormat DFM = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        DecimalFormat DFY = new DecimalFormat("0000", psCommon.siodroidDecimalFormatSymbols);
        // First pass creates slots from the start month through December of the start year.
        for (int _month = DR.FromDate.getMonth() + 1; _month <=12; _month++) {
            aListadoZClosed_Addendum_Body.SalesByMonth SBM = new aListadoZClosed_Addendum_Body.SalesByMonth();
            SBM.Year = DFY.format(_year);
            SBM.Month = DFM.format(_month);
            SBM.BImp = 0.0;
            SBM.Couta = 0.0;
            SBM.Total = 0.0;
            byMonth.add(SBM);
        }

        _year = DR.ToDate.getYear() + 1900;
        // Second pass adds January through ToDate's month of the end year, so the list is in
        // chronological order whatever order the rows arrive in.
        for (int _month = 1; _month <= DR.ToDate.getMonth() + 1; _month++) {
            aListadoZClosed_Addendum_Body.SalesByMonth SBM = new aListadoZClosed_Addendum_Body.SalesByMonth();
            SBM.Year = DFY.format(_year);
            SBM.Month = DFM.format(_month);
            SBM.BImp = 0.0;
            SBM.Couta = 0.0;
            SBM.Total = 0.0;
            byMonth.add(SBM);
        }

        // Each result row is copied into the slot whose year and month strings are equal; a row
        // with no matching slot is dropped and unmatched slots keep their zeros. The scan costs
        // rows times slots, with thirteen slots at most.
        while (!GDS.GetCursor().getCursor().isAfterLast()) {
            for (aListadoZClosed_Addendum_Body.SalesByMonth SBM : byMonth) {
                if (pBasics.isEquals(SBM.Year, GDS.GetCursor().getString("YEAR")) && pBasics.isEquals(SBM.Month, GDS.GetCursor().getString("MES"))) {
                    SBM.BImp = GDS.GetCursor().getDouble("BI");
                    SBM.Couta = GDS.GetCursor().getDouble("IMP");
                    SBM.Total = GDS.GetCursor().getDouble("BRUTO");
                }
            }
            GDS.GetCursor().moveToNext();
        }

        GDS.CloseDataConnection();
        GDS.Destroy();
        return byMonth;
    }

    /**
     * One day slot of the monthly list; Day and Month are two-digit text matched against
     * characters 7-8 and 5-6 of FechaCobro, and no year is kept because the range spans only two
     * adjacent months.
     */
    public static class SalesByDay {
        public String Day;
        public String Month;
        public Double BImp;
        public Double Couta;
        public Double Total;
    }
    /**
     * Returns one slot per day from the same day one month before DRref.ToDate through ToDate
     * itself, each with the summed amounts of accepted tickets for that day; DRref.FromDate is not
     * read and no AdjustRange offset applies.
     */
    public static ArrayList<SalesByDay> GetSalesByDayLast30Days(pDateRange DRref){
        String QUERY = "";
        pDateRange DR = new pDateRange();

        //fecha desde
        Calendar REF = Calendar.getInstance();
        REF.setTime(DRref.ToDate);

        int year = REF.get(Calendar.YEAR) ;
        //Eliminamos un mes
        Calendar CR = Calendar.getInstance();
        CR.setTime(DRref.ToDate);
        int month = CR.get(Calendar.MONTH);
        int day = CR.get(Calendar.DAY_OF_MONTH);
        // Stepping back one month wraps January to December of the previous year; a ToDate on 15
        // January of Y starts the range on 15 December of Y-1.
        --month;
        if (month < 0) {
            month = 11;
            --year;
        }
        CR.set(year, month, 1, 0, 0, 0);
        // The start day is clamped to the length of the earlier month: a ToDate on 31 March starts
        // on 28 February, or 29 in a leap year.
        int maxdays = CR.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (day > maxdays) {
            day = maxdays;
        }
        CR.set(year, month, day, 0, 0, 0);
        DR.FromDate = CR.getTime();

        //fecha hasta
        CR = Calendar.getInstance();
        CR.setTime(DRref.ToDate);
        CR.set(REF.get(Calendar.YEAR), REF.get(Calendar.MONTH), REF.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        DR.ToDate = CR.getTime();

        //calculamos los días de las ventas
        if(!cCore._TrainingUsuario){
            // Groups by characters 5-8 (month and day) without the year, which cannot merge days
            // here because the two months in range differ. Ordering by it puts January rows before
            // December ones, which does no harm since rows are matched into pre-built slots rather
            // than appended.
            QUERY = "SELECT substr (FechaCobro, 5, 2) \"MES\", substr (FechaCobro, 7, 2) \"DAY\", sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by substr (FechaCobro, 5, 4) " +
                    "order by substr (FechaCobro, 5, 4) asc";
        }else{
            QUERY = "SELECT substr (FechaCobro, 5, 2) \"MES\", substr (FechaCobro, 7, 2) \"DAY\", sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by substr (FechaCobro, 5, 4) " +
                    "order by substr (FechaCobro, 5, 4) asc";
        }


        ArrayList<aListadoZClosed_Addendum_Body.SalesByDay> byDay = new ArrayList<aListadoZClosed_Addendum_Body.SalesByDay>();
        gsGenericDataSource GDS = new gsGenericDataSource(null);
        if(!cCore._TrainingUsuario){
            GDS.setConnectionId("main");
        }else{
            GDS.setConnectionId("training");
        }


        GDS.setQuery(QUERY);
        GDS.ActivateDataConnection();

        GDS.GetCursor().moveToFirst();


        int _year = DR.FromDate.getYear() + 1900;
        DecimalFormat DFM = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        DecimalFormat DFY = new DecimalFormat("0000", psCommon.siodroidDecimalFormatSymbols);
        // CC is set to the start date so getActualMaximum below gives the length of the start
        // month.
        Calendar CC = Calendar.getInstance();
        CC.setTime(DR.FromDate);
        // First pass runs from the start day to the last day of the start month. For a ToDate of
        // 15 March in a non-leap year this gives 15..28 February (14 slots), and the second pass
        // adds 1..15 March (15 slots).
        for (int _day = DR.FromDate.getDate(); _day <= CC.getActualMaximum(Calendar.DAY_OF_MONTH); _day++) {
            aListadoZClosed_Addendum_Body.SalesByDay SBM = new aListadoZClosed_Addendum_Body.SalesByDay();
            SBM.Day = DFM.format(_day);
            SBM.Month = DFM.format(DR.FromDate.getMonth() + 1);
            SBM.BImp = 0.0;
            SBM.Couta = 0.0;
            SBM.Total = 0.0;
            byDay.add(SBM);
        }

        // Second pass covers day 1 through ToDate's day of the end month.
        for (int _day = 1; _day <= DR.ToDate.getDate(); _day++) {
            aListadoZClosed_Addendum_Body.SalesByDay SBM = new aListadoZClosed_Addendum_Body.SalesByDay();
            SBM.Day = DFM.format(_day);
            SBM.Month = DFM.format(DR.ToDate.getMonth() + 1);
            SBM.BImp = 0.0;
            SBM.Couta = 0.0;
            SBM.Total = 0.0;
            byDay.add(SBM);
        }

        // Rows are placed by matching both day and month text; because the slots carry no year,
        // each month number must appear only once in the list, which the two-month range ensures.
        while (!GDS.GetCursor().getCursor().isAfterLast()) {
            for (aListadoZClosed_Addendum_Body.SalesByDay SBM : byDay) {
                if (pBasics.isEquals(SBM.Day, GDS.GetCursor().getString("DAY")) && pBasics.isEquals(SBM.Month, GDS.GetCursor().getString("MES"))) {
                    SBM.BImp = GDS.GetCursor().getDouble("BI");
                    SBM.Couta = GDS.GetCursor().getDouble("IMP");
                    SBM.Total = GDS.GetCursor().getDouble("BRUTO");
                }
            }
            GDS.GetCursor().moveToNext();
        }

        GDS.CloseDataConnection();
        GDS.Destroy();
        return byDay;
    }

    /**
     * Total gross (Importe) for the given range after the AdjustRange offset. The range holds
     * copies of DR1's dates, so the caller's dates are not moved.
     */
    public static double GetTodaySales(pDateRange DR1) {
        String QUERY = "";
        double VALUE = 0.0;
        pDateRange DR = new pDateRange();
        DR.FromDate = addDays(DR1.FromDate, 0);
        DR.ToDate = addDays(DR1.ToDate, 0);

        AdjustRange(DR.FromDate, DR.ToDate);

        //calculamos el total de las ventas de este periodo
        if(!cCore._TrainingUsuario){
            // Without GROUP BY the sums come back as a single row.
            QUERY = "SELECT sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'";
        }else{
            QUERY = "SELECT sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'";
        }


        gsGenericDataSource GDS = new gsGenericDataSource(null);
        if(!cCore._TrainingUsuario){
            GDS.setConnectionId("main");
        }else{
            GDS.setConnectionId("training");
        }


        GDS.setQuery(QUERY);
        GDS.ActivateDataConnection();

        GDS.GetCursor().moveToFirst();

        // The loop keeps BRUTO from the last row read, which with this ungrouped query is the only
        // row.
        while (!GDS.GetCursor().getCursor().isAfterLast()) {
            VALUE = GDS.GetCursor().getDouble("BRUTO");
            GDS.GetCursor().moveToNext();
        }


        GDS.CloseDataConnection();
        GDS.Destroy();
        return VALUE;
    }

    /**
     * Returns a new Date moved by nDays calendar days, with month and year rollover handled by
     * Calendar.add. Callers pass 0 to get a separate copy they can hand to AdjustRange, which
     * changes its arguments in place.
     */
    public static Date addDays(Date date, int nDays)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, nDays);
        return cal.getTime();
    }

    /**
     * Gross total for the caller's range shifted back seven days, so it covers the same weekdays
     * of the previous week; the shifted copies then get the AdjustRange offset, and DRref keeps
     * its dates because addDays returns new objects.
     */
    public static double Get7DaysAgoSales(pDateRange DRref) {
        String QUERY = "";
        pDateRange DR = new pDateRange();

        DR.FromDate = addDays(DRref.FromDate, -7);
        DR.ToDate = addDays(DRref.ToDate, -7);

        AdjustRange(DR.FromDate, DR.ToDate);

        double VALUE = 0.0;

        //calculamos el total de las ventas de este periodo
        if(!cCore._TrainingUsuario){
            QUERY = "SELECT sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'";
        }else{
            QUERY = "SELECT sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'";
        }


        gsGenericDataSource GDS = new gsGenericDataSource(null);
        if(!cCore._TrainingUsuario){
            GDS.setConnectionId("main");
        }else{
            GDS.setConnectionId("training");
        }


        GDS.setQuery(QUERY);
        GDS.ActivateDataConnection();

        GDS.GetCursor().moveToFirst();

        while (!GDS.GetCursor().getCursor().isAfterLast()) {
            VALUE = GDS.GetCursor().getDouble("BRUTO");
            GDS.GetCursor().moveToNext();
        }


        GDS.CloseDataConnection();
        GDS.Destroy();
        return VALUE;
    }

    /**
     * Gross total for the caller's range moved back about a year onto the same weekday, with the
     * AdjustRange offset applied afterwards.
     */
    public static double Get365DaysAgoSales(pDateRange DRref) {
        String QUERY = "";
        pDateRange DR = new pDateRange();

        //Ultimo año registra las ventas de los dias iguales de la misma semana
        Calendar REF = Calendar.getInstance();
        DR.FromDate = addDays(DRref.FromDate, 0);
        DR.ToDate = addDays(DRref.ToDate, 0);
        REF.setTime(DR.FromDate);
        int DofWeek = REF.get(Calendar.DAY_OF_WEEK);


        DR.FromDate = addDays(DR.FromDate, -365);
        DR.ToDate = addDays(DR.ToDate, -365);

        Calendar REF1 = Calendar.getInstance();
        REF1.setTime(DR.FromDate);
        int nDofWeek = REF1.get(Calendar.DAY_OF_WEEK);

        // Going back 365 days, 52 weeks plus one day, always lands one weekday earlier, and adding
        // DofWeek - nDofWeek realigns it. A Wednesday (4) becomes Tuesday (3), so +1 gives 364
        // days back; a Sunday (1) becomes Saturday (7), so -6 gives 371 days back. ToDate gets the
        // same shift so the span keeps its length.
        DR.FromDate = addDays(DR.FromDate, DofWeek - nDofWeek);
        DR.ToDate = addDays(DR.ToDate, DofWeek - nDofWeek);


        AdjustRange(DR.FromDate, DR.ToDate);

        double VALUE = 0.0;

        //calculamos el total de las ventas de este periodo
        if(!cCore._TrainingUsuario){
            QUERY = "SELECT sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'";
        }else{
            QUERY = "SELECT sum (BaseImponible) \"BI\", sum (Impuestos) \"IMP\", sum (Importe) \"BRUTO\" FROM td_CabecerasTicket " +
                    "where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "'";
        }


        gsGenericDataSource GDS = new gsGenericDataSource(null);
        if(!cCore._TrainingUsuario){
            GDS.setConnectionId("main");
        }else{
            GDS.setConnectionId("training");
        }


        GDS.setQuery(QUERY);
        GDS.ActivateDataConnection();

        GDS.GetCursor().moveToFirst();

        while (!GDS.GetCursor().getCursor().isAfterLast()) {
            VALUE = GDS.GetCursor().getDouble("BRUTO");
            GDS.GetCursor().moveToNext();
        }


        GDS.CloseDataConnection();
        GDS.Destroy();
        return VALUE;
    }

    /**
     * One hour band: Hour is the label of the formatted hour and the next one joined by " - ",
     * Total the summed Importe and Units the ticket count, both zero when the band has no sales.
     */
    public static class SalesByHour {
        public String Hour;
        public Double Total;
        public int Units;
    }
    /**
     * Builds 24 bands, hours 0 to 23 in order, over the range from 30 days before DRref.FromDate
     * to DRref.ToDate, without AdjustRange; each band runs its own query through GenerateTramData,
     * so one call issues 24 queries.
     */
    public static ArrayList<SalesByHour> GetSalesByHourLast30Days(pDateRange DRref) {
        ArrayList<aListadoZClosed_Addendum_Body.SalesByHour> SBH = new ArrayList<aListadoZClosed_Addendum_Body.SalesByHour>();
        pDateRange DR = new pDateRange();
        DR.FromDate = addDays(DRref.FromDate, -30);
        DR.ToDate = addDays(DRref.ToDate, 0);

        for (int i = 0; i < 24; i++) {
            aListadoZClosed_Addendum_Body.SalesByHour ZTram = GenerateTramData(i, DR);
            SBH.add(ZTram);
        }
        return SBH;
    }
    /**
     * Counts and sums accepted tickets in the range whose FechaCobro characters 9-10 equal the
     * hour formatted by cMain.hourFormat, so a band matches only if that format gives the same
     * two-character text stored there. Training mode here is read from cMain.TRAINING, not
     * cCore._TrainingUsuario.
     */
    private static aListadoZClosed_Addendum_Body.SalesByHour GenerateTramData(int hour, pDateRange valor1) {
        gsGenericDataSource gds_Ticket = new gsGenericDataSource(null);
        if (!cMain.TRAINING) {
            gds_Ticket.setConnectionId("main");
        } else {
            gds_Ticket.setConnectionId("training");
        }
        gds_Ticket.setQuery("select count(*) \"UNIDADES\", sum (Importe) \"TOTAL\" from td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' and substr(FechaCobro,9,2) = '" + cMain.hourFormat.format(hour) + "'");
        gds_Ticket.ActivateDataConnection(false);

        aListadoZClosed_Addendum_Body.SalesByHour ZTram = new aListadoZClosed_Addendum_Body.SalesByHour();
        // For hour 23 the label ends with hour + 1 formatted, that is 24.
        ZTram.Hour = cMain.hourFormat.format(hour) + " - " + cMain.hourFormat.format(hour + 1);

        // count(*) without GROUP BY returns one row even when no ticket matches, and then the sum
        // is NULL; the isNull checks turn that into 0.0 and 0.
        if (gds_Ticket.GetCursor().getCount() > 0) {
            gds_Ticket.GetCursor().moveToFirst();
            if (!gds_Ticket.GetCursor().isNull("TOTAL"))
                ZTram.Total = gds_Ticket.GetCursor().getDouble("TOTAL");
            else
                ZTram.Total = 0.0;

            if (!gds_Ticket.GetCursor().isNull("UNIDADES"))
                ZTram.Units = gds_Ticket.GetCursor().getInt("UNIDADES");
            else
                ZTram.Units = 0;
        } else {
            ZTram.Units = 0;
            ZTram.Total = 0.0;
        }

        gds_Ticket.CloseDataConnection();
        gds_Ticket.Destroy();

        return ZTram;
    }

    /**
     * One payment medium: Media is the Nombre from tm_MediosPago, or the raw medium code when no
     * such row exists, and Total the rounded sum of charges.
     */
    public static class SalesByMedia {
        public String Media;
        public Double Total;
    }
    /**
     * Uses the given range with the AdjustRange offset. The range holds copies of the caller's
     * dates.
     */
    public static ArrayList<SalesByMedia> GetSalesByFormasDePagoToday(pDateRange DRref){
        pDateRange DR = new pDateRange();
        DR.FromDate = addDays(DRref.FromDate, 0);
        DR.ToDate = addDays(DRref.ToDate, 0);

        AdjustRange(DR.FromDate, DR.ToDate);

        return GetSalesByFormasDePagoByPeriodo(DR);
    }
    /**
     * The window starts 30 days before DRref.FromDate and ends at DRref.ToDate, without the
     * AdjustRange offset.
     */
    public static ArrayList<SalesByMedia> GetSalesByFormasDePago30Days(pDateRange DRref){
        pDateRange DR = new pDateRange();
        DR.FromDate = addDays(DRref.FromDate, -30);
        DR.ToDate = addDays(DRref.ToDate, 0);

        return GetSalesByFormasDePagoByPeriodo(DR);
    }

    /**
     * Sums charges from td_CobrosTicket per medium for accepted tickets in the range, joining each
     * charge to its header by ticket code and till. Charges in states D, G or U are left out, and
     * media whose cTicket.getTipoMedio type is "P" are skipped, so the list follows ascending
     * medium code minus those. The medium table is read from the main connection, while charges
     * follow cMain.TRAINING.
     */
    private static ArrayList<SalesByMedia> GetSalesByFormasDePagoByPeriodo(pDateRange valor1) {
        ArrayList<aListadoZClosed_Addendum_Body.SalesByMedia> SBM = new ArrayList<aListadoZClosed_Addendum_Body.SalesByMedia>();

        gsGenericDataSource gds_FormasDePago = new gsGenericDataSource(null);
        gds_FormasDePago.setConnectionId("main");
        gds_FormasDePago.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
        gds_FormasDePago.ActivateDataConnection(false);

        gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource(null);
        if (!cMain.TRAINING) {
            gds_CobrosTicket.setConnectionId("main");
        } else {
            gds_CobrosTicket.setConnectionId("training");
        }
        gds_CobrosTicket.setQuery("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where " +
                "CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and (COBT.Estado <> 'D' and COBT.Estado <> 'G' and COBT.Estado <> 'U') " +
                "and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' group by COBT.MedioPago order by COBT.MedioPago asc");
        gds_CobrosTicket.ActivateDataConnection(false);

        if (gds_CobrosTicket.GetCursor().getCount() > 0){

            gds_CobrosTicket.GetCursor().moveToFirst();

            while (!gds_CobrosTicket.GetCursor().getCursor().isAfterLast()) {

                // The medium data source is re-pointed at the current code and refreshed, so its
                // cursor holds only that medium's row when the name is read below.
                gds_FormasDePago.setQuery("SELECT * from tm_MediosPago where Codigo='" + gds_CobrosTicket.GetCursor().getString("MEDIO") + "'");
                gds_FormasDePago.RefreshCursor();

                if (!pBasics.isEquals(cTicket.getTipoMedio(gds_CobrosTicket.GetCursor().getString("MEDIO")), "P")) {
                    aListadoZClosed_Addendum_Body.SalesByMedia ZEnt = new aListadoZClosed_Addendum_Body.SalesByMedia();

                    if (gds_FormasDePago.GetCursor().getCount() > 0) {
                        gds_FormasDePago.GetCursor().moveToFirst();
                        ZEnt.Media = gds_FormasDePago.GetCursor().getString("Nombre");

                    } else
                        ZEnt.Media = gds_CobrosTicket.GetCursor().getString("MEDIO");

                    // IMP is read as a float, passed to pBasics.round with 100.0, and widened to
                    // double.
                    ZEnt.Total = (double) pBasics.round(gds_CobrosTicket.GetCursor().getFloat("IMP"), 100.0);

                    SBM.add(ZEnt);
                }

                gds_CobrosTicket.GetCursor().moveToNext();

            }
        }

        gds_CobrosTicket.CloseDataConnection();
        gds_CobrosTicket.Destroy();

        gds_FormasDePago.CloseDataConnection();
        gds_FormasDePago.Destroy();

        return SBM;

    }

    /**
     * One charging user: Empleado is the Nombre from ts_Usuarios, or the raw UsuarioCobro code
     * when no user row matches, and Total the rounded sum of Importe.
     */
    public static class SalesByEmpleado {
        public String Empleado;
        public Double Total;
    }
    /**
     * Uses the given range with the AdjustRange offset. The range holds copies of the caller's
     * dates.
     */
    public static ArrayList<SalesByEmpleado> GetSalesByEmpleadoToday(pDateRange DRref){
        pDateRange DR = new pDateRange();
        DR.FromDate = addDays(DRref.FromDate, 0);
        DR.ToDate = addDays(DRref.ToDate, 0);

        AdjustRange(DR.FromDate, DR.ToDate);

        return GetSalesByEmpleadoByPeriodo(DR);

    }
    /**
     * Same 30-day window as GetSalesByFormasDePago30Days, again without AdjustRange.
     */
    public static ArrayList<SalesByEmpleado> GetSalesByEmpleado30Days(pDateRange DRref){
        pDateRange DR = new pDateRange();
        DR.FromDate = addDays(DRref.FromDate, -30);
        DR.ToDate = addDays(DRref.ToDate, 0);

        return GetSalesByEmpleadoByPeriodo(DR);
    }

    /**
     * Sums Importe of accepted tickets in the range per UsuarioCobro, in ascending code order, and
     * resolves each code to a name by re-querying ts_Usuarios on the main connection, the same way
     * media names are found; unlike the media list, no user is filtered out.
     */
    private static ArrayList<SalesByEmpleado> GetSalesByEmpleadoByPeriodo(pDateRange valor1) {
        ArrayList<aListadoZClosed_Addendum_Body.SalesByEmpleado> SBE = new ArrayList<aListadoZClosed_Addendum_Body.SalesByEmpleado>();

        //usuarios
        gsGenericDataSource gds_Usuarios = new gsGenericDataSource(null);
        gds_Usuarios.setConnectionId("main");
        gds_Usuarios.setQuery("SELECT * FROM ts_Usuarios order by Codigo");
        gds_Usuarios.ActivateDataConnection(false);

        gsGenericDataSource gds_EmpleadosTicket = new gsGenericDataSource(null);
        if (!cMain.TRAINING) {
            gds_EmpleadosTicket.setConnectionId("main");
        } else {
            gds_EmpleadosTicket.setConnectionId("training");
        }

        String QR1 = "";
        QR1 = QR1 + "select CABT.UsuarioCobro \"USUARIO\", sum(CABT.Importe) \"IMP\" from td_CabecerasTicket CABT where ";
        QR1 = QR1 + "CABT.Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(valor1.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(valor1.ToDate) + "' ";
        QR1 = QR1 + "group by CABT.UsuarioCobro order by CABT.UsuarioCobro asc";


        gds_EmpleadosTicket.setQuery(QR1);
        gds_EmpleadosTicket.ActivateDataConnection(false);

        gds_EmpleadosTicket.GetCursor().moveToFirst();

        // The count check keeps the loop from running on an empty result.
        if (gds_EmpleadosTicket.GetCursor().getCount() > 0){

            gds_EmpleadosTicket.GetCursor().moveToFirst();

            while (!gds_EmpleadosTicket.GetCursor().getCursor().isAfterLast()) {

                gds_Usuarios.setQuery("SELECT * from ts_Usuarios where Codigo='" + gds_EmpleadosTicket.GetCursor().getString("USUARIO") + "'");
                gds_Usuarios.RefreshCursor();

                aListadoZClosed_Addendum_Body.SalesByEmpleado ZVen = new aListadoZClosed_Addendum_Body.SalesByEmpleado();

                if (gds_Usuarios.GetCursor().getCount() > 0) {
                    gds_Usuarios.GetCursor().moveToFirst();
                    ZVen.Empleado = gds_Usuarios.GetCursor().getString("Nombre");

                } else
                    ZVen.Empleado = gds_EmpleadosTicket.GetCursor().getString("USUARIO");

                ZVen.Total = (double) pBasics.round(gds_EmpleadosTicket.GetCursor().getFloat("IMP"), 100.0);

                SBE.add(ZVen);

                gds_EmpleadosTicket.GetCursor().moveToNext();

            }
        }

        gds_EmpleadosTicket.CloseDataConnection();
        gds_EmpleadosTicket.Destroy();

        gds_Usuarios.CloseDataConnection();
        gds_Usuarios.Destroy();

        return SBE;

    }

    /**
     * Reads the CLNT USE_INFORMEZHORA setting as an HHmm time and adds its hours and minutes to
     * both dates in place. With "0600", a range from 00:00:00 to 23:59:59 becomes 06:00:00 to
     * 05:59:59 of the next day. When pBasics.isNotNullAndEmpty rejects the setting, or parsing
     * throws, both dates stay unchanged. FromDate must not be null; a null ToDate is skipped.
     */
    private static void AdjustRange(Date FromDate, Date ToDate){

        String HORA = gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");

        if(pBasics.isNotNullAndEmpty(HORA)) {
            SimpleDateFormat sdf = new SimpleDateFormat ("HHmm");
            Date dd = new Date();
            try {
                // Only the hour and minute fields of the parsed value are used below, so its
                // calendar day does not matter.
                dd = sdf.parse(HORA);
                Calendar cal = Calendar.getInstance(); // creates calendar
                cal.setTime(dd);

                int fieldHour = cal.get(Calendar.HOUR_OF_DAY);
                int fieldMinute= cal.get(Calendar.MINUTE);

                Calendar calFromDate = Calendar.getInstance();
                calFromDate.setTime(FromDate);
                calFromDate.add(Calendar.HOUR_OF_DAY, fieldHour);
                calFromDate.add(Calendar.MINUTE, fieldMinute);
                // The offset is written into the Date objects that were passed in. Every caller
                // passes copies, so the caller's range is left as it was.
                FromDate.setTime(calFromDate.getTime().getTime());

                if(ToDate != null) {
                    Calendar calToDate = Calendar.getInstance();
                    calToDate.setTime(ToDate);
                    calToDate.add(Calendar.HOUR_OF_DAY, fieldHour);
                    calToDate.add(Calendar.MINUTE, fieldMinute);
                    ToDate.setTime(calToDate.getTime().getTime());
                }

            } catch (ParseException e) {
                //do nothing
            }
        }
    }
}
