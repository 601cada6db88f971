/*
 * Builds ticket statistics for the current calendar month and returns them as JSON. It counts the
 * tickets whose Estado is 'A' and sums their Importe, with FechaCobro between the first day at
 * 00:00:00 and the last day at 23:59:59. The result is stored in an sdStatsGlobal and serialized
 * with Gson.
 */
package com.zenvatix.siodroid.server.functions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.commons.persistence.sdStatsGlobal;

import java.util.Calendar;
import java.util.Date;

public class fStats {

    public fStats() {}

    public String getStatsGlobal()
    {
        sdStatsGlobal stGLOBAL = new sdStatsGlobal();

        gsGenericDataSource dbSource = new gsGenericDataSource(null);
        dbSource.setConnectionId("main");
        pDateRange DR = new pDateRange();
        Date Ahora = new Date();
        // The deprecated Date constructor takes the year minus 1900, which is what getYear
        // returns, so this is midnight on the first of the current month.
        DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), 1, 0, 0, 0);
        //calculate finishing date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DR.FromDate);
        // getActualMaximum gives the number of days in FromDate's month. For a date in April this
        // gives 30, so ToDate is April 30 at 23:59:59. In a non-leap February it gives 28.
        DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), calendar.getActualMaximum(Calendar.DATE), 23, 59, 59);

        // An aggregate without GROUP BY returns one row. sum gives NULL when no ticket matches,
        // while count gives 0.
        String QUERY = "SELECT count(*) \"NUMERO\", sum(Importe) \"TOTALIMPORTE\" FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '"+ pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) +"' order by FechaCobro desc";
        dbSource.setQuery(QUERY);
        dbSource.ActivateDataConnection(false);
        if (dbSource.GetCursor().getCount() > 0)
        {
            dbSource.GetCursor().moveToFirst();
            // Despite the "Today" names, these fields receive the whole month's count and total. A
            // NULL value is stored as 0.
            if (!dbSource.GetCursor().isNull("NUMERO")) stGLOBAL.NumberTicketsToday = dbSource.GetCursor().getInt("NUMERO");
            else stGLOBAL.NumberTicketsToday = 0;

            if (!dbSource.GetCursor().isNull("TOTALIMPORTE")) stGLOBAL.TotalTicketsToday = dbSource.GetCursor().getFloat("TOTALIMPORTE");
            else stGLOBAL.TotalTicketsToday = 0;
        }else{
            stGLOBAL.NumberTicketsToday = 0;
            stGLOBAL.TotalTicketsToday = 0;
        }

        dbSource.CloseDataConnection();
        dbSource.Destroy();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        String JSON =  gson.toJson(stGLOBAL, sdStatsGlobal.class);

        return JSON;

    }

}
