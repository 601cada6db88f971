package com.zenvatix.siodroid.commons.persistence;
import android.content.ContentValues;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Ticket persistence. The static registry below makes saves of the same caja and number run one at
 * a time across all instances.
 */
public class cTicket {

    // Tracks the tickets being saved right now, so that saves of the same ticket run one after another
    private static class SavingTicket {
        public String CAJA;
        public int TICKET;
        /**
         * Starts at 1 because the save that creates the entry counts itself.
         */
        public int ELEMENTOS = 1;
        /**
         * Monitor that serializes saves of this one ticket. It must remain the same object while
         * any save of the ticket is registered.
         */
        public Object SingletonSaveTicket = new Object();

        public SavingTicket() {}
    }

    /**
     * Shared by every zTicket instance. Entries are keyed by caja and ticket number and guarded by
     * SingletonSaveTicket below.
     */
    private static ArrayList<SavingTicket> SavingTickets = new ArrayList<SavingTicket>();
    private static Object SingletonSaveTicket = new Object();

    /**
     * Save operations bound to one connection name; the per-ticket locking state is static and
     * shared across all instances.
     */
    public class zTicket {
        /**
         * Connection name used for every data source that SaveTicket opens.
         */
        public String ConnectionId = "main";

        /**
         * Writes the whole ticket. The header is inserted or modified, and each child table
         * (lines, modifiers, line taxes, ticket taxes, discounts, payments, extra info) is
         * rewritten from memory for this caja and number. Returns true on success and also for a
         * null ticket, where nothing is written. Returns false after an exception, which is
         * reported to the user and not rethrown.
         */
        public Boolean SaveTicket(final sdTicket ticket, final boolean actualizastock, final boolean printkitchen) {

            Boolean RESULTADO = true;

            // A null ticket saves nothing, registers no entry and returns true.
            if (ticket == null)
                return RESULTADO;

            Object waitingobject = null;

            // Every read and write of SavingTickets happens under this global lock. It is held
            // only to find or register the entry, never during the database work.
            synchronized (SingletonSaveTicket) {

                // Recreated when null, so the lookup below always has a list to scan.
                if (SavingTickets == null) {
                    SavingTickets = new ArrayList<SavingTicket>();
                }

                // A ticket is matched by caja and ticket number. A match joins the running save:
                // it raises ELEMENTOS and waits on that entry's monitor.
                for (SavingTicket ST : SavingTickets) {
                    if (pBasics.isEquals(ST.CAJA, ticket.GetCabecera().getCaja()) && pBasics.isEquals(Integer.valueOf(ST.TICKET), ticket.GetCabecera().getNumticket())) {
                        ST.ELEMENTOS++;
                        waitingobject = ST.SingletonSaveTicket;
                    }

                }
                // First save of this ticket. It registers an entry with a count of one, so that a
                // concurrent save of the same ticket finds it.
                if (waitingobject == null) {
                    SavingTicket ST = new SavingTicket();
                    ST.CAJA = ticket.GetCabecera().getCaja();
                    ST.TICKET = ticket.GetCabecera().getNumticket();
                    ST.ELEMENTOS = 1;
                    SavingTickets.add(ST);
                    waitingobject = ST.SingletonSaveTicket;
                }

                Log.d("SaveTicket", "SavingTickets, at begining, is " + SavingTickets.size() + " and waiting object is " + waitingobject);
            }

            // The per-ticket monitor is taken outside the global lock. Saves of different tickets
            // therefore run in parallel, while two saves of the same caja and number queue up here
            // one after another.
            synchronized (waitingobject) {

                Log.d("SaveTicket", "SavingTickets, waiting object sobrepasado ... " + waitingobject);

                // Save
                ticket.Freeze();

                // Hay que imprimir tickets de cocina?
                if ((printkitchen) && (ticket.GetLineasTicket().size() > 0) && (!pBasics.isEquals("d", ticket.GetCabecera().getEstado()))) {
                    // Kitchen printing happens only with core version 1. With COCINASINMESA set to
                    // "S" every qualifying ticket prints; otherwise only tickets with a Puesto
                    // print. An IOException from printing is only logged, and the save continues.
                    if (cCore._Version == 1) {
                        if ("S".equals(gsConfigData.GetConfig("CLNT", "COCINASINMESA"))) {
                            try {
                                cCocina.PrintTicketCocina(ticket, true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
                                try {
                                    cCocina.PrintTicketCocina(ticket, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                try {

                    gsGenericDataSource gds_LineasTicket;
                    gds_LineasTicket = new gsGenericDataSource(null);
                    gds_LineasTicket.setConnectionId(ConnectionId);
                    gds_LineasTicket.ActivateDataConnection(false);
                    // All child rows for this caja and number are deleted first and rewritten
                    // below, so a save fully replaces them; rows for lines removed in memory
                    // disappear. Each table gets its own connection.
                    gds_LineasTicket.Delete("td_LineasTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    gsGenericDataSource gds_ImpuestosTicket;
                    gds_ImpuestosTicket = new gsGenericDataSource(null);
                    gds_ImpuestosTicket.setConnectionId(ConnectionId);
                    gds_ImpuestosTicket.ActivateDataConnection(false);
                    gds_ImpuestosTicket.Delete("td_ImpuestosTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    gsGenericDataSource gds_CobrosTicket;
                    gds_CobrosTicket = new gsGenericDataSource(null);
                    gds_CobrosTicket.setConnectionId(ConnectionId);
                    gds_CobrosTicket.ActivateDataConnection(false);
                    gds_CobrosTicket.Delete("td_CobrosTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    gsGenericDataSource gds_DescuentosTicket;
                    gds_DescuentosTicket = new gsGenericDataSource(null);
                    gds_DescuentosTicket.setConnectionId(ConnectionId);
                    gds_DescuentosTicket.ActivateDataConnection(false);
                    gds_DescuentosTicket.Delete("td_DescuentosTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    gsGenericDataSource gds_ModificadoresTicket;
                    gds_ModificadoresTicket = new gsGenericDataSource(null);
                    gds_ModificadoresTicket.setConnectionId(ConnectionId);
                    gds_ModificadoresTicket.ActivateDataConnection(false);
                    gds_ModificadoresTicket.Delete("td_LineasTicketModificadores", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    gsGenericDataSource gds_LineasTicketImpuestos;
                    gds_LineasTicketImpuestos = new gsGenericDataSource(null);
                    gds_LineasTicketImpuestos.setConnectionId(ConnectionId);
                    gds_LineasTicketImpuestos.ActivateDataConnection(false);
                    gds_LineasTicketImpuestos.Delete("td_LineasTicketImpuestos", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    gsGenericDataSource gds_InfoExtraTicket;
                    gds_InfoExtraTicket = new gsGenericDataSource(null);
                    gds_InfoExtraTicket.setConnectionId(ConnectionId);
                    gds_InfoExtraTicket.ActivateDataConnection(false);
                    gds_InfoExtraTicket.Delete("td_InfoExtraTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    // Cerramos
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

                    // Cabecera e insert lineas
                    gsGenericDataSource gds_CabeceraTicket;
                    gds_CabeceraTicket = new gsGenericDataSource(null);
                    gds_CabeceraTicket.setConnectionId(ConnectionId);
                    // One header row exists per caja and Codigo, and this query decides between
                    // insert and modify.
                    gds_CabeceraTicket.setQuery("SELECT * FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and Codigo = " + ticket.GetCabecera().getNumticket());
                    gds_CabeceraTicket.ActivateDataConnection(false);

                    // The same variables are reopened with queries scoped to this ticket, and the
                    // inserts below go through them.
                    gds_LineasTicket = new gsGenericDataSource(null);
                    gds_LineasTicket.setIsReadOnly(true);
                    gds_LineasTicket.setConnectionId(ConnectionId);
                    gds_LineasTicket.setQuery("SELECT * FROM td_LineasTicket where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket());
                    gds_LineasTicket.ActivateDataConnection(false);

                    gds_ImpuestosTicket = new gsGenericDataSource(null);
                    gds_ImpuestosTicket.setIsReadOnly(true);
                    gds_ImpuestosTicket.setConnectionId(ConnectionId);
                    gds_ImpuestosTicket.setQuery("SELECT * FROM td_ImpuestosTicket where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket());
                    gds_ImpuestosTicket.ActivateDataConnection(false);

                    gds_CobrosTicket = new gsGenericDataSource(null);
                    gds_CobrosTicket.setIsReadOnly(true);
                    gds_CobrosTicket.setConnectionId(ConnectionId);
                    gds_CobrosTicket.setQuery("SELECT * FROM td_CobrosTicket where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket());
                    gds_CobrosTicket.ActivateDataConnection(false);

                    gds_DescuentosTicket = new gsGenericDataSource(null);
                    gds_DescuentosTicket.setIsReadOnly(true);
                    gds_DescuentosTicket.setConnectionId(ConnectionId);
                    gds_DescuentosTicket.setQuery("SELECT * FROM td_DescuentosTicket where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket());
                    gds_DescuentosTicket.ActivateDataConnection(false);

                    gds_ModificadoresTicket = new gsGenericDataSource(null);
                    gds_ModificadoresTicket.setIsReadOnly(true);
                    gds_ModificadoresTicket.setConnectionId(ConnectionId);
                    gds_ModificadoresTicket.setQuery("SELECT * FROM td_LineasTicketModificadores where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket() + " order by CodigoLinea");
                    gds_ModificadoresTicket.ActivateDataConnection(false);

                    gds_LineasTicketImpuestos = new gsGenericDataSource(null);
                    gds_LineasTicketImpuestos.setIsReadOnly(true);
                    gds_LineasTicketImpuestos.setConnectionId(ConnectionId);
                    gds_LineasTicketImpuestos.setQuery("SELECT * FROM td_LineasTicketImpuestos where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket() + " order by CodigoLinea");
                    gds_LineasTicketImpuestos.ActivateDataConnection(false);

                    gds_InfoExtraTicket = new gsGenericDataSource(null);
                    gds_InfoExtraTicket.setIsReadOnly(true);
                    gds_InfoExtraTicket.setConnectionId(ConnectionId);
                    gds_InfoExtraTicket.setQuery("SELECT * FROM td_InfoExtraTicket where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket() + " order by Clase");
                    gds_InfoExtraTicket.ActivateDataConnection(false);

                    Boolean NewRecord = false;
                    // A null result from getRecord means no stored header, so the ticket is new.
                    // An existing row is reused, so columns not set below keep their stored
                    // values.
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    ContentValues ROW = pBasics.getRecord(gds_CabeceraTicket.GetCursor().getCursor());
                    if (ROW == null) {
                        ROW = new ContentValues();
                        NewRecord = true;
                    }

                    ROW.put("Caja", ticket.GetCabecera().getCaja());
                    ROW.put("Codigo", ticket.GetCabecera().getNumticket());
                    ROW.put("CodigoFiscal", ticket.GetCabecera().getNumfiscal());
                    ROW.put("FechaCreacion", ticket.GetCabecera().getFechaCreacion());
                    ROW.put("FechaCobro", ticket.GetCabecera().getFechaCobro());
                    // The modification stamp is also written back to the in-memory header, so the
                    // caller sees the exact value just saved.
                    ticket.GetCabecera().setFechaModificacion(pBasics.getFieldFromDate(new Date()));
                    ROW.put("FechaModificacion", ticket.GetCabecera().getFechaModificacion());
                    ROW.put("UsuarioCreacion", ticket.GetCabecera().getUsuarioCreacion());
                    ROW.put("UsuarioCobro", ticket.GetCabecera().getUsuarioCobro());
                    ROW.put("Importe", ticket.GetCabecera().getImporte());
                    ROW.put("Bruto", ticket.GetCabecera().getImporte_Bruto());
                    ROW.put("Descuento", ticket.GetCabecera().getImporte_Descuentos());
                    ROW.put("BaseImponible", ticket.GetCabecera().getBaseImponible());
                    ROW.put("Impuestos", ticket.GetCabecera().getImpuestos());
                    ROW.put("Tarifa", ticket.GetCabecera().getTarifa());
                    ROW.put("Cliente", ticket.GetCabecera().getCliente());
                    ROW.put("Zona", ticket.GetCabecera().getZona());
                    ROW.put("Puesto", ticket.GetCabecera().getPuesto());
                    // Se considera pendiente
                    if (pBasics.isEquals("d", ticket.GetCabecera().getEstado())) {
                        if (getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                            ROW.put("Estado", "A");
                        } else {
                            ROW.put("Estado", "P");
                        }
                    } else {
                        ROW.put("Estado", ticket.GetCabecera().getEstado());
                    }
                    ROW.put("Tipo", ticket.GetCabecera().getTipo());
                    ROW.put("CajaAbono", ticket.GetCabecera().getCajaAbono());
                    ROW.put("CodigoAbono", ticket.GetCabecera().getCodigoAbono());
                    ROW.put("Impresiones", ticket.GetCabecera().getNumImpresiones());
                    ROW.put("Comensales", ticket.GetCabecera().getComensales());
                    ROW.put("CajaFiscal", ticket.GetCabecera().getCajaFiscal());
                    ROW.put("NombreParking", ticket.GetCabecera().getNombreParking());
                    ROW.put("TipoVenta", ticket.GetCabecera().getTipoVenta());
                    ROW.put("TipoImpuesto", ticket.GetCabecera().getTipoImpuesto());
                    ROW.put("ImpuestoIncluido", ticket.GetCabecera().getImpuestoIncluido());
                    ROW.put("CodigoCocina", ticket.GetCabecera().getCodigoCocina());
                    ROW.put("Jornada", ticket.GetCabecera().getJornada());
                    ROW.put("JornadaTxt", ticket.GetCabecera().getJornadaTxt());
                    ROW.put("ReportZ", ticket.GetCabecera().getReportZ());
                    ROW.put("TipoTicket", ticket.GetCabecera().getTipoTicket());

                    // Owner is kept only when the in-memory state is "P". A "d" ticket stored as
                    // "P" still gets an empty Owner, because this test reads the in-memory state.
                    if (!("P".equals(ticket.GetCabecera().getEstado()))) {
                        ROW.put("Owner", "");
                    } else {
                        ROW.put("Owner", ticket.GetCabecera().getOwner());
                    }

                    if (NewRecord) {
                        gds_CabeceraTicket.Insert("td_CabecerasTicket", ROW);
                    } else {
                        gds_CabeceraTicket.Modify("td_CabecerasTicket", ROW, "Caja = ? and Codigo = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});
                    }

                    // Lines, their modifiers and their supplements go through the lines
                    // connection, and line taxes through their own. Both commit together after the
                    // loop, before ticket taxes, discounts, payments and extra info, each of which
                    // runs in its own transaction.
                    gds_LineasTicket.StartTransaction();
                    gds_LineasTicketImpuestos.StartTransaction();

                    int iLin = 0;
                    ContentValues CVLIN = new ContentValues();
                    // Locks nest in this order: lines, then modifiers, supplements and line taxes.
                    // Code that takes them in another order while a save runs can deadlock.
                    synchronized (ticket.lineasLockObject) {

                        if (ticket.GetLineasTicket() != null) {

                            for (sdTicketLinea TL : ticket.GetLineasTicket()) {

                                ContentValues ROWL = new ContentValues();

                                ROWL.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                ROWL.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                CVLIN.put(String.valueOf(TL.getLinea()), iLin);
                                ROWL.put("Linea", iLin);
                                iLin++;

                                ROWL.put("FechaCreacion", TL.getFechaCreacion());
                                ROWL.put("UsuarioCreacion", TL.getUsuarioCreacion());
                                ROWL.put("Articulo", TL.getCodigoArticulo());
                                ROWL.put("Unidades", TL.getUnidades());
                                ROWL.put("ImporteUnitario", TL.getImporteArticulo());
                                ROWL.put("ImporteTotal", TL.getImporteTotal());
                                ROWL.put("PorcentajeDescuento", TL.getPorcentajeDescuento());
                                ROWL.put("Impuesto", TL.getCodigoImpuesto());
                                ROWL.put("PorcentajeIVA", TL.getPorcentajeIva());
                                ROWL.put("PorcentajeRECARGO", TL.getPorcentajeRecargo());
                                ROWL.put("Tarifa", TL.getTarifa());
                                ROWL.put("Invitacion", TL.getInvitacion());
                                // Si el ticket padre esta completamente descartado las lineas tambien se descartaran
                                if (!"D".equals(ticket.GetCabecera().getEstado())) {
                                    ROWL.put("Estado", TL.getEstado());
                                    ROWL.put("UsuarioDescarte", TL.getUsuarioDescarte());
                                    ROWL.put("FechaDescarte", TL.getFechaDescarte());
                                } else {
                                    ROWL.put("Estado", "D");
                                    ROWL.put("UsuarioDescarte", ticket.GetCabecera().getUsuarioCobro());
                                    ROWL.put("FechaDescarte", ticket.GetCabecera().getFechaCobro());
                                }
                                if (!pBasics.isNotNullAndEmpty(TL.getNombre())) {
                                    ROWL.put("Nombre", "");
                                } else {
                                    ROWL.put("Nombre", TL.getNombre());
                                }
                                ROWL.put("Tipo", TL.getTipo());
                                Integer PA = CVLIN.getAsInteger(String.valueOf(TL.getPerteneceA()));
                                if (PA != null) {
                                    ROWL.put("PerteneceA", PA);
                                } else {
                                    ROWL.put("PerteneceA", TL.getPerteneceA());
                                }
                                ROWL.put("TipoPack", TL.getTipoPack());
                                ROWL.put("GrupoPack", TL.getGrupoPack());
                                // Kitchen units depend on state and configuration. State "d" keeps
                                // the line's own value. Under version 1 with COCINASINMESA set to
                                // "S", or with a Puesto, the full Unidades are recorded; otherwise
                                // the line's own UnidadesCocina. Outside state "d", a discarded
                                // line or a "D" ticket records 0.
                                if (pBasics.isEquals("d", ticket.GetCabecera().getEstado())) {
                                    ROWL.put("UnidadesCocina", TL.getUnidadesCocina());
                                } else if (cCore._Version == 1) {
                                    if ("S".equals(gsConfigData.GetConfig("CLNT", "COCINASINMESA"))) {
                                        if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                            ROWL.put("UnidadesCocina", TL.getUnidades());
                                        } else {
                                            ROWL.put("UnidadesCocina", 0f);
                                        }
                                    } else {
                                        if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
                                            if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                                ROWL.put("UnidadesCocina", TL.getUnidades());
                                            } else {
                                                ROWL.put("UnidadesCocina", 0f);
                                            }
                                        } else {
                                            if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                                ROWL.put("UnidadesCocina", TL.getUnidadesCocina());
                                            } else {
                                                ROWL.put("UnidadesCocina", 0f);
                                            }
                                        }
                                    }
                                } else {
                                    if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                        ROWL.put("UnidadesCocina", TL.getUnidadesCocina());
                                    } else {
                                        ROWL.put("UnidadesCocina", 0f);
                                    }
                                }
                                ROWL.put("TextoCocina", TL.getTextoCocina());
                                ROWL.put("UnidadCodigo", TL.getUnidadCodigo());
                                ROWL.put("UnidadValor", TL.getUnidadValor());
                                if (TL.getIsSinIva()) {
                                    ROWL.put("ImportesSinIva", "S");
                                } else {
                                    ROWL.put("ImportesSinIva", "N");
                                }

                                gds_LineasTicket.Insert("td_LineasTicket", ROWL);

                                // Actualizar stock artículo padre
                                if ((actualizastock) & ("A".equals(ticket.GetCabecera().getEstado())) & ("A".equals(TL.getEstado())) & (!("B".equals(ticket.GetCabecera().getTipo())))) {
                                    ImputarStock(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), ticket.GetCabecera().getFechaCobro(), TL.getCodigoArticulo(), TL.getUnidades());
                                }

                                // Modificadores
                                synchronized (ticket.modificadoresLockObject) {

                                    if (TL.GetModificadores() != null) {
                                        for (sdTicketLineaModificador TLM : TL.GetModificadores()) {
                                            ContentValues ROWLM = new ContentValues();
                                            ROWLM.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                            ROWLM.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                            ROWLM.put("CodigoLinea", ROWL.getAsFloat("Linea"));
                                            ROWLM.put("Modificador", TLM.getCodigoModificador());
                                            ROWLM.put("ModificadorValor", TLM.getCodigoModificadorValor());

                                            gds_LineasTicket.Insert("td_LineasTicketModificadores", ROWLM);
                                        }
                                    }
                                }

                                // Suplementos
                                synchronized (ticket.suplementosLockObject) {

                                    if (TL.GetSuplementos() != null) {
                                        // Supplements are stored as separate lines of Tipo "4"
                                        // that point at the parent's stored number. Article,
                                        // units, amounts, tax, state and name come from the
                                        // supplement. Dates, creator, tarifa, invitacion, kitchen
                                        // text, unit fields and the sin-IVA flag come from the
                                        // parent line, and kitchen units are computed from the
                                        // parent's state and units.
                                        for (sdTicketLinea TLS : TL.GetSuplementos()) {
                                            ContentValues ROWLS = new ContentValues();
                                            ROWLS.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                            ROWLS.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                            CVLIN.put(String.valueOf(TL.getLinea()), iLin);
                                            ROWLS.put("Linea", iLin);
                                            iLin++;

                                            ROWLS.put("FechaCreacion", TL.getFechaCreacion());
                                            ROWLS.put("UsuarioCreacion", TL.getUsuarioCreacion());
                                            ROWLS.put("Articulo", TLS.getCodigoArticulo());
                                            ROWLS.put("Unidades", TLS.getUnidades());
                                            ROWLS.put("ImporteUnitario", TLS.getImporteArticulo());
                                            ROWLS.put("ImporteTotal", TLS.getImporteTotal());
                                            ROWLS.put("PorcentajeDescuento", TLS.getPorcentajeDescuento());
                                            ROWLS.put("Impuesto", TLS.getCodigoImpuesto());
                                            ROWLS.put("PorcentajeIVA", TLS.getPorcentajeIva());
                                            ROWLS.put("PorcentajeRECARGO", TLS.getPorcentajeRecargo());
                                            ROWLS.put("Tarifa", TL.getTarifa());
                                            ROWLS.put("Invitacion", TL.getInvitacion());
                                            // Si el ticket padre esta completamente descartado las lineas tambien se descartaran
                                            if (!"D".equals(ticket.GetCabecera().getEstado())) {
                                                ROWLS.put("Estado", TLS.getEstado());
                                                ROWLS.put("UsuarioDescarte", TLS.getUsuarioDescarte());
                                                ROWLS.put("FechaDescarte", TLS.getFechaDescarte());
                                            } else {
                                                ROWLS.put("Estado", "D");
                                                ROWLS.put("UsuarioDescarte", ticket.GetCabecera().getUsuarioCobro());
                                                ROWLS.put("FechaDescarte", ticket.GetCabecera().getFechaCobro());
                                            }
                                            if (!pBasics.isNotNullAndEmpty(TLS.getNombre())) {
                                                ROWLS.put("Nombre", "");
                                            } else {
                                                ROWLS.put("Nombre", TLS.getNombre());
                                            }
                                            ROWLS.put("Tipo", "4");
                                            ROWLS.put("PerteneceA", ROWL.getAsInteger("Linea"));
                                            if (cCore._Version == 1) {
                                                if ("S".equals(gsConfigData.GetConfig("CLNT", "COCINASINMESA"))) {
                                                    if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                                        ROWLS.put("UnidadesCocina", TL.getUnidades());
                                                    } else {
                                                        ROWLS.put("UnidadesCocina", 0f);
                                                    }
                                                } else {
                                                    if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
                                                        if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                                            ROWLS.put("UnidadesCocina", TL.getUnidades());
                                                        } else {
                                                            ROWLS.put("UnidadesCocina", 0f);
                                                        }
                                                    } else {
                                                        if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                                            ROWLS.put("UnidadesCocina", TL.getUnidadesCocina());
                                                        } else {
                                                            ROWLS.put("UnidadesCocina", 0f);
                                                        }
                                                    }
                                                }
                                            } else {
                                                if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                                    ROWLS.put("UnidadesCocina", TL.getUnidadesCocina());
                                                } else {
                                                    ROWLS.put("UnidadesCocina", 0f);
                                                }
                                            }
                                            ROWLS.put("TextoCocina", TL.getTextoCocina());
                                            ROWLS.put("UnidadCodigo", TL.getUnidadCodigo());
                                            ROWLS.put("UnidadValor", TL.getUnidadValor());
                                            if (TL.getIsSinIva()) {
                                                ROWLS.put("ImportesSinIva", "S");
                                            } else {
                                                ROWLS.put("ImportesSinIva", "N");
                                            }

                                            gds_LineasTicket.Insert("td_LineasTicket", ROWLS);

                                            // Actualizar stock artículo suplemento
                                            if ((actualizastock) & ("A".equals(ticket.GetCabecera().getEstado())) & ("A".equals(TLS.getEstado())) & (!("B".equals(ticket.GetCabecera().getTipo())))) {
                                                ImputarStock(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), ticket.GetCabecera().getFechaCobro(), TLS.getCodigoArticulo(), TLS.getUnidades());
                                            }

                                            // Supplement taxes are keyed by the supplement's own
                                            // stored line number.
                                            synchronized (ticket.impuestosLineasLockObject) {

                                                if (TLS.GetImpuestos() != null) {
                                                    for (sdTicketLineaImpuesto TLIM : TLS.GetImpuestos()) {
                                                        ContentValues ROWLM = new ContentValues();
                                                        ROWLM.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                                        ROWLM.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                                        ROWLM.put("CodigoLinea", ROWLS.getAsFloat("Linea"));
                                                        ROWLM.put("Impuesto", TLIM.getImpuesto());
                                                        ROWLM.put("TipoImpuesto", TLIM.getTipoImpuesto());
                                                        ROWLM.put("TipoCalculo", TLIM.getTipoCalculo());
                                                        ROWLM.put("PorcentajeIVA", TLIM.getPorcentajeIVA());
                                                        ROWLM.put("PorcentajeRECARGO", TLIM.getPorcentajeRECARGO());
                                                        ROWLM.put("ImpuestoLINEAL", TLIM.getImpuestoLINEAL());

                                                        gds_LineasTicketImpuestos.Insert("td_LineasTicketImpuestos", ROWLM);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // The parent line's taxes are written after its supplements, but
                                // are keyed by the parent's stored number.
                                synchronized (ticket.impuestosLineasLockObject) {

                                    if (TL.GetImpuestos() != null) {

                                        for (sdTicketLineaImpuesto TLIM : TL.GetImpuestos()) {
                                            ContentValues ROWLM = new ContentValues();
                                            ROWLM.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                            ROWLM.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                            ROWLM.put("CodigoLinea", ROWL.getAsFloat("Linea"));
                                            ROWLM.put("Impuesto", TLIM.getImpuesto());
                                            ROWLM.put("TipoImpuesto", TLIM.getTipoImpuesto());
                                            ROWLM.put("TipoCalculo", TLIM.getTipoCalculo());
                                            ROWLM.put("PorcentajeIVA", TLIM.getPorcentajeIVA());
                                            ROWLM.put("PorcentajeRECARGO", TLIM.getPorcentajeRECARGO());
                                            ROWLM.put("ImpuestoLINEAL", TLIM.getImpuestoLINEAL());

                                            gds_LineasTicketImpuestos.Insert("td_LineasTicketImpuestos", ROWLM);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    gds_LineasTicket.CommitTransaction();
                    gds_LineasTicketImpuestos.CommitTransaction();

                    // Impuestos
                    gds_ImpuestosTicket.StartTransaction();
                    synchronized (ticket.impuestosTicketLockObject) {
                        if (ticket.GetImpuestosTicket() != null) {
                            for (sdTicketImpuesto TI : ticket.GetImpuestosTicket()) {
                                // creamos el ImpuestoTicket
                                ContentValues ROWI = new ContentValues();
                                ROWI.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                ROWI.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                // LineaImpuesto is the position from indexOf, which returns the
                                // first equal element. Distinct entries are therefore numbered 0,
                                // 1, 2 in list order.
                                ROWI.put("LineaImpuesto", Integer.valueOf(ticket.GetImpuestosTicket().indexOf(TI)));
                                ROWI.put("Impuesto", TI.getCodigo_Impuesto());
                                ROWI.put("BaseCalculo", TI.getBase_Imponible());
                                ROWI.put("ImporteCuota", TI.getCuota());
                                ROWI.put("ImporteRecargo", TI.getRecargo());
                                ROWI.put("DescuentoBase", TI.getDescuentoBase());
                                ROWI.put("DescuentoTotal", TI.getDescuentoTotal());

                                gds_ImpuestosTicket.Insert("td_ImpuestosTicket", ROWI);

                            }
                        }
                    }
                    gds_ImpuestosTicket.CommitTransaction();


                    // Descuentos
                    gds_DescuentosTicket.StartTransaction();
                    synchronized (ticket.descuentosLockObject) {
                        if (ticket.GetDtosTicket() != null) {
                            for (sdTicketDto TD : ticket.GetDtosTicket()) {
                                ContentValues ROWD = new ContentValues();
                                ROWD.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                ROWD.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                // Same position rule as for taxes: the first equal element in the
                                // list decides the number.
                                ROWD.put("LineaDescuento", Integer.valueOf(ticket.GetDtosTicket().indexOf(TD)));
                                ROWD.put("Descuento", TD.getDescuento());
                                ROWD.put("Tipo", TD.getTipo());
                                ROWD.put("Percent", TD.getDescuento_Percent());
                                ROWD.put("Importe", TD.getDescuento_Importe());

                                gds_DescuentosTicket.Insert("td_DescuentosTicket", ROWD);
                            }
                        }
                    }
                    gds_DescuentosTicket.CommitTransaction();

                    // Pagos
                    gds_CobrosTicket.StartTransaction();
                    synchronized (ticket.pagosLockObject) {
                        if (ticket.GetPagosTicket() != null) {
                            for (sdTicketPago TP : ticket.GetPagosTicket()) {
                                ContentValues ROWP = new ContentValues();
                                ROWP.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                ROWP.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                // Same position rule as for taxes: the first equal element in the
                                // list decides the number.
                                ROWP.put("LineaCobro", Integer.valueOf(ticket.GetPagosTicket().indexOf(TP)));
                                ROWP.put("FechaCreacion",TP.getFechaCreacion());
                                ROWP.put("UsuarioCreacion", TP.getUsuarioCreacion());
                                ROWP.put("MedioPago", TP.getMedioPago());
                                ROWP.put("Divisa", TP.getDivisa());
                                ROWP.put("Importe", TP.getImporte());
                                ROWP.put("ImporteDivisa", TP.getImporteDivisa());
                                ROWP.put("TotalRecibido", TP.getTotalRecibido());
                                ROWP.put("Estado", TP.getEstado());
                                ROWP.put("CajaCobro", TP.getCajaCobro());
                                // A payment without CajaParte stores null in both CajaParte and
                                // CodigoParte, even when a CodigoParte is set.
                                if (!(pBasics.isNotNullAndEmpty(TP.getCajaParte()))) {
                                    ROWP.putNull("CajaParte");
                                    ROWP.putNull("CodigoParte");
                                } else {
                                    ROWP.put("CajaParte", TP.getCajaParte());
                                    ROWP.put("CodigoParte", TP.getCodigoParte());
                                }
                                ROWP.put("Vale", TP.getVale());
                                ROWP.put("TransactionOrder", TP.getTransactionOrder());
                                ROWP.put("TransactionDateTime", TP.getTransactionDateTime());
                                ROWP.put("TransactionSignature", TP.getTransactionSignature());
                                ROWP.put("PAYMENT_AMOUNT", TP.getPAYMENT_AMOUNT());
                                ROWP.put("PAYMENT_AUTHCODE", TP.getPAYMENT_AUTHCODE());
                                ROWP.put("PAYMENT_DATETIME", TP.getPAYMENT_DATETIME());
                                ROWP.put("PAYMENT_ID", TP.getPAYMENT_ID());
                                ROWP.put("PAYMENT_ORDERID", TP.getPAYMENT_ORDERID());
                                ROWP.put("PAYMENT_PREAUTH", TP.getPAYMENT_PREAUTH());
                                ROWP.put("PAYMENT_CARDHOLDERNAME", TP.getPAYMENT_CARDHOLDERNAME());
                                ROWP.put("PAYMENT_CARDHOLDERNUMBER", TP.getPAYMENT_CARDHOLDERNUMBER());
                                ROWP.put("PAYMENT_INFOEXTRA", TP.getPAYMENT_INFOEXTRA());

                                gds_CobrosTicket.Insert("td_CobrosTicket", ROWP);

                            }
                        }
                    }
                    gds_CobrosTicket.CommitTransaction();

                    // InfoExtra
                    gds_InfoExtraTicket.StartTransaction();
                    synchronized (ticket.infoextraLockObject) {
                        if (ticket.GetInfoExtraTicket() != null) {
                            // Extra info rows carry no position; the query above reads them back
                            // ordered by Clase.
                            for (sdTicketInfoExtra TIE : ticket.GetInfoExtraTicket()) {
                                ContentValues ROWP = new ContentValues();
                                ROWP.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                ROWP.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                ROWP.put("Clase", TIE.getClase());
                                ROWP.put("Valor", TIE.getValor());
                                gds_InfoExtraTicket.Insert("td_InfoExtraTicket", ROWP);
                            }
                        }
                    }
                    gds_InfoExtraTicket.CommitTransaction();

                    // Cerramos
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

                    // The ticket stays frozen for the whole save. Both the success path and the
                    // failure path unfreeze it without recalculation.
                    ticket.UnFreezeNoRecalc();

                    RESULTADO = true;

                } catch (Exception E) {
                    Crashlytics.logException(E);
                    ticket.UnFreezeNoRecalc();
                    cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), cCore.context);
                    RESULTADO = false;
                }
            }

            // Release step. ELEMENTOS counts the saves that have registered for this ticket and
            // not yet finished. The entry stays while others are waiting, so they all share the
            // same monitor, and only the last one removes it. Example: three concurrent saves
            // raise the count to 1, 2 and 3; the first two to finish leave 2 and then 1, and the
            // third removes the entry.
            synchronized (SingletonSaveTicket) {

                if (SavingTickets == null) {
                    SavingTickets = new ArrayList<SavingTicket>();
                }

                for (SavingTicket ST : SavingTickets) {
                    if (pBasics.isEquals(ST.CAJA, ticket.GetCabecera().getCaja()) && pBasics.isEquals(Integer.valueOf(ST.TICKET), ticket.GetCabecera().getNumticket())) {
                        ST.ELEMENTOS--;
                        if (ST.ELEMENTOS < 1) {
                            // Return right after removing, so the for-each loop never continues
                            // over the list it just changed.
                            SavingTickets.remove(ST);

                            Log.d("SaveTicket", "SavingTickets, at the end, is " + SavingTickets.size());

                            return RESULTADO;
                        }
                    }
                }
            }

            // Reached when other saves of this ticket are still registered; the entry is left in
            // place for them.
            Log.d("SaveTicket", "SavingTickets, at the end with more interactions pending, is " + SavingTickets.size());

            return RESULTADO;
        }

    }

}
