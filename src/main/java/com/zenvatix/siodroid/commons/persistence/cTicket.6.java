package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import java.util.Date;
import java.util.List;

public class cTicket
{
   public class zTicket
   {

      public String ConnectionId = "main";

      public Boolean SaveTicketOwner(sdTicket ticket)
      {
         {
            if (ticket == null)
               return false;
            // Only tickets in state "P" keep their owner
            String F = "";
            if ("P".equals(ticket.GetCabecera().getEstado()))
               F = ticket.GetCabecera().getOwner();
            else
               F = "";

            // The timestamp goes on the ticket first so the in-memory header and the stored row
            // hold the same value.
            ticket.GetCabecera().setFechaModificacion(pBasics.getFieldFromDate(new Date()));
            gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
            gds_CabeceraTicket.setConnectionId(this.ConnectionId);
            gds_CabeceraTicket.ActivateDataConnection(false);
            ContentValues CV = new ContentValues();
            CV.put("Owner", F);
            CV.put("NombreParking", ticket.GetCabecera().getNombreParking());
            CV.put("FechaModificacion", ticket.GetCabecera().getFechaModificacion());

            // Only Owner, NombreParking and FechaModificacion change, on the row matched by the
            // normalized Caja and the ticket number as Codigo.
            gds_CabeceraTicket.Modify("td_CabecerasTicket", CV, "Caja = ? and Codigo = ?", new String[] { pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket()) });
            gds_CabeceraTicket.CloseDataConnection();
            gds_CabeceraTicket.Destroy();

            return true;
         }
      }

      public Boolean AddTicketInfoExtra(String CAJA, Integer CODIGO, List<sdTicketInfoExtra> INFOEXTRA)
      {
         // A null list writes nothing and still counts as success; an empty list opens and commits
         // an empty transaction.
         if (INFOEXTRA == null)
            return true;
         gsGenericDataSource gds_InfoExtraTicket = new gsGenericDataSource(null);
         gds_InfoExtraTicket.setConnectionId(this.ConnectionId);
         gds_InfoExtraTicket.ActivateDataConnection(false);
         gds_InfoExtraTicket.StartTransaction();
         ContentValues ROWP = null;
         for (sdTicketInfoExtra IE : INFOEXTRA)
         {
            // Deleting the row for this Clase first keeps one value per class for the ticket; if
            // the list repeats a Clase, the last entry wins.
            gds_InfoExtraTicket.Delete("td_InfoExtraTicket", "CodigoCaja = ? and CodigoTicket = ? and Clase = ?", new String[] { pBasics.Normalize(CAJA), String.valueOf(CODIGO), IE.getClase() });
            ROWP = new ContentValues();
            ROWP.put("CodigoCaja", CAJA);
            ROWP.put("CodigoTicket", CODIGO);
            ROWP.put("Clase", IE.getClase());
            ROWP.put("Valor", IE.getValor());
            gds_InfoExtraTicket.Insert("td_InfoExtraTicket", ROWP);
         }
         gds_InfoExtraTicket.CommitTransaction();
         gds_InfoExtraTicket.CloseDataConnection();
         gds_InfoExtraTicket.Destroy();
         return true;
      }

      public Boolean SaveTicket(sdTicket ticket)
      {
         // Defaults to updating stock.
         return SaveTicket(ticket, true);
      }

      public Boolean SaveTicket(sdTicket ticket, boolean actualizastock)
      {
         return SaveTicket(ticket, actualizastock, true);
      }

   }

}
