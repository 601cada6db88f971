package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.util.Log;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class cTicket {

    /**
     * Uses cTicket.this, so it needs an enclosing cTicket instance.
     */
    public class zTicket {

        /**
         * Only methods that read this field use it. Queries that set "main" directly ignore
         * changes to it.
         */
        public String ConnectionId = "main";

        /**
         * Filled only by ImputarStock.
         */
        public class cConsolidarStockInfo {
            String caja;
            Integer numero;
            String fecha;
            String articulo;
            Float unidades;
        }

        /**
         * Mergeo de linea
         * NO LOCK
         *
         * @param TicketOrigen
         * @param TicketDestino
         * @param sender
         */
        void MoveLine(sdTicket TicketOrigen, sdTicket TicketDestino, sdTicketLinea sender, Boolean Separar) {
            sdTicketLinea Linea = sender;
            sdTicketLinea TL;

            // Each call moves exactly one unit from the origin line to the destination. Only Tipo
            // "1" (standard) and "2" (packs) are handled. Any other type, or a null destination,
            // leaves both tickets unchanged.
            if ((TicketOrigen != null) && (Linea != null)) {
                if (pBasics.isEquals(Linea.getTipo(), "1")) { // Estándar
                    if (TicketDestino == null) {
                        return;
                    }

                    TL = null;
                    if (ConsolidarLineas()) {
                        TL = TicketDestino.GetLineaTicketByArticulo(Linea.getCodigoArticulo());
                    }

                    if (TL != null) {
                        TicketDestino.Freeze();
                        TL.setUnidades(TL.getUnidades() + 1);
                        TL.setUnidadesCocina(TL.getUnidadesCocina() + 1);
                        TicketDestino.UnFreeze();
                    } else {
                        TicketDestino.Freeze();

                        TL = TicketDestino.AddLineaTicket();
                        DuplicateLinea(Linea, TL);

                        // The number is read after AddLineaTicket, so it counts the new line. With
                        // three lines already present the new one gets 4.
                        TL.setLinea(TicketDestino.GetLineasTicket().size());
                        TL.setUnidades(1f);
                        TL.setUnidadesCocina(1f);

                        TicketDestino.UnFreeze();
                    }

                    TicketOrigen.Freeze();

                    Linea.setUnidades(Linea.getUnidades() - 1);
                    Linea.setUnidadesCocina(Linea.getUnidadesCocina() - 1);

                    TicketOrigen.UnFreeze();

                    // The origin line is removed only when its units reach exactly 0. A line of 3
                    // units needs three calls before it is deleted.
                    if (Linea.getUnidades() == 0f) {
                        TicketOrigen.DeleteLineaTicket(Linea);
                    }
                }

                if (pBasics.isEquals(Linea.getTipo(), "2")) { // packs

                    if (TicketDestino == null) {
                        return;
                    }

                    TL = null;
                    if (ConsolidarLineas()) {
                        TL = TicketDestino.GetLineaTicketByArticulo(Linea.getCodigoArticulo());
                    }

                    if (TL != null) {
                        TicketDestino.Freeze();
                        TL.setUnidades(TL.getUnidades() + 1);
                        TL.setUnidadesCocina(TL.getUnidadesCocina() + 1);
                        TicketDestino.UnFreeze();
                    } else {
                        TicketDestino.Freeze();

                        TL = TicketDestino.AddLineaTicket();
                        DuplicateLinea(Linea, TL);

                        TL.setLinea(TicketDestino.GetLineasTicket().size());
                        TL.setUnidades(1f);
                        TL.setUnidadesCocina(1f);

                        TicketDestino.UnFreeze();
                    }

                    TicketOrigen.Freeze();

                    Linea.setUnidades(Linea.getUnidades() - 1);
                    Linea.setUnidadesCocina(Linea.getUnidadesCocina() - 1);

                    TicketOrigen.UnFreeze();

                    // The pack header is moved first so TL exists as the destination parent. Its
                    // components are found by LineaOrigen's line number, so the origin line is
                    // deleted only after they have moved.
                    MoverContenidoPack(TicketOrigen, TicketDestino, Linea, TL, Separar);

                    // cambiar valores del TM
                    if (cTicket.IsPackComplete(TicketDestino, TL)) {
                        TL.setIsPackComplete(true);
                    } else {
                        TL.setIsPackComplete(false);
                    }

                    if (Linea.getUnidades() == 0f) {
                        TicketOrigen.DeleteLineaTicket(Linea);
                    }
                }
            }
        }

        // Mergeo de linea pack
        // NO LOCK
        public void MoveLinePack(sdTicket TicketOrigen, sdTicket TicketDestino, sdTicketLinea LineaOrigen, sdTicketLinea LineaDestino, Boolean Separar) {
            sdTicketLinea Linea = LineaOrigen;
            sdTicketLinea TL;

            if ((TicketOrigen != null) && (Linea != null)) {
                if ("3".equals(Linea.getTipo())) {
                    if (TicketDestino == null) {
                        return;
                    }

                    TL = null;
                    if (ConsolidarLineas()) {
                        TL = TicketDestino.GetLineaTicketByArticulo(Linea.getCodigoArticulo());
                    }

                    if (TL != null) {
                        TicketDestino.Freeze();
                        TL.setUnidades(TL.getUnidades() + 1);
                        TL.setUnidadesCocina(TL.getUnidadesCocina() + 1);
                        TicketDestino.UnFreeze();
                    } else {
                        TicketDestino.Freeze();

                        TL = TicketDestino.AddLineaTicket();
                        DuplicateLinea(Linea, TL);

                        TL.setLinea(TicketDestino.GetLineasTicket().size());
                        // A new component is tied to the destination pack line by that line's
                        // number, so LineaDestino must be non-null here. A merged line keeps its
                        // own PerteneceA.
                        TL.setPerteneceA(LineaDestino.getLinea());
                        TL.setUnidades(1f);
                        TL.setUnidadesCocina(1f);

                        TicketDestino.UnFreeze();

                    }

                    TicketOrigen.Freeze();

                    Linea.setUnidades(Linea.getUnidades() - 1);
                    Linea.setUnidadesCocina(Linea.getUnidadesCocina() - 1);

                    TicketOrigen.UnFreeze();

                    if (Linea.getUnidades() == 0f) {
                        TicketOrigen.DeleteLineaTicket(Linea);
                    }

                }
            }
        }

        /**
         * Moves the components of one pack unit. For each t0_PacksValores row of the article's
         * TipoPack, in Orden order, at most one unit of one matching component line is moved: Tipo
         * "3", same GrupoPack as the row's Codigo, PerteneceA equal to the origin pack line's
         * number, and Estado "A". A pack with three group rows moves up to three component units
         * per call.
         */
        public void MoverContenidoPack(sdTicket TicketOrigen, sdTicket TicketDestino, sdTicketLinea LineaOrigen, sdTicketLinea LineaDestino, Boolean Separar) {
            ContentValues RArt = cTicket.GetArticuloByCodigo(LineaOrigen.getCodigoArticulo());
            if (RArt != null) {
                gsGenericDataSource gds_Familias = new gsGenericDataSource(null);
                gds_Familias.setConnectionId("main");
                gds_Familias.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + RArt.getAsString("TipoPack") + "' order by Orden");
                gds_Familias.ActivateDataConnection(false);
                gds_Familias.GetCursor().moveToFirst();
                while (!gds_Familias.GetCursor().getCursor().isAfterLast()) {
                    synchronized (TicketOrigen.lineasLockObject) {
                        for (sdTicketLinea TL : TicketOrigen.GetLineasTicket())
                            if (("3".equals(TL.getTipo()))
                                    && (pBasics.isEquals(TL.getGrupoPack(), gds_Familias.GetCursor().getCursor().getString(gds_Familias.GetCursor().getCursor().getColumnIndex("Codigo"))))
                                    && (((LineaOrigen.getLinea().equals(TL.getPerteneceA()))))
                                    && ("A".equals(TL.getEstado()))) {
                                MoveLinePack(TicketOrigen, TicketDestino, TL, LineaDestino, Separar);
                                // MoveLinePack may delete the component line from the list being
                                // walked, so the loop stops right after the move and the next pack
                                // row starts a fresh walk.
                                break;
                            }
                    }
                    gds_Familias.GetCursor().moveToNext();
                }

                gds_Familias.CloseDataConnection();
                gds_Familias.Destroy();
            }
        }

        public void DeshacerDivision(sdTicket TicketActual, sdTicket TicketNuevo) {
            if (TicketActual != null && TicketNuevo != null) {

                // Each MoveLine call moves one unit of the first line. The loop ends only once
                // those calls have deleted every line of TicketNuevo.
                while (TicketNuevo.GetLineasTicket().size() > 0) {
                    MoveLine(TicketNuevo, TicketActual, TicketNuevo.GetLineasTicket().get(0), false);
                }

                DeleteTicket(TicketNuevo);
            }
        }

        public Boolean ConsolidarLineas() {
            // The config is read on every call. Only "S" enables merging; a missing value disables
            // it.
            String _consolidarlineas = gsConfigData.GetConfig("CLNT", "CONSOLIDARSINO");
            return "S".equals(_consolidarlineas) ? true : false;
        }

        public void DuplicateLinea(sdTicketLinea Origen, sdTicketLinea Destino) {
            Destino.Freeze();

            Destino.setCodigoArticulo(Origen.getCodigoArticulo());
            Destino.setCodigoImpuesto(Origen.getCodigoImpuesto());
            Destino.setEstado(Origen.getEstado());
            Destino.setFechaCreacion(Origen.getFechaCreacion());
            Destino.setImagenArticulo(Origen.getImagenArticulo());
            Destino.setImporteArticulo(Origen.getImporteArticulo());
            Destino.setNombreArticulo(Origen.getNombreArticulo());
            Destino.setNombre(Origen.getNombre());
            Destino.setPorcentajeDescuento(Origen.getPorcentajeDescuento());
            Destino.setPorcentajeIva(Origen.getPorcentajeIva());
            Destino.setPorcentajeRecargo(Origen.getPorcentajeRecargo());
            Destino.setTarifa(Origen.getTarifa());
            Destino.setUsuarioCreacion(Origen.getUsuarioCreacion());
            Destino.setTipo(Origen.getTipo());
            // Supplements and modificadores are rebuilt through the Duplicate helpers. Linea,
            // Unidades, UnidadesCocina, PerteneceA and IsPackComplete are not copied, so callers
            // set them afterwards.
            Destino.setSuplementos(this.DuplicateSuplementos(Origen.getSuplementos(), false, false));
            Destino.setInvitacion(Origen.getInvitacion());
            Destino.setModificadores(DuplicateModificadores(Origen.getModificadores()));
            Destino.setGrupoPack(Origen.getGrupoPack());
            Destino.setGrupoPackNombre(Origen.getGrupoPackNombre());
            Destino.setTipoPack(Origen.getTipoPack());
            Destino.setTextoCocina(Origen.getTextoCocina());
            Destino.setUnidadValor(Origen.getUnidadValor());
            Destino.setUnidadCodigo(Origen.getUnidadCodigo());
            Destino.setImpuestos(Origen.getImpuestos());
            Destino.setIsSinIva(Origen.getIsSinIva());
            Destino.ImporteArticuloBase = Origen.ImporteArticuloBase;
            Destino.ImporteTotalBase = Origen.ImporteTotalBase;
            Destino.setUsuarioDescarte(Origen.getUsuarioDescarte());
            Destino.setFechaDescarte(Origen.getFechaDescarte());
            Destino.setImporteTotal(Origen.getImporteTotal());

            Destino.UnFreeze();
        }

        public ArrayList<sdTicketLinea> DuplicateSuplementos(ArrayList<sdTicketLinea> origen, boolean isAbono, boolean copyUnits) {
            ArrayList<sdTicketLinea> destino;

            if (origen == null) {
                destino = null;
            } else {
                destino = new ArrayList<sdTicketLinea>();

                for (sdTicketLinea TL : origen) {
                    sdTicketLinea TL1 = new sdTicketLinea();

                    DuplicateLinea(TL, TL1);

                    // Without copyUnits the units stay at whatever a new sdTicketLinea holds.
                    // Nested supplements always go through DuplicateLinea with both flags false,
                    // so only the top level is copied or negated.
                    if (copyUnits) {
                        TL1.setUnidades(TL.getUnidades());
                        TL1.setIsPackComplete(TL.getIsPackComplete());
                        TL1.setUnidadesCocina(TL.getUnidadesCocina());
                    }

                    // Negation runs after the optional copy, so 2 units on the original become -2
                    // on the abono.
                    if (isAbono) {
                        TL1.setUnidades(-TL1.getUnidades());
                    }

                    destino.add(TL1);
                }
            }

            return destino;
        }

        public ArrayList<sdTicketLineaModificador> DuplicateModificadores(ArrayList<sdTicketLineaModificador> origen) {
            ArrayList<sdTicketLineaModificador> destino;

            if (origen == null) {
                destino = null;
            } else {
                destino = new ArrayList<sdTicketLineaModificador>();

                for (sdTicketLineaModificador TL : origen) {
                    sdTicketLineaModificador TL1 = new sdTicketLineaModificador();

                    TL1.setLinea(TL.getLinea());
                    TL1.setCodigoModificador(TL.getCodigoModificador());
                    TL1.setNombreModificador(TL.getNombreModificador());
                    TL1.setCodigoModificadorValor(TL.getCodigoModificadorValor());
                    TL1.setNombreModificadorValor(TL.getNombreModificadorValor());

                    destino.add(TL1);
                }
            }

            return destino;
        }

        private void ImputarStock(String caja, Integer numero, String fecha, String articulo, Float unidades) {

            Log.d("SIODROID", "IN STOCK");
            // Bundles the arguments so cConsolidarStock receives them as a single execute
            // argument.
            cConsolidarStockInfo CSI = new cConsolidarStockInfo();
            CSI.caja = caja;
            CSI.numero = numero;
            CSI.fecha = fecha;
            CSI.articulo = articulo;
            CSI.unidades = unidades;

            cConsolidarStock CSIN = new cConsolidarStock();
            CSIN.execute(CSI);
            Log.d("SIODROID", "OUT STOCK");
        }

        public int NumeroTicketsDiario() {
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
            Date now = new Date();
            StringBuilder nowYYYYMMDD = new StringBuilder(dateformat.format(now));

            // The yyyyMMdd date plus "000000" gives local midnight in yyyyMMddHHmmss form. The
            // string comparison then counts every header created today, across all cajas.
            String VALOR = nowYYYYMMDD.toString() + "000000";
            int numero = 0;


            gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
            gds_CabeceraTicket.setConnectionId(ConnectionId);
            gds_CabeceraTicket.setQuery("SELECT count(Codigo) FROM td_CabecerasTicket where FechaCreacion >= '" + VALOR + "'");
            gds_CabeceraTicket.ActivateDataConnection(false);

            if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                gds_CabeceraTicket.GetCursor().moveToFirst();

                if (gds_CabeceraTicket.GetCursor().getCursor().isNull(0)) {
                    numero = 0;
                } else {
                    numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }
            }

            // The result is the next number: 5 headers today gives 6, and none gives 1.
            numero++;

            gds_CabeceraTicket.CloseDataConnection();
            gds_CabeceraTicket.Destroy();

            return numero;
        }

        public String GetClienteByTarjeta(String tarjeta) {
            ContentValues row = cTicket.GetClienteByTarjeta(tarjeta);
            if (row != null) {
                // An empty string means no customer with that card.
                return row.getAsString("Codigo");
            } else {
                return "";
            }
        }

        public String GetEmpleadoByTarjeta(String tarjeta) {
            ContentValues row = cTicket.GetUsuarioByTarjeta(tarjeta);
            if (row != null) {
                // An empty string means no user with that card.
                return row.getAsString("Codigo");
            } else {
                return "";
            }
        }

        public void IncNumImpresiones(String caja, Integer codigo) {
            try {
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);
                gds_CabeceraTicket.setQuery("SELECT * FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(caja) + "' and Codigo = " + codigo);
                gds_CabeceraTicket.ActivateDataConnection(false);

                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();

                    ContentValues ROW = pBasics.getRecord(gds_CabeceraTicket.GetCursor().getCursor());

                    // A null Impresiones throws on unboxing and ends in the catch, leaving the
                    // stored count as it was.
                    ROW.put("Impresiones", ROW.getAsFloat("Impresiones") + 1);

                    gds_CabeceraTicket.Modify("td_CabecerasTicket", ROW,
                            "Caja = ? and Codigo = ?",
                            new String[]{pBasics.Normalize(caja), String.valueOf(codigo)});
                }

                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
            } catch (Exception e) {
                return;
            }
        }

        public Boolean ArticuloHasModificadores(String articulo) {
            ContentValues ART = cTicket.GetArticuloByCodigo(articulo);
            // Pack articles (Tipo "2") never report modificadores. An unknown article is still
            // looked up in tm_ArticulosModificadores.
            if ((ART != null) && "2".equals(ART.getAsString("Tipo"))) {
                return false;
            } else {
                gsGenericDataSource gds_ArticulosModificadores = new gsGenericDataSource(null);
                gds_ArticulosModificadores.setConnectionId("main");
                gds_ArticulosModificadores.setQuery("SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '" + pBasics.Normalize(articulo) + "'");
                gds_ArticulosModificadores.ActivateDataConnection(false);

                if (gds_ArticulosModificadores.GetCursor().getCursor().getCount() > 0) {
                    gds_ArticulosModificadores.CloseDataConnection();
                    gds_ArticulosModificadores.Destroy();

                    return true;
                } else {
                    gds_ArticulosModificadores.CloseDataConnection();
                    gds_ArticulosModificadores.Destroy();

                    return false;
                }
            }
        }

        public Boolean ArticuloHasChildren(String articulo) {
            ContentValues ART = cTicket.GetArticuloByCodigo(articulo);

            // Only an exact "S" counts. A missing article gives false.
            if ((ART != null) && (pBasics.isEquals(ART.getAsString("HasChildren"), "S"))) {
                return true;
            } else {
                return false;
            }
        }

        public Float GetArticuloStock(String Codigo) {
            Float Result = 0.0f;

            gsGenericDataSource gds_articulos = new gsGenericDataSource(null);
            gds_articulos.setConnectionId(ConnectionId);
            // Stock is the sum of Unidades over all td_Stocks rows for the article.
            gds_articulos.setQuery("SELECT SUM(td_Stocks.Unidades) \"SUMA\" FROM td_Stocks WHERE td_Stocks.Articulo = '" + pBasics.Normalize(Codigo) + "'");
            gds_articulos.setIsReadOnly(true);
            gds_articulos.ActivateDataConnection(false);

            if (gds_articulos.GetCursor().getCount() > 0) {
                gds_articulos.GetCursor().moveToFirst();
                Result = gds_articulos.GetCursor().getFloat(0);
            }

            gds_articulos.CloseDataConnection();
            gds_articulos.Destroy();

            return Result;
        }

        public Boolean ArticuloHasSuplementos(String articulo) {
            ContentValues ART = cTicket.GetArticuloByCodigo(articulo);

            // Pack articles never report supplements, in the same way as ArticuloHasModificadores.
            if ((ART != null) && ("2".equals(ART.getAsString("Tipo")))) {
                return false;
            } else {
                gsGenericDataSource gds_ArticulosSuplementos = new gsGenericDataSource(null);
                gds_ArticulosSuplementos.setConnectionId("main");
                gds_ArticulosSuplementos.setQuery("SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo = '" + pBasics.Normalize(articulo) + "'");
                gds_ArticulosSuplementos.ActivateDataConnection(false);

                if (gds_ArticulosSuplementos.GetCursor().getCursor().getCount() > 0) {
                    gds_ArticulosSuplementos.CloseDataConnection();
                    gds_ArticulosSuplementos.Destroy();

                    return true;

                } else {
                    gds_ArticulosSuplementos.CloseDataConnection();
                    gds_ArticulosSuplementos.Destroy();

                    return false;
                }
            }
        }

        /**
         * Clears the gateway fields of every payment, leaving Estado and MedioPago as they are.
         */
        private void RemovePaymentInfo(sdTicket ticket) {
            if (ticket != null) {
                for (sdTicketPago TP : ticket.GetPagosTicket()) {
                    TP.setPAYMENT_AMOUNT(null);
                    TP.setPAYMENT_AUTHCODE(null);
                    TP.setPAYMENT_DATETIME(null);
                    TP.setPAYMENT_ID(null);
                    TP.setPAYMENT_ORDERID(null);
                    TP.setPAYMENT_PREAUTH(null);
                    TP.setPAYMENT_INFOEXTRA(null);
                }
            }
        }

        public void ConcilePaymentInfo(sdTicket ticket, ArrayList<VoidInfoPayment> voidInfoPayment) {
            if (ticket != null) {
                for (sdTicketPago TP : ticket.GetPagosTicket()) {
                    if (voidInfoPayment != null) {
                        for (VoidInfoPayment VIP : voidInfoPayment) {
                            // A payment is matched when its PAYMENT_ID equals the original's
                            // referenceNumber. Each match writes the new info, so a later match
                            // overwrites an earlier one. A null list changes nothing.
                            if (pBasics.isEquals(TP.getPAYMENT_ID(), VIP.infopaymentOriginal.referenceNumber)) {
                                cTicket.SaveInfoPaymentToPago(VIP.infopaymentNew, TP);
                            }
                        }
                    }
                }
            }
        }

        public sdTicket AbonarTicket(String caja, Integer codigo, OnAbonarTicketListener abonoListener) {
            return AbonarTicket(caja, codigo, abonoListener, false, null);
        }

        public sdTicket AbonarTicket(String caja, Integer codigo, OnAbonarTicketListener abonoListener, boolean SILENT, ArrayList<VoidInfoPayment> voidInfoPayment) {
            Boolean RET = false;

            // The confirmation question is skipped when SILENT is true, and the abono then always
            // goes ahead.
            if (!SILENT)
                RET = pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("¿Desea realmente abonar este ticket?."), cCore.context);
            else
                RET = true;

            if (RET) {
                // TicketAbono is a copy of the original marked type "A". TicketRectificativo is a
                // second copy set to state "P" and type "N". The original becomes type "B" and
                // points at the abono's caja and number. The three tickets are handed only to the
                // listener, and the method always returns null.
                sdTicket TicketActual = cTicket.this.GetTicketByCodigo(caja, codigo);
                sdTicket TicketAbono = cTicket.this.DuplicarTicket(TicketActual, true, true);

                if (TicketAbono != null) {
                    // Preparar el primero
                    TicketAbono.GetCabecera().setTipo("A");

                    // Ticket rectificativo
                    sdTicket TicketRectificativo = cTicket.this.DuplicarTicket(TicketActual, false, true);

                    if (TicketRectificativo != null) {
                        // Desactivo medios duplicados para la factura rectificativa
                        synchronized (TicketRectificativo.pagosLockObject) {
                            for (sdTicketPago ROWP : TicketRectificativo.GetPagosTicket()) {
                                if (!"D".equals(ROWP.getEstado())) {
                                    // Payments whose medio de pago is of type "A" are set to "D"
                                    // on the rectificativo, so that copy carries no duplicate of
                                    // those payments. Payments already in "D" are skipped.
                                    if (pBasics.isEquals("A", cTicket.GetTipoMedioPagoByCodigo(ROWP.getMedioPago()))) {
                                        ROWP.setEstado("D");
                                    }
                                }
                            }
                        }
                        // Ejecución de los abonos
                        TicketRectificativo.GetCabecera().setEstado("P");
                        TicketRectificativo.GetCabecera().setTipo("N");
                        String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
                        // A missing or empty CAJA config falls back to "01".
                        if (!pBasics.isNotNullAndEmpty(CAJA))
                            CAJA = "01";
                        TicketAbono.GetCabecera().setCajaFiscal(CAJA);
                        TicketAbono.GetCabecera().setCajaAbono(TicketRectificativo.GetCabecera().getCaja());
                        TicketAbono.GetCabecera().setCodigoAbono(TicketRectificativo.GetCabecera().getNumticket());
                        // Última posición del ticket donde fue abonado
                        TicketActual.GetCabecera().setTipo("B");
                        TicketActual.GetCabecera().setCajaAbono(TicketAbono.GetCabecera().getCaja());
                        TicketActual.GetCabecera().setCodigoAbono(TicketAbono.GetCabecera().getNumticket());

                        if (abonoListener != null) {
                            abonoListener.onAmmendTicket(TicketAbono, TicketActual, TicketRectificativo);
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Pairs a payment's original info with its replacement for ConcilePaymentInfo.
         */
        public class VoidInfoPayment {
            public cTicket.PaymentStructCommon infopaymentNew;
            public cTicket.PaymentStructCommon infopaymentOriginal;
        }
    }

    /**
     * Receives the abono, the original and the rectificativo once AbonarTicket has prepared them.
     */
    public interface OnAbonarTicketListener {
        public void onAmmendTicket(sdTicket ticketAbono, sdTicket ticketOriginal, sdTicket ticketRectificativo);
    }
}
