/*
 * Exposes ticket operations as request handlers that take strings and return strings. Most methods
 * pick the training store or the live store with cTicket.getzTicket(true when TRAINING is "S"),
 * call that store, and turn the result into a reply. A reply is either a JSON string built with
 * Gson or a status such as a quoted OK line, ERROR, USRBLOCK, TERMBLOCK or Empty. Write methods
 * receive Base64-encoded JSON, clean it with cCommon.ClearJSONString, check it with JSONObject and
 * map it with Gson. Lock methods record an owner terminal on a ticket, UnlockTicket releases it,
 * and the save-and-unlock variants save the ticket before they release it.
 */
package com.zenvatix.siodroid.server.functions;

import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Has no fields, so calls share no state here; all shared state lives in the stores that
 * cTicket.getzTicket returns.
 */
public class fTicket {
	
	/**
	 * Returns the headers of parked tickets as a JSON array. A TRAINING of null or any value other
	 * than "S" selects the live store. The reply is "" when the store's parked list is null and
	 * "ERROR" when an exception is thrown.
	 */
	public String GetTicketTableList(String TRAINING) {
		String resultado;

		try {
			if ("S".equals(TRAINING)){
				cTicket.zTicket ZTICKET = cTicket.getzTicket(true);
				ArrayList<sdTicketCabecera> tAparcados = new ArrayList<sdTicketCabecera>();
				
				// TicketsAparcados is read straight after this call, so the fill has to happen
				// first on every request.
				ZTICKET.FillTicketsAparcados();
				if (ZTICKET.TicketsAparcados!= null){
					for (sdTicket GT:ZTICKET.TicketsAparcados){
						GT.ClearImages();
						tAparcados.add(GT.GetCabecera());
					}
					
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.create();
					// A parked list that is non-null but empty serializes to "[]", not "", so
					// callers can tell an empty list apart from a null one.
					resultado = gson.toJson(tAparcados.toArray(), sdTicketCabecera[].class);
				}else{
					resultado = "";
				}
			}else{
				cTicket.zTicket ZTICKET = cTicket.getzTicket(false);
				ArrayList<sdTicketCabecera> tAparcados = new ArrayList<sdTicketCabecera>();
				
				ZTICKET.FillTicketsAparcados();
				if (ZTICKET.TicketsAparcados!= null){
					for (sdTicket GT:ZTICKET.TicketsAparcados){
						GT.ClearImages();
						tAparcados.add(GT.GetCabecera());
					}
					
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.create();
					resultado = gson.toJson(tAparcados.toArray(), sdTicketCabecera[].class);
				}else{
					resultado = "";
				}
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "ERROR";
		}
	
		return resultado;
	}

	/**
	 * Same listing, but keeps only headers whose getZona matches ZONA through pBasics.isEquals.
	 * With three parked tickets and one of them in zone ZONA, the reply is an array of one header.
	 * On an exception the reply is "", not "ERROR".
	 */
	public String GetTicketTableListByZona(String TRAINING, String ZONA) {
		String resultado;

		try {
			if ("S".equals(TRAINING)){
				cTicket.zTicket ZTICKET = cTicket.getzTicket(true);
				ArrayList<sdTicketCabecera> tAparcados = new ArrayList<sdTicketCabecera>();
				
				ZTICKET.FillTicketsAparcados();
				for (sdTicket GT:ZTICKET.TicketsAparcados){
					if (pBasics.isEquals(GT.GetCabecera().getZona(),ZONA)){
						GT.ClearImages();
						tAparcados.add(GT.GetCabecera());
					}
				}
				

				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				resultado = gson.toJson(tAparcados.toArray(), sdTicketCabecera[].class);
			}else{
				cTicket.zTicket ZTICKET = cTicket.getzTicket(false);
				ArrayList<sdTicketCabecera> tAparcados = new ArrayList<sdTicketCabecera>();
				
				ZTICKET.FillTicketsAparcados();
				for (sdTicket GT:ZTICKET.TicketsAparcados){
					if (pBasics.isEquals(GT.GetCabecera().getZona(),ZONA)){
						GT.ClearImages();
						tAparcados.add(GT.GetCabecera());
					}
				}
				
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				resultado = gson.toJson(tAparcados.toArray(), sdTicketCabecera[].class);
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "";
		}
	
		return resultado;
	}
	
	/**
	 * Returns a flag, not a list: "0" when GetNumTicketsByPuesto gives 0 and "1" for any other
	 * count. An exception also gives "0", so a failure reads the same as an empty position.
	 */
	public String GetTicketTableListByZonaPuesto(String TRAINING, String ZONA, String PUESTO) {
		String resultado;

		try {
			if ("S".equals(TRAINING)){
				cTicket.zTicket ZTICKET = cTicket.getzTicket(true);
				int ii = ZTICKET.GetNumTicketsByPuesto(ZONA,PUESTO);
				
				resultado = ii==0?"0":"1";
			}else{
				cTicket.zTicket ZTICKET = cTicket.getzTicket(false);
				int ii = ZTICKET.GetNumTicketsByPuesto(ZONA,PUESTO);

				resultado = ii==0?"0":"1";
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "0";
		}
	
		return resultado;
	}

	/**
	 * Replies with the store's next ticket number for CAJA as a decimal string, or ERROR when an
	 * exception is thrown.
	 */
	public String GetNextTicket(String TRAINING, String CAJA) {
		String resultado;

		try {
			if ("S".equals(TRAINING)){
				resultado = String.valueOf(cTicket.getzTicket(true).NextTicket(CAJA));
			}else{
				resultado = String.valueOf(cTicket.getzTicket(false).NextTicket(CAJA));
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "ERROR";
		}
	
		return resultado;
	}
	
	//-----------------------------------------------
	public String GetNextFiscal(String TRAINING, String CAJA) {
		// Replies with the decimal form of NextTicket(CAJA) from the chosen store, or ERROR.
		String resultado;

		try {
			if ("S".equals(TRAINING)){
				resultado = String.valueOf(cTicket.getzTicket(true).NextTicket(CAJA));
			}else{
				resultado = String.valueOf(cTicket.getzTicket(false).NextTicket(CAJA));
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "ERROR";
		}
	
		return resultado;
	}
	
	//-----------------------------------------------
	public String GetNextCocina(String TRAINING) {
		// NextCocina takes no box code, so this counter is not looked up per CAJA.
		String resultado;

		try {
			if ("S".equals(TRAINING)){
				resultado = String.valueOf(cTicket.getzTicket(true).NextCocina());
			}else{
				resultado = String.valueOf(cTicket.getzTicket(false).NextCocina());
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "ERROR";
		}
	
		return resultado;
	}
	
	//-----------------------------------------------
	public String GetNextAbono(String TRAINING, String CAJA) {
		// Replies with the next credit-note number for CAJA, or ERROR.
		String resultado;

		try {
			if ("S".equals(TRAINING)){
				resultado = String.valueOf(cTicket.getzTicket(true).NextAbono(CAJA));
			}else{
				resultado = String.valueOf(cTicket.getzTicket(false).NextAbono(CAJA));
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "ERROR";
		}
	
		return resultado;
	}
	
	//-----------------------------------------------
	public String DeleteTicket(String TRAINING, String CAJA,String CODIGO, String USUARIO, String ONLYOWNER, String PRINTKITCHEN) {
		// Deletes by state: the ticket stays in the store with estado "D", and the deleting user
		// and date are written into the cobro fields.
		String resultado;

		try {
			if ("S".equals(TRAINING)){
				// Integer.valueOf throws on a null or non-numeric CODIGO; the catch below turns
				// that into ERROR.
				sdTicket TT = cTicket.getzTicket(true).GetTicketByCodigo(CAJA,Integer.valueOf(CODIGO));
				
				if (TT!=null){
					// With ONLYOWNER set to "S", only the ticket's creator may delete it. Any
					// other user gets USRBLOCK before the header is touched.
					if (pBasics.isEquals(ONLYOWNER,"S")){										
						if (!pBasics.isEquals(TT.GetCabecera().getUsuarioCreacion(), USUARIO)){
							return "USRBLOCK";
						}
					}
					
					// The header is changed before SaveTicket so that the saved copy carries the
					// deleted state.
					TT.GetCabecera().setEstado("D");
					TT.GetCabecera().setUsuarioCobro(USUARIO);
					TT.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
					
					// Only a PRINTKITCHEN of exactly "N" passes false as the third SaveTicket
					// flag; null or any other value passes true.
					if (pBasics.isEquals("N", PRINTKITCHEN))
						cTicket.getzTicket(true).SaveTicket(TT, true,false);
					else
						cTicket.getzTicket(true).SaveTicket(TT, true,true);
					
					// Success is the quoted JSON string OK plus a newline, while failures are the
					// bare word ERROR.
					resultado = "\"OK\"\n";
				}else{
					resultado = "ERROR";
				}
			}else{
				sdTicket TT = cTicket.getzTicket(false).GetTicketByCodigo(CAJA,Integer.valueOf(CODIGO));
				
				if (TT!=null){
					if (pBasics.isEquals(ONLYOWNER,"S")){										
						if (!pBasics.isEquals(TT.GetCabecera().getUsuarioCreacion(), USUARIO)){
							return "USRBLOCK";
						}
					}
					
					TT.GetCabecera().setEstado("D");
					TT.GetCabecera().setUsuarioCobro(USUARIO);
					TT.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
					
					if (pBasics.isEquals("N", PRINTKITCHEN))
						cTicket.getzTicket(false).SaveTicket(TT, true,false);
					else
						cTicket.getzTicket(false).SaveTicket(TT, true,true);
				
					resultado = "\"OK\"\n";
				}else{
					resultado = "ERROR";
				}
			}
			
		} catch (Exception E){
			E.printStackTrace();
			resultado = "ERROR";
		}
	
		return resultado;
	}
	
	//-----------------------------------------------
	public String GetTicket(String TRAINING, String CAJA,String CODIGO) {
		// Returns the whole ticket as JSON, or "" when the ticket is not found or any step throws.
		String resultado;

		try {
			sdTicket TICKET;
			if ("S".equals(TRAINING)){
				TICKET = cTicket.getzTicket(true).GetTicketByCodigo(CAJA,Integer.valueOf(CODIGO));
			}else{
				TICKET = cTicket.getzTicket(false).GetTicketByCodigo(CAJA,Integer.valueOf(CODIGO));
			}
			
			if (TICKET!=null){
				TICKET.ClearImages();
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				resultado = gson.toJson(TICKET, sdTicket.class);
			}else{
				resultado = "";
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "";
		}
	
		return resultado;
	}
	
	//-----------------------------------------------
	public String GetVale(String TRAINING, String CAJA,String CODIGO, String TIPO) {
		// Looks up a voucher payment by box, code and type. Both CODIGO and TIPO must parse as
		// integers; the reply is the sdTicketPago JSON, or "" on no match or an exception.
		String resultado;

		try {
			sdTicketPago TICKETPAGO;
			if ("S".equals(TRAINING)){
				TICKETPAGO = cTicket.getzTicket(true).GetValeByCodigo(CAJA,Integer.valueOf(CODIGO),Integer.valueOf(TIPO));
			}else{
				TICKETPAGO = cTicket.getzTicket(false).GetValeByCodigo(CAJA,Integer.valueOf(CODIGO),Integer.valueOf(TIPO));
			}
			
			if (TICKETPAGO!=null){
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				resultado = gson.toJson(TICKETPAGO, sdTicketPago.class);
			}else{
				resultado = "";
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "";
		}
	
		return resultado;
	}
	
	//-----------------------------------------------
	public String SetValeUsado(String TRAINING, String CAJA,String CODIGO, String TIPO) {
		// Maps the store's boolean result to OK or ERROR. A parse failure on CODIGO or TIPO also
		// gives ERROR.
		String resultado;

		try {
			if ("S".equals(TRAINING)){
				resultado = cTicket.getzTicket(true).SetValeUsado(CAJA,Integer.valueOf(CODIGO),Integer.valueOf(TIPO))?"OK":"ERROR";
			}else{
				resultado = cTicket.getzTicket(false).SetValeUsado(CAJA,Integer.valueOf(CODIGO),Integer.valueOf(TIPO))?"OK":"ERROR";
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "ERROR";
		}
	
		return resultado;
	}
	
	
	//-----------------------------------------------
	public String GetTicketAndLock(String TRAINING, String CAJA,String CODIGO,String OWNER,String ONLYOWNER,String CODIGOUSUARIO) {
		// Fetches a ticket and locks it for the terminal OWNER. The checks run in this order:
		// creator check, terminal check, then TakeTicket. Either check can return early, and an
		// early return leaves the ticket unlocked.
		String resultado;

		try {
			sdTicket TICKET;			
			
			if ("S".equals(TRAINING)){
				TICKET = cTicket.getzTicket(true).GetTicketByCodigo(CAJA,Integer.valueOf(CODIGO));
				if (TICKET!=null){					
					if (pBasics.isEquals(ONLYOWNER,"S")){										
						if (!pBasics.isEquals(TICKET.GetCabecera().getUsuarioCreacion(), CODIGOUSUARIO)){
							return "USRBLOCK";
						}
					}

					// TERMBLOCK is returned only when the ticket already has a non-empty owner
					// that differs from OWNER. For example, a stored owner of T2 with OWNER T1 is
					// blocked, while an empty owner or T1 itself passes, so a terminal can take
					// its own ticket again.
					if (!pBasics.isEquals(TICKET.GetCabecera().getOwner(), OWNER)
							&& pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getOwner())){
						return "TERMBLOCK";
					}
					
					// The fetched ticket object is handed to TakeTicket together with its box and
					// code.
					cTicket.getzTicket(true).TakeTicket(CAJA,Integer.valueOf(CODIGO),OWNER,TICKET);
				}
			}else{
				TICKET = cTicket.getzTicket(false).GetTicketByCodigo(CAJA,Integer.valueOf(CODIGO));
				if (TICKET!=null){
					if (pBasics.isEquals(ONLYOWNER,"S")){										
						if (!pBasics.isEquals(TICKET.GetCabecera().getUsuarioCreacion(), CODIGOUSUARIO)){
							return "USRBLOCK";
						}
					}
					
					if (!pBasics.isEquals(TICKET.GetCabecera().getOwner(), OWNER)
							&& pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getOwner())){
						return "TERMBLOCK";
					}
										
					cTicket.getzTicket(false).TakeTicket(CAJA,Integer.valueOf(CODIGO),OWNER,TICKET);
				}
			}
			// A ticket that is not found is never locked, and the reply is "".
			if (TICKET!=null){
				TICKET.ClearImages();
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				resultado = gson.toJson(TICKET, sdTicket.class);
			}else{
				resultado = "";
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "";
		}
	
		return resultado;
	}
	
	//-----------------------------------------------
	public String LockTicket(String TRAINING, String CAJA,String CODIGO,String OWNER) {
		// Locks without the creator or terminal checks and passes null in place of a ticket
		// object. On failure the reply is the exception message, which getMessage can return as
		// null.
		try {			
			
			if ("S".equals(TRAINING)){
				cTicket.getzTicket(true).TakeTicket(CAJA,Integer.valueOf(CODIGO),OWNER,null);
			}else{
				cTicket.getzTicket(false).TakeTicket(CAJA,Integer.valueOf(CODIGO),OWNER,null);
			}
			
			return "\"OK\"\n";
		} catch (Exception E){
			E.printStackTrace();
			return E.getMessage();
		}
	}
		
	/**
	 * Releases a ticket's lock. The save-and-unlock methods below return this method's reply
	 * directly.
	 */
	public String UnlockTicket(String TRAINING, String CAJA,String CODIGO) {
		
		try {
			if ("S".equals(TRAINING)){
				cTicket.getzTicket(true).UntakeTicket(CAJA,Integer.valueOf(CODIGO));
			}else{
				cTicket.getzTicket(false).UntakeTicket(CAJA,Integer.valueOf(CODIGO));
			}
		} catch (Exception E){
			E.printStackTrace();
			return E.getMessage();
		}
				
		return "\"OK\"\n";
	}
	
	
	/**
	 * Every argument arrives Base64-encoded. TRAINING and CAJA are plain strings, TICKET is an
	 * sdTicket JSON and VALE is an sdTicketPago JSON. The reply is Empty when TICKET or VALE is
	 * null.
	 */
	public String PrintValeTicket(String TRAINING, String CAJA, String TICKET, String VALE) {
		sdTicket SDTICKET;
		sdTicketPago SDTICKETPAGO;
		
		try {
			SDTICKET = null;
			
			// TRAINING is decoded only when it is non-empty, so the "S" tests below compare the
			// decoded text.
			if (pBasics.isNotNullAndEmpty(TRAINING))
				TRAINING = cCommon.ClearJSONString(new String(Base64.decode(TRAINING, Base64.DEFAULT)));	
            
			// The print language is looked up under the decoded box code. A null or empty CAJA is
			// passed through as it is.
			int IDIOMA = fCommon.printLanguageGetKeyValue(pBasics.isNotNullAndEmpty(CAJA)?cCommon.ClearJSONString(new String(Base64.decode(CAJA, Base64.DEFAULT))):CAJA);
			
			if (TICKET!= null){
				String jsonData = cCommon.ClearJSONString(new String(Base64.decode(TICKET, Base64.DEFAULT)));
				
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				
				if (jsonData.equals(""))
					SDTICKET = null;
	            
				JSONObject json;
				try {
					// Parsing with JSONObject first makes malformed text throw here. The exception
					// is rethrown, and the outer catch replies with its message. Gson then maps
					// the re-serialized object.
					json = new JSONObject(jsonData);
	            	SDTICKET =  gson.fromJson(json.toString(), sdTicket.class);
	            } catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				
				if (VALE!= null){
					jsonData = cCommon.ClearJSONString(new String(Base64.decode(VALE, Base64.DEFAULT)));
					
					gsonb = new GsonBuilder();
					gson = gsonb.create();
					
					if (jsonData.equals(""))
						SDTICKETPAGO = null;
		            
					json = new JSONObject(jsonData);
	            	SDTICKETPAGO =  gson.fromJson(json.toString(), sdTicketPago.class);
                	
                    // Printing happens only when a ticket was parsed, yet OK is returned in both
                    // cases.
                    if (SDTICKET!=null){
                    	String sFormato = gsConfigData.GetConfig("CLNT","FORMATO");
                    	
                        if ("S".equals(TRAINING))
                        	cTicket.getzTicket(true).PrintVale(SDTICKET,SDTICKETPAGO,IDIOMA);
                        else
                        	cTicket.getzTicket(false).PrintVale(SDTICKET,SDTICKETPAGO,IDIOMA);
                    }
                    
                    return "\"OK\"\n";

				}else
					return "Empty";	
			}else
				return "Empty";			
		} catch (Exception E){
			E.printStackTrace();
			return E.getMessage();
		}
	}
	//-----------------------------------------------
	public String PrintProformaTicket(String TRAINING, String CAJA,String CODIGO) {
		// Unlike PrintValeTicket, CAJA and CODIGO arrive as plain text. The config read and the
		// language lookup run before the try, so their exceptions are not caught here.
		String sFormato = gsConfigData.GetConfig("CLNT","FORMATO");
		
		// The format defaults to 1 when CLNT/FORMATO is empty. A value of "2" becomes 2, and a
		// non-numeric value throws inside the try and gives the quoted ERROR.
		int iFormato = 1;
		int IDIOMA = fCommon.printLanguageGetKeyValue(CAJA);
		
		try {
			if ("S".equals(TRAINING)){
				sdTicket TICKET = cTicket.getzTicket(true).GetTicketByCodigo(CAJA,Integer.valueOf(CODIGO));
				// A ticket that is not found still gives OK, with nothing printed.
				if (TICKET!=null){
					if (pBasics.isNotNullAndEmpty(sFormato))
						iFormato = Integer.valueOf(sFormato);
					
					cTicket.getzTicket(true).PrintProforma(TICKET,iFormato,true,IDIOMA);
				}
			}else{
				sdTicket TICKET = cTicket.getzTicket(false).GetTicketByCodigo(CAJA,Integer.valueOf(CODIGO));
				if (TICKET!=null){
					if (pBasics.isNotNullAndEmpty(sFormato))
						iFormato = Integer.valueOf(sFormato);
					
					cTicket.getzTicket(false).PrintProforma(TICKET,iFormato,true,IDIOMA);
				}
			}
			
		} catch (Exception E){
			E.printStackTrace();
			// This method quotes its error reply and adds a newline; PrintTicket and
			// PrintTicketRegalo return the bare ERROR.
			return "\"ERROR\"\n";
		}
				
		return "\"OK\"\n";
	}
	
	/**
	 * Prints a stored ticket through cPrintParser with the configured format. Only a REIMPRESION
	 * of exactly "Y" sets the sixth argument to true; "S", null or any other value passes false.
	 */
	public String PrintTicket(String TRAINING, String CAJA,String CODIGO, String REIMPRESION) {
		String sFormato = gsConfigData.GetConfig("CLNT","FORMATO");
		
		int iFormato = 1;
		int IDIOMA = fCommon.printLanguageGetKeyValue(CAJA);
		
		try {
			if ("S".equals(TRAINING)){
				sdTicket TICKET = cTicket.getzTicket(true).GetTicketByCodigo(CAJA,Integer.valueOf(CODIGO));
				
				if (TICKET!=null){
					if (pBasics.isNotNullAndEmpty(sFormato))
						iFormato = Integer.valueOf(sFormato);
					
					if (pBasics.isEquals("Y", REIMPRESION))
						cPrintParser.PrintTicket(cTicket.getzTicket(true), TICKET,iFormato,true,false,true,IDIOMA);
					else
						cPrintParser.PrintTicket(cTicket.getzTicket(true), TICKET,iFormato,true,false,false,IDIOMA);
				}
			}else{
				sdTicket TICKET = cTicket.getzTicket(false).GetTicketByCodigo(CAJA,Integer.valueOf(CODIGO));
				
				if (TICKET!=null){
					if (pBasics.isNotNullAndEmpty(sFormato))
						iFormato = Integer.valueOf(sFormato);
					
					if (pBasics.isEquals("Y", REIMPRESION))
						cPrintParser.PrintTicket(cTicket.getzTicket(false), TICKET,iFormato,true,false,true,IDIOMA);
					else
						cPrintParser.PrintTicket(cTicket.getzTicket(false), TICKET,iFormato,true,false,false,IDIOMA);
				}
			}
			
			
		} catch (Exception E){
			E.printStackTrace();
			return "ERROR";
		}
				
		return "\"OK\"\n";
	}

	/**
	 * Prints the gift version of a stored ticket. It uses the same format default, the same
	 * pre-try lookups and the same OK-when-not-found rule as PrintProformaTicket.
	 */
	public String PrintTicketRegalo(String TRAINING, String CAJA,String CODIGO) {
		String sFormato = gsConfigData.GetConfig("CLNT","FORMATO");
		
		int iFormato = 1;
		int IDIOMA = fCommon.printLanguageGetKeyValue(CAJA);
		
		try {
			if ("S".equals(TRAINING)){
				sdTicket TICKET = cTicket.getzTicket(true).GetTicketByCodigo(CAJA,Integer.valueOf(CODIGO));
				if (TICKET!=null){
					if (pBasics.isNotNullAndEmpty(sFormato))
						iFormato = Integer.valueOf(sFormato);
					
					cTicket.getzTicket(true).PrintTicketRegalo(TICKET,iFormato,true,IDIOMA);
				}
			}else{
				sdTicket TICKET = cTicket.getzTicket(false).GetTicketByCodigo(CAJA,Integer.valueOf(CODIGO));
				if (TICKET!=null){
					if (pBasics.isNotNullAndEmpty(sFormato))
						iFormato = Integer.valueOf(sFormato);
					
					cTicket.getzTicket(false).PrintTicketRegalo(TICKET,iFormato,true,IDIOMA);
				}
			}
			
		} catch (Exception E){
			E.printStackTrace();
			return "ERROR";
		}
				
		return "\"OK\"\n";
	}
	
	
	/**
	 * TICKET is the Base64 text of an sdTicket JSON, and a null TICKET gives Empty. The
	 * single-argument SaveTicket overload is used here, unlike the NoKitchen variants.
	 */
	public String SaveTicket(String TRAINING, String TICKET) {
		sdTicket SDTICKET;
		
		try {
			SDTICKET = null;
			
			// In the write methods TRAINING is Base64-encoded, while the read methods above take
			// it as plain text.
			if (pBasics.isNotNullAndEmpty(TRAINING))
				TRAINING = cCommon.ClearJSONString(new String(Base64.decode(TRAINING, Base64.DEFAULT)));	
			
			if (TICKET!= null){
				String jsonData = cCommon.ClearJSONString(new String(Base64.decode(TICKET, Base64.DEFAULT)));
				
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				
				if (jsonData.equals(""))
					SDTICKET = null;
	            
				JSONObject json;
				try {
					json = new JSONObject(jsonData);
	            	SDTICKET =  gson.fromJson(json.toString(), sdTicket.class);
	            } catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}else
				return "Empty";
			
			
			if (SDTICKET!=null){
				if ("S".equals(TRAINING))
					cTicket.getzTicket(true).SaveTicket(SDTICKET);
				else
					cTicket.getzTicket(false).SaveTicket(SDTICKET);
			}
		} catch (Exception E){
			// The exception is sent to Crashlytics and its message is returned as the reply.
			Crashlytics.logException(E);
			E.printStackTrace();
			return E.getMessage();
		}
	
		return "\"OK\"\n";
	}

	
	/**
	 * INFOEXTRA is the Base64 text of a syTickets.cINFOEXTRA JSON, and only its TicketInfoExtra
	 * field reaches the store. CAJA and CODIGO stay plain, and CODIGO must parse as an integer.
	 */
	public String SaveInfoExtraTicket(String TRAINING, String CAJA,String CODIGO,String INFOEXTRA) {
		syTickets.cINFOEXTRA SDINFOEXTRA;
		
		try {
			SDINFOEXTRA = null;
			
			if (pBasics.isNotNullAndEmpty(TRAINING))
				TRAINING = cCommon.ClearJSONString(new String(Base64.decode(TRAINING, Base64.DEFAULT)));	
			
			if (INFOEXTRA!= null){
				String jsonData = cCommon.ClearJSONString(new String(Base64.decode(INFOEXTRA, Base64.DEFAULT)));
				
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				
				if (jsonData.equals(""))
					SDINFOEXTRA = null;
	            
				JSONObject json;
				try {
					json = new JSONObject(jsonData);
					SDINFOEXTRA =  gson.fromJson(json.toString(), syTickets.cINFOEXTRA.class);
	            } catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}else
				return "Empty";
			
			
			if (SDINFOEXTRA!=null){
				if ("S".equals(TRAINING))
					cTicket.getzTicket(true).AddTicketInfoExtra(CAJA, Integer.valueOf(CODIGO), SDINFOEXTRA.TicketInfoExtra);
				else
					cTicket.getzTicket(false).AddTicketInfoExtra(CAJA, Integer.valueOf(CODIGO), SDINFOEXTRA.TicketInfoExtra);
			}
		} catch (Exception E){
			Crashlytics.logException(E);
			E.printStackTrace();
			return E.getMessage();
		}
	
		return "\"OK\"\n";
	}
	
	/**
	 * Increments the stored print count of one ticket. On an exception the reply is its message.
	 */
	public String AddImpresiones(String TRAINING, String CAJA,String CODIGO) {
		try {
			if ("S".equals(TRAINING)){
				cTicket.getzTicket(true).IncNumImpresiones(CAJA, Integer.valueOf(CODIGO));
			}else{
				cTicket.getzTicket(false).IncNumImpresiones(CAJA, Integer.valueOf(CODIGO));
			}
		} catch (Exception E){
			Crashlytics.logException(E);
			E.printStackTrace();
			return E.getMessage();
		}
	
		return "\"OK\"\n";
	}
	
	
	/**
	 * Same as SaveTicket, except it calls SaveTicket(ticket, true, false), the call DeleteTicket
	 * makes when PRINTKITCHEN is "N".
	 */
	public String SaveTicketNoKitchen(String TRAINING, String TICKET) {
		sdTicket SDTICKET;
		
		try {
			SDTICKET = null;
			
			if (pBasics.isNotNullAndEmpty(TRAINING))
				TRAINING = cCommon.ClearJSONString(new String(Base64.decode(TRAINING, Base64.DEFAULT)));	
			
			if (TICKET!= null){
				String jsonData = cCommon.ClearJSONString(new String(Base64.decode(TICKET, Base64.DEFAULT)));
				
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				
				if (jsonData.equals(""))
					SDTICKET = null;
	            
				JSONObject json;
				try {
					json = new JSONObject(jsonData);
					SDTICKET =  gson.fromJson(json.toString(), sdTicket.class);
	            } catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}else
				return "Empty";
			
			
			if (SDTICKET!=null){
				if ("S".equals(TRAINING))
					cTicket.getzTicket(true).SaveTicket(SDTICKET,true,false);
				else
					cTicket.getzTicket(false).SaveTicket(SDTICKET,true,false);
			}
		} catch (Exception E){
			Crashlytics.logException(E);
			E.printStackTrace();
			return E.getMessage();
		}
	
		return "\"OK\"\n";
	}
	
	/**
	 * Saves the ticket, then unlocks it.
	 */
	public String SaveTicketAndUnlock(String TRAINING, String TICKET) {
		sdTicket SDTICKET;
		
		try {
			SDTICKET = null;
			
			if (pBasics.isNotNullAndEmpty(TRAINING))
				TRAINING = cCommon.ClearJSONString(new String(Base64.decode(TRAINING, Base64.DEFAULT)));	
			
			if (TICKET!= null){
				String jsonData = cCommon.ClearJSONString(new String(Base64.decode(TICKET, Base64.DEFAULT)));
				
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				
				if (jsonData.equals(""))
					SDTICKET = null;
	            
				JSONObject json;
				try {
					json = new JSONObject(jsonData);
					SDTICKET =  gson.fromJson(json.toString(), sdTicket.class);
	            } catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}else
				return "Empty";		
			
			if (SDTICKET!=null){
				if ("S".equals(TRAINING))
					cTicket.getzTicket(true).SaveTicket(SDTICKET);
				else
					cTicket.getzTicket(false).SaveTicket(SDTICKET);
			}
				
			// The unlock uses the box and number from the saved ticket's header, not from any
			// parameter. TRAINING has already been decoded, so UnlockTicket's plain "S" test sees
			// the real value.
			return UnlockTicket(TRAINING,SDTICKET.GetCabecera().getCaja(),SDTICKET.GetCabecera().getNumticket().toString()); 
		} catch (Exception E){
			Crashlytics.logException(E);
			E.printStackTrace();
			return E.getMessage();
		}
	
	}
	
	/**
	 * Combines the SaveTicket(ticket, true, false) call with the unlock from SaveTicketAndUnlock.
	 */
	public String SaveTicketAndUnlockNoKitchen(String TRAINING, String TICKET) {
		sdTicket SDTICKET;
		
		try {
			SDTICKET = null;
			
			if (pBasics.isNotNullAndEmpty(TRAINING))
				TRAINING = cCommon.ClearJSONString(new String(Base64.decode(TRAINING, Base64.DEFAULT)));	
			
			if (TICKET!= null){
				String jsonData = cCommon.ClearJSONString(new String(Base64.decode(TICKET, Base64.DEFAULT)));
				
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				
				if (jsonData.equals(""))
					SDTICKET = null;
	            
				JSONObject json;
				try {
					json = new JSONObject(jsonData);
					SDTICKET =  gson.fromJson(json.toString(), sdTicket.class);
	            } catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}else
				return "Empty";		
			
			if (SDTICKET!=null){
				if ("S".equals(TRAINING))
					cTicket.getzTicket(true).SaveTicket(SDTICKET,true,false);
				else
					cTicket.getzTicket(false).SaveTicket(SDTICKET,true,false);
			}
				
			return UnlockTicket(TRAINING,SDTICKET.GetCabecera().getCaja(),SDTICKET.GetCabecera().getNumticket().toString()); 
		} catch (Exception E){
			Crashlytics.logException(E);
			E.printStackTrace();
			return E.getMessage();
		}
	
	}

	/**
	 * Runs in this order: save, print, unlock. The print language comes from the Base64-decoded
	 * CAJA, while the unlock uses the box from the ticket header.
	 */
	public String SaveTicketAndUnlockAndPrint(String TRAINING, String CAJA, String TICKET) {
		sdTicket SDTICKET;
		
		try {
			SDTICKET = null;
			
			if (pBasics.isNotNullAndEmpty(TRAINING))
				TRAINING = cCommon.ClearJSONString(new String(Base64.decode(TRAINING, Base64.DEFAULT)));	
            
			int IDIOMA = fCommon.printLanguageGetKeyValue(pBasics.isNotNullAndEmpty(CAJA)?cCommon.ClearJSONString(new String(Base64.decode(CAJA, Base64.DEFAULT))):CAJA);
			
			if (TICKET!= null){
				String jsonData = cCommon.ClearJSONString(new String(Base64.decode(TICKET, Base64.DEFAULT)));
				
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				
				if (jsonData.equals(""))
					SDTICKET = null;
	            
				JSONObject json;
				try {
					json = new JSONObject(jsonData);
	            	SDTICKET =  gson.fromJson(json.toString(), sdTicket.class);
	            } catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}else
				return "Empty";		
			
			if (SDTICKET!=null){
				// The format is read only after a ticket has been parsed. A non-numeric value
				// throws after the save but before the print and the unlock.
				String sFormato = gsConfigData.GetConfig("CLNT","FORMATO");
				int iFormato = 1;

				if ("S".equals(TRAINING)){
					cTicket.getzTicket(true).SaveTicket(SDTICKET);
					if (pBasics.isNotNullAndEmpty(sFormato))
						iFormato = Integer.valueOf(sFormato);

					// The flags match PrintTicket's first-print case, so the reprint argument is
					// false.
					cPrintParser.PrintTicket(cTicket.getzTicket(true),SDTICKET,iFormato,true,false,false,IDIOMA);
				}else{
					cTicket.getzTicket(false).SaveTicket(SDTICKET);
					if (pBasics.isNotNullAndEmpty(sFormato))
						iFormato = Integer.valueOf(sFormato);

					cPrintParser.PrintTicket(cTicket.getzTicket(false),SDTICKET,iFormato,true,false,false,IDIOMA);
				}
			}
			
			return UnlockTicket(TRAINING,SDTICKET.GetCabecera().getCaja(),SDTICKET.GetCabecera().getNumticket().toString()); 
		} catch (Exception E){
			Crashlytics.logException(E);
			E.printStackTrace();
			return E.getMessage();
		}
	
	}
	
	/**
	 * Stores a print language per box. The language must parse as an integer; a non-numeric value
	 * leaves the reply as ERROR without logging anything.
	 */
	public String TicketPrintLanguage(String CAJA, String IDIOMA) {
		String resultado = "ERROR";
		try {
			fCommon.printLanguageSetKeyValue(CAJA, Integer.parseInt(IDIOMA));
			resultado = "OK";
		} catch (Exception E){
		}
		return resultado;
	}
	
	/**
	 * Fetches the ticket at a zone position through TakeTicketByPuesto and serializes it, or
	 * replies "" when there is none or an exception is thrown.
	 */
	public String GetTicketByPuesto(String TRAINING, String ZONA,String PUESTO) {
		String resultado;

		try {
			sdTicket TICKET;
			if ("S".equals(TRAINING)){
				TICKET = (sdTicket) cTicket.getzTicket(true).TakeTicketByPuesto(ZONA,PUESTO);
			}else{
				TICKET = (sdTicket) cTicket.getzTicket(false).TakeTicketByPuesto(ZONA,PUESTO);
			}
			
			if (TICKET!=null){
				TICKET.ClearImages();
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				resultado = gson.toJson(TICKET, sdTicket.class);
			}else{
				resultado = "";
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "";
		}
	
		return resultado;
	}
	
	/**
	 * The same creator and terminal checks as GetTicketAndLock, applied to the ticket at a zone
	 * position.
	 */
	public String GetTicketByPuestoAndLock(String TRAINING, String ZONA,String PUESTO,String OWNER,String ONLYOWNER,String CODIGOUSUARIO) {
		String resultado;

		try {
			sdTicket TICKET;
			if ("S".equals(TRAINING)){
				TICKET = (sdTicket) cTicket.getzTicket(true).TakeTicketByPuesto(ZONA,PUESTO);
				if (TICKET!=null){
					if (pBasics.isEquals(ONLYOWNER,"S")){										
						if (!pBasics.isEquals(TICKET.GetCabecera().getUsuarioCreacion(), CODIGOUSUARIO)){
							return "USRBLOCK";
						}
					}
					
					if (!pBasics.isEquals(TICKET.GetCabecera().getOwner(), OWNER)
							&& pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getOwner())){
						return "TERMBLOCK";
					}
					
					// The lock is applied by position with the same arguments. The JSON reply is
					// built from the ticket fetched before the lock.
					cTicket.getzTicket(true).TakeTicketByPuestoAndLock(ZONA,PUESTO,OWNER,ONLYOWNER,CODIGOUSUARIO);
				}
			}else{
				TICKET = (sdTicket) cTicket.getzTicket(false).TakeTicketByPuesto(ZONA,PUESTO);
				
				if (TICKET!=null){
					if (pBasics.isEquals(ONLYOWNER,"S")){										
						if (!pBasics.isEquals(TICKET.GetCabecera().getUsuarioCreacion(), CODIGOUSUARIO)){
							return "USRBLOCK";
						}
					}
					
					if (!pBasics.isEquals(TICKET.GetCabecera().getOwner(), OWNER)
							&& pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getOwner())){
						return "TERMBLOCK";
					}
					
					cTicket.getzTicket(false).TakeTicketByPuestoAndLock(ZONA,PUESTO,OWNER,ONLYOWNER,CODIGOUSUARIO);
				}
			}
			
			if (TICKET!=null){
				TICKET.ClearImages();
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				resultado = gson.toJson(TICKET, sdTicket.class);
			}else{
				resultado = "";
			}
		} catch (Exception E){
			E.printStackTrace();
			resultado = "";
		}
	
		return resultado;
	}
	
	/**
	 * Replies YES or NO from cZReport.CanEnterNewSales(false, false), or ERROR when that call
	 * throws.
	 */
	public String CanCreateNewSales() {
		String resultado;

		try {
			resultado = cZReport.CanEnterNewSales(false, false)?"YES":"NO";
		} catch (Exception E){
			E.printStackTrace();
			resultado = "ERROR";
		}
	
		return resultado;
	}
}
