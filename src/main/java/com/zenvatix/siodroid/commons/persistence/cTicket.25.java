package com.zenvatix.siodroid.commons.persistence;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class cTicket {

	public class zTicket {

		/**
		 * Connection used by every query in this class.
		 */
		public String ConnectionId = "main";
		public ArrayList<sdTicket> TicketsAparcados;

		public sdTicket DuplicarTicketCompleto(sdTicket TicketOrigen, sdTicket TicketDestino) {
			sdTicket ticket = null;
			sdTicketDto TD = null;
			sdTicketLinea TL = null;
			sdTicketPago TPAGO = null;
			sdTicketImpuesto TI = null;
			sdTicketInfoExtra TIE = null;

			try {
				// The destination object is overwritten in place and returned. Each collection is
				// cleared and then refilled from the source.
				ticket = TicketDestino;
				ticket.Freeze();

				ticket.GetCabecera().setCaja(TicketOrigen.GetCabecera().getCaja());
				ticket.GetCabecera().setNumticket(TicketOrigen.GetCabecera().getNumticket());
				ticket.GetCabecera().setFechaCreacion(TicketOrigen.GetCabecera().getFechaCreacion());
				ticket.GetCabecera().setCajaFiscal(TicketOrigen.GetCabecera().getCajaFiscal());
				ticket.GetCabecera().setFechaCobro(TicketOrigen.GetCabecera().getFechaCobro());
				ticket.GetCabecera().setNumfiscal(TicketOrigen.GetCabecera().getNumfiscal());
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
				ticket.GetCabecera().setCajaAbono(TicketOrigen.GetCabecera().getCajaAbono());
				ticket.GetCabecera().setCodigoAbono(TicketOrigen.GetCabecera().getCodigoAbono());
				ticket.GetCabecera().setNumImpresiones(TicketOrigen.GetCabecera().getNumImpresiones());
				ticket.GetCabecera().setTipoVenta(TicketOrigen.GetCabecera().getTipoVenta());
				ticket.GetCabecera().setTipoImpuesto(TicketOrigen.GetCabecera().getTipoImpuesto());
				ticket.GetCabecera().setImpuestoIncluido(TicketOrigen.GetCabecera().getImpuestoIncluido());
				ticket.GetCabecera().setJornada(TicketOrigen.GetCabecera().getJornada());
				ticket.GetCabecera().setJornadaTxt(TicketOrigen.GetCabecera().getJornadaTxt());
				ticket.GetCabecera().setReportZ(TicketOrigen.GetCabecera().getReportZ());
				ticket.GetCabecera().setTipoTicket(TicketOrigen.GetCabecera().getTipoTicket());
				ticket.GetCabecera().setComensales(TicketOrigen.GetCabecera().getComensales());

				//region Lineas
				ticket.GetLineasTicket().clear();
				synchronized (TicketDestino.lineasLockObject) {
					for (sdTicketLinea ROWL : TicketOrigen.GetLineasTicket()) {
						TL = ticket.AddLineaTicket();
						// Each line is numbered by its position in the destination, 0 to n-1,
						// whatever numbers it had in the source.
						TL.setLinea(ticket.GetLineasTicket().size() - 1);
						TL.setEstado(ROWL.getEstado());
						TL.setFechaCreacion(ROWL.getFechaCreacion());
						TL.setCodigoArticulo(ROWL.getCodigoArticulo());
						TL.setNombre(ROWL.getNombre());
						TL.setNombreArticulo(GetArticuloByCodigo(TL.getCodigoArticulo()).getAsString("Nombre"));
						TL.setImagenArticulo(GetArticuloByCodigo(TL.getCodigoArticulo()).getAsByteArray("Imagen"));
						TL.setUsuarioCreacion(ROWL.getUsuarioCreacion());
						TL.setUnidades(ROWL.getUnidades());
						TL.setImporteArticulo(ROWL.getImporteArticulo());
						TL.setImporteTotal(ROWL.getImporteTotal());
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

						TL.setModificadores(DuplicateModificadores(ROWL.getModificadores()));

						TL.setPerteneceA(ROWL.getPerteneceA());
						TL.setSuplementos(DuplicateSuplementos(ROWL.getSuplementos(), false, true));
						TL.setUnidadesCocina(ROWL.getUnidadesCocina());
						TL.setTextoCocina(ROWL.getTextoCocina());
						TL.setUnidadValor(ROWL.getUnidadValor());
						TL.setUnidadCodigo(ROWL.getUnidadCodigo());
						TL.setImpuestos(ROWL.getImpuestos());
						TL.setIsSinIva(ROWL.getIsSinIva());

						TL.ImporteArticuloBase = ROWL.ImporteArticuloBase;
						TL.ImporteTotalBase = ROWL.ImporteTotalBase;

						TL.setUsuarioDescarte(ROWL.getUsuarioDescarte());
						TL.setFechaDescarte(ROWL.getFechaDescarte());
					}
				}
				//endregion

				//region Impuestos
				ticket.GetImpuestosTicket().clear();
				synchronized (TicketOrigen.impuestosTicketLockObject) {
					for (sdTicketImpuesto ROWI : TicketOrigen.GetImpuestosTicket()) {
						TI = ticket.AddLineaImpuesto();
						TI.setLinea(ticket.GetImpuestosTicket().size() - 1);
						TI.setCodigo_Impuesto(ROWI.getCodigo_Impuesto());
						TI.setBase_Imponible(ROWI.getBase_Imponible());
						TI.setCuota(ROWI.getCuota());
						TI.setRecargo(ROWI.getRecargo());
						TI.setDescuentoBase(ROWI.getDescuentoBase());
						TI.setDescuentoTotal(ROWI.getDescuentoTotal());
					}
				}
				//endregion

				//region Descuentos
				ticket.GetDtosTicket().clear();
				synchronized (TicketOrigen.descuentosLockObject) {
					for (sdTicketDto ROWD : TicketOrigen.GetDtosTicket()) {
						TD = ticket.AddLineaDto();
						TD.setLinea(ticket.GetDtosTicket().size() - 1);
						TD.setDescuento(ROWD.getDescuento());
						TD.setTipo(ROWD.getTipo());
						TD.setDescuento_Percent(ROWD.getDescuento_Percent());
						TD.setDescuento_Importe(ROWD.getDescuento_Importe());
					}
				}
				//endregion

				//region Pagos
				ticket.GetPagosTicket().clear();
				synchronized (TicketOrigen.pagosLockObject) {
					for (sdTicketPago ROWP : TicketOrigen.GetPagosTicket()) {

						// Payments in state 'D' and payments whose TotalRecibido is zero are not
						// copied. The destination can therefore hold fewer payments than the
						// source, renumbered without gaps.
						if ("D".equals(ROWP.getEstado())) continue;

						if (ROWP.getTotalRecibido().floatValue() == 0.0F) continue;

						TPAGO = ticket.AddLineaPago();
						TPAGO.setLinea(ticket.GetPagosTicket().size() - 1);
						// The copied payment gets the current time and the current user as its
						// creation data, not the source payment's values.
						TPAGO.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
						TPAGO.setUsuarioCreacion(cCore._CodigoUsuario);
						TPAGO.setMedioPago(ROWP.getMedioPago());
						TPAGO.setImporte(ROWP.getImporte());
						TPAGO.setDivisa(ROWP.getDivisa());
						TPAGO.setImporteDivisa(ROWP.getImporteDivisa());
						TPAGO.setTotalRecibido(ROWP.getTotalRecibido());
						TPAGO.setEstado(ROWP.getEstado());
						TPAGO.setCajaCobro(ROWP.getCajaCobro());
						TPAGO.setCajaParte(ROWP.getCajaParte());
						TPAGO.setCodigoParte(ROWP.getCodigoParte());
						TPAGO.setTransactionDateTime(ROWP.getTransactionDateTime());
						TPAGO.setTransactionOrder(ROWP.getTransactionOrder());
						TPAGO.setTransactionSignature(ROWP.getTransactionSignature());
						TPAGO.setVale(ROWP.getVale());
						TPAGO.setPAYMENT_AMOUNT(ROWP.getPAYMENT_AMOUNT());
						TPAGO.setPAYMENT_AUTHCODE(ROWP.getPAYMENT_AUTHCODE());
						TPAGO.setPAYMENT_PREAUTH(ROWP.getPAYMENT_PREAUTH());
						TPAGO.setPAYMENT_CARDHOLDERNAME(ROWP.getPAYMENT_CARDHOLDERNAME());
						TPAGO.setPAYMENT_CARDHOLDERNUMBER(ROWP.getPAYMENT_CARDHOLDERNUMBER());
						TPAGO.setPAYMENT_DATETIME(ROWP.getPAYMENT_DATETIME());
						TPAGO.setPAYMENT_ID(ROWP.getPAYMENT_ID());
						TPAGO.setPAYMENT_ORDERID(ROWP.getPAYMENT_ORDERID());
						TPAGO.setPAYMENT_INFOEXTRA(ROWP.getPAYMENT_INFOEXTRA());

					}
				}
				//endregion


				//region Info Extra
				synchronized (TicketOrigen.infoextraLockObject) {
					// The source lock is taken before the destination lock, and the destination is
					// cleared only while both are held.
					synchronized (ticket.infoextraLockObject) {
						ticket.GetInfoExtraTicket().clear();
						for (sdTicketInfoExtra ROWI : TicketOrigen.GetInfoExtraTicket()) {
							TIE = ticket.AddLineaInfoExtra();
							TIE.setClase(ROWI.getClase());
							TIE.setValor(ROWI.getValor());
						}
					}
				}
				//endregion

				FillSpecialValues(ticket);
				// If any step above throws, this call is skipped. The error is logged and shown to
				// the user, and null is returned instead of the ticket.
				ticket.UnFreeze();
			} catch (Exception E) {
				Crashlytics.logException(E);
				ticket = null;
				gsAbstractMessage TheMensaje = new gsAbstractMessage(cCore.context);
				TheMensaje.setKind(pEnum.MensajeKind.Error);
				TheMensaje.setMessage(E.getMessage());
				TheMensaje.setStackTrace(E.getStackTrace());
				TheMensaje.Run();
			}
			return ticket;
		}

		private Semaphore semaphore=new Semaphore(1,false);
		/**
		 * Only the first parked ticket whose Puesto equals Mesa is considered. It is reloaded from
		 * the store and returned only if its state is still 'P'. Otherwise null is returned
		 * without checking later tickets.
		 */
		public sdTicket GetParkedTicket(String Mesa, boolean reenter) {
			for (sdTicket TT : TicketsAparcados) {
				if (pBasics.isEquals(TT.GetCabecera().getPuesto(), Mesa)) {
					sdTicket TPARKED2 = TT;
					GetTicketByCodigoOver(TPARKED2, TPARKED2.GetCabecera().getCaja(), TPARKED2.GetCabecera().getNumticket());
					if (pBasics.isEquals(TPARKED2.GetCabecera().getEstado(), "P")) {
						return TPARKED2;
					} else {
						return null;
					}
				}
			}
			// When nothing matches, the cache is refilled and the search runs once more with
			// reenter false, so the recursion is at most one level deep.
			if (reenter) {
				FillTicketsAparcados();
				return GetParkedTicket(Mesa, false);
			} else
				return null;
		}

		/**
		 * Matches on Caja and Numticket and returns the cached object after reloading it, without
		 * checking its state. Exceptions thrown while searching are printed, and the method falls
		 * through to the refill-and-retry path.
		 */
		public sdTicket GetParkedTicket(String Caja, Integer Codigo, boolean reenter) {
			try {
				for (int i = 0; i < TicketsAparcados.size(); i++) {
					if (Caja.equals(TicketsAparcados.get(i).GetCabecera().getCaja())) {
						if (Codigo.equals(TicketsAparcados.get(i).GetCabecera().getNumticket())) {
							GetTicketByCodigoOver(TicketsAparcados.get(i), Caja, Codigo);
							return TicketsAparcados.get(i);
						}
					}
				}
			} catch (Exception E) {
				E.printStackTrace();
			}
			if (reenter) {
				FillTicketsAparcados();
				return GetParkedTicket(Caja, Codigo, false);
			} else
				return null;
		}

		/**
		 * Matches on both Zona and Puesto using pBasics.isEquals, then reloads and returns the
		 * first hit.
		 */
		public sdTicket GetParkedTicketByPuesto(String Zona, String Puesto, boolean reenter) {
			try {
				for (int i = 0; i < TicketsAparcados.size(); i++) {
					if (pBasics.isEquals(Zona, TicketsAparcados.get(i).GetCabecera().getZona())) {
						if (pBasics.isEquals(Puesto, TicketsAparcados.get(i).GetCabecera().getPuesto())) {
							GetTicketByCodigoOver(TicketsAparcados.get(i),
									TicketsAparcados.get(i).GetCabecera().getCaja(),
									TicketsAparcados.get(i).GetCabecera().getNumticket());
							return TicketsAparcados.get(i);
						}
					}
				}
			} catch (Exception E) {
				E.printStackTrace();
			}
			if (reenter) {
				FillTicketsAparcados();
				return GetParkedTicketByPuesto(Zona, Puesto, false);
			} else
				return null;
		}

		public void ClearTicketsAparcados() {
			if (TicketsAparcados != null) {
				TicketsAparcados.clear();
			}
		}

		public sdTicketCabecera[] GetTicketsAparcados() {
			sdTicketCabecera[] aa;
			int i;

			FillTicketsAparcados();
			aa = new sdTicketCabecera[TicketsAparcados.size()];
			i = 0;
			for (sdTicket TT:TicketsAparcados) {
				aa[i] = TT.GetCabecera();
				i++;
			}

			return aa;
		}

		/**
		 * First counts the matching headers and then fills them in, so the array is exactly as
		 * long as the number of matches.
		 */
		public sdTicketCabecera[] GetTicketsAparcados(String ZONA) {
			sdTicketCabecera[] aa;
			int i;

			FillTicketsAparcados();
			int ss=0;
			for (sdTicket TT:TicketsAparcados) {
				if (pBasics.isEquals(ZONA,TT.GetCabecera().getZona())) ss++;
			}
			aa = new sdTicketCabecera[ss];
			i = 0;
			for (sdTicket TT:TicketsAparcados) {
				if (pBasics.isEquals(ZONA,TT.GetCabecera().getZona())) {
					aa[i] = TT.GetCabecera();
					i++;
				}
			}

			return aa;
		}

        /**
         * A null ticket is ignored. A ticket is added only if no cached ticket has the same Caja
         * and Numticket.
         */
        public void AddTicketIfNotExists(sdTicket TICKET) {
			boolean Localizado = false;
			if (TICKET != null ) {
                for (sdTicket TT : TicketsAparcados) {
                    if (TT.GetCabecera().getCaja().equals(TICKET.GetCabecera().getCaja())) {
                        if (TT.GetCabecera().getNumticket().equals(TICKET.GetCabecera().getNumticket())) {
                            Localizado = true;
                            break;
                        }
                    }
                }
                if (Localizado == false) {
                    TicketsAparcados.add(TICKET);
                }
            }
        }

		/**
		 * Rebuilds the cache from rows in state 'P', ordered by Codigo. Rows not yet cached are
		 * loaded and added. Cached tickets are reloaded when their modification time differs from
		 * the row's. The semaphore lets only one caller run this at a time, and it is released in
		 * the finally block.
		 */
		public void FillTicketsAparcados() {
			sdTicket TICKET;
			gsGenericDataSource gds_TicketsAparcados;
			gsGenericDataSource gds_TicketsTemporal;
			Boolean Encontrado;

			try {
				semaphore.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {

				ResetTicketsAparcados();

				TICKET = null;

				gds_TicketsAparcados = new gsGenericDataSource(null);
				gds_TicketsAparcados.setIsReadOnly(true);
				gds_TicketsAparcados.setConnectionId(this.ConnectionId);
				gds_TicketsAparcados.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'P' order by Codigo");
				gds_TicketsAparcados.ActivateDataConnection(false);

				Boolean Localizado;
				Date D1;Date D2;long mMin;
				sdTicket T1=null;

				gds_TicketsAparcados.GetCursor().moveToFirst();
				while (gds_TicketsAparcados.GetCursor().getCursor().isAfterLast()==false) {

					Localizado = false;
					Cursor ROW = gds_TicketsAparcados.GetCursor().getCursor();

					for (sdTicket TTR : TicketsAparcados) {
						if (TTR.GetCabecera().getCaja().equals(ROW.getString(ROW.getColumnIndex("Caja")))) {
							if (TTR.GetCabecera().getNumticket().equals(ROW.getInt(ROW.getColumnIndex("Codigo")))) {
								Localizado = true;
								T1=TTR;
								break;
							}
						}
					}

					if (Localizado==false) {
						TICKET = GetTicketByCodigo(ROW.getString(ROW.getColumnIndex("Caja")), ROW.getInt(ROW.getColumnIndex("Codigo")));
						if (TICKET != null) TicketsAparcados.add(TICKET);
					} else {
						try {
							D1 = pBasics.getDateFromField(T1.GetCabecera().getFechaModificacion());
							D2 = pBasics.getDateFromField(ROW.getString(ROW.getColumnIndex("FechaModificacion")));
							// Difference in whole seconds, truncated toward zero. For example,
							// 10:00:00 against 10:00:02 gives 2, so the ticket is reloaded, while
							// a gap of 1999 ms gives 1 and the cached copy is kept.
							mMin = (D1.getTime() - D2.getTime()) / (1000);
							if ((mMin > 1) || (mMin < -1)) {
								GetTicketByCodigoOver(T1,ROW.getString(ROW.getColumnIndex("Caja")), ROW.getInt(ROW.getColumnIndex("Codigo")));
							}
						} catch (Exception E) {
							// If either date cannot be read or parsed, the ticket is reloaded
							// anyway.
							GetTicketByCodigoOver(T1,ROW.getString(ROW.getColumnIndex("Caja")), ROW.getInt(ROW.getColumnIndex("Codigo")));
						}
					}

					gds_TicketsAparcados.GetCursor().moveToNext();
				}

				// Second pass: every cached ticket whose Caja and Codigo are absent from the 'P'
				// rows is looked up on its own to learn its current state.
				for (sdTicket TTR : TicketsAparcados) {

					gds_TicketsAparcados.GetCursor().moveToFirst();
					Encontrado = false;
					while ((gds_TicketsAparcados.GetCursor().getCursor().isAfterLast()==false)&&(Encontrado==false)) {
						try {
							if (pBasics.isEquals(gds_TicketsAparcados.GetCursor().getCursor().getString(gds_TicketsAparcados.GetCursor().getCursor().getColumnIndex("Caja")),pBasics.Normalize(TTR.GetCabecera().getCaja()))) {
								if (gds_TicketsAparcados.GetCursor().getCursor().getInt(gds_TicketsAparcados.GetCursor().getCursor().getColumnIndex("Codigo"))==TTR.GetCabecera().getNumticket()) {
									Encontrado = true;
									break;
								}
							}
						} catch (Exception E) {}
						gds_TicketsAparcados.GetCursor().moveToNext();
					}

					if (Encontrado==false) {

						//region SI NO ESTA EN LOS PENDIENTES DE COBRO ES QUE SE HA COBRADO / DESCARTADO
						String ESTADO_REGISTRO_EXISTE = "";
						boolean REGISTRO_EXISTE = false;
						gds_TicketsTemporal = new gsGenericDataSource(null);
						gds_TicketsTemporal.setConnectionId(this.ConnectionId);
						gds_TicketsTemporal.setQuery("SELECT * FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(TTR.GetCabecera().getCaja()) + "' and Codigo = " + TTR.GetCabecera().getNumticket());
						gds_TicketsTemporal.ActivateDataConnection(false);
						// Only the first row for this Caja and Codigo is read.
						if (gds_TicketsTemporal.GetCursor().getCount()>0) {
							gds_TicketsTemporal.GetCursor().moveToFirst();
							REGISTRO_EXISTE = true;
							ESTADO_REGISTRO_EXISTE = gds_TicketsTemporal.GetCursor().getString("Estado");
						}
						gds_TicketsTemporal.CloseDataConnection();
						gds_TicketsTemporal.Destroy();

						// A stored state of 'A' or 'D' is copied onto the cached header. Any other
						// state is set to 'P', so that ticket stays cached. A ticket with no row
						// at all is marked 'D'.
						if (REGISTRO_EXISTE) {
							if (pBasics.isEquals("A",ESTADO_REGISTRO_EXISTE)) {
								TTR.GetCabecera().setEstado("A");
							} else if (pBasics.isEquals("D", ESTADO_REGISTRO_EXISTE)) {
								TTR.GetCabecera().setEstado("D");
							} else {
								TTR.GetCabecera().setEstado("P");
							}
						} else {
							TTR.GetCabecera().setEstado("D");
						}
						//endregion
					}

				}

				// After each removal the scan restarts from index 0, because remove(i) shifts the
				// later entries down. The loop ends after a full pass that removes nothing,
				// leaving only tickets not in 'A' or 'D'.
				Boolean HECHO = false;
				while (HECHO==false) {
					HECHO=true;
					for (int i = 0; i < TicketsAparcados.size(); i++) {
						if ("D".equals(TicketsAparcados.get(i).GetCabecera().getEstado())) {
							TicketsAparcados.remove(i);
							HECHO=false;
							break;
						}
						if ("A".equals(TicketsAparcados.get(i).GetCabecera().getEstado())) {
							TicketsAparcados.remove(i);
							HECHO=false;
							break;
						}
					}
				}

				gds_TicketsAparcados.CloseDataConnection();
				gds_TicketsAparcados.Destroy();

			} catch (Exception e) {
				Crashlytics.logException(e);
			} finally {
				semaphore.release();
			}

		}

        public void ResetTicketsAparcados() {}

		/**
		 * Returns either the parked sdTicket or one of three strings. "NOTEXIST" means no parked
		 * ticket was found. "USRBLOCK" means ONLYOWNER is "S" and CODIGOUSUARIO did not create the
		 * ticket. "TERMBLOCK" means another non-empty owner holds it.
		 */
		public Object TakeTicket(String Caja, Integer Codigo, String who, String ONLYOWNER, String CODIGOUSUARIO)
		{
			Object RESULT;
			sdTicket TPARKED = GetParkedTicket(Caja, Codigo, true);
			if (TPARKED != null) {
				if (pBasics.isEquals(ONLYOWNER,"S")) {
					if (!pBasics.isEquals(TPARKED.GetCabecera().getUsuarioCreacion(),CODIGOUSUARIO)) {
						return "USRBLOCK";
					}
				}
				if (!pBasics.isEquals(TPARKED.GetCabecera().getOwner(), who)
						&& pBasics.isNotNullAndEmpty(TPARKED.GetCabecera().getOwner())) {
					RESULT = "TERMBLOCK";
				} else {
					// An empty owner, or the same owner, lets the caller claim the ticket, and the
					// new owner is saved straight away.
					TPARKED.GetCabecera().setOwner(who);
					SaveTicketOwner(TPARKED);
					RESULT = TPARKED;
				}
			} else {
				RESULT = "NOTEXIST";
			}

			return RESULT;
		}

	}

}
