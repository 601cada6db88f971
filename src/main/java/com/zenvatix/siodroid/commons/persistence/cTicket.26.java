package com.zenvatix.siodroid.commons.persistence;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("unused")
public class cTicket
{
	enum REGIONS{
        Default,Honduras, Colombia
    }

	/**
	 * CrearNuevoTicket declares a local of the same name, so it never reads or sets this field.
	 */
	public static gsGenericDataSource gds_Zonas;

    public interface OnAbonarTicketListener {
        void onAmmendTicket(sdTicket original, sdTicket ammend, sdTicket abono);
    }

    public class zTicket {
        public ArrayList<sdTicket> TicketsAparcados;
        public String ConnectionId = "main";

        /**
         * Returns the parked sdTicket on success, otherwise one of the strings "USRBLOCK",
         * "TERMBLOCK" or "NOTEXIST", so callers must check the type before casting. Only a
         * successful take writes the new owner to the database.
         */
        public Object TakeTicketByPuestoAndLock(String Zona, String Puesto, String who, String ONLYOWNER, String CODIGOUSUARIO){
            Object ret = null;
            sdTicket ticketAparcado = GetParkedTicketByPuesto(Zona, Puesto, true);
            ret = ticketAparcado;
            if (ret != null) {
                //Solo el usuario que creó el tk puede continuar si ONLYOWNER = "S"
                if (pBasics.isEquals(ONLYOWNER,"S") && !pBasics.isEquals(ticketAparcado.GetCabecera().getUsuarioCreacion(), CODIGOUSUARIO)){
                    //FAILS !!!!
                    ret = "USRBLOCK";
                } else if (!pBasics.isEquals(ticketAparcado.GetCabecera().getOwner(), who) && pBasics.isNotNullAndEmpty(ticketAparcado.GetCabecera().getOwner())){
                    //FAILS !!!!
                    ret = "TERMBLOCK";
                } else {
                    ticketAparcado.GetCabecera().setOwner(who);
                    SaveTicketOwner(ticketAparcado);
                }
            } else {
                ret = "NOTEXIST";
            }
            return ret;
        }

        /**
         * Looks the ticket up without taking ownership. It returns the sdTicket or the string
         * "NOTEXIST".
         */
        public Object TakeTicketByPuesto(String Zona, String Puesto){
            Object ret = null;
            sdTicket ticketAparcado = GetParkedTicketByPuesto(Zona, Puesto, true);
            ret = ticketAparcado;
            if (ret == null){
                //FAILS NOT EXIST!!!!
                ret = "NOTEXIST";
            }
            return ret;
        }
        public sdTicket TakeTicket(String Caja, Integer Codigo, String who, sdTicket Ticket)
        {
            //Devuelvo null si el ticket no existe

            sdTicket ret = null;

            // A ticket passed in is used as is, with no lookup. Null is returned only when the
            // lookup also finds nothing.
            if(Ticket == null)
                Ticket = GetParkedTicket(Caja, Codigo, true);

            if(Ticket != null)
            {
                Ticket.GetCabecera().setOwner(who);
                SaveTicketOwner(Ticket);
                ret = Ticket;
            }

            return ret;
        }

        /**
         * Sets the owner only on the returned object and writes nothing to the database.
         */
        public void TakeTicketNoSave(String Caja, Integer Codigo, String who)
        {
            sdTicket Ticket = GetParkedTicket(Caja, Codigo, true);

            if(Ticket != null)
            {
                Ticket.GetCabecera().setOwner(who);
            }
        }

        public void UntakeTicket(String Caja, Integer Codigo)
        {
            sdTicket Ticket = GetParkedTicket(Caja, Codigo, true);

            if(Ticket != null)
            {
                // An empty owner frees the ticket for any terminal in TakeTicketByPuestoAndLock.
                Ticket.GetCabecera().setOwner("");
                NombreMesa(Ticket);
                SaveTicketOwner(Ticket);
            }
            else
            {
                // When the ticket is not among the parked ones, the ticket found by till and code
                // is saved instead, without clearing its owner.
                SaveTicketOwner(GetTicketByCodigo(Caja, Codigo));
            }
        }

        /**
         * Replaces every entry with the same till and ticket number. A ticket with no match is not
         * added.
         */
        public void SetParkedTicket(sdTicket ticket)
        {
            for (int i=0; i< TicketsAparcados.size(); i++)
            {
                if(ticket.GetCabecera().getCaja().equals(TicketsAparcados.get(i).GetCabecera().getCaja())
                        && ticket.GetCabecera().getNumticket().equals(TicketsAparcados.get(i).GetCabecera().getNumticket()))
                    TicketsAparcados.set(i, ticket);
            }
        }

        public sdTicket CrearNuevoTicket(String Usuario, String Mesa) {
            String _ZONA = "";
            String _PUESTO = "";
            String _PUESTO_NOMBRE = "";
            String _TARIFA = "";

            //Obtengo información del puesto
            gsGenericDataSource gds_Puestos = new gsGenericDataSource(null);
            gds_Puestos.setConnectionId("main");
            gds_Puestos.setQuery("SELECT * FROM tm_PuestosConsumo WHERE Codigo ="+DatabaseUtils.sqlEscapeString(String.valueOf(Mesa)));
            gds_Puestos.ActivateDataConnection();
            gds_Puestos.GetCursor().moveToFirst();
            // If Mesa matches no row in tm_PuestosConsumo, the zone, post, name and rate all stay
            // empty.
            if(gds_Puestos.GetCursor().getCursor().getCount() >0){
                _ZONA = gds_Puestos.GetCursor().getCursor().getString(gds_Puestos.GetCursor().getCursor().getColumnIndex("Zona_Codigo"));
                _PUESTO = gds_Puestos.GetCursor().getCursor().getString(gds_Puestos.GetCursor().getCursor().getColumnIndex("Codigo"));
                _PUESTO_NOMBRE =  gds_Puestos.GetCursor().getCursor().getString(gds_Puestos.GetCursor().getCursor().getColumnIndex("Nombre"));
                // Default rate when the post exists but its zone has no row in tm_Zonas.
                _TARIFA = "1";
                //Obtengo tarifa de la zona del puesto
                gsGenericDataSource gds_Zonas = new gsGenericDataSource(null);
                gds_Zonas.setConnectionId("main");
                gds_Zonas.setQuery("SELECT * FROM tm_Zonas WHERE Codigo ="+DatabaseUtils.sqlEscapeString(String.valueOf(_ZONA)));
                gds_Zonas.ActivateDataConnection();
                gds_Zonas.GetCursor().moveToFirst();
                if(gds_Zonas.GetCursor().getCursor().getCount() >0){
                    _TARIFA= gds_Zonas.GetCursor().getCursor().getString(gds_Zonas.GetCursor().getCursor().getColumnIndex("Tarifa"));
                }
                gds_Zonas.CloseDataConnection();
                gds_Zonas.Destroy();
            }
            gds_Puestos.CloseDataConnection();
            gds_Puestos.Destroy();

            //Construyo el nuevo ticket
            sdTicket ticket = new sdTicket();
            // All header fields are set between Freeze and UnFreeze, so new setter calls belong
            // inside this pair.
            ticket.GetCabecera().Freeze();
            String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
            // An empty or missing CAJA setting falls back to till "01".
            if (!pBasics.isNotNullAndEmpty(CAJA))
                CAJA = "01";
            ticket.GetCabecera().setCaja(CAJA);
            // The ticket number comes from NextTicket for this till, so it depends on the same
            // till value that is stored.
            ticket.GetCabecera().setNumticket(NextTicket(CAJA));
            ticket.GetCabecera().setEstado("P");
            ticket.GetCabecera().setTipo("N");
            ticket.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));
            ticket.GetCabecera().setUsuarioCreacion(Usuario);
            ticket.GetCabecera().setUsuarioCreacion_Nombre("");
            ticket.GetCabecera().setUsuarioCreacion_Foto(null);
            ticket.GetCabecera().setTarifa(_TARIFA);
            ticket.GetCabecera().setTarifa_Nombre("");
            ticket.GetCabecera().setComensales(1);
            ticket.GetCabecera().setPuesto(_PUESTO);
            ticket.GetCabecera().setPuesto_Nombre(_PUESTO_NOMBRE);
            ticket.GetCabecera().setZona(_ZONA);
            ticket.GetCabecera().UnFreeze();

            //Guardo el ticket en la BB.DD.
            SaveTicket(ticket);

            // The ticket is added to the parked list only after SaveTicket has stored it.
            TicketsAparcados.add(ticket);

            return ticket;
        }

        class DtosImp {
            String COD_IMP;
            TicketData.ReceiptLegData LEG_IMP;
        }

        /**
         * Holds the original and the replacement payment data side by side.
         */
        public class VoidInfoPayment{
            public PaymentStructCommon infopaymentOriginal;
            public PaymentStructCommon infopaymentNew;
        }

        public class cConsolidarStockInfo {
            String articulo;
            Float unidades;
            Integer numero;
            String caja;
            String fecha;
        }

        public class cConsolidarStock extends AsyncTask<cConsolidarStockInfo, String, Boolean>
        {
            cConsolidarStockInfo INFO;

            Float UNIDADES;

            @Override
            protected Boolean doInBackground(cConsolidarStockInfo... arg0) {

                // Only the first argument is processed, and any others passed to execute are
                // ignored.
                INFO = arg0[0];

                return RunThread();
            }

            private Boolean RunThread() {
                Log.d("SIODROID", "IN STOCK THREAD");
                //IMPUTO STOCKS POR TICKET !!!!
                String articulo=INFO.articulo;
                Float unidades=INFO.unidades;
                Integer numero=INFO.numero;
                String caja=INFO.caja;
                String fecha=INFO.fecha;

                ContentValues _ARTICULO = cTicket.SetArticuloUVendidas(articulo, unidades);
                //SOLO SI HEMOS INTENTADO CONSOLIDAR EL PRODUCTO
                if (_ARTICULO != null){
                    gsGenericDataSource gds_ImputarStocks = new gsGenericDataSource(null);
                    gds_ImputarStocks.setIsReadOnly(true);
                    gds_ImputarStocks.setConnectionId(ConnectionId);

                    gds_ImputarStocks.setQuery("SELECT * FROM td_StocksMovimientos where Clase = 'TK' and Caja = '"+pBasics.Normalize(caja)+"' and NumeroDocumento = "+numero+" and Articulo = '"+pBasics.Normalize(articulo)+"'");
                    gds_ImputarStocks.ActivateDataConnection(false);
                    // There is one TK movement row per till, ticket number and article. A later
                    // call for the same key adds to Unidades instead of inserting a second row, so
                    // sending the same units twice counts them twice.
                    if(gds_ImputarStocks.GetCursor().getCursor().getCount() >0) {
                        gds_ImputarStocks.GetCursor().moveToFirst();
                        ContentValues OROW = pBasics.getRecord(gds_ImputarStocks.GetCursor().getCursor());

                        // The new units are added to the stored units, and the record's other
                        // columns are written back unchanged.
                        OROW.put("Unidades", OROW.getAsFloat("Unidades") + unidades);
                        gds_ImputarStocks.Modify("td_StocksMovimientos", OROW, "Clase = 'TK' and Caja = ? and NumeroDocumento = ? and Articulo = ?", new String[]{pBasics.Normalize(caja), String.valueOf(numero), pBasics.Normalize(articulo)});

                        gds_ImputarStocks.RefreshCursor();
                    }
                    else{
                        //CREAMOS LOS REGISTROS
                        ContentValues ROW = new ContentValues();
                        ROW.put("Clase", "TK");
                        ROW.put("Caja", pBasics.Normalize(caja));
                        ROW.put("NumeroDocumento", numero);
                        ROW.put("Fecha", fecha);
                        ROW.put("Articulo", pBasics.Normalize(articulo));
                        ROW.put("Unidades", unidades);

                        gds_ImputarStocks.Insert("td_StocksMovimientos", ROW);
                        gds_ImputarStocks.RefreshCursor();
                    }

                    gds_ImputarStocks.CloseDataConnection();
                    gds_ImputarStocks.Destroy();
                }
                //END IMPUTO STOCKS POR TICKET !!!!

                //RECALCULO EL STOCK DEL ARTICULO CON ESTOS MOVIMIENTOS
                String OriginDate = "19800101000000";
                // With no IN movement the origin stays at this early value, so every movement of
                // the article is summed. Fecha is compared as text, which only orders correctly
                // while dates keep this fixed 14-digit form.
                Float Acumulado = 0f;

                gsGenericDataSource gds_Stocks = new gsGenericDataSource(null);
                gds_Stocks.setIsReadOnly(true);
                gds_Stocks.setConnectionId(ConnectionId);
                gds_Stocks.setQuery("SELECT max(Fecha) FROM td_StocksMovimientos where Articulo = '"+pBasics.Normalize(articulo)+"' and Clase = 'IN'");
                gds_Stocks.ActivateDataConnection(false);
                gds_Stocks.GetCursor().moveToFirst();
                if(gds_Stocks.GetCursor().getCursor().getCount() >0 && !(gds_Stocks.GetCursor().getCursor().isNull(0))){
                    String DTM = gds_Stocks.GetCursor().getCursor().getString(0);
                    OriginDate = DTM;
                }
                gds_Stocks.CloseDataConnection();
                gds_Stocks.Destroy();

                gsGenericDataSource gds_Stocks1 = new gsGenericDataSource(null);
                gds_Stocks1.setIsReadOnly(true);
                gds_Stocks1.setConnectionId(ConnectionId);
                // Total stock is the IN sum, plus the AC sum, minus the TK sum, all from
                // OriginDate onward. For example, IN 10 at the origin, AC +2 and TK 3 after it
                // give 9. IN rows stamped exactly at the latest date are included because the test
                // is >=.
                gds_Stocks1.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '"+pBasics.Normalize(articulo)+"' and Clase = 'IN' and Fecha >= '"+OriginDate+"'");
                gds_Stocks1.ActivateDataConnection(false);
                gds_Stocks1.GetCursor().moveToFirst();
                if(gds_Stocks1.GetCursor().getCursor().getCount() >0 && !(gds_Stocks1.GetCursor().getCursor().isNull(0))){
                    Float DTD = gds_Stocks1.GetCursor().getCursor().getFloat(0);
                    Acumulado = Acumulado + DTD;
                }
                gds_Stocks1.CloseDataConnection();
                gds_Stocks1.Destroy();

                gsGenericDataSource gds_Stocks2 = new gsGenericDataSource(null);
                gds_Stocks2.setIsReadOnly(true);
                gds_Stocks2.setConnectionId(ConnectionId);
                gds_Stocks2.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '"+pBasics.Normalize(articulo)+"' and Clase = 'AC' and Fecha >= '"+OriginDate+"'");
                gds_Stocks2.ActivateDataConnection(false);
                gds_Stocks2.GetCursor().moveToFirst();
                if(gds_Stocks2.GetCursor().getCursor().getCount() >0 && !(gds_Stocks2.GetCursor().getCursor().isNull(0))){
                    Float DTE = gds_Stocks2.GetCursor().getCursor().getFloat(0);
                    Acumulado = Acumulado + DTE;
                }
                gds_Stocks2.CloseDataConnection();
                gds_Stocks2.Destroy();

                gsGenericDataSource gds_Stocks3 = new gsGenericDataSource(null);
                gds_Stocks3.setIsReadOnly(true);
                gds_Stocks3.setConnectionId(ConnectionId);
                gds_Stocks3.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '"+pBasics.Normalize(articulo)+"' and Clase = 'TK' and Fecha >= '"+OriginDate+"'");
                gds_Stocks3.ActivateDataConnection(false);
                gds_Stocks3.GetCursor().moveToFirst();
                if(gds_Stocks3.GetCursor().getCursor().getCount() >0 && !(gds_Stocks3.GetCursor().getCursor().isNull(0))){
                    Float DTF = gds_Stocks3.GetCursor().getCursor().getFloat(0);
                    Acumulado = Acumulado - DTF;
                }
                gds_Stocks3.CloseDataConnection();
                gds_Stocks3.Destroy();

                gsGenericDataSource gds_Stocks4 = new gsGenericDataSource(null);
                gds_Stocks4.setIsReadOnly(true);
                gds_Stocks4.setConnectionId(ConnectionId);
                gds_Stocks4.setQuery("SELECT * FROM td_Stocks where Articulo = '"+pBasics.Normalize(articulo)+"'");
                gds_Stocks4.ActivateDataConnection(false);

                // td_Stocks holds one row per article. It is inserted the first time, and
                // afterwards its Unidades is overwritten with the recalculated total rather than
                // adjusted.
                if(gds_Stocks4.GetCursor().getCursor().getCount() <= 0){
                    //CREAMOS EL REGISTRO
                    ContentValues ROW = new ContentValues();
                    ROW.put("Articulo", articulo);
                    ROW.put("Unidades", Acumulado);

                    gds_Stocks4.Insert("td_Stocks", ROW);
                } else {
                    //MODIFICAMOS EL REGISTRO
                    gds_Stocks4.GetCursor().moveToFirst();
                    ContentValues ROW  = pBasics.getRecord(gds_Stocks4.GetCursor().getCursor());

                    ROW.put("Unidades", Acumulado);
                    gds_Stocks4.Modify("td_Stocks", ROW, "Articulo = ?", new String[] {pBasics.Normalize(articulo)});
                }
                gds_Stocks4.RefreshCursor();
                gds_Stocks4.CloseDataConnection();
                gds_Stocks4.Destroy();

                // Keeps the recalculated total on the task, where it can be read after the work
                // finishes.
                UNIDADES = Acumulado;

                Log.d("SIODROID", "OUT STOCK THREAD");

                // Always reports success. Nothing in this method returns false.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                Log.i("cSincronizar", "onPostExecute()");
            }
        }
    }

    private static class SavingTicket
    {
        public String CAJA;
        public int TICKET;
    	/**
    	 * Starts at 1 rather than 0.
    	 */
    	public int ELEMENTOS = 1;
    	public Object SingletonSaveTicket = new Object();

    	public SavingTicket() {}
    }

    public class cStocksResult
    {
    	public String Articulo;
    	public Float Unidades;
    }
    
    public class InfoArticulo
    {
    	private String codigo;
    	private String nombre;
    	private byte[] imagen;
    	private Float stockmin;
    	private Float stockactual;
    	
    	public String getCodigo() { return this.codigo; }
    	public void setCodigo(String value) { this.codigo = value; }
    	
    	public String getNombre() { return this.nombre; }
    	public void setNombre(String value) { this.nombre = value; }

		public byte[] getImagen() {
			return imagen;
		}

		public void setImagen(byte[] imagen) {
			this.imagen = imagen;
		}

		public Float getStockmin() {
			return stockmin;
		}

		public void setStockmin(Float stockmin) {
			this.stockmin = stockmin;
		}

		public Float getStockactual() {
			return stockactual;
		}

		public void setStockactual(Float stockactual) {
			this.stockactual = stockactual;
		}
    }
    
    public class ArticulosTarifas
    {
    	private String codigo;
    	private String nombre;
    	
    	public String getCodigo() { return this.codigo; }
    	public void setCodigo(String value) { this.codigo = value; }
    	
    	public String getNombre() { return this.nombre; }
    	public void setNombre(String value) { this.nombre = value; }
    }
    
    public class ArticulosPage
    {
    	private String familia;
    	private ArrayList<InfoArticulo> articulosCollection = new ArrayList<InfoArticulo>();
    	
    	public ArrayList<InfoArticulo> getArticulosCollection() { return this.articulosCollection; }
    	public void setArticulosCollection(ArrayList<InfoArticulo> value) { this.articulosCollection = value; }
    	
    	public String getFamilia() { return this.familia; }
    	public void setFamilia(String value) { this.familia = value; }
    }

	public static class CBARPORPESOINFO{
		/**
		 * Invalid by default. The code, units and price stay null until they are filled in.
		 */
		public Boolean isValid = false;
		public String codigo = null;
		public Float unidades = null;
		public Float precio = null;
	}

	public static class ImpuestoIva{
		String iva;
		ContentValues values;
	}

	public static class TarifaIva{
		String iva;
		String tarifa;
	}

    private enum PrintKind{ Ticket, Proforma }

    public enum voucherKindEnum{ merchantCopy, cardholderCopy, bothCopy}

    public static class PaymentStructCommon
    {
        public Date transactionTime;
        /**
         * String fields start empty rather than null. The signature and transactionTime have no
         * default.
         */
        public String terminalID = "";
        public String merchantID = "";
        public String carholderType = "";
        public String carholderName = "";
        public String carholderNumber = "";
        public String carholderExpires = "";
        public Bitmap carholderSignature = null;
        public String transactionAmount = "";
        public String traceNumber = "";
        public String referenceNumber = "";
        public String authCode = "";
        public String RRN = "";
        public String AID = "";
        public String transactionStringDate = "";
        public String transactionStringTime = "";
        public String cardBrand = "";
        public String transactionType = "";
        public String transactionResult = "";
        public String entryMethod = "";
        public String purchaseSequence = "";
        public String transactionSymbol = "";
        public boolean onlyAuth = false;
        public String infoExtra = "";
    }
}
