package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cTicket {

    /**
     * Loads tickets from the database chosen by ConnectionId into sdTicket objects.
     */
    public class zTicket {

        /**
         * Connection used by every query in this loader. The value "main" also decides whether
         * article names come from a join or from separate lookups.
         */
        public String ConnectionId = "main";

        /**
         * Loads the header, lines, supplements, modifiers, taxes, discounts, payments and
         * extra information of a ticket into the given ticket. Returns null when the
         * ticket does not exist or the load fails.
         */
        private sdTicket GetTicketByCodigoInternal(sdTicket resultado, String caja, Integer codigo) {
            // Any exception inside this block is logged and shown to the user, and the method then
            // returns null. Callers should use the return value rather than the object they passed
            // in.
            try {
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setIsReadOnly(true);
                gds_CabeceraTicket.setConnectionId(this.ConnectionId);
                gds_CabeceraTicket.setQuery("SELECT * FROM td_CabecerasTicket where Caja = '" +
                        pBasics.Normalize(caja) + "'" +
                        " and Codigo = " + codigo);
                gds_CabeceraTicket.ActivateDataConnection(false);

                ContentValues ROW = null;

                // Only the first row is read. Caja and Codigo together are expected to identify
                // one header.
                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    ROW = pBasics.getRecord(gds_CabeceraTicket.GetCursor().getCursor());
                }

                // When no header row is found, only the header data source has been opened. It is
                // closed, and null is returned without touching the ticket.
                if (ROW == null) {
                    gds_CabeceraTicket.CloseDataConnection();
                    gds_CabeceraTicket.Destroy();

                    resultado = null;
                } else {
                    gsGenericDataSource gds_LineasTicket;

                    // Only the "main" connection joins the article table to return the article
                    // name as THENAME. For any other connection the lines query carries no name,
                    // and each line looks its name up separately below.
                    if (pBasics.isEquals(ConnectionId, "main")) {
                        gds_LineasTicket = new gsGenericDataSource(null);
                        gds_LineasTicket.setIsReadOnly(true);
                        gds_LineasTicket.setConnectionId(this.ConnectionId);
                        gds_LineasTicket.setQuery("SELECT LD.*, AR.Nombre THENAME FROM td_LineasTicket LD LEFT OUTER JOIN tm_Articulos AR on Codigo=Articulo where CodigoCaja = '" +
                                pBasics.Normalize(caja) + "'" +
                                " and CodigoTicket = " + codigo +
                                " order by Linea");
                        gds_LineasTicket.ActivateDataConnection(false);
                    } else {
                        gds_LineasTicket = new gsGenericDataSource(null);
                        gds_LineasTicket.setIsReadOnly(true);
                        gds_LineasTicket.setConnectionId(this.ConnectionId);
                        gds_LineasTicket.setQuery("SELECT LD.* FROM td_LineasTicket LD where CodigoCaja = '" +
                                pBasics.Normalize(caja) + "'" +
                                " and CodigoTicket = " + codigo +
                                " order by Linea");
                        gds_LineasTicket.ActivateDataConnection(false);
                    }

                    gsGenericDataSource gds_ImpuestosTicket = new gsGenericDataSource(null);
                    gds_ImpuestosTicket.setIsReadOnly(true);
                    gds_ImpuestosTicket.setConnectionId(this.ConnectionId);
                    gds_ImpuestosTicket.setQuery("SELECT * FROM td_ImpuestosTicket where CodigoCaja = '" +
                            pBasics.Normalize(caja) + "'" +
                            " and CodigoTicket = " + codigo +
                            " order by LineaImpuesto");
                    gds_ImpuestosTicket.ActivateDataConnection(false);

                    gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource(null);
                    gds_CobrosTicket.setIsReadOnly(true);
                    gds_CobrosTicket.setConnectionId(this.ConnectionId);
                    gds_CobrosTicket.setQuery("SELECT * FROM td_CobrosTicket where CodigoCaja = '" +
                            pBasics.Normalize(caja) + "'" +
                            " and CodigoTicket = " + codigo +
                            " order by LineaCobro");
                    gds_CobrosTicket.ActivateDataConnection(false);

                    gsGenericDataSource gds_DescuentosTicket = new gsGenericDataSource(null);
                    gds_DescuentosTicket.setIsReadOnly(true);
                    gds_DescuentosTicket.setConnectionId(this.ConnectionId);
                    gds_DescuentosTicket.setQuery("SELECT * FROM td_DescuentosTicket where CodigoCaja = '" +
                            pBasics.Normalize(caja) + "'" +
                            " and CodigoTicket = " + codigo +
                            " order by LineaDescuento");
                    gds_DescuentosTicket.ActivateDataConnection(false);

                    // Opened with a whole-ticket query only so the data source exists. Its query
                    // is replaced for each line inside the lines loop.
                    gsGenericDataSource gds_ModificadoresTicket = new gsGenericDataSource(null);
                    gds_ModificadoresTicket.setIsReadOnly(true);
                    gds_ModificadoresTicket.setConnectionId(this.ConnectionId);
                    gds_ModificadoresTicket.setQuery("SELECT * FROM td_LineasTicketModificadores where CodigoCaja = '" +
                            pBasics.Normalize(caja) + "'" +
                            " and CodigoTicket = " + codigo +
                            " order by CodigoLinea");
                    gds_ModificadoresTicket.ActivateDataConnection(false);

                    // Like the modifiers source, this one is re-queried for each supplement and
                    // for each parent line. The ticket-wide query set here is not the one read.
                    gsGenericDataSource gds_LineasTicketImpuestos = new gsGenericDataSource(null);
                    gds_LineasTicketImpuestos.setIsReadOnly(true);
                    gds_LineasTicketImpuestos.setConnectionId(this.ConnectionId);
                    gds_LineasTicketImpuestos.setQuery("SELECT * FROM td_LineasTicketImpuestos where CodigoCaja = '" +
                            pBasics.Normalize(caja) + "'" +
                            " and CodigoTicket = " + codigo +
                            " order by CodigoLinea");
                    gds_LineasTicketImpuestos.ActivateDataConnection(false);

                    gsGenericDataSource gds_InfoExtraTicket = new gsGenericDataSource(null);
                    gds_InfoExtraTicket.setIsReadOnly(true);
                    gds_InfoExtraTicket.setConnectionId(this.ConnectionId);
                    gds_InfoExtraTicket.setQuery("SELECT * FROM td_InfoExtraTicket where CodigoCaja = '" +
                            pBasics.Normalize(caja) + "'" +
                            " and CodigoTicket = " + codigo +
                            " order by Clase");
                    gds_InfoExtraTicket.ActivateDataConnection(false);

                    // Freeze is paired with the UnFreeze at the end of this branch. Every field
                    // and collection below is filled between the two calls.
                    resultado.Freeze();
                    resultado.GetCabecera().setCaja(ROW.getAsString("Caja"));
                    resultado.GetCabecera().setNumticket(ROW.getAsInteger("Codigo"));
                    resultado.GetCabecera().setNumfiscal(ROW.getAsInteger("CodigoFiscal"));
                    resultado.GetCabecera().setFechaCreacion(ROW.getAsString("FechaCreacion"));
                    resultado.GetCabecera().setFechaModificacion(ROW.getAsString("FechaModificacion"));
                    resultado.GetCabecera().setFechaCobro(ROW.getAsString("FechaCobro"));
                    resultado.GetCabecera().setUsuarioCreacion(ROW.getAsString("UsuarioCreacion"));
                    resultado.GetCabecera().setUsuarioCobro(ROW.getAsString("UsuarioCobro"));
                    resultado.GetCabecera().setImporte(ROW.getAsFloat("Importe"));
                    resultado.GetCabecera().setImporte_Bruto(ROW.getAsFloat("Bruto"));
                    resultado.GetCabecera().setImporte_Descuentos(ROW.getAsFloat("Descuento"));
                    resultado.GetCabecera().setBaseImponible(ROW.getAsFloat("BaseImponible"));
                    resultado.GetCabecera().setImpuestos(ROW.getAsFloat("Impuestos"));
                    resultado.GetCabecera().setTarifa(ROW.getAsString("Tarifa"));
                    resultado.GetCabecera().setCliente(ROW.getAsString("Cliente"));
                    resultado.GetCabecera().setZona(ROW.getAsString("Zona"));
                    resultado.GetCabecera().setPuesto(ROW.getAsString("Puesto"));
                    resultado.GetCabecera().setEstado(ROW.getAsString("Estado"));
                    resultado.GetCabecera().setTipo(ROW.getAsString("Tipo"));
                    resultado.GetCabecera().setCajaAbono(ROW.getAsString("CajaAbono"));
                    resultado.GetCabecera().setCodigoAbono(ROW.getAsInteger("CodigoAbono"));
                    resultado.GetCabecera().setComensales(ROW.getAsInteger("Comensales"));
                    resultado.GetCabecera().setOwner(ROW.getAsString("Owner"));
                    resultado.GetCabecera().setCajaFiscal(ROW.getAsString("CajaFiscal"));
                    resultado.GetCabecera().setNombreParking(ROW.getAsString("NombreParking"));
                    resultado.GetCabecera().setCodigoCocina(ROW.getAsInteger("CodigoCocina"));
                    resultado.GetCabecera().setJornada(ROW.getAsString("Jornada"));
                    resultado.GetCabecera().setJornadaTxt(ROW.getAsString("JornadaTxt"));
                    resultado.GetCabecera().setReportZ(ROW.getAsInteger("ReportZ"));
                    resultado.GetCabecera().setTipoTicket(ROW.getAsString("TipoTicket"));

                    // A missing Comensales value is stored as 0, so later code reading the diner
                    // count does not meet null.
                    if (resultado.GetCabecera().getComensales() == null)
                        resultado.GetCabecera().setComensales(new Integer(0));
                    if (ROW.getAsFloat("Impresiones") == 0) {
                        resultado.GetCabecera().setNumImpresiones(0.0F);
                    } else {
                        resultado.GetCabecera().setNumImpresiones(ROW.getAsFloat("Impresiones"));
                    }
                    resultado.GetCabecera().setTipoVenta(ROW.getAsString("TipoVenta"));
                    resultado.GetCabecera().setTipoImpuesto(ROW.getAsString("TipoImpuesto"));
                    resultado.GetCabecera().setImpuestoIncluido(ROW.getAsString("ImpuestoIncluido"));

                    // IVAINCLUIDO is derived from the ticket's tariff through the tariff cache. It
                    // has to run after setTarifa above, or it would look up the tariff left over
                    // in the object.
                    resultado.GetCabecera().IVAINCLUIDO = cCacheTarifa.GetTarifaIVAINCLUIDO(resultado.GetCabecera().getTarifa());

                    gds_LineasTicket.GetCursor().moveToFirst();
                    // Each collection of the ticket is filled while holding its own lock object.
                    // While the lines lock is held, the modifiers, supplements and line-tax locks
                    // are taken inside it, in that order. Other code that takes these locks
                    // together should keep the same order so that two threads never wait on each
                    // other.
                    synchronized (resultado.lineasLockObject) {
                        while (!gds_LineasTicket.GetCursor().getCursor().isAfterLast()) {
                            ContentValues ROWL = pBasics.getRecord(gds_LineasTicket.GetCursor().getCursor());

                            // Only rows of type 1, 2 or 3 become top-level lines. Rows of any
                            // other type, including the type '4' supplements, are skipped here.
                            // Supplements are attached to their parent line by the query further
                            // down.
                            if (pBasics.isEquals(ROWL.getAsString("Tipo"), "1") ||
                                    pBasics.isEquals(ROWL.getAsString("Tipo"), "2")||
                                    pBasics.isEquals(ROWL.getAsString("Tipo"), "3") ) {
                                // AddLineaTicket may already link the line to its ticket. The
                                // reference is set here only when it was left null.
                                sdTicketLinea TL = resultado.AddLineaTicket();
                                if (TL.TicketRef == null)
                                    TL.TicketRef = resultado;
                                TL.setLinea(ROWL.getAsInteger("Linea"));
                                TL.setFechaCreacion(ROWL.getAsString("FechaCreacion"));
                                TL.setCodigoArticulo(ROWL.getAsString("Articulo"));
                                TL.setNombre(ROWL.getAsString("Nombre"));
                                TL.setUsuarioCreacion(ROWL.getAsString("UsuarioCreacion"));
                                TL.setUnidades(ROWL.getAsFloat("Unidades"));
                                TL.setImporteArticulo(ROWL.getAsFloat("ImporteUnitario"));
                                TL.setImporteTotal(ROWL.getAsFloat("ImporteTotal"));
                                TL.setPorcentajeDescuento(ROWL.getAsFloat("PorcentajeDescuento"));
                                TL.setCodigoImpuesto(ROWL.getAsString("Impuesto"));
                                TL.setPorcentajeIva(ROWL.getAsFloat("PorcentajeIVA"));
                                TL.setPorcentajeRecargo(ROWL.getAsFloat("PorcentajeRECARGO"));
                                TL.setTarifa(ROWL.getAsString("Tarifa"));
                                TL.setEstado(ROWL.getAsString("Estado"));
                                TL.setInvitacion(ROWL.getAsString("Invitacion"));
                                TL.setTipo(ROWL.getAsString("Tipo"));
                                TL.setPerteneceA(ROWL.getAsInteger("PerteneceA"));
                                TL.setTipoPack(ROWL.getAsString("TipoPack"));
                                TL.setGrupoPack(ROWL.getAsString("GrupoPack"));
                                TL.setUnidadesCocina(ROWL.getAsFloat("UnidadesCocina"));
                                TL.setTextoCocina(ROWL.getAsString("TextoCocina"));
                                TL.setUsuarioDescarte(ROWL.getAsString("UsuarioDescarte"));
                                TL.setFechaDescarte(ROWL.getAsString("FechaDescarte"));

                                // This must match the branch that built the lines query. THENAME
                                // exists only in the "main" query, while other connections fetch
                                // the name by article code. When that lookup returns null, the
                                // article name is left unset.
                                if (pBasics.isEquals(ConnectionId, "main"))
                                    TL.setNombreArticulo(ROWL.getAsString("THENAME"));
                                else {
                                    ContentValues RR = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
                                    if (RR != null)
                                        TL.setNombreArticulo(RR.getAsString("Nombre"));
                                }

                                TL.setUnidadCodigo(ROWL.getAsString("UnidadCodigo"));
                                TL.setUnidadValor(ROWL.getAsFloat("UnidadValor"));
                                // Only the value "S" marks the line's amounts as excluding VAT.
                                // Any other stored value sets the flag to false.
                                if (pBasics.isEquals(ROWL.getAsString("ImportesSinIva"),"S"))
                                    TL.setIsSinIva(true);
                                else
                                    TL.setIsSinIva(false);

                                // The modifiers data source opened above with a whole-ticket query
                                // is reused here. Its query is narrowed to this line's number and
                                // the cursor is refreshed before it is read. Each line therefore
                                // gets only its own modifiers.
                                gds_ModificadoresTicket.setQuery("SELECT * FROM td_LineasTicketModificadores where CodigoCaja = '" +
                                        pBasics.Normalize(caja) + "'" +
                                        " and CodigoTicket = " + codigo +
                                        " and CodigoLinea = " + TL.getLinea() +
                                        " order by CodigoLinea");
                                gds_ModificadoresTicket.RefreshCursor();
                                gds_ModificadoresTicket.GetCursor().moveToFirst();
                                synchronized (resultado.modificadoresLockObject) {
                                    while (!gds_ModificadoresTicket.GetCursor().getCursor().isAfterLast()) {
                                        ContentValues ModRow = pBasics.getRecord(gds_ModificadoresTicket.GetCursor().getCursor());

                                        sdTicketLineaModificador TLM = TL.AddModificadorLinea();
                                        // A modifier's Linea is its position in the line's
                                        // modifier list as returned by indexOf. It is not read
                                        // from the row, so it depends on the order in which rows
                                        // are added.
                                        TLM.setLinea(TL.GetModificadores().indexOf(TLM));
                                        TLM.setCodigoModificador(ModRow.getAsString("Modificador"));
                                        TLM.setCodigoModificadorValor(ModRow.getAsString("ModificadorValor"));
                                        gds_ModificadoresTicket.GetCursor().moveToNext();
                                    }
                                }

                                gsGenericDataSource gds_SuplementosLineas = new gsGenericDataSource(null);
                                gds_SuplementosLineas.setIsReadOnly(true);
                                gds_SuplementosLineas.setConnectionId(this.ConnectionId);
                                // Supplements are the type '4' rows whose PerteneceA equals the
                                // parent's line number. They are read in their own data source,
                                // opened once per parent line and closed right after the loop.
                                gds_SuplementosLineas.setQuery("SELECT LD.* FROM td_LineasTicket LD where CodigoCaja = '" +
                                        pBasics.Normalize(caja) + "'" +
                                        " and CodigoTicket = " + codigo +
                                        " and Tipo = '4'" +
                                        " and PerteneceA = " + TL.getLinea() +
                                        " order by Linea");
                                gds_SuplementosLineas.ActivateDataConnection(false);

                                gds_SuplementosLineas.GetCursor().moveToFirst();
                                synchronized (resultado.suplementosLockObject) {
                                    while (!gds_SuplementosLineas.GetCursor().getCursor().isAfterLast()) {
                                        ContentValues SupRow = pBasics.getRecord(gds_SuplementosLineas.GetCursor().getCursor());
                                        sdTicketLinea TLS = TL.AddSuplementoLinea();

                                        TLS.setLinea(SupRow.getAsInteger("Linea"));
                                        TLS.setFechaCreacion(SupRow.getAsString("FechaCreacion"));
                                        TLS.setCodigoArticulo(SupRow.getAsString("Articulo"));
                                        TLS.setNombre(SupRow.getAsString("Nombre"));
                                        TLS.setUsuarioCreacion(SupRow.getAsString("UsuarioCreacion"));
                                        TLS.setUnidades(SupRow.getAsFloat("Unidades"));
                                        TLS.setImporteArticulo(SupRow.getAsFloat("ImporteUnitario"));
                                        TLS.setImporteTotal(SupRow.getAsFloat("ImporteTotal"));
                                        TLS.setPorcentajeDescuento(SupRow.getAsFloat("PorcentajeDescuento"));
                                        TLS.setCodigoImpuesto(SupRow.getAsString("Impuesto"));
                                        TLS.setPorcentajeIva(SupRow.getAsFloat("PorcentajeIVA"));
                                        TLS.setPorcentajeRecargo(SupRow.getAsFloat("PorcentajeRECARGO"));
                                        TLS.setTarifa(SupRow.getAsString("Tarifa"));
                                        TLS.setEstado(SupRow.getAsString("Estado"));
                                        TLS.setInvitacion(SupRow.getAsString("Invitacion"));
                                        TLS.setTipo(SupRow.getAsString("Tipo"));
                                        TLS.setTextoCocina(ROWL.getAsString("TextoCocina"));

                                        // A PerteneceA of 0 is stored as 0. Any other value is
                                        // copied as read.
                                        if (SupRow.getAsInteger("PerteneceA") == 0)
                                            TLS.setPerteneceA(0);
                                        else
                                            TLS.setPerteneceA(SupRow.getAsInteger("PerteneceA"));

                                        // Supplement names are always looked up by article code,
                                        // whatever the connection, because the supplements query
                                        // never joins the article table.
                                        ContentValues RR = cTicket.GetArticuloNombreByCodigo(TLS.getCodigoArticulo());
                                        if (RR != null)
                                            TLS.setNombreArticulo(RR.getAsString("Nombre"));
                                        TLS.setUnidadCodigo(ROWL.getAsString("UnidadCodigo"));
                                        TLS.setUnidadValor(ROWL.getAsFloat("UnidadValor"));
                                        if (pBasics.isEquals(ROWL.getAsString("ImportesSinIva"),"S"))
                                            TLS.setIsSinIva(true);
                                        else
                                            TLS.setIsSinIva(false);
                                        TLS.setUsuarioDescarte(SupRow.getAsString("UsuarioDescarte"));
                                        TLS.setFechaDescarte(SupRow.getAsString("FechaDescarte"));

                                        // Supplement taxes reuse the same data source as the
                                        // parent line's taxes. This overwrites its query and moves
                                        // its cursor, so the parent line's taxes must be queried
                                        // again after the supplements loop and never before it.
                                        gds_LineasTicketImpuestos.setQuery("SELECT * FROM td_LineasTicketImpuestos where CodigoCaja = '" +
                                                pBasics.Normalize(caja) + "'" +
                                                " and CodigoTicket = " + codigo +
                                                " and CodigoLinea = " + TLS.getLinea() +
                                                " order by CodigoLinea");
                                        gds_LineasTicketImpuestos.RefreshCursor();
                                        gds_LineasTicketImpuestos.GetCursor().moveToFirst();
                                        while (!gds_LineasTicketImpuestos.GetCursor().getCursor().isAfterLast()) {
                                            ContentValues ModRow = pBasics.getRecord(gds_LineasTicketImpuestos.GetCursor().getCursor());

                                            sdTicketLineaImpuesto TLI = TLS.AddImpuestoLinea();
                                            TLI.setImpuesto(ModRow.getAsString("Impuesto"));
                                            TLI.setTipoImpuesto(ModRow.getAsString("TipoImpuesto"));
                                            TLI.setTipoCalculo(ModRow.getAsString("TipoCalculo"));
                                            TLI.setPorcentajeIVA(ModRow.getAsFloat("PorcentajeIVA"));
                                            TLI.setPorcentajeRECARGO(ModRow.getAsFloat("PorcentajeRECARGO"));
                                            TLI.setImpuestoLINEAL(ModRow.getAsFloat("ImpuestoLINEAL"));

                                            gds_LineasTicketImpuestos.GetCursor().moveToNext();
                                        }

                                        gds_SuplementosLineas.GetCursor().moveToNext();
                                    }
                                }
                                gds_SuplementosLineas.CloseDataConnection();
                                gds_SuplementosLineas.Destroy();

                                // This runs after the supplements loop because that loop reuses
                                // this data source for each supplement. Only the rows whose
                                // CodigoLinea equals this line's number are attached to the line.
                                gds_LineasTicketImpuestos.setQuery("SELECT * FROM td_LineasTicketImpuestos where CodigoCaja = '" +
                                        pBasics.Normalize(caja) + "'" +
                                        " and CodigoTicket = " + codigo +
                                        " and CodigoLinea = " + TL.getLinea() +
                                        " order by CodigoLinea");
                                gds_LineasTicketImpuestos.RefreshCursor();
                                gds_LineasTicketImpuestos.GetCursor().moveToFirst();
                                synchronized (resultado.impuestosLineasLockObject) {
                                    while (!gds_LineasTicketImpuestos.GetCursor().getCursor().isAfterLast()) {
                                        ContentValues ModRow = pBasics.getRecord(gds_LineasTicketImpuestos.GetCursor().getCursor());

                                        sdTicketLineaImpuesto TLI = TL.AddImpuestoLinea();
                                        TLI.setImpuesto(ModRow.getAsString("Impuesto"));
                                        TLI.setTipoImpuesto(ModRow.getAsString("TipoImpuesto"));
                                        TLI.setTipoCalculo(ModRow.getAsString("TipoCalculo"));
                                        TLI.setPorcentajeIVA(ModRow.getAsFloat("PorcentajeIVA"));
                                        TLI.setPorcentajeRECARGO(ModRow.getAsFloat("PorcentajeRECARGO"));
                                        TLI.setImpuestoLINEAL(ModRow.getAsFloat("ImpuestoLINEAL"));

                                        gds_LineasTicketImpuestos.GetCursor().moveToNext();
                                    }
                                }
                            }
                            // The cursor advances for every row, including the skipped types.
                            // Moving this call inside the type check would leave the loop stuck on
                            // the first skipped row.
                            gds_LineasTicket.GetCursor().moveToNext();
                        }
                    }

                    // Ticket-level tax rows are added in LineaImpuesto order, the order set in the
                    // query above.
                    gds_ImpuestosTicket.GetCursor().moveToFirst();
                    synchronized (resultado.impuestosTicketLockObject) {
                        while (!gds_ImpuestosTicket.GetCursor().getCursor().isAfterLast()) {
                            ContentValues ROWI = pBasics.getRecord(gds_ImpuestosTicket.GetCursor().getCursor());

                            sdTicketImpuesto TI = resultado.AddLineaImpuesto();
                            TI.setCodigo_Impuesto(ROWI.getAsString("Impuesto"));
                            TI.setBase_Imponible(ROWI.getAsFloat("BaseCalculo"));
                            TI.setCuota(ROWI.getAsFloat("ImporteCuota"));
                            TI.setRecargo(ROWI.getAsFloat("ImporteRecargo"));
                            TI.setDescuentoBase(ROWI.getAsFloat("DescuentoBase"));
                            TI.setDescuentoTotal(ROWI.getAsFloat("DescuentoTotal"));

                            gds_ImpuestosTicket.GetCursor().getCursor().moveToNext();
                        }
                    }

                    // Discounts are added in LineaDescuento order.
                    gds_DescuentosTicket.GetCursor().moveToFirst();
                    synchronized (resultado.descuentosLockObject) {
                        while (!gds_DescuentosTicket.GetCursor().getCursor().isAfterLast()) {
                            ContentValues ROWD = pBasics.getRecord(gds_DescuentosTicket.GetCursor().getCursor());

                            sdTicketDto TD = resultado.AddLineaDto();
                            TD.setDescuento(ROWD.getAsString("Descuento"));
                            TD.setTipo(ROWD.getAsString("Tipo"));
                            TD.setDescuento_Percent(ROWD.getAsFloat("Percent"));
                            TD.setDescuento_Importe(ROWD.getAsFloat("Importe"));

                            gds_DescuentosTicket.GetCursor().getCursor().moveToNext();
                        }
                    }

                    // Payments are added in LineaCobro order. Each one keeps its stored line
                    // number.
                    gds_CobrosTicket.GetCursor().moveToFirst();
                    synchronized (resultado.pagosLockObject) {
                        while (!gds_CobrosTicket.GetCursor().getCursor().isAfterLast()) {
                            ContentValues ROWP = pBasics.getRecord(gds_CobrosTicket.GetCursor().getCursor());

                            sdTicketPago TP = resultado.AddLineaPago();
                            TP.setLinea(ROWP.getAsInteger("LineaCobro"));
                            TP.setFechaCreacion(ROWP.getAsString("FechaCreacion"));
                            TP.setUsuarioCreacion(ROWP.getAsString("UsuarioCreacion"));
                            TP.setMedioPago(ROWP.getAsString("MedioPago"));
                            TP.setImporte(ROWP.getAsFloat("Importe"));
                            TP.setDivisa(ROWP.getAsString("Divisa"));
                            TP.setImporte(ROWP.getAsFloat("Importe"));
                            TP.setImporteDivisa(ROWP.getAsFloat("ImporteDivisa"));
                            TP.setTotalRecibido(ROWP.getAsFloat("TotalRecibido"));
                            TP.setEstado(ROWP.getAsString("Estado"));
                            TP.setCajaCobro(ROWP.getAsString("CajaCobro"));
                            TP.setCajaParte(ROWP.getAsString("CajaParte"));
                            TP.setCodigoParte(ROWP.getAsInteger("CodigoParte"));
                            TP.setVale(ROWP.getAsString("Vale"));
                            TP.setTransactionOrder(ROWP.getAsString("TransactionOrder"));
                            TP.setTransactionDateTime(ROWP.getAsString("TransactionDateTime"));
                            // The transaction signature is read as raw bytes, not as text.
                            TP.setTransactionSignature(ROWP.getAsByteArray("TransactionSignature"));
                            TP.setPAYMENT_AMOUNT(ROWP.getAsString("PAYMENT_AMOUNT"));
                            TP.setPAYMENT_AUTHCODE(ROWP.getAsString("PAYMENT_AUTHCODE"));
                            TP.setPAYMENT_DATETIME(ROWP.getAsString("PAYMENT_DATETIME"));
                            TP.setPAYMENT_ID(ROWP.getAsString("PAYMENT_ID"));
                            TP.setPAYMENT_ORDERID(ROWP.getAsString("PAYMENT_ORDERID"));
                            TP.setPAYMENT_PREAUTH(ROWP.getAsString("PAYMENT_PREAUTH"));

                            TP.setPAYMENT_CARDHOLDERNAME(ROWP.getAsString("PAYMENT_CARDHOLDERNAME"));
                            TP.setPAYMENT_CARDHOLDERNUMBER(ROWP.getAsString("PAYMENT_CARDHOLDERNUMBER"));

                            TP.setPAYMENT_INFOEXTRA(ROWP.getAsString("PAYMENT_INFOEXTRA"));

                            gds_CobrosTicket.GetCursor().getCursor().moveToNext();
                        }
                    }

                    // Extra information entries are added in Clase order as class and value pairs.
                    gds_InfoExtraTicket.GetCursor().moveToFirst();
                    synchronized (resultado.infoextraLockObject) {
                        while (!gds_InfoExtraTicket.GetCursor().getCursor().isAfterLast()) {
                            ContentValues ROWI = pBasics.getRecord(gds_InfoExtraTicket.GetCursor().getCursor());

                            sdTicketInfoExtra TI = resultado.AddLineaInfoExtra();
                            TI.setClase(ROWI.getAsString("Clase"));
                            TI.setValor(ROWI.getAsString("Valor"));

                            gds_InfoExtraTicket.GetCursor().getCursor().moveToNext();
                        }
                    }

                    // Every data source opened in this branch is closed and destroyed here. The
                    // supplements sources are the exception, since each was already closed inside
                    // the lines loop.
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
                    gds_ModificadoresTicket.CloseDataConnection();
                    gds_ModificadoresTicket.Destroy();
                    gds_LineasTicketImpuestos.CloseDataConnection();
                    gds_LineasTicketImpuestos.Destroy();
                    gds_InfoExtraTicket.CloseDataConnection();
                    gds_InfoExtraTicket.Destroy();

                    // Special values are filled only after the header and every collection have
                    // been loaded, and before UnFreeze.
                    FillSpecialValues(resultado);

                    resultado.UnFreeze();
                }
            } catch (Exception E) {
                // The exception is reported to Crashlytics before the message is shown. A
                // NullPointerException gets a fixed text because its getMessage() is often null.
                Crashlytics.logException(E);
                if (E instanceof NullPointerException)
                    cCore.ShowMessage(pEnum.MensajeKind.Error, "Null pointer exception", E.getStackTrace(), cCore.context);
                else
                    cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), cCore.context);
                // On failure the partly filled ticket is discarded, and the caller receives null,
                // the same as when the ticket does not exist.
                resultado = null;
            }

            return resultado;
        }

    }
}
