package com.zenvatix.siodroid.commons.persistence;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import java.util.Date;

public class cTicket {


    public class zTicket {

        /**
         * Same as the four-argument overload with ONLYCHANGESIGN false, so a new number is always
         * requested and the copy is saved.
         */
        public sdTicket DuplicarTicket(sdTicket TicketOrigen, Boolean abono, Boolean lineaspago) {
            return DuplicarTicket(TicketOrigen, abono, lineaspago, false);
        }

        /**
         * Builds a copy of TicketOrigen. When ONLYCHANGESIGN is false, the copy gets a new number
         * on the configured till and is saved. When it is true, the header keeps the origin's
         * till, numbers, dates and fiscal data, and the copy is not saved. The abono flag negates
         * line units and totals, tax amounts, discount amounts and payments. Returns null if any
         * step throws, after the error is logged and shown.
         */
        public sdTicket DuplicarTicket(sdTicket TicketOrigen, Boolean abono, Boolean lineaspago, boolean ONLYCHANGESIGN) {
            sdTicket ticket = new sdTicket();
            try {
                String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
                // Falls back to till "01" when the CAJA setting is empty, so numbering and
                // CajaCobro always receive a till code.
                if (!pBasics.isNotNullAndEmpty(CAJA))
                    CAJA = "01";
                // UnFreeze is skipped if an exception is thrown, but in that case the ticket is
                // set to null and not returned.
                ticket.Freeze();

                if (!ONLYCHANGESIGN) {
                    ticket.GetCabecera().setCaja(CAJA);
                    // The ticket number is requested before any lines are copied, so a failure
                    // further down happens after this call.
                    ticket.GetCabecera().setNumticket(NextTicket(CAJA));
                    ticket.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));

                    // A plain duplicate is left uncharged, with no charge date and fiscal number
                    // 0. A credit note is charged now and takes its fiscal number from NextAbono
                    // for this till.
                    if (!abono) {
                        ticket.GetCabecera().setFechaCobro(null);
                        ticket.GetCabecera().setNumfiscal(0);
                    } else {
                        ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                        ticket.GetCabecera().setNumfiscal(NextAbono(CAJA));
                    }
                } else {
                    ticket.GetCabecera().setCaja(TicketOrigen.GetCabecera().getCaja());
                    ticket.GetCabecera().setNumticket(TicketOrigen.GetCabecera().getNumticket());
                    ticket.GetCabecera().setFechaCreacion(TicketOrigen.GetCabecera().getFechaCreacion());
                    ticket.GetCabecera().setFechaCobro(TicketOrigen.GetCabecera().getFechaCobro());
                    ticket.GetCabecera().setCajaFiscal(TicketOrigen.GetCabecera().getCajaFiscal());
                    ticket.GetCabecera().setNumfiscal(TicketOrigen.GetCabecera().getNumfiscal());
                }
                ticket.GetCabecera().setUsuarioCreacion(TicketOrigen.GetCabecera().getUsuarioCreacion());
                ticket.GetCabecera().setUsuarioCobro(TicketOrigen.GetCabecera().getUsuarioCobro());
                ticket.GetCabecera().setImporte(TicketOrigen.GetCabecera().getImporte());
                ticket.GetCabecera().setImporte_Bruto(TicketOrigen.GetCabecera().getImporte_Bruto());
                ticket.GetCabecera().setImporte_Descuentos(TicketOrigen.GetCabecera().getImporte_Descuentos());
                ticket.GetCabecera().setBaseImponible(TicketOrigen.GetCabecera().getBaseImponible());
                ticket.GetCabecera().setImpuestos(TicketOrigen.GetCabecera().getImpuestos());
                ticket.GetCabecera().setTarifa(TicketOrigen.GetCabecera().getTarifa());
                ticket.GetCabecera().setCliente(TicketOrigen.GetCabecera().getCliente());
                ticket.GetCabecera().setZona(TicketOrigen.GetCabecera().getZona());
                ticket.GetCabecera().setPuesto(TicketOrigen.GetCabecera().getPuesto());
                ticket.GetCabecera().setEstado(TicketOrigen.GetCabecera().getEstado());
                ticket.GetCabecera().setTipo(TicketOrigen.GetCabecera().getTipo());
                // A new copy starts with no credit-note link and zero prints. The sign-only copy
                // keeps the origin's values.
                if (!ONLYCHANGESIGN) {
                    ticket.GetCabecera().setCajaAbono(null);
                    ticket.GetCabecera().setCodigoAbono(0);
                    ticket.GetCabecera().setNumImpresiones(0f);
                } else {
                    ticket.GetCabecera().setCajaAbono(TicketOrigen.GetCabecera().getCajaAbono());
                    ticket.GetCabecera().setCodigoAbono(TicketOrigen.GetCabecera().getCodigoAbono());
                    ticket.GetCabecera().setNumImpresiones(TicketOrigen.GetCabecera().getNumImpresiones());
                }
                ticket.GetCabecera().setTipoVenta(TicketOrigen.GetCabecera().getTipoVenta());
                ticket.GetCabecera().setTipoImpuesto(TicketOrigen.GetCabecera().getTipoImpuesto());
                ticket.GetCabecera().setImpuestoIncluido(TicketOrigen.GetCabecera().getImpuestoIncluido());
                ticket.GetCabecera().setJornada(TicketOrigen.GetCabecera().getJornada());
                ticket.GetCabecera().setTipoTicket(TicketOrigen.GetCabecera().getTipoTicket());

                // A credit note gets no session text or Z report. A plain duplicate keeps the
                // origin's.
                if (!ONLYCHANGESIGN) {
                    if (!abono) {
                        ticket.GetCabecera().setJornadaTxt(TicketOrigen.GetCabecera().getJornadaTxt());
                        ticket.GetCabecera().setReportZ(TicketOrigen.GetCabecera().getReportZ());
                    } else {
                        ticket.GetCabecera().setJornadaTxt(null);
                        ticket.GetCabecera().setReportZ(null);
                    }
                    // Only the header is filled at this point. Lines, taxes, discounts and
                    // payments are added after this save call.
                    SaveTicket(ticket);
                } else {
                    ticket.GetCabecera().setJornadaTxt(TicketOrigen.GetCabecera().getJornadaTxt());
                    ticket.GetCabecera().setReportZ(TicketOrigen.GetCabecera().getReportZ());
                }

                // Each origin collection is read while holding its own lock, so other code using
                // that lock cannot change it during the copy.
                synchronized (TicketOrigen.lineasLockObject) {
                    for (sdTicketLinea ROWL : TicketOrigen.GetLineasTicket()) {
                        if (!"D".equals(ROWL.getEstado())) {
                            sdTicketLinea TL = ticket.AddLineaTicket();
                            TL.setLinea(ticket.GetLineasTicket().size() - 1);
                            TL.setEstado(ROWL.getEstado());
                            TL.setFechaCreacion(ROWL.getFechaCreacion());
                            TL.setCodigoArticulo(ROWL.getCodigoArticulo());
                            TL.setNombre(ROWL.getNombre());
                            // The name and image come from the article record for the code, not
                            // from the origin line.
                            TL.setNombreArticulo(GetArticuloByCodigo(TL.getCodigoArticulo()).getAsString("Nombre"));
                            TL.setImagenArticulo(GetArticuloByCodigo(TL.getCodigoArticulo()).getAsByteArray("Imagen"));
                            TL.setUsuarioCreacion(ROWL.getUsuarioCreacion());
                            // In a credit note, units and line total are negated while the unit
                            // price stays positive. For example, 2 units totalling 7.00 become -2
                            // and -7.00.
                            if (!abono)
                                TL.setUnidades(ROWL.getUnidades());
                            else
                                TL.setUnidades(-ROWL.getUnidades());
                            TL.setImporteArticulo(ROWL.getImporteArticulo());
                            if (!abono)
                                TL.setImporteTotal(ROWL.getImporteTotal());
                            else
                                TL.setImporteTotal(-ROWL.getImporteTotal());
                            TL.setPorcentajeDescuento(ROWL.getPorcentajeDescuento());
                            TL.setCodigoImpuesto(ROWL.getCodigoImpuesto());
                            TL.setPorcentajeIva(ROWL.getPorcentajeIva());
                            TL.setPorcentajeRecargo(ROWL.getPorcentajeRecargo());
                            TL.setTarifa(ROWL.getTarifa());
                            TL.setEstado(ROWL.getEstado());
                            TL.setTipo(ROWL.getTipo());
                            TL.setTipoPack(ROWL.getTipoPack());
                            TL.setGrupoPack(ROWL.getGrupoPack());
                            TL.setGrupoPackNombre(ROWL.getGrupoPackNombre());
                            TL.setInvitacion(ROWL.getInvitacion());
                            TL.setIsPackComplete(ROWL.getIsPackComplete());
                            //copiar modificadores
                            TL.setModificadores(DuplicateModificadores(ROWL.getModificadores()));
                            TL.setPerteneceA(ROWL.getPerteneceA());
                            //copiar suplementos
                            TL.setSuplementos(DuplicateSuplementos(ROWL.getSuplementos(), abono, true));
                            TL.setUnidadesCocina(ROWL.getUnidadesCocina());
                            TL.setTextoCocina(ROWL.getTextoCocina());
                            TL.setUnidadValor(ROWL.getUnidadValor());
                            TL.setUnidadCodigo(ROWL.getUnidadCodigo());
                            TL.setImpuestos(ROWL.getImpuestos());
                            TL.setIsSinIva(ROWL.getIsSinIva());
                            // The base amounts are copied with their original sign, even for a
                            // credit note.
                            TL.ImporteArticuloBase = ROWL.ImporteArticuloBase;
                            TL.ImporteTotalBase = ROWL.ImporteTotalBase;
                            TL.setUsuarioDescarte(ROWL.getUsuarioDescarte());
                            TL.setFechaDescarte(ROWL.getFechaDescarte());
                        }
                    }
                }

                synchronized (TicketOrigen.impuestosTicketLockObject) {
                    for (sdTicketImpuesto ROWI : TicketOrigen.GetImpuestosTicket()) {
                        sdTicketImpuesto TI = ticket.AddLineaImpuesto();
                        TI.setLinea(ticket.GetImpuestosTicket().size() - 1);
                        TI.setCodigo_Impuesto(ROWI.getCodigo_Impuesto());
                        // Credit-note tax rows negate base, quota, surcharge and discounts, so
                        // summing them with the origin's rows gives zero.
                        if (!abono) {
                            TI.setBase_Imponible(ROWI.getBase_Imponible());
                            TI.setCuota(ROWI.getCuota());
                            TI.setRecargo(ROWI.getRecargo());
                            TI.setDescuentoBase(ROWI.getDescuentoBase());
                            TI.setDescuentoTotal(ROWI.getDescuentoTotal());
                        } else {
                            TI.setBase_Imponible(-ROWI.getBase_Imponible());
                            TI.setCuota(-ROWI.getCuota());
                            TI.setRecargo(-ROWI.getRecargo());
                            TI.setDescuentoBase(-ROWI.getDescuentoBase());
                            TI.setDescuentoTotal(-ROWI.getDescuentoTotal());
                        }
                    }
                }

                synchronized (TicketOrigen.descuentosLockObject) {
                    for (sdTicketDto ROWD : TicketOrigen.GetDtosTicket()) {
                        sdTicketDto TD = ticket.AddLineaDto();
                        TD.setLinea(ticket.GetDtosTicket().size() - 1);
                        TD.setDescuento(ROWD.getDescuento());
                        TD.setTipo(ROWD.getTipo());
                        // The percentage keeps its sign and only the amount is negated. For
                        // example, 10% / 5.00 becomes 10% / -5.00 in a credit note.
                        if (!abono) {
                            TD.setDescuento_Percent(ROWD.getDescuento_Percent());
                            TD.setDescuento_Importe(ROWD.getDescuento_Importe());
                        } else {
                            TD.setDescuento_Percent(ROWD.getDescuento_Percent());
                            TD.setDescuento_Importe(-ROWD.getDescuento_Importe());
                        }
                    }
                }

                // Payments are copied only when lineaspago is set. Rows in state "D" or with a
                // zero TotalRecibido are skipped. Creation date and user are the current ones, not
                // the origin's.
                if (lineaspago) {
                    synchronized (TicketOrigen.pagosLockObject) {
                        for (sdTicketPago ROWP : TicketOrigen.GetPagosTicket()) {
                            if (!"D".equals(ROWP.getEstado()) && ROWP.getTotalRecibido().floatValue() != 0.0f) {
                                sdTicketPago TP = ticket.AddLineaPago();
                                TP.setLinea(ticket.GetPagosTicket().size() - 1);
                                TP.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
                                TP.setUsuarioCreacion(cCore._CodigoUsuario);
                                TP.setMedioPago(ROWP.getMedioPago());

                                // A plain new copy resets the payment state to "T" and clears the
                                // till and part links. A credit-note payment is negated, keeps the
                                // origin state and is charged to this till. Sign-only copies keep
                                // the origin's till and part references.
                                if (!ONLYCHANGESIGN) {
                                    if (!abono) {
                                        TP.setImporte(ROWP.getImporte());
                                        TP.setDivisa(ROWP.getDivisa());
                                        TP.setImporteDivisa(ROWP.getImporteDivisa());
                                        TP.setTotalRecibido(ROWP.getTotalRecibido());
                                        TP.setEstado("T");
                                        TP.setCajaCobro(null);
                                        TP.setCajaParte(null);
                                        TP.setCodigoParte(0);
                                    } else {
                                        TP.setImporte(-ROWP.getImporte());
                                        TP.setDivisa(ROWP.getDivisa());
                                        TP.setImporteDivisa(ROWP.getImporteDivisa());
                                        TP.setTotalRecibido(-ROWP.getTotalRecibido());
                                        TP.setEstado(ROWP.getEstado());
                                        TP.setCajaCobro(CAJA);
                                        TP.setCajaParte(null);
                                        TP.setCodigoParte(0);
                                    }
                                } else {
                                    if (!abono) {
                                        TP.setImporte(ROWP.getImporte());
                                        TP.setDivisa(ROWP.getDivisa());
                                        TP.setImporteDivisa(ROWP.getImporteDivisa());
                                        TP.setTotalRecibido(ROWP.getTotalRecibido());
                                        TP.setEstado("T");
                                        TP.setCajaCobro(ROWP.getCajaCobro());
                                        TP.setCajaParte(ROWP.getCajaParte());
                                        TP.setCodigoParte(ROWP.getCodigoParte());
                                    } else {
                                        TP.setImporte(-ROWP.getImporte());
                                        TP.setDivisa(ROWP.getDivisa());
                                        TP.setImporteDivisa(ROWP.getImporteDivisa());
                                        TP.setTotalRecibido(-ROWP.getTotalRecibido());
                                        TP.setEstado(ROWP.getEstado());
                                        TP.setCajaCobro(ROWP.getCajaCobro());
                                        TP.setCajaParte(ROWP.getCajaParte());
                                        TP.setCodigoParte(ROWP.getCodigoParte());
                                    }
                                }
                                // Card transaction and payment data are copied unchanged in every
                                // mode. Only Importe and TotalRecibido change sign; ImporteDivisa
                                // does not.
                                TP.setTransactionDateTime(ROWP.getTransactionDateTime());
                                TP.setTransactionOrder(ROWP.getTransactionOrder());
                                TP.setTransactionSignature(ROWP.getTransactionSignature());
                                TP.setVale(ROWP.getVale());
                                TP.setPAYMENT_AMOUNT(ROWP.getPAYMENT_AMOUNT());
                                TP.setPAYMENT_AUTHCODE(ROWP.getPAYMENT_AUTHCODE());
                                TP.setPAYMENT_PREAUTH(ROWP.getPAYMENT_PREAUTH());
                                TP.setPAYMENT_CARDHOLDERNAME(ROWP.getPAYMENT_CARDHOLDERNAME());
                                TP.setPAYMENT_CARDHOLDERNUMBER(ROWP.getPAYMENT_CARDHOLDERNUMBER());
                                TP.setPAYMENT_DATETIME(ROWP.getPAYMENT_DATETIME());
                                TP.setPAYMENT_ID(ROWP.getPAYMENT_ID());
                                TP.setPAYMENT_ORDERID(ROWP.getPAYMENT_ORDERID());
                                TP.setPAYMENT_INFOEXTRA(ROWP.getPAYMENT_INFOEXTRA());
                            }
                        }
                    }
                }

                // Both info-extra locks are held, the origin's first. Any other code that takes
                // both must use the same order, or the two threads can deadlock.
                synchronized (TicketOrigen.infoextraLockObject) {
                    synchronized (ticket.infoextraLockObject) {
                        for (sdTicketInfoExtra ROWI : TicketOrigen.GetInfoExtraTicket()) {
                            sdTicketInfoExtra TI = ticket.AddLineaInfoExtra();
                            TI.setClase(ROWI.getClase());
                            TI.setValor(ROWI.getValor());
                        }
                    }
                }

                // Special values are filled only after all rows are in place.
                FillSpecialValues(ticket);
                ticket.UnFreeze();
            } catch (Exception E) {
                Crashlytics.logException(E);
                gsAbstractMessage TheMensaje = new gsAbstractMessage(cCore.context);
                TheMensaje.setKind(pEnum.MensajeKind.Error);
                TheMensaje.setMessage(E.getMessage());
                TheMensaje.setStackTrace(E.getStackTrace());
                TheMensaje.Run();
                ticket = null;
            }

            return ticket;
        }

        public void DeshacerDivision_NO(sdTicket TicketActual, sdTicket TicketNuevo) {
            if (TicketNuevo != null && TicketNuevo != null) {

                while (TicketNuevo.GetLineasTicket().size() > 0) {
                    sdTicketLinea sender = TicketNuevo.GetLineasTicket().get(0);
                    MoveLine(TicketNuevo, TicketActual, sender, false);
                }
                DeleteTicket(TicketNuevo);
            }
        }

    }

}
