package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cTicket
{

	/*-----------------------------------------------------------------------*/
	/* CONTEXTOS																 */
	/*-----------------------------------------------------------------------*/
	public class zTicket {

		public String ConnectionId = "main";

		/**
		 * Reuses the given ticket object: all its child collections are emptied, each under its
		 * own lock, then refilled from the database. A null ticket does nothing.
		 */
		public void GetTicketByCodigoOver(sdTicket ticket, String codigoCaja, Integer codigo) {

			if (ticket != null) {

				ticket.Freeze();

				synchronized (ticket.lineasLockObject) {
					for (sdTicketLinea TL : ticket.GetLineasTicket()){
						// Supplement taxes are cleared before the supplement list itself, since
						// the supplement lines can no longer be reached once that list is empty.
						for (sdTicketLinea TLS:TL.getSuplementos()){
							TLS.getImpuestos().clear();	
						}
						synchronized(ticket.suplementosLockObject) {
							TL.getSuplementos().clear();
						}							
						synchronized(ticket.modificadoresLockObject) {
							TL.getModificadores().clear();
						}							
						synchronized(ticket.impuestosLineasLockObject) {
							TL.getImpuestos().clear();	
						}
					}
				}

				synchronized(ticket.lineasLockObject) {
					ticket.GetLineasTicket().clear();	
				}

				synchronized(ticket.impuestosTicketLockObject) {
					ticket.GetImpuestosTicket().clear();
				}

				synchronized(ticket.pagosLockObject) {
					ticket.GetPagosTicket().clear();
				}

				synchronized(ticket.descuentosLockObject) {
					ticket.GetDtosTicket().clear();
				}

				synchronized(ticket.infoextraLockObject) {
					ticket.GetInfoExtraTicket().clear();	
				}

				ticket.UnFreeze();

				// Reload the cleared ticket from the database
				GetTicketByCodigoInternal(ticket, codigoCaja, codigo);				

			}


		}

		public int GetNumTicketsByPuesto(String zona, String puesto) {

			int VALOR = 0;

			// Any failure counts as zero tickets, so a result of 0 can also mean the query failed.
			try {

				gsGenericDataSource gds_CabeceraTicket;

				gds_CabeceraTicket = new gsGenericDataSource(null);
				gds_CabeceraTicket.setIsReadOnly(true);
				gds_CabeceraTicket.setConnectionId(ConnectionId);
				// Only tickets with Estado 'P' in the given zone and puesto are counted.
				gds_CabeceraTicket.setQuery("SELECT count(*) FROM td_CabecerasTicket where " +
						"Zona = '" + pBasics.Normalize(zona) + "' " +
						"and Puesto = '" + pBasics.Normalize(puesto) + "' " +
						"and Estado = 'P'");

				gds_CabeceraTicket.ActivateDataConnection(false);

				if (gds_CabeceraTicket.GetCursor().getCount() > 0)
				{
					gds_CabeceraTicket.GetCursor().moveToFirst();
					VALOR = gds_CabeceraTicket.GetCursor().getInt(0);
				}

				gds_CabeceraTicket.CloseDataConnection();
				gds_CabeceraTicket.Destroy();

			}
			catch (Exception ex)
			{
				//Por si falla la consulta, entonces no se añade numero
				VALOR = 0;
			}

			return VALOR;

		}

		public sdTicket GetTicketByCodigo(String codigoCaja, Integer codigo) {

			sdTicket ticket = new sdTicket();

			// Returns null rather than an empty ticket when loading fails.
			if (GetTicketByCodigoInternal(ticket,codigoCaja,codigo) == null) {
				ticket = null;
			}

			return ticket;

		}
	}

}
