/*
 * Computes a customer balance. It takes the payments on tickets of the customer, where ticket and
 * payment Estado are 'A' and the payment method has Tipo "A", and subtracts the ImporteTotal of
 * all td_LineasParte rows with the same analitica. The training flag chooses the connection for
 * both queries, while payment methods are always read from the main connection.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cCliente {

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Any exception returns 0 rather than a partial total. Example: grouped payments of 50 and 30
     * whose methods have Tipo "A", plus 20 with another Tipo, give 80; parte lines totalling 100
     * then leave a balance of -20.
     */
    public static Float GetSaldoCliente(boolean training, String analitica)
    {
        Float saldo;
        Float TOTAL;

        try
        {
            TOTAL = 0F;

            String CONNID;
            if (training)
                CONNID = "training";
            else
                CONNID = "main";

            // Opened once and requeried for each payment method through RefreshCursor, instead of
            // creating a data source for each group row.
            gsGenericDataSource gdts_FormaPago = new gsGenericDataSource(null);
            gdts_FormaPago.setConnectionId("main");
            gdts_FormaPago.setQuery("SELECT * FROM tm_MediosPago");
            gdts_FormaPago.ActivateDataConnection(false);

            String QUERY;

            // VENTAS
            QUERY = "select CA.Cliente \"CLIENTE\", CO.MedioPago \"MEDIOPAGO\", sum(CO.Importe) \"IMPORTE\" from td_CobrosTicket CO, td_CabecerasTicket CA " +
                    "where CA.Caja = CO.CodigoCaja and CA.Codigo = CO.CodigoTicket and CA.Estado = 'A' and CO.Estado = 'A' " +
                    "and CA.Cliente = '" + escapeSql(analitica) + "' " +
                    "group by CA.Cliente, CO.MedioPago";

            gsGenericDataSource gdts = new gsGenericDataSource(null);
            gdts.setConnectionId(CONNID);
            gdts.setQuery(QUERY);
            gdts.ActivateDataConnection(false);

            if (gdts.GetCursor().getCount() > 0) {
                gdts.GetCursor().moveToFirst();
                while (gdts.GetCursor().getCursor().isAfterLast() == false) {

                    // There is one row per payment method, since the query groups by customer and
                    // method.
                    gdts_FormaPago.setQuery("SELECT * FROM tm_MediosPago where Codigo = '" + escapeSql(gdts.GetCursor().getString("MEDIOPAGO")) + "'");
                    gdts_FormaPago.RefreshCursor();

                    if (gdts_FormaPago.GetCursor().getCount() > 0) {
                        gdts_FormaPago.GetCursor().moveToFirst();
                        if (pBasics.isEquals(gdts_FormaPago.GetCursor().getString("Tipo"), "A"))
                            TOTAL = TOTAL + gdts.GetCursor().getFloat("IMPORTE");
                    }

                    gdts.GetCursor().moveToNext();
                }
            }

            gdts.CloseDataConnection();
            gdts.Destroy();

            gdts_FormaPago.CloseDataConnection();
            gdts_FormaPago.Destroy();

            //PARTES
            QUERY = "select sum(ImporteTotal) \"IMPORTE\" from td_LineasParte " +
                    "where Analitica = '" + escapeSql(analitica) + "'";

            gsGenericDataSource gdts1 = new gsGenericDataSource(null);
            gdts1.setConnectionId(CONNID);
            gdts1.setQuery(QUERY);
            gdts1.ActivateDataConnection(false);

            if (gdts1.GetCursor().getCount() > 0) {
                gdts1.GetCursor().moveToFirst();
                while (gdts1.GetCursor().getCursor().isAfterLast() == false) {
                    // The sum query returns a single aggregate row, which is subtracted from the
                    // payment total.
                    TOTAL = TOTAL - gdts1.GetCursor().getFloat("IMPORTE");
                    gdts1.GetCursor().moveToNext();
                }
            }

            gdts1.CloseDataConnection();
            gdts1.Destroy();

            saldo = TOTAL;
        }catch(Exception ex)
        {
            saldo = 0F;
        }

        return saldo;
    }
    
}
