package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Ticket helpers for prices, packs, payments, kitchen printers, modifiers and zones,
 * plus the inner zTicket ticket handler.
 */
public class cTicket {
    /**
     * Slot 0 holds the regular ticket handler and slot 1 the training one, as the two getzTicket
     * overloads pick them.
     */
    public static zTicket[] internalTicket = new zTicket[2];

    public static Float SetImporteArticulo(String codigotarifa, String codigoarticulo, Float newprecio) {
        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);
        if (RArt != null) {
            if (pBasics.isNotNullAndEmpty(RArt.getAsString("PerteneceA"))) {
                RArt.getAsString("PerteneceA");
            }
        }

        ContentValues RR;
        gsGenericDataSource PRECIOS = new gsGenericDataSource(null);
        PRECIOS.setConnectionId("main");
        // Apostrophes are doubled so codes containing them stay inside the SQL literals.
        PRECIOS.setQuery("SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = '" + String.valueOf(codigotarifa).replace("'", "''") + "' and Codigo_Articulo = '" + String.valueOf(codigoarticulo).replace("'", "''") + "'");
        PRECIOS.ActivateDataConnection(false);
        RR = null;
        if (PRECIOS.GetCursor().getCursor().getCount() > 0) {
            PRECIOS.GetCursor().moveToFirst();
            RR = pBasics.getRecord(PRECIOS.GetCursor().getCursor());
        }
        // The price is written only when the tariff row already exists. No row is inserted, yet
        // newprecio is returned either way.
        if (RR != null) {
            RR.put("Importe", newprecio);
            PRECIOS.Modify("tm_TarifasArticulos", RR, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{codigotarifa, codigoarticulo});
        }
        PRECIOS.CloseDataConnection();
        PRECIOS.Destroy();
        return newprecio;
    }

    public static String ObtenerInvoice(sdTicket TicketActual) {
        String invoice = "";
        if (TicketActual != null) {

            // The fiscal number is padded to at least eight digits, e.g. 42 becomes 00000042.
            // Longer numbers keep all their digits. A null ticket gives an empty string.
            DecimalFormat DF = new DecimalFormat("00000000");
            invoice = TicketActual.GetCabecera().getCajaFiscal() + "/" + DF.format(TicketActual.GetCabecera().getNumfiscal());
        }
        return invoice;
    }

    public static float CalcularTotal(sdTicket TicketActual) {
        float Total = 0.0F;
        if (TicketActual != null)
            Total = TicketActual.GetCabecera().getImporte();
        return Total;
    }

    /**
     * Both a remaining balance and an overpayment come back positive because of Math.abs, so this
     * value alone does not show which one it is.
     */
    public static float CalcularCambio(sdTicket TicketActual) {
        float Cambio = (float) 0.0;
        float Pagado = (float) 0.0;
        if (TicketActual != null) {
            // The base is the ticket amount. "G" payments add their received amount, and "A"/"T"
            // payments of medium type "P" add their amount, so those raise what is owed instead of
            // counting as paid.
            Float IMPORTETOTAL = TicketActual.GetCabecera().getImporte();

            // calculo los pagos parciales que ya se han entregado
            for (sdTicketPago tPA : TicketActual.GetPagosTicket())
                if (tPA.getEstado().equals("G"))
                    IMPORTETOTAL += tPA.getTotalRecibido();
                else if (tPA.getEstado().equals("A") || tPA.getEstado().equals("T"))
                    if (pBasics.isEquals(getTipoMedio(tPA.getMedioPago()), "P"))
                        IMPORTETOTAL += tPA.getImporte();

            // calculo lo ya pagado
            Boolean HayVales = false;
            // Pagado sums received amounts of "A"/"T" payments not of type "P". Cambio first sums
            // the "C" and "V" ones, and HayVales marks any "V".
            for (sdTicketPago tPA : TicketActual.GetPagosTicket())
                if (tPA.getEstado().equals("A") || tPA.getEstado().equals("T")) {
                    if (!pBasics.isEquals(getTipoMedio(tPA.getMedioPago()), "P"))
                        Pagado += tPA.getTotalRecibido();
                    String TIPO = getTipoMedio(tPA.getMedioPago());
                    if (TIPO != null)
                        if (TIPO.equals("C") || TIPO.equals("V")) {
                            Cambio += tPA.getTotalRecibido();
                            if (TIPO.equals("V"))
                                HayVales = true;
                        }
                }

            // With money still owed, that amount is returned. Otherwise the overpayment is
            // returned unless vouchers are present and the overpayment exceeds the C/V sum.
            // Example: total 10, a non-C/V payment of 30 and a voucher of 5 give an overpayment of
            // 25 > 5, so 5 is returned.
            if (IMPORTETOTAL - Pagado > 0) {
                Cambio = Math.abs(IMPORTETOTAL - Pagado);
            } else if (!(Math.abs(IMPORTETOTAL - Pagado) > Cambio && HayVales))
                Cambio = Math.abs(IMPORTETOTAL - Pagado);
        }

        return Cambio;
    }

    /**
     * Counts units of active ("A") lines that belong to Linea and share the pack group. The group
     * is complete once that count reaches Linea's units, e.g. parent 2 units with children 1 + 1
     * gives true.
     */
    public static Boolean IsPackGroupComplete(sdTicket Ticket, sdTicketLinea Linea, String Group) {
        Boolean Completo = false;
        if (Ticket != null && Linea != null) {
            Float Hasta = Linea.getUnidades();
            Float Cuantos = (float) 0.0;

            // Lines are read under the ticket's line lock so the sum is not taken while another
            // thread edits the list.
            synchronized (Ticket.lineasLockObject) {
                for (sdTicketLinea TL : Ticket.GetLineasTicket())
                    if (Linea.getLinea().equals(TL.getPerteneceA()) && "A".equals(TL.getEstado()))
                        if (pBasics.isNotNullAndEquals(TL.getGrupoPack(), Group))
                            Cuantos += TL.getUnidades();

            }

            if (Cuantos.floatValue() >= Hasta)
                Completo = true;
        }
        return Completo;
    }

    /**
     * Linea must be non-null, since its pack type is read before any check. A pack with no value
     * rows counts as complete, and one incomplete group makes the whole pack incomplete.
     */
    public static Boolean IsPackComplete(sdTicket Ticket, sdTicketLinea Linea) {
        gsGenericDataSource gds_Packs = new gsGenericDataSource(null);
        gds_Packs.setConnectionId("main");
        gds_Packs.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + String.valueOf(Linea.getTipoPack()).replace("'", "''") + "'");
        gds_Packs.ActivateDataConnection(false);
        Boolean Completo = true;
        gds_Packs.GetCursor().moveToFirst();
        while (!gds_Packs.GetCursor().getCursor().isAfterLast()) {
            if (!IsPackGroupComplete(Ticket, Linea, gds_Packs.GetCursor().getCursor().getString(gds_Packs.GetCursor().getCursor().getColumnIndex("Codigo"))))
                Completo = false;

            gds_Packs.GetCursor().moveToNext();
        }
        gds_Packs.CloseDataConnection();
        gds_Packs.Destroy();
        return Completo;
    }

    /**
     * Group must be non-null here, because Group.equals is called on it. Unlike
     * IsPackGroupComplete, this does not use the null-tolerant compare.
     */
    public static Float PackGroupCount(sdTicket Ticket, sdTicketLinea Linea, String Group) {
        Float total = (float) 0.0;
        if (Ticket != null && Linea != null) {
            synchronized (Ticket.lineasLockObject) {
                for (sdTicketLinea TL : Ticket.GetLineasTicket())
                    if (Linea.getLinea().equals(TL.getPerteneceA()) && "A".equals(TL.getEstado()))
                        if (Group.equals(TL.getGrupoPack()))
                            total += TL.getUnidades();

            }
        }
        return total;
    }

    /**
     * Takes the largest unit count among the pack's groups. One unit may be removed only if the
     * remaining units still cover it, e.g. 3 units with a group at 3 gives 2 < 3, so false. With
     * no pack rows the maximum stays 0.
     */
    public static Boolean CanDecreasePack(sdTicket Ticket, sdTicketLinea Linea) {
        gsGenericDataSource gds_Packs = new gsGenericDataSource(null);
        gds_Packs.setConnectionId("main");
        gds_Packs.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + String.valueOf(Linea.getTipoPack()).replace("'", "''") + "'");
        gds_Packs.ActivateDataConnection(false);
        Float MaxNumber = 0.0F;
        gds_Packs.GetCursor().moveToFirst();
        while (!gds_Packs.GetCursor().getCursor().isAfterLast()) {
            Float temporal = PackGroupCount(Ticket, Linea, gds_Packs.GetCursor().getCursor().getString(gds_Packs.GetCursor().getCursor().getColumnIndex("Codigo")));
            if (temporal > MaxNumber) MaxNumber = temporal;

            gds_Packs.GetCursor().moveToNext();
        }
        gds_Packs.CloseDataConnection();
        gds_Packs.Destroy();
        if (Linea.getUnidades() - 1 < MaxNumber)
            return false;
        else
            return true;
    }

    public static String GetGrupoProduccion(String articulo) {
        String Grupo = "";
        ContentValues ARTICULO = GetArticuloByCodigo(articulo);
        if (ARTICULO != null)
            Grupo = ARTICULO.getAsString("GrupoProd");
        return Grupo;
    }

    /**
     * Only access type "N" counts as non-training. Any other value, null included, means training.
     * An unknown user is not training.
     */
    public static Boolean IsUsuarioTraining(String usuario) {
        ContentValues USUARIO = cTicket.GetUsuarioByCodigo(usuario);
        if (USUARIO != null)
            if ("N".equals(USUARIO.getAsString("TipoAcceso")))
                return false;
            else
                return true;
        else
            return false;
    }

    // Bit mask of the active kitchen printers (-1 when none), plus 1000 when the group prints grouped
    public static int GetImpresoraCocina(String grupoproduccion) {
        int Impresoras = 0;

        // When pBasics.isNotNullAndEmpty rejects the code, -1 returns without a database lookup.
        if (!pBasics.isNotNullAndEmpty(grupoproduccion)) {
            Impresoras = -1;
            return Impresoras;
        }

        ContentValues GRUPO = GetGrupoProduccionByCodigo(grupoproduccion);
        if (GRUPO != null) {
            // Printers 1 to 6 map to bits 0x01 to 0x20, so the mask ranges from 1 to 63.
            if ("A".equals(GRUPO.getAsString("Impresora1")))
                Impresoras = Impresoras | 0x01;
            if ("A".equals(GRUPO.getAsString("Impresora2")))
                Impresoras = Impresoras | 0x02;
            if ("A".equals(GRUPO.getAsString("Impresora3")))
                Impresoras = Impresoras | 0x04;
            if ("A".equals(GRUPO.getAsString("Impresora4")))
                Impresoras = Impresoras | 0x08;
            if ("A".equals(GRUPO.getAsString("Impresora5")))
                Impresoras = Impresoras | 0x10;
            if ("A".equals(GRUPO.getAsString("Impresora6")))
                Impresoras = Impresoras | 0x20;
            // -1 keeps "no printer" distinct from a mask.
            if (Impresoras == 0)
                Impresoras = -1;
            // The grouped flag is added after the -1 step, so a grouped group with no printers
            // yields 999. Printers 1 and 3 grouped yield 0x05 + 1000 = 1005.
            if ("A".equals(GRUPO.getAsString("Agrupado")))
                Impresoras = Impresoras + 1000;
        } else
            Impresoras = -1;

        return Impresoras;
    }

    public static Boolean IsPuestoExists(String Mesa) {
        ContentValues PUESTO = GetPuestoByCodigo(Mesa);
        if (PUESTO != null)
            return true;
        else
            return false;
    }

    public static Boolean IsPuestoExists(String Zona, String Mesa) {
        ContentValues PUESTO = GetPuestoByCodigo(Zona, Mesa);
        if (PUESTO != null)
            return true;
        else
            return false;
    }

    public static boolean IsTipMedioPresent() {
        boolean hayMedios = false;

        gsGenericDataSource MEDIOS_DE_PAGO = new gsGenericDataSource(null);
        MEDIOS_DE_PAGO.setConnectionId("main");
        MEDIOS_DE_PAGO.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' and Tipo = 'P'");
        MEDIOS_DE_PAGO.ActivateDataConnection(false);
        if (MEDIOS_DE_PAGO.GetCursor().getCursor().getCount() > 0) {
            MEDIOS_DE_PAGO.GetCursor().moveToFirst();
            MEDIOS_DE_PAGO.CloseDataConnection();
            MEDIOS_DE_PAGO.Destroy();
            hayMedios = true;
        } else {
            MEDIOS_DE_PAGO.CloseDataConnection();
            MEDIOS_DE_PAGO.Destroy();
        }
        return hayMedios;
    }

    /**
     * Returns the code of the first active medium of type "P". With no ORDER BY, which one comes
     * first is up to the database. Returns null when there is none.
     */
    public static String GetTipMedioPago() {
        String codigo = null;

        gsGenericDataSource MEDIOS_DE_PAGO = new gsGenericDataSource(null);
        MEDIOS_DE_PAGO.setConnectionId("main");
        MEDIOS_DE_PAGO.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' and Tipo = 'P'");
        MEDIOS_DE_PAGO.ActivateDataConnection(false);
        if (MEDIOS_DE_PAGO.GetCursor().getCursor().getCount() > 0) {
            MEDIOS_DE_PAGO.GetCursor().moveToFirst();

            codigo = MEDIOS_DE_PAGO.GetCursor().getString("Codigo");
            MEDIOS_DE_PAGO.CloseDataConnection();
            MEDIOS_DE_PAGO.Destroy();

        } else {
            MEDIOS_DE_PAGO.CloseDataConnection();
            MEDIOS_DE_PAGO.Destroy();
        }
        return codigo;
    }

    /**
     * Looks up by value code alone. If that code appears under several modifiers, the first row's
     * modifier is returned. Returns an empty string when nothing matches.
     */
    public static String GetGrupoModificador(String modificador) {
        String grupo = "";

        gsGenericDataSource MODIFICADORES = new gsGenericDataSource(null);
        MODIFICADORES.setConnectionId("main");
        MODIFICADORES.setQuery("SELECT * FROM t0_ModificadoresValores where Codigo = '" + String.valueOf(modificador).replace("'", "''") + "'");
        MODIFICADORES.ActivateDataConnection(false);
        if (MODIFICADORES.GetCursor().getCursor().getCount() > 0) {
            MODIFICADORES.GetCursor().moveToFirst();

            grupo = MODIFICADORES.GetCursor().getCursor().getString(MODIFICADORES.GetCursor().getCursor().getColumnIndex("Codigo_Modificador"));
            MODIFICADORES.CloseDataConnection();
            MODIFICADORES.Destroy();
        } else {
            MODIFICADORES.CloseDataConnection();
            MODIFICADORES.Destroy();
        }

        return grupo;
    }

    public static String GetNombreModificadorValor(String modificador, String valor) {
        String nombre = "";

        gsGenericDataSource MODIFICADORES = new gsGenericDataSource(null);
        MODIFICADORES.setConnectionId("main");
        MODIFICADORES.setQuery("SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '" + String.valueOf(modificador).replace("'", "''") + "' and Codigo = '" + String.valueOf(valor).replace("'", "''") + "'");
        MODIFICADORES.ActivateDataConnection(false);
        if (MODIFICADORES.GetCursor().getCursor().getCount() > 0) {
            MODIFICADORES.GetCursor().moveToFirst();

            nombre = MODIFICADORES.GetCursor().getCursor().getString(MODIFICADORES.GetCursor().getCursor().getColumnIndex("Nombre"));
            MODIFICADORES.CloseDataConnection();
            MODIFICADORES.Destroy();
        } else {
            MODIFICADORES.CloseDataConnection();
            MODIFICADORES.Destroy();
        }

        return nombre;
    }

    public static boolean isZonaExists(String codigozona) {
        boolean existe = false;
        gsGenericDataSource ZONAS = new gsGenericDataSource(null);
        ZONAS.setConnectionId("main");
        ZONAS.setQuery("SELECT * FROM tm_Zonas where Codigo = '" + pBasics.Normalize(codigozona) + "'");
        ZONAS.ActivateDataConnection(false);
        if (ZONAS.GetCursor().getCursor().getCount() > 0) {
            ZONAS.GetCursor().moveToFirst();

            ZONAS.GetCursor().getCursor().getString(ZONAS.GetCursor().getCursor().getColumnIndex("Nombre"));
            ZONAS.CloseDataConnection();
            ZONAS.Destroy();
            existe = true;
        } else {
            ZONAS.CloseDataConnection();
            ZONAS.Destroy();
        }

        return existe;
    }

    public static String GetNombreZona(String codigozona) {
        String nombre = "";
        gsGenericDataSource ZONAS = new gsGenericDataSource(null);
        ZONAS.setIsReadOnly(true);
        ZONAS.setConnectionId("main");
        ZONAS.setQuery("SELECT * FROM tm_Zonas where Codigo = '" + pBasics.Normalize(codigozona) + "'");
        ZONAS.ActivateDataConnection(false);
        if (ZONAS.GetCursor().getCursor().getCount() > 0) {
            ZONAS.GetCursor().moveToFirst();

            nombre = ZONAS.GetCursor().getCursor().getString(ZONAS.GetCursor().getCursor().getColumnIndex("Nombre"));
            ZONAS.CloseDataConnection();
            ZONAS.Destroy();

        } else {
            ZONAS.CloseDataConnection();
            ZONAS.Destroy();
        }

        return nombre;
    }

    public static void NombreMesa(sdTicket ticket) {
        if (gsConfigData.GetConfig("CLNT", "ZONASSINO") != "S") {
        }
    }

    /**
     * Does not initialize the slots, so it can return null before the core has set up the tickets.
     */
    public static zTicket getzTicket() {
        if (cCore._TrainingUsuario == false)
            return internalTicket[0];
        else
            return internalTicket[1];
    }

    /**
     * training must be non-null, since comparing the Boolean to false unboxes it. If either slot
     * is empty, the core and both tickets are initialized first.
     */
    public static zTicket getzTicket(Boolean training) {

        if (internalTicket[0] == null || internalTicket[1] == null) {
            cCore.InitializeCore(cCore.currencyFormat, cCore.currencyDecimals, cCore.currencySymbol, cCore.currencyDerecha);
            cCore.InitializeLicenseKind();
            cCore.InitializeTickets();
        }

        if (training == false)
            return internalTicket[0];
        else
            return internalTicket[1];
    }

    public static void ButtonArticuloStockProcedure(String articulo, Float NUEVOSTOCK) {
        // Walks the in-memory families, not the database. Stock is set only on articles that
        // control stock.
        for (cPersistFamilias.cFamilia FAM : cPersistFamilias.getFamilias()) {
            if (FAM.articulos != null)
                if (FAM.articulos.getArticulos() != null)
                    for (cPersistArticulos.cArticulo ART : FAM.articulos.getArticulos())
                        if (pBasics.isEquals(articulo, ART.codigo)) {
                            if (ART.controlastock)
                                ART.SetStock(NUEVOSTOCK);

                            // outside the "*****" family the first match ends the search
                            if (!pBasics.isEquals("*****", FAM.codigo))
                                return;
                        }
        }
    }

    /**
     * Inner non-static class, so each instance needs an enclosing cTicket. The semaphore allows
     * one holder at a time.
     */
    public class zTicket {
        public String ConnectionId = "main";
        public ArrayList<sdTicket> TicketsAparcados;
        private Semaphore semaphore = new Semaphore(1, false);
        float SIZECOMPRESS = 11;
        float SIZENORMAL = 15;

        /**
         * Sets only the connection. TicketsAparcados stays null until Initialize runs.
         */
        public void InitializeMini(String conexion) {
            ConnectionId = conexion;
        }

        public void Initialize(String conexion) {
            ConnectionId = conexion;

            // The parked list is replaced with a new one before it is refilled, so earlier entries
            // are dropped.
            TicketsAparcados = new ArrayList<sdTicket>();
            FillTicketsAparcados();

            String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
            if (!pBasics.isNotNullAndEmpty(CAJA)) {
            }
        }

        /**
         * Lines and their supplements are marked "D" rather than removed, under the same line lock
         * used by the pack counts.
         */
        public void VoidTicket(sdTicket ticket) {
            if (ticket != null) {
                synchronized (ticket.lineasLockObject) {
                    for (sdTicketLinea TL : ticket.GetLineasTicket()) {
                        for (sdTicketLinea linea : TL.GetSuplementos())
                            linea.setEstado("D");

                        TL.setEstado("D");
                    }
                }
            }
        }

        public boolean isTicketOnTable(sdTicket ticket) {
            return (ticket != null && pBasics.isNotNullAndEmpty(ticket.GetCabecera().getZona()));
        }

        private void FillProductLine(TicketData.ReceiptLegData LegC) {
            if (LegC != null) {
                String codigounidades = cTicket.GetTipoUnidadesArticulo(LegC.Codigo_Articulo);
                // The two flags are always set as an opposite "Yes"/"No" pair.
                if (cCodigoUnidadesLiteral.getHasDecimals(codigounidades)) {
                    LegC.ISWITHDECIMALS = "Yes";
                    LegC.ISWITHOUTDECIMALS = "No";
                } else {
                    LegC.ISWITHDECIMALS = "No";
                    LegC.ISWITHOUTDECIMALS = "Yes";
                }

                LegC.TextoUnidades = cCodigoUnidadesLiteral.getLiteral(codigounidades);
            }
        }

        /**
         * Rows are removed from five tables keyed by cash register and ticket number. The header
         * table uses the column Codigo, while the others use CodigoTicket. All connections are
         * closed only after every delete, and the method always returns true.
         */
        public Boolean DeleteTicket(sdTicket ticket) {
            gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
            gds_CabeceraTicket.setConnectionId(ConnectionId);
            gds_CabeceraTicket.ActivateDataConnection(false);
            gds_CabeceraTicket.Delete("td_CabecerasTicket", "Caja = ? and Codigo = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

            gsGenericDataSource gds_LineasTicket = new gsGenericDataSource(null);
            gds_LineasTicket.setConnectionId(ConnectionId);
            gds_LineasTicket.ActivateDataConnection(false);
            gds_LineasTicket.Delete("td_LineasTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

            gsGenericDataSource gds_ImpuestosTicket = new gsGenericDataSource(null);
            gds_ImpuestosTicket.setConnectionId(ConnectionId);
            gds_ImpuestosTicket.ActivateDataConnection(false);
            gds_ImpuestosTicket.Delete("td_ImpuestosTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

            gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource(null);
            gds_CobrosTicket.setConnectionId(ConnectionId);
            gds_CobrosTicket.ActivateDataConnection(false);
            gds_CobrosTicket.Delete("td_CobrosTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

            gsGenericDataSource gds_DescuentosTicket = new gsGenericDataSource(null);
            gds_DescuentosTicket.setConnectionId(ConnectionId);
            gds_DescuentosTicket.ActivateDataConnection(false);
            gds_DescuentosTicket.Delete("td_DescuentosTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

            gds_CabeceraTicket.CloseDataConnection();
            gds_CabeceraTicket.Destroy();
            gds_LineasTicket.CloseDataConnection();
            gds_LineasTicket.Destroy();
            gds_ImpuestosTicket.CloseDataConnection();
            gds_ImpuestosTicket.Destroy();
            gds_CobrosTicket.CloseDataConnection();
            gds_CobrosTicket.Destroy();
            gds_DescuentosTicket.CloseDataConnection();
            gds_DescuentosTicket.Destroy();

            return true;
        }
    }

}
