package com.zenvatix.siodroid.commons.persistence;
import android.content.ContentValues;
import android.database.Cursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.data.database.gsGenericDataLogger;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import java.util.ArrayList;

/**
 * Static lookup helpers for ticket handling. The gds_ sources and both IVA caches are shared by
 * every caller.
 */
public class cTicket {
	
	public static gsGenericDataSource gds_Zonas = null;
	public static gsGenericDataSource gds_Puestos = null;
	public static gsGenericDataSource gds_Descuentos = null;
	public static gsGenericDataSource gds_Impuestos = null;
	public static gsGenericDataSource gds_Tarifas = null;
	public static gsGenericDataSource gds_FormasDePago = null;
	public static gsGenericDataSource gds_Usuarios = null;
	public static gsGenericDataSource gds_Empresa = null;
	public static gsGenericDataSource gds_TipoPackValues = null;
	public static gsGenericDataSource gds_Modificadores = null;
	
	/**
	 * Created lazily by the clear and get methods, so it may be null before first use.
	 */
	public static ArrayList<TarifaIva> TarifasIva = null;
	public static class TarifaIva extends Object {
		String tarifa;
		String iva;
	}
	public static ArrayList<ImpuestoIva> ImpuestosIva = null;
	public static class ImpuestoIva extends Object {
		String iva;
		ContentValues values;
	}


	public static class CBARPORPESOINFO
	{
		public Boolean isValid = false;
		public String codigo = null;
		public Float unidades = null;
		public Float precio = null;
	}
	
	/**
	 * Only 13-character strings with a correct check digit are decoded. Anything else, including
	 * null, non-digits or a prefix outside 20 to 29, returns an object with isValid false.
	 * Exceptions are swallowed, so callers must check isValid rather than catch errors.
	 */
	public static CBARPORPESOINFO descomponeCodigoBarras(String CODIGO){
		CBARPORPESOINFO RR = new CBARPORPESOINFO();
		
		if (CODIGO == null) return RR;
		if (CODIGO.length() != 13) return RR;

		try {
			String UCKD = CalculateChecksumDigit(CODIGO.substring(0, 12));
			
			if (!pBasics.isEquals(UCKD, CODIGO.substring(12,13))) return RR;

			try {
				switch (Integer.parseInt(CODIGO.substring(0,2)))
				{
					case  20:
						case  21:
						case  22:
						case  23:
						case  24:
							
							RR.isValid = true;
							// Digits 3 to 7 are the article code, with leading zeros removed. The
							// lookahead keeps one zero, so "00000" becomes "0", not "", and
							// "01234" becomes "1234".
							RR.codigo = CODIGO.substring(2,7).replaceFirst("^0+(?!$)", "");
							// Digits 8 to 12 are a price in hundredths: "01250" gives 12.50. The
							// unidades field stays null.
							RR.precio = Float.valueOf(CODIGO.substring(7,12))/100f;
							
							break;
					case  25:
						case  27:
						case  29:

							RR.isValid = true;
							RR.codigo = CODIGO.substring(2,7).replaceFirst("^0+(?!$)", "");
							// For prefixes 25, 27 and 29, digits 8 to 12 are a quantity in
							// thousandths: "01250" gives 1.25. The precio field stays null.
							RR.unidades = Float.valueOf(CODIGO.substring(7,12))/1000f;
							
							break;
					case  26:
						case  28:

							RR.isValid = true;
							RR.codigo = CODIGO.substring(2,7).replaceFirst("^0+(?!$)", "");
							RR.precio = Float.valueOf(CODIGO.substring(7,12))/100f;
							
							break;
				}
			} catch(Exception EE){
				
			}
		} catch(Exception EE){
			
		}

		return RR;

	}
	
	/**
	 * EAN-13 check digit of 12 digits. Even 1-based positions weigh 3 and odd ones weigh 1. For
	 * "400638133393" the odd positions sum to 20 and the even ones to 23*3=69, so the total is 89
	 * and the result is (10-9)%10 = 1. A non-digit throws NumberFormatException.
	 */
	private static String CalculateChecksumDigit(String CODIGO){


		String sTemp = CODIGO;
		int iSum = 0;
		int iDigit = 0;

		// Calculate the checksum digit here.
		for (int i = sTemp.length(); i >= 1; i--)
		{
			iDigit = Integer.parseInt(sTemp.substring(i - 1, i));
			if (i % 2 == 0)
			{
				iSum += iDigit * 3;
			}
			else
			{
				iSum += iDigit * 1;
			}
		}

		// The outer %10 turns a sum that is already a multiple of 10 into digit 0 rather than 10.
		int iCheckSum = (10 - (iSum % 10)) % 10;
		
		return String.valueOf(iCheckSum);

	}
	
	/**
	 * Records the drawer opening in the action log, under the current user and training flag, and
	 * in the system log.
	 */
	public static void AddCashDrawerOpenAction()
	{

		gsGenericDataLogger.addActionLog("CDRA", "O", cCore._CodigoUsuario, cCore._TrainingUsuario);
		
		pLogger.AddSimpleEntry(pLogger.EntryKind.System, "CASH DRAWER", "Open action");
		
	}

	/**
	 * Till code from config. It falls back to "01" when the setting is null or empty.
	 */
	public static String Get_Caja() {
		
		String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
		
		if (!pBasics.isNotNullAndEmpty(CAJA)) {
			
			CAJA = "01";
			
		}
		
		return CAJA;
		
	}

	/**
	 * Next part number for one till: max(Codigo)+1 over that till's rows. If there are none, max
	 * is NULL and the result is 1. Training parts are counted in the separate "training"
	 * connection, so the two series never share numbers.
	 */
	public static Float NextParte(String Caja, Boolean Training) {
		
		gsGenericDataSource gds_CabeceraParte = new gsGenericDataSource(null);
		
		if (!Training)
			gds_CabeceraParte.setConnectionId("main");
		else 
			gds_CabeceraParte.setConnectionId("training");
	
		gds_CabeceraParte.setQuery("SELECT max(Codigo) FROM td_CabecerasParte where Caja = '" + pBasics.Normalize(Caja) + "'");
		gds_CabeceraParte.ActivateDataConnection(false);
		
		Float numero = 0f;
		if (gds_CabeceraParte.GetCursor().getCursor().getCount()>0) {
			
			gds_CabeceraParte.GetCursor().moveToFirst();
			
			if (gds_CabeceraParte.GetCursor().getCursor().isNull(0)) {
			
				numero = 0f;
			
			} else {
			
				numero = gds_CabeceraParte.GetCursor().getCursor().getFloat(0);
			
			}
			
		} 
		
		numero = numero + 1;
		
		gds_CabeceraParte.CloseDataConnection();
		gds_CabeceraParte.Destroy();
		
		return numero;
		
	}

	/**
	 * Requires all ten static sources to be non-null. It sets them to null afterwards, so they
	 * must be assigned again before ReloadDatabaseConnections or another close.
	 */
	public static void CloseDatabaseConnections() {
		
		gds_Zonas.CloseDataConnection();
		gds_Zonas.Destroy();
		gds_Zonas = null;
		
		gds_Puestos.CloseDataConnection();
		gds_Puestos.Destroy();
		gds_Puestos = null;
		
		gds_Impuestos.CloseDataConnection();
		gds_Impuestos.Destroy();
		gds_Impuestos = null;
		
		gds_Descuentos.CloseDataConnection();
		gds_Descuentos.Destroy();
		gds_Descuentos = null;
		
		gds_Tarifas.CloseDataConnection();
		gds_Tarifas.Destroy();
		gds_Tarifas = null;
		
		gds_FormasDePago.CloseDataConnection();
		gds_FormasDePago.Destroy();
		gds_FormasDePago = null;
		
		gds_Usuarios.CloseDataConnection();
		gds_Usuarios.Destroy();
		gds_Usuarios = null;
		
		gds_Empresa.CloseDataConnection();
		gds_Empresa.Destroy();
		gds_Empresa = null;
		
		gds_TipoPackValues.CloseDataConnection();
		gds_TipoPackValues.Destroy();
		gds_TipoPackValues = null;
		
		gds_Modificadores.CloseDataConnection();
		gds_Modificadores.Destroy();
		gds_Modificadores = null;
		
	}

	/**
	 * Requeries every shared source in place. It assumes all of them have been assigned.
	 */
	public static void ReloadDatabaseConnections() {
		
		gds_Tarifas.RefreshCursor();
		gds_Descuentos.RefreshCursor();
		gds_Impuestos.RefreshCursor();
		gds_Zonas.RefreshCursor();
		gds_Puestos.RefreshCursor();
		gds_FormasDePago.RefreshCursor();
		gds_Usuarios.RefreshCursor();
		gds_Empresa.RefreshCursor();
		gds_TipoPackValues.RefreshCursor();
		gds_Modificadores.RefreshCursor();
		
	}
	
	/**
	 * Refreshes only the discounts. Use it when nothing else needs requerying.
	 */
	public static void ReloadDatabaseConnectionsMini() {
		
		gds_Descuentos.RefreshCursor();
		
	}
	
	/**
	 * Automatic tip amount, or 0 when tips are off, not in automatic mode, the ticket is null, or
	 * a config value fails to parse. For example, importe 40 and TIPS_PORCENTAJE "10" give 4.0. A
	 * ticket with fewer diners than TIPS_COMENSALES gets no tip.
	 */
	public static double GetPropina(sdTicketCabecera TICKET) {

		if (TICKET == null) return 0;
		
		if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S")) return 0;
		
		if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) return 0;
		
		gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
		
		String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
		
		String MESAS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
		
		String s1 = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES"); 
		
		try {

			int nCom = Integer.parseInt(s1);

			if (TICKET.getComensales().intValue()< nCom) return 0;
			
			Float F1 = TICKET.getImporte();
			
			Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);
			
			Float F3 = F1*F2/100;
			
			// A TIPS_SOLOMESAS value of "N" tips every ticket. Any other value tips only tickets
			// that have a puesto.
			if (pBasics.isEquals(MESAS_ANTERIOR, "N")) return F3;
			
			if (pBasics.isNotNullAndEmpty(TICKET.getPuesto())) return F3;

		} catch(Exception EE){
			return 0;
		}
		
		return 0;
		
	}

	public static ContentValues GetClienteByCodigo(String codigo) {

		gsGenericDataSource gds_Clientes = new gsGenericDataSource(null);
		gds_Clientes.setIsReadOnly(true);
		gds_Clientes.setConnectionId("main");
		gds_Clientes.setQuery("SELECT * FROM tm_Clientes where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Clientes.ActivateDataConnection(false);
				
		ContentValues RR = null;
		
		if (gds_Clientes.GetCursor().getCursor().getCount()>0) {
			
			gds_Clientes.GetCursor().moveToFirst();

			RR = pBasics.getRecord(gds_Clientes.GetCursor().getCursor());
			
		}
		
		gds_Clientes.CloseDataConnection();
		gds_Clientes.Destroy();
		
		return RR;
		
	}

	public static void clearTarifasIva() {
		
		if (TarifasIva==null) TarifasIva = new ArrayList<TarifaIva>();

		TarifasIva.clear();
		
	}

	/**
	 * Cached lookup of a rate's tax code. A rate missing from tm_Tarifas maps to "1", and that
	 * default is cached as well. Entries stay until clearTarifasIva runs, so edits to tm_Tarifas
	 * are not seen before then.
	 */
	public static String getTarifaIva(String Tarifa) {
		
		if (TarifasIva==null) TarifasIva = new ArrayList<TarifaIva>();

		for (TarifaIva TI : TarifasIva)
		{
			if (pBasics.isEquals(TI.tarifa, Tarifa)) return TI.iva;
		}
		
		gsGenericDataSource VACT1 = new gsGenericDataSource(null);
		VACT1.setConnectionId("main");
		VACT1.setQuery("SELECT * from tm_Tarifas where Codigo = '" + pBasics.Normalize(Tarifa) + "'");
		VACT1.ActivateDataConnection();
		
		Cursor THECURSOR1 = VACT1.GetCursor().getCursor();
		
		String II = "1";
		if (THECURSOR1.getCount()>0) {
			THECURSOR1.moveToFirst();
			II = VACT1.GetCursor().getString("Impuesto");

		}
		
		THECURSOR1.close();
		VACT1.CloseDataConnection();
		VACT1.Destroy();
		
		TarifaIva TIVA = new TarifaIva();
		TIVA.tarifa = Tarifa;
		TIVA.iva = II;
		
		TarifasIva.add(TIVA);
		
		return II;
		
	}

	public static void clearImpuestosIva() {

		if (ImpuestosIva==null) ImpuestosIva = new ArrayList<ImpuestoIva>();

		ImpuestosIva.clear();

	}

	/**
	 * Cached tax row by code. A missing code caches null, so later calls return null without
	 * querying again until clearImpuestosIva runs.
	 */
	public static ContentValues getImpuestoIva(String IVA) {

		if (ImpuestosIva==null) ImpuestosIva = new ArrayList<ImpuestoIva>();

		for (ImpuestoIva TI : ImpuestosIva)
		{
			if (pBasics.isEquals(TI.iva, IVA)) return TI.values;
		}

		// This local hides the static gds_Impuestos. The shared source is neither used nor closed
		// here.
		gsGenericDataSource gds_Impuestos = new gsGenericDataSource(null);
		gds_Impuestos.setIsReadOnly(true);
		gds_Impuestos.setConnectionId("main");
		gds_Impuestos.setQuery("SELECT * FROM tm_Impuestos where Codigo = '" + pBasics.Normalize(IVA) + "'");
		gds_Impuestos.ActivateDataConnection(false);

		ContentValues RR = null;

		if (gds_Impuestos.GetCursor().getCursor().getCount()>0) {

			gds_Impuestos.GetCursor().moveToFirst();

			RR = pBasics.getRecord(gds_Impuestos.GetCursor().getCursor());

		}

		gds_Impuestos.CloseDataConnection();
		gds_Impuestos.Destroy();

		ImpuestoIva TIVA = new ImpuestoIva();
		TIVA.iva = IVA;
		TIVA.values = RR;

		ImpuestosIva.add(TIVA);

		return RR;

	}

	/**
	 * Returns "N" when no article has this code. Otherwise it returns the stored PrecioLibre value
	 * unchanged.
	 */
	public static String ArticuloCanChangePrices(String codigo) {
	
		String VALOR = "N";

		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT PrecioLibre FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

			gds_Articulos.GetCursor().moveToFirst();
			VALOR = gds_Articulos.GetCursor().getString("PrecioLibre");

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return VALOR;

	}

	/**
	 * First active payment method of type 'P'. With no ORDER BY, the row chosen among several is
	 * up to the database. Returns null when there are none.
	 */
	public static ContentValues GetFirstPropina() {
		
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' and Tipo = 'P'");
		gds_Articulos.ActivateDataConnection(false);
				
		ContentValues RR = null;
		
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {
			
			gds_Articulos.GetCursor().moveToFirst();
			
			RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());
			
		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();
		
		return RR;
		
	}

	public static ContentValues GetArticuloByCodigo(String codigo) {

		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
				
		ContentValues RR = null;
		
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {
			
			gds_Articulos.GetCursor().moveToFirst();

			RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());
			
		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();
		
		return RR;
		
	}

	public static ContentValues GetFamiliaByCodigo(String codigo) {

		gsGenericDataSource gds_Familias = new gsGenericDataSource(null);
		gds_Familias.setIsReadOnly(true);
		gds_Familias.setConnectionId("main");
		gds_Familias.setQuery("SELECT * FROM tm_Familias where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Familias.ActivateDataConnection(false);
				
		ContentValues RR = null;
		
		if (gds_Familias.GetCursor().getCursor().getCount()>0) {
			
			gds_Familias.GetCursor().moveToFirst();

			RR = pBasics.getRecord(gds_Familias.GetCursor().getCursor());
			
		}
		
		gds_Familias.CloseDataConnection();
		gds_Familias.Destroy();
		
		return RR;
		
	}

	public static ContentValues GetArticuloNombreByCodigo(String codigo) {
	
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT Nombre FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		ContentValues RR = null;
		
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

			gds_Articulos.GetCursor().moveToFirst();

			RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;

	}

	/**
	 * Returns "" when the article is not found.
	 */
	public static String GetTipoUnidadesArticulo(String codigo) {
		
		String VALOR = "";

		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT UnidadCodigo FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

			gds_Articulos.GetCursor().moveToFirst();
			VALOR = gds_Articulos.GetCursor().getString("UnidadCodigo");

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return VALOR;

	}

	/**
	 * True only when AgeVerification is exactly "S". A missing article counts as false.
	 */
	public static boolean GetArticuloAgeVerificationByCodigo(String codigo) {
				
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT AgeVerification FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		boolean RR = false;
		
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

			gds_Articulos.GetCursor().moveToFirst();
			if (pBasics.isEquals("S", gds_Articulos.GetCursor().getString("AgeVerification"))) RR = true;

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;

	}

	/**
	 * Kitchen name, or the regular Nombre when NombreCocina is empty. Returns null when the
	 * article is not found.
	 */
	public static String GetArticuloNombreCocinaByCodigo(String codigo) {
	
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT Nombre, NombreCocina FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		String RR = null;
		
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

			gds_Articulos.GetCursor().moveToFirst();

			if (pBasics.isNotNullAndEmpty(gds_Articulos.GetCursor().getString("NombreCocina")))
				RR = gds_Articulos.GetCursor().getString("NombreCocina");
			else
				RR = gds_Articulos.GetCursor().getString("Nombre");

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;

	}

	public static String GetArticuloVendingCodeByCodigo(String codigo) {
	
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT VendingCode FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		String RR = null;
		
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

			gds_Articulos.GetCursor().moveToFirst();

			RR = gds_Articulos.GetCursor().getString("VendingCode");

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;

	}

	/**
	 * Silenced source, and read errors are swallowed. Both a missing barcode and a failed read
	 * return null.
	 */
	public static ContentValues GetArticuloByCodigoBarras(String codigo) {
	
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setSilenced(true);
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where CodBarras = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
		
		ContentValues RR = null;
		
		try {
			
			if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

				gds_Articulos.GetCursor().moveToFirst();

				RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());

			}
		} catch (Exception e){
		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;

	}

	public static boolean GetArticuloIsFavorito(String codigo) {
		
		boolean FAV = false;
		
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {

			gds_Articulos.GetCursor().moveToFirst();

			FAV = pBasics.isEquals(gds_Articulos.GetCursor().getString("Favorito"), "S");

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return FAV;

	}

	/**
	 * Commercial name from the first t0_Empresa row, or "" when the table is empty.
	 */
	public static String GetEmpresaNombreComercial(){
		String resultado = "";			

		gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
		gds_Empresa.setConnectionId("main");
		gds_Empresa.setIsReadOnly(true);
		gds_Empresa.setQuery("SELECT * from t0_Empresa");
		gds_Empresa.ActivateDataConnection();

		Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();

		if (CurrentEmpresa.getCount()>0) {

			CurrentEmpresa.moveToFirst();

			resultado = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));

		}

		if (gds_Empresa!=null) {
			gds_Empresa.CloseDataConnection();
			gds_Empresa.Destroy();
		}
		
		return resultado;
	}

	
}
