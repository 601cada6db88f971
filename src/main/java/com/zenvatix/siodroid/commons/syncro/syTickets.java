/*
 * Ticket operations for the point-of-sale client, each picking its path from cCore.ConnectionKind.
 * For siodroid and sioges it calls the REST server under cCommon.URL and maps the reply. For local
 * it works on the store returned by cTicket.getzTicket. For none, sql and other kinds it returns a
 * fixed null or syOK. Remote replies are compared with literal markers: a quoted OK followed by a
 * newline means success, the markers IOERROR, USRBLOCK and TERMBLOCK are passed back as strings or
 * syResult values, and other text is parsed with Gson. Most save methods serialize the ticket
 * while holding all eight of its collection locks, post it, and then also write it to the local
 * store.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own. The shared values it reads are cCore.ConnectionKind,
 * cCore._CodigoUsuario, the computed caja and printer language from cCore, and the server base
 * cCommon.URL.
 */
public class syTickets {
	
	/**
	 * Wrapper that Gson serializes as an object with one TicketInfoExtra field, so saveTicketExtra
	 * sends the list under that key instead of as a bare JSON array.
	 */
	public static class cINFOEXTRA{
		public List<sdTicketInfoExtra> TicketInfoExtra;
	}
	
	/**
	 * In this file syOK means the server replied with the quoted OK, or a local, none or sql path
	 * finished. syIOERROR is used only when the reply is exactly IOERROR. syERROR covers other
	 * replies or no reply in the read, lock, print and delete methods. sySERVERERROR plays that
	 * role in the save methods. syLOCKJOURNEY is never assigned here.
	 */
	public enum syResult {syOK,syERROR,sySERVERERROR,syIOERROR,syLOCKJOURNEY}
	
	/**
	 * Returns 1 or 0 on the remote path, as a yes/no flag for tickets at that zona and puesto. On
	 * the local path it returns whatever GetNumTicketsByPuesto gives, which may be any count.
	 */
	public static int getTicketTableListByZonaPuesto(Boolean TRAINING,String ZONA,String PUESTO){
		// TRAINING is unboxed here, so it must not be null; each method below maps it to "S" or
		// "N" in the same way for the server.
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		// Starts at 1 so the remote path only has to clear it when the answer is not an exact
		// match.
		int i = 1;
    	
    	switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
			String DD = RestClient.doGet(cCommon.URL+"tickets/gettickettablelistbyzonapuesto/" + _training + "/"+ZONA+"/"+PUESTO);
			if (DD!=null) {
				// The match includes the JSON quotes and the trailing newline, so only the reply
				// "1" in quotes plus a newline keeps i at 1; a bare 1, an empty reply or any other
				// text gives 0, and a null reply also gives 0 below.
				if (!DD.toUpperCase().equals("\"1\"\n")) i = 0;
			}
			else i = 0;
			break;
		case local:
			i = cTicket.getzTicket(TRAINING).GetNumTicketsByPuesto(ZONA,PUESTO);
			break;		case none:
		case sql:
		default:
			i = 0;
			break;
    	}
    	
    	return i;
	}
	
	/**
	 * Returns an sdTicket, the string "IOERROR", or null, so callers must test the type before
	 * casting. An empty reply, a failed request, a parse error and the none and sql kinds all come
	 * back as null.
	 */
	public static Object getTicket(Boolean TRAINING,String CAJA,Integer CODIGO){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		Object TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		String DD = RestClient.doGet(cCommon.URL+"tickets/getticket/" + _training + "/"+CAJA+"/"+CODIGO.toString());
    		if (DD!=null){
    			// The cleaned text, not the raw reply, is what gets compared with the markers and
    			// parsed below.
    			String jsonData = cCommon.ClearJSONString(DD);
    			GsonBuilder gsonb = new GsonBuilder();
    	        Gson gson = gsonb.create();
    	        sdTicket T = null;
    	        if (jsonData.equals(""))
    	        {
    	        	T = null;
    	        	TRETURN = null;
    	        }
    	        else 
    	        	if(jsonData.equals("IOERROR")) 
    	        		TRETURN = "IOERROR";
    	        	else
    	        	{
    					// A parse failure is only printed; T stays null and the method returns
    					// null, the same as for an empty reply.
    					try {
    						// Going through JSONObject first means the reply must be a JSON
    						// object; an array or a scalar throws here and ends as null.
    						JSONObject json = new JSONObject(jsonData);
    						T = gson.fromJson(json.toString(), sdTicket.class);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    			
    					// Completes the deserialized ticket through the ticket store before it is
    					// returned; this is skipped when parsing gave null.
    					if (T!=null) cTicket.getzTicket().FillSpecialValues(T);
    	        		TRETURN = T;
    	        	}
    		}
    		else{
    			TRETURN = null;
    		}
    		
    		break;
		case local:
			// Local lookup by caja and code; its result is returned unchanged, whatever its type.
			TRETURN = cTicket.getzTicket(TRAINING).GetTicketByCodigo(CAJA,CODIGO);
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
		default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}

	/**
	 * Fetches a ticket and takes it for OWNER in the same step. The server or the local store
	 * decides, from OWNER, ONLYOWNER and CODIGOUSUARIO, whether the caller may take it. The result
	 * is an sdTicket, null, or one of the strings USRBLOCK, TERMBLOCK or IOERROR; the local path
	 * can also return NOTEXISTS.
	 */
	public static Object getTicketAndLock(Boolean TRAINING,String CAJA,Integer CODIGO,String OWNER,String ONLYOWNER,String CODIGOUSUARIO){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		Object TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		// All six values are placed into the path as they are, so each must be usable as a
    		// single path segment.
    		String DD = RestClient.doGet(cCommon.URL+"tickets/getticketandlock/" + _training + "/"+CAJA+"/"+CODIGO.toString()+"/"+OWNER+"/"+ONLYOWNER+"/"+CODIGOUSUARIO);
    		if (DD!=null){
    			String jsonData = cCommon.ClearJSONString(DD);
    			GsonBuilder gsonb = new GsonBuilder();
    	        Gson gson = gsonb.create();
    	        sdTicket T = null;
    	        // Markers are checked in this order: empty, USRBLOCK, TERMBLOCK, IOERROR; only
    	        // text that matches none of them is parsed as a ticket.
    	        if (jsonData.equals(""))
    	        {
    	        	T = null;
    	        	TRETURN = null;
    	        }else
    	        	if (jsonData.equals("USRBLOCK")) 
    	        		TRETURN = "USRBLOCK";
    	        	else 
    	        		if (jsonData.equals("TERMBLOCK")) 
    	        			TRETURN = "TERMBLOCK";
    	        		else 
    	        			if(jsonData.equals("IOERROR")) 
    	        				TRETURN = "IOERROR";
    	        			else
    	        			{
    	        				try {
    	        					JSONObject json = new JSONObject(jsonData);
    	        					T = gson.fromJson(json.toString(), sdTicket.class);
    	        				} catch (Exception e) {
    	        					e.printStackTrace();
    	        				}
    	        	
    	        				if (T!=null) cTicket.getzTicket().FillSpecialValues(T);
    	        				TRETURN = T;
    	        			}
    		}
    		else
    			TRETURN = null;
    		
    		break;
		case local:
			// TakeTicket returns either a marker string or a ticket, so the result is inspected
			// before any cast.
			Object TRETURN_OBJ = cTicket.getzTicket(TRAINING).TakeTicket(CAJA,CODIGO,OWNER,ONLYOWNER,CODIGOUSUARIO);
			
			// Each break inside these ifs leaves the whole switch, so a matched marker skips the
			// cast below.
			if (TRETURN_OBJ instanceof String)
			{
				if (pBasics.isEquals((String)TRETURN_OBJ, "USRBLOCK")) {
					TRETURN = "USRBLOCK";
					break;
				}
				if (pBasics.isEquals((String)TRETURN_OBJ, "TERMBLOCK")) {
					TRETURN = "TERMBLOCK";
					break;
				}
				if (pBasics.isEquals((String)TRETURN_OBJ, "NOTEXIST")) {
					// The local NOTEXIST reply reaches callers as NOTEXISTS, so callers must
					// compare against that spelling.
					TRETURN = "NOTEXISTS";
					break;
				}
			}
			
			// Reached with a ticket, with null, or with a string that matched none of the three
			// markers; only the first two can be cast to sdTicket.
			sdTicket TRETURN_AUX = (sdTicket)TRETURN_OBJ;
			if (TRETURN_AUX!=null)
				TRETURN = TRETURN_AUX;
			else
				TRETURN = null;
			
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
		default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}

	/**
	 * Same contract as getTicketAndLock, but the server or store picks the ticket by zona and
	 * puesto instead of by caja and code.
	 */
	public static Object getTicketByPuestoAndLock(Boolean TRAINING,String ZONA,String PUESTO,String OWNER,String ONLYOWNER,String CODIGOUSUARIO){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		Object TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		String DD = RestClient.doGet(cCommon.URL+"tickets/getticketbypuestoandlock/" + _training + "/"+ZONA+"/"+PUESTO+"/"+OWNER+"/"+ONLYOWNER+"/"+CODIGOUSUARIO);
    		if (DD!=null){
    			String jsonData = cCommon.ClearJSONString(DD);
    			GsonBuilder gsonb = new GsonBuilder();
    	        Gson gson = gsonb.create();
    	        sdTicket T = null;
    	        if (jsonData.equals(""))
    	        {
    	        	T = null;
    	        	TRETURN = null;
    	        }else 
	        		if (jsonData.equals("USRBLOCK")) 
	    	        	TRETURN = "USRBLOCK";
	    	        else 
	    	        	if (jsonData.equals("TERMBLOCK")) 
	    	        		TRETURN = "TERMBLOCK";
	    	        	else 
	    	        		if(jsonData.equals("IOERROR")) 
    	        				TRETURN = "IOERROR";
		        			else
		        			{
    	        				try {
    	        					JSONObject json = new JSONObject(jsonData);
    	        					T = gson.fromJson(json.toString(), sdTicket.class);
    	        				} catch (Exception e) {
    	        					e.printStackTrace();
    	        				}
    	        	
    	        				if (T!=null) cTicket.getzTicket().FillSpecialValues(T);
    	        				TRETURN = T;
		        			}
    		}
    		else
    			TRETURN = null;
    		
    		break;
		case local:
			// Local counterpart that finds the ticket for the zona and puesto and takes it for
			// OWNER; its result is sorted into markers and ticket below.
			Object TRETURN_OBJ = cTicket.getzTicket(TRAINING).TakeTicketByPuestoAndLock(ZONA,PUESTO,OWNER,ONLYOWNER,CODIGOUSUARIO);
			if (TRETURN_OBJ instanceof String)
			{
				if (pBasics.isEquals((String)TRETURN_OBJ, "USRBLOCK")) {
					TRETURN = "USRBLOCK";
					break;
				}
				if (pBasics.isEquals((String)TRETURN_OBJ, "TERMBLOCK")) {
					TRETURN = "TERMBLOCK";
					break;
				}
				if (pBasics.isEquals((String)TRETURN_OBJ, "NOTEXIST")) {
					TRETURN = "NOTEXISTS";
					break;
				}
			}
			
			sdTicket TRETURN_AUX = (sdTicket)TRETURN_OBJ;
			if (TRETURN_AUX!=null)
				TRETURN = TRETURN_AUX;
			else
				TRETURN = null;
			
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
		default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Fetches the ticket for a zona and puesto without passing owner data. It returns an sdTicket,
	 * null, or USRBLOCK, TERMBLOCK, IOERROR, and NOTEXISTS on the local path.
	 */
	public static Object getTicketByPuesto(Boolean TRAINING,String ZONA,String PUESTO){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		// Starts as null because the empty-reply branch and the failed-request case never assign
		// it.
		Object TRETURN = null;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		String DD = RestClient.doGet(cCommon.URL+"tickets/getticketbypuesto/" + _training + "/"+ZONA+"/"+PUESTO);
    		if (DD!=null){
    			String jsonData = cCommon.ClearJSONString(DD);
    			GsonBuilder gsonb = new GsonBuilder();
    	        Gson gson = gsonb.create();
    	        sdTicket T = null;
    	        if (jsonData.equals(""))
    	        {
    	        	T = null;
    	        }else if (jsonData.equals("USRBLOCK")) TRETURN = "USRBLOCK";
    	        else if (jsonData.equals("TERMBLOCK")) TRETURN = "TERMBLOCK";
    	        else if(jsonData.equals("IOERROR")) TRETURN = "IOERROR";
    	        else
    	        {
    				try {
    					JSONObject json = new JSONObject(jsonData);
    					T = gson.fromJson(json.toString(), sdTicket.class);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			
    				if (T!=null) cTicket.getzTicket().FillSpecialValues(T);
    	        	TRETURN = T;
    	        }
    		}
    		break;
		case local:
			// Local store call without owner arguments; the result is sorted exactly as in the
			// locking variants.
			Object TRETURN_OBJ = cTicket.getzTicket(TRAINING).TakeTicketByPuesto(ZONA,PUESTO);
			
			if (TRETURN_OBJ instanceof String)
			{
				if (pBasics.isEquals((String)TRETURN_OBJ, "USRBLOCK")) {
					TRETURN = "USRBLOCK";
					break;
				}
				if (pBasics.isEquals((String)TRETURN_OBJ, "TERMBLOCK")) {
					TRETURN = "TERMBLOCK";
					break;
				}
				if (pBasics.isEquals((String)TRETURN_OBJ, "NOTEXIST")) {
					TRETURN = "NOTEXISTS";
					break;
				}
			}
			
			// A null from the store leaves TRETURN at its initial null.
			sdTicket TRETURN_AUXT = (sdTicket)TRETURN_OBJ;
			if (TRETURN_AUXT!=null)
				TRETURN = TRETURN_AUXT;
			
			break;
		case none:
			TRETURN = null;
			break;
    	
	    case sql:
		default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Marks a ticket as deleted. The server is asked first on remote kinds; then the local copy
	 * gets estado D, the current date as fecha cobro and cCore._CodigoUsuario as usuario cobro,
	 * and is saved. The result is the string USRBLOCK or a syResult value.
	 */
	public static Object deleteTicket(Boolean TRAINING,String CAJA,Integer CODIGO,String USUARIO,String ONLYOWNER,boolean PRINTKITCHEN){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		// PRINTKITCHEN is sent as S or N and is also passed to the local SaveTicket as its third
		// argument.
		String _printkitchen = "";
		if (PRINTKITCHEN) _printkitchen = "S";
		else _printkitchen = "N";
		
		Object TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		String DD = RestClient.doGet(cCommon.URL+"tickets/ticketdelete/" + _training + "/"+CAJA+"/"+CODIGO.toString() + "/"+USUARIO+"/"+ONLYOWNER+"/"+_printkitchen);
    		if (DD!=null)
    		{
    			// USRBLOCK is compared without quotes or newline, unlike the OK marker below, so
    			// the server must send it as plain text.
    			if (DD.toUpperCase().equals("USRBLOCK"))
    			{
    				TRETURN = "USRBLOCK";
    			}
    			else
    				if (DD.toUpperCase().equals("\"OK\"\n"))
    				{
    					// Only after the server accepts the delete is the local copy updated; if
    					// the ticket is not in the local store the method still returns syOK.
    					sdTicket TT = cTicket.getzTicket(TRAINING).GetTicketByCodigo(CAJA, CODIGO);
    					if (TT!=null){
    						TT.GetCabecera().setEstado("D");
    			
    						// The fecha cobro is the moment of this call, converted by
    						// pBasics.getFieldFromDate.
    						TT.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
    						// Records the logged-in user from cCore, not the USUARIO argument, as
    						// the user who closed the ticket.
    						TT.GetCabecera().setUsuarioCobro(cCore._CodigoUsuario);
    						cTicket.getzTicket(TRAINING).SaveTicket(TT,true,PRINTKITCHEN);
    					}
    			
    					TRETURN = syResult.syOK;
    				}
    				else
    				{
    					if (DD.toUpperCase().equals("IOERROR"))
    					{
    						TRETURN = syResult.syIOERROR;
    					}
    					else
    						TRETURN = syResult.syERROR;
    				}
    		}
    		else
    			TRETURN = syResult.syERROR;
    		
    		break;
		case local:
			// A ticket missing from the local store gives syERROR without changing anything.
			sdTicket TT = cTicket.getzTicket(TRAINING).GetTicketByCodigo(CAJA, CODIGO);
			if (TT!=null){
				// With ONLYOWNER S, only the creator may delete. For example, a ticket created by
				// user 05 and USUARIO 07 returns USRBLOCK and the ticket stays untouched; with any
				// other ONLYOWNER value the check is skipped.
				if (pBasics.isEquals(ONLYOWNER, "S"))
					if (!pBasics.isEquals(TT.GetCabecera().getUsuarioCreacion(), USUARIO)){
						TRETURN = "USRBLOCK";
						break;
					}
					
				TT.GetCabecera().setEstado("D");
		
				TT.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
				TT.GetCabecera().setUsuarioCobro(cCore._CodigoUsuario);
				
				cTicket.getzTicket(TRAINING).SaveTicket(TT,true,PRINTKITCHEN);
				TRETURN = syResult.syOK;
			}
			else
				TRETURN = syResult.syERROR;
			
			break;
		case none:
			TRETURN = syResult.syOK;
		case sql:
		default:
			TRETURN = syResult.syOK;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Takes a ticket for OWNER. Remote kinds report the server's answer; the local path always
	 * reports syOK.
	 */
	public static syResult lockTicket(Boolean TRAINING,String CAJA,Integer CODIGO,String OWNER){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		String DD = RestClient.doGet(cCommon.URL+"tickets/ticketlock/" + _training + "/"+CAJA+"/"+CODIGO.toString() + "/" + OWNER);
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    					TRETURN = syResult.syERROR;
    		}
    		else
    			TRETURN = syResult.syERROR;
    		
    		break;
		case local:
			// The value TakeTicket returns, including any marker string, is ignored here.
			cTicket.getzTicket(TRAINING).TakeTicket(CAJA,CODIGO,OWNER,null);
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = syResult.syOK;
			break;
	    case sql:
		default:
			TRETURN = syResult.syOK;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Releases a ticket. Remote kinds report the server's answer; locally UntakeTicket is called
	 * and syOK is always returned.
	 */
	public static syResult unlockTicket(Boolean TRAINING,String CAJA,Integer CODIGO){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		String DD = RestClient.doGet(cCommon.URL+"tickets/ticketunlock/" + _training + "/"+CAJA+"/"+CODIGO.toString());
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    					TRETURN = syResult.syERROR;
    		}
    		else
    			TRETURN = syResult.syERROR;
    		
    		break;
		case local:
			cTicket.getzTicket(TRAINING).UntakeTicket(CAJA,CODIGO);
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = syResult.syOK;
			break;
	    case sql:
		default:
			TRETURN = syResult.syOK;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Asks the server to print a ticket by caja and code, first setting the printer language for
	 * the computed caja. Local, none and sql kinds print nothing and return syOK.
	 */
	public static syResult printTicket(Boolean TRAINING,String CAJA,Integer CODIGO,Boolean REPRINT){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		String DD = "";
    		
    		// The reply to the language call is ignored; only the print reply below decides the
    		// result.
    		RestClient.doGet(cCommon.URL+"tickets/ticketlanguage/" + cCore.getComputedCaja() + "/" +cCore.getComputedPrinterLanguage());
    		if (REPRINT){
    		}
    		// REPRINT is appended through string concatenation, so the path segment is the text
    		// true or false.
    		DD = RestClient.doGet(cCommon.URL+"tickets/ticketprint/" + _training + "/"+CAJA+"/"+CODIGO.toString()+"/"+REPRINT);
    		
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    					TRETURN = syResult.syERROR;
    		}
    		else
    			TRETURN = syResult.syERROR;
    		
    		break;
		case local:
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = syResult.syOK;
			break;
	    case sql:
	    default:
	    	TRETURN = syResult.syOK;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Gift-ticket print. It follows the same sequence as printTicket: set the language for the
	 * computed caja, request the print, and map the reply. Non-remote kinds return syOK without
	 * printing.
	 */
	public static syResult printTicketRegalo(Boolean TRAINING,String CAJA,Integer CODIGO){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		RestClient.doGet(cCommon.URL+"tickets/ticketlanguage/" + cCore.getComputedCaja() + "/" +cCore.getComputedPrinterLanguage());
    		String DD = RestClient.doGet(cCommon.URL+"tickets/ticketregalo/" + _training + "/"+CAJA+"/"+CODIGO.toString());
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    					TRETURN = syResult.syERROR;
    		}
    		else
    			TRETURN = syResult.syERROR;
    		
    		break;
		case local:
			
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = syResult.syOK;
			break;
	    case sql:
	    default:
	    	TRETURN = syResult.syOK;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Pro-forma print by caja and code. The language call is keyed by the CAJA argument, and the
	 * reply mapping is the same as in the other print methods.
	 */
	public static syResult proformaTicket(Boolean TRAINING,String CAJA,Integer CODIGO){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		RestClient.doGet(cCommon.URL+"tickets/ticketlanguage/" + CAJA + "/" +cCore.getComputedPrinterLanguage());
    		String DD = RestClient.doGet(cCommon.URL+"tickets/ticketproforma/" + _training + "/"+CAJA+"/"+CODIGO.toString());
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    					TRETURN = syResult.syERROR;
    		}
    		else
    			TRETURN = syResult.syERROR;
    		
    		break;
		case local:
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = syResult.syOK;
			break;
	    case sql:
	    default:
	    	TRETURN = syResult.syOK;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Sends a full ticket to the server and mirrors it in the local store. The result depends only
	 * on the server reply. The local kind only saves locally, and none and sql return null, so
	 * callers must handle a null syResult.
	 */
	public static syResult saveTicket(Boolean TRAINING,sdTicket TICKET){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
    	
            // ClearImages changes this ticket object itself before serialization; the same changed
            // object is then saved locally.
            TICKET.ClearImages();
            
    		String JSON;
    		// All eight collection locks are held while Gson walks the ticket, so no list changes
    		// mid-serialization. They are taken in this fixed order: lineas, suplementos,
    		// modificadores, impuestosLineas, impuestosTicket, descuentos, pagos, infoextra. Other
    		// code taking more than one of them must keep that order to avoid deadlock.
    		synchronized (TICKET.lineasLockObject) {
            synchronized (TICKET.suplementosLockObject) {
    		synchronized (TICKET.modificadoresLockObject){
    		synchronized (TICKET.impuestosLineasLockObject){
    		synchronized (TICKET.impuestosTicketLockObject){
    		synchronized (TICKET.descuentosLockObject){
    		synchronized (TICKET.pagosLockObject){
    		synchronized (TICKET.infoextraLockObject){
    			JSON = gson.toJson(TICKET, sdTicket.class);
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		
    		// The ticket travels as a JSON string stored inside the holder's Ticket field, not as
    		// a nested object.
    		JSONObject holder = new JSONObject();

			// If a put fails, the error is only printed and the post still goes out with whatever
			// fields were set.
			try {
				holder.put("Training", _training);
				holder.put("Ticket",JSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		// The names array lists the holder keys that doPost sends, so a new field must be
    		// added in both places.
    		String DD = RestClient.doPost(cCommon.URL+"tickets/saveticket", holder,new String[]{"Training","Ticket"});

    		// The local save runs before the reply is checked, so the local copy is written even
    		// when the server rejects the ticket or does not answer.
    		if (TICKET!=null) cTicket.getzTicket(TRAINING).SaveTicket(TICKET);
    		
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    				{
    					new Throwable("syTickets.saveTicket - jSon ERROR - " + DD);
    					// Any reply other than OK or IOERROR is logged under the syTickets tag
    					// with its raw text and reported as sySERVERERROR; a null reply is
    					// reported the same way.
    					Log.e("syTickets", "jSon(saveticket) -> "+DD);    		    	
    					TRETURN = syResult.sySERVERERROR;
    				}
    		}
    		else
    			TRETURN = syResult.sySERVERERROR;
    		
    		break;
		case local:
			cTicket.getzTicket(TRAINING).SaveTicket(TICKET);
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
	    default:
	    	TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Same flow as saveTicket, but it posts to saveticketnokitchen and saves locally with false in
	 * the third argument, the position that deleteTicket fills with PRINTKITCHEN.
	 */
	public static syResult saveTicketNoKitchen(Boolean TRAINING,sdTicket TICKET){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
    	
            TICKET.ClearImages();
            
    		String JSON;
    		synchronized (TICKET.lineasLockObject) {
            synchronized (TICKET.suplementosLockObject) {
    		synchronized (TICKET.modificadoresLockObject){
    		synchronized (TICKET.impuestosLineasLockObject){
    		synchronized (TICKET.impuestosTicketLockObject){
    		synchronized (TICKET.descuentosLockObject){
    		synchronized (TICKET.pagosLockObject){
    		synchronized (TICKET.infoextraLockObject){
    			JSON = gson.toJson(TICKET, sdTicket.class);
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		
    		JSONObject holder = new JSONObject();

			try {
				holder.put("Training", _training);
				holder.put("Ticket",JSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		String DD = RestClient.doPost(cCommon.URL+"tickets/saveticketnokitchen", holder,new String[]{"Training","Ticket"});

    		// Mirrors the ticket locally before the reply is checked, as in saveTicket.
    		if (TICKET!=null) cTicket.getzTicket(TRAINING).SaveTicket(TICKET,true,false);
    		
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    				{
    					new Throwable("syTickets.saveTicket - jSon ERROR - " + DD);
    					Log.e("syTickets", "jSon(saveticket) -> "+DD);    		    	
    					TRETURN = syResult.sySERVERERROR;
    				}
    		}
    		else
    			TRETURN = syResult.sySERVERERROR;
    		
    		break;
		case local:
			cTicket.getzTicket(TRAINING).SaveTicket(TICKET,true,false);
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
	    default:
	    	TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Saves a ticket and releases it. On remote kinds, the local copy is saved and untaken only
	 * when its estado is A. On the local kind, the owner is cleared and the ticket is saved and
	 * marked as parked.
	 */
	public static syResult saveTicketAndUnlock(Boolean TRAINING,sdTicket TICKET){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
    	
            TICKET.ClearImages();

    		String JSON;
    		synchronized (TICKET.lineasLockObject) {
            synchronized (TICKET.suplementosLockObject) {
    		synchronized (TICKET.modificadoresLockObject){
    		synchronized (TICKET.impuestosLineasLockObject){
    		synchronized (TICKET.impuestosTicketLockObject){
    		synchronized (TICKET.descuentosLockObject){
    		synchronized (TICKET.pagosLockObject){
    		synchronized (TICKET.infoextraLockObject){
    			JSON = gson.toJson(TICKET, sdTicket.class);
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		
    		
    		JSONObject holder = new JSONObject();

			try {
				holder.put("Training", _training);
				holder.put("Ticket",JSON);
			} catch (JSONException e) {
				new Throwable("syTickets.saveTicketAndUnlock - holder ERROR - ", e);
				e.printStackTrace();
			}
			
    		String DD = RestClient.doPost(cCommon.URL+"tickets/saveticketandunlock", holder,new String[]{"Training","Ticket"});
    		
			// Only tickets in estado A are mirrored and released locally. For example, a ticket in
			// estado D is posted to the server, but the local store is left as it was.
			if (TICKET!=null)
				if (pBasics.isEquals(TICKET.GetCabecera().getEstado(),"A"))
				{
	    			cTicket.getzTicket(TRAINING).SaveTicket(TICKET);
	    			// Releases the ticket in the local store using the caja and ticket number from
	    			// its own header.
	    			cTicket.getzTicket(TRAINING).UntakeTicket(TICKET.GetCabecera().getCaja(),TICKET.GetCabecera().getNumticket());
	    		}
    		
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    				{
    					new Throwable("syTickets.saveTicketAndUnlock - jSon ERROR - " + DD);
    					Log.e("syTickets", "jSon(saveticketandunlock) -> "+DD);    		    	
    					TRETURN = syResult.sySERVERERROR;
    				}
    		}
    		else
    			TRETURN = syResult.sySERVERERROR;
    		
    		break;
		case local:
			// Clears the owner before saving, so the stored copy shows nobody holding the ticket.
			TICKET.GetCabecera().setOwner("");
			cTicket.getzTicket(TRAINING).SaveTicket(TICKET);
			// Hands the saved ticket to the store's parked-ticket handling after the save.
			cTicket.getzTicket(TRAINING).SetParkedTicket(TICKET);
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
	    default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * The no-kitchen form of saveTicketAndUnlock: it uses the saveticketandunlocknokitchen
	 * endpoint and local SaveTicket with false as the third argument, under the same estado A
	 * rule.
	 */
	public static syResult saveTicketAndUnlockNoKitchen(Boolean TRAINING,sdTicket TICKET){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
    	
            TICKET.ClearImages();

    		String JSON;
    		synchronized (TICKET.lineasLockObject) {
            synchronized (TICKET.suplementosLockObject) {
    		synchronized (TICKET.modificadoresLockObject){
    		synchronized (TICKET.impuestosLineasLockObject){
    		synchronized (TICKET.impuestosTicketLockObject){
    		synchronized (TICKET.descuentosLockObject){
    		synchronized (TICKET.pagosLockObject){
    		synchronized (TICKET.infoextraLockObject){
    			JSON = gson.toJson(TICKET, sdTicket.class);
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		
    		
    		JSONObject holder = new JSONObject();

			try {
				holder.put("Training", _training);
				holder.put("Ticket",JSON);
			} catch (JSONException e) {
				new Throwable("syTickets.saveTicketAndUnlocknokitchen - holder ERROR - ", e);
				e.printStackTrace();
			}
			
    		String DD = RestClient.doPost(cCommon.URL+"tickets/saveticketandunlocknokitchen", holder,new String[]{"Training","Ticket"});
    		
			if (TICKET!=null)
				if (pBasics.isEquals(TICKET.GetCabecera().getEstado(),"A"))
				{
	    			cTicket.getzTicket(TRAINING).SaveTicket(TICKET,true,false);
	    			cTicket.getzTicket(TRAINING).UntakeTicket(TICKET.GetCabecera().getCaja(),TICKET.GetCabecera().getNumticket());
	    		}
    		
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    				{
    					new Throwable("syTickets.saveTicketAndUnlocknokitchen - jSon ERROR - " + DD);
    					Log.e("syTickets", "jSon(saveticketandunlock) -> "+DD);    		    	
    					TRETURN = syResult.sySERVERERROR;
    				}
    		}
    		else
    			TRETURN = syResult.sySERVERERROR;
    		
    		break;
		case local:
			TICKET.GetCabecera().setOwner("");
			cTicket.getzTicket(TRAINING).SaveTicket(TICKET,true,false);
			cTicket.getzTicket(TRAINING).SetParkedTicket(TICKET);
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
	    default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Saves a ticket while keeping it taken by OWNER. It posts to the plain saveticket endpoint;
	 * the owner travels inside the serialized ticket rather than as a separate field.
	 */
	public static syResult saveTicketAndLock(Boolean TRAINING,sdTicket TICKET,String OWNER){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
    	
            TICKET.ClearImages();

            // Set before serialization so that the posted JSON already carries OWNER in its
            // header.
            TICKET.GetCabecera().setOwner(OWNER);
            
    		String JSON;
    		synchronized (TICKET.lineasLockObject) {
            synchronized (TICKET.suplementosLockObject) {
    		synchronized (TICKET.modificadoresLockObject){
    		synchronized (TICKET.impuestosLineasLockObject){
    		synchronized (TICKET.impuestosTicketLockObject){
    		synchronized (TICKET.descuentosLockObject){
    		synchronized (TICKET.pagosLockObject){
    		synchronized (TICKET.infoextraLockObject){
    			JSON = gson.toJson(TICKET, sdTicket.class);
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		
    		
    		JSONObject holder = new JSONObject();

			try {
				holder.put("Training", _training);
				holder.put("Ticket",JSON);
			} catch (JSONException e) {
				new Throwable("syTickets.saveTicketAndLock - holder ERROR - ", e);
				e.printStackTrace();
			}
			
    		String DD = RestClient.doPost(cCommon.URL+"tickets/saveticket", holder,new String[]{"Training","Ticket"});
    		
			if (TICKET!=null)
			{
				TICKET.GetCabecera().setOwner(OWNER);
    			cTicket.getzTicket(TRAINING).SaveTicket(TICKET);
    			// Adds the ticket to the store if it is not already there; a ticket already
    			// present is covered by the SaveTicket call above.
    			cTicket.getzTicket(TRAINING).AddTicketIfNotExists(TICKET);
    		}
    		
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    				{
    					new Throwable("syTickets.saveTicketAndUnlock - jSon ERROR - " + DD);
    					Log.e("syTickets", "jSon(saveticketandunlock) -> "+DD);    		    	
    					TRETURN = syResult.sySERVERERROR;
    				}
    		}
    		else
    			TRETURN = syResult.sySERVERERROR;
    		
    		break;
		case local:
			// The local path sets the owner, saves and adds the ticket in the same way as the
			// remote mirror.
			TICKET.GetCabecera().setOwner(OWNER);
			cTicket.getzTicket(TRAINING).SaveTicket(TICKET);
			cTicket.getzTicket(TRAINING).AddTicketIfNotExists(TICKET);
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
	    default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * The no-kitchen form of saveTicketAndLock. It posts to saveticketnokitchen and saves locally
	 * with false as the third argument.
	 */
	public static syResult saveTicketAndLockNoKitchen(Boolean TRAINING,sdTicket TICKET,String OWNER){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
    	
            TICKET.ClearImages();

            TICKET.GetCabecera().setOwner(OWNER);
            
    		String JSON;
    		synchronized (TICKET.lineasLockObject) {
            synchronized (TICKET.suplementosLockObject) {
    		synchronized (TICKET.modificadoresLockObject){
    		synchronized (TICKET.impuestosLineasLockObject){
    		synchronized (TICKET.impuestosTicketLockObject){
    		synchronized (TICKET.descuentosLockObject){
    		synchronized (TICKET.pagosLockObject){
    		synchronized (TICKET.infoextraLockObject){
    			JSON = gson.toJson(TICKET, sdTicket.class);
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		
    		
    		JSONObject holder = new JSONObject();

			try {
				holder.put("Training", _training);
				holder.put("Ticket",JSON);
			} catch (JSONException e) {
				new Throwable("syTickets.saveTicketAndLocknokitchen - holder ERROR - ", e);
				e.printStackTrace();
			}
			
    		String DD = RestClient.doPost(cCommon.URL+"tickets/saveticketnokitchen", holder,new String[]{"Training","Ticket"});
    		
			if (TICKET!=null)
			{
				TICKET.GetCabecera().setOwner(OWNER);
    			// Local mirror that runs before the reply check, as in the other save methods.
    			cTicket.getzTicket(TRAINING).SaveTicket(TICKET,true,false);
    			cTicket.getzTicket(TRAINING).AddTicketIfNotExists(TICKET);
    		}
    		
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    				{
    					new Throwable("syTickets.saveTicketAndUnlock - jSon ERROR - " + DD);
    					Log.e("syTickets", "jSon(saveticketandunlocknokitchen) -> "+DD);    		    	
    					TRETURN = syResult.sySERVERERROR;
    				}
    		}
    		else
    			TRETURN = syResult.sySERVERERROR;
    		
    		break;
		case local:
			TICKET.GetCabecera().setOwner(OWNER);
			cTicket.getzTicket(TRAINING).SaveTicket(TICKET,true,false);
			cTicket.getzTicket(TRAINING).AddTicketIfNotExists(TICKET);
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
	    default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Saves, releases and prints in one server call. It sends the computed caja together with the
	 * ticket. Locally, only estado A tickets are mirrored and released; the local kind saves and
	 * releases whatever the estado.
	 */
	public static syResult saveTicketAndUnlockAndPrint(Boolean TRAINING,sdTicket TICKET){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
    	
            TICKET.ClearImages();
            
    		String JSON;
    		synchronized (TICKET.lineasLockObject) {
            synchronized (TICKET.suplementosLockObject) {
    		synchronized (TICKET.modificadoresLockObject){
    		synchronized (TICKET.impuestosLineasLockObject){
    		synchronized (TICKET.impuestosTicketLockObject){
    		synchronized (TICKET.descuentosLockObject){
    		synchronized (TICKET.pagosLockObject){
    		synchronized (TICKET.infoextraLockObject){
    			JSON = gson.toJson(TICKET, sdTicket.class);
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		
    		
    		JSONObject holder = new JSONObject();

			try {
				holder.put("Training", _training);
				// Caja comes from cCore rather than from the ticket, and is listed among the post
				// keys below.
				holder.put("Caja", cCore.getComputedCaja());
				holder.put("Ticket",JSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}

    		// Sets the printer language before the combined save-and-print post; the reply to this
    		// call is ignored.
    		RestClient.doGet(cCommon.URL+"tickets/ticketlanguage/" + cCore.getComputedCaja() + "/" +cCore.getComputedPrinterLanguage());
            		
    		String DD = RestClient.doPost(cCommon.URL+"tickets/saveticketandunlockandprint", holder,new String[]{"Training","Caja","Ticket"});
            		
			if (TICKET!=null)
				if (pBasics.isEquals(TICKET.GetCabecera().getEstado(),"A"))
				{
	    			cTicket.getzTicket(TRAINING).SaveTicket(TICKET);
	    			cTicket.getzTicket(TRAINING).UntakeTicket(TICKET.GetCabecera().getCaja(),TICKET.GetCabecera().getNumticket());
	    		}
    		
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    				{
    					new Throwable("syTickets.saveticketandunlockandprint - jSon ERROR - " + DD);
    					Log.e("syTickets", "jSon(saveticketandunlockandprint) -> "+DD);    		    	
    					TRETURN = syResult.sySERVERERROR;
    				}
    		}
    		else
    			TRETURN = syResult.sySERVERERROR;
    		
    		break;
		case local:
			cTicket.getzTicket(TRAINING).SaveTicket(TICKET);
    		// Unlike saveTicketAndUnlock's local path, the owner is not cleared and
    		// SetParkedTicket is not called here.
    		cTicket.getzTicket(TRAINING).UntakeTicket(TICKET.GetCabecera().getCaja(),TICKET.GetCabecera().getNumticket());
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
	    default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Sends a ticket and one payment to the ticketvale endpoint after setting the printer
	 * language. Nothing is written locally. Local, none and sql kinds return syOK without doing
	 * anything.
	 */
	public static syResult valeTicket(Boolean TRAINING,sdTicket TICKET,sdTicketPago PAGO){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
    	
            TICKET.ClearImages();

    		String JSON;
    		synchronized (TICKET.lineasLockObject) {
            synchronized (TICKET.suplementosLockObject) {
    		synchronized (TICKET.modificadoresLockObject){
    		synchronized (TICKET.impuestosLineasLockObject){
    		synchronized (TICKET.impuestosTicketLockObject){
    		synchronized (TICKET.descuentosLockObject){
    		synchronized (TICKET.pagosLockObject){
    		synchronized (TICKET.infoextraLockObject){
    			JSON = gson.toJson(TICKET, sdTicket.class);
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		// The payment is serialized outside the ticket's locks, so the pagos lock does not
    		// cover PAGO if it is also in the ticket's list.
    		String JSON1 = gson.toJson(PAGO, sdTicketPago.class);
    		
    		// Holds four fields, Training, Caja, Ticket and Pago, which must match the names array
    		// passed to doPost.
    		JSONObject holder = new JSONObject();

			try {
				holder.put("Training", _training);
				holder.put("Caja", cCore.getComputedCaja());
				holder.put("Ticket",JSON);
				holder.put("Pago",JSON1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		RestClient.doGet(cCommon.URL+"tickets/ticketlanguage/" + cCore.getComputedCaja() + "/" +cCore.getComputedPrinterLanguage());
    		
    		String DD = RestClient.doPost(cCommon.URL+"tickets/ticketvale", holder,new String[]{"Training","Caja","Ticket","Pago"});
    		
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    					TRETURN = syResult.syERROR;
    		}
    		else
    			TRETURN = syResult.syERROR;
    		
    		break;
		case local:
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = syResult.syOK;
			break;
	    case sql:
	    default:
	    	TRETURN = syResult.syOK;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Overload that takes the ticket itself. Remotely it posts to the same saveticketandunlock
	 * endpoint as saveTicketAndUnlock, with no language call and no local mirror. Locally it saves
	 * and releases the ticket. Failures map to syERROR, not sySERVERERROR.
	 */
	public static syResult printTicket(Boolean TRAINING,sdTicket TICKET){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
    	
            TICKET.ClearImages();

    		String JSON;
    		synchronized (TICKET.lineasLockObject) {
            synchronized (TICKET.suplementosLockObject) {
    		synchronized (TICKET.modificadoresLockObject){
    		synchronized (TICKET.impuestosLineasLockObject){
    		synchronized (TICKET.impuestosTicketLockObject){
    		synchronized (TICKET.descuentosLockObject){
    		synchronized (TICKET.pagosLockObject){
    		synchronized (TICKET.infoextraLockObject){
    			JSON = gson.toJson(TICKET, sdTicket.class);
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		}
    		
    		
    		JSONObject holder = new JSONObject();

			try {
				holder.put("Training", _training);
				holder.put("Ticket",JSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		String DD = RestClient.doPost(cCommon.URL+"tickets/saveticketandunlock", holder,new String[]{"Training","Ticket"});
            		
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    					TRETURN = syResult.syERROR;
    		}
    		else
    			TRETURN = syResult.syERROR;
    		
    		break;
		case local:
			cTicket.getzTicket(TRAINING).SaveTicket(TICKET);
    		cTicket.getzTicket(TRAINING).UntakeTicket(TICKET.GetCabecera().getCaja(),TICKET.GetCabecera().getNumticket());
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = syResult.syOK;
			break;
	    case sql:
	    default:
			TRETURN = syResult.syOK;
    	}
		
		return TRETURN;
	}

	/**
	 * Returns YES or NO as text on the local path. On remote kinds it returns the cleaned server
	 * text, NO when the reply is empty, IOERROR, or null when the request fails. None and sql
	 * kinds return null.
	 */
	public static Object getJourneyIsOpen(){
		Object TRETURN = null;
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		String DD = RestClient.doGet(cCommon.URL+"tickets/cancreatenewsales");
			if (DD!=null){
				String jsonData = cCommon.ClearJSONString(DD);
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				// An empty cleaned reply is read as NO; any other text except IOERROR is returned
				// unchanged for the caller to interpret.
				if (jsonData.equals(""))
				{
					TRETURN = "NO";
				}
				else	
					if(jsonData.equals("IOERROR")) 
						TRETURN = "IOERROR";
					else
						TRETURN = jsonData;
			}
			else{
				TRETURN = null;
			}
    		
    		break;
		case local:
			// The local answer comes from cZReport.CanEnterNewSales with both flags false.
			if (cZReport.CanEnterNewSales(false, false)) TRETURN= "YES"; 
			else TRETURN = "NO";
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
		default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Lists parked ticket headers. On remote kinds it returns an sdTicketCabecera array, IOERROR
	 * or null; on the local path it returns whatever GetTicketsAparcados gives, so callers must
	 * test the type.
	 */
	public static Object getTicketTableList(Boolean TRAINING){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		Object TRETURN = null;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		String DD = RestClient.doGet(cCommon.URL+"tickets/gettickettablelist/" + _training);
			if (DD!=null){
				String jsonData = cCommon.ClearJSONString(DD);
				GsonBuilder gsonb = new GsonBuilder();
		        Gson gson = gsonb.create();
		        sdTicketCabecera[] Cab;
		        if (jsonData.equals(""))
		        {
		        	TRETURN = null;
		        }
		        else
		        	if (jsonData.equals("IOERROR"))
		        		TRETURN = "IOERROR";
		        	else
		        		try {
		        			// The reply must be a JSON array; if parsing fails, the error is only
		        			// printed and TRETURN stays null.
		        			JSONArray json = new JSONArray(jsonData);
		        			Cab = gson.fromJson(json.toString(), sdTicketCabecera[].class);
		        			TRETURN = Cab;
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
			}
			else{
				TRETURN = null;
			}
    		
    		break;
		case local:
			TRETURN = cTicket.getzTicket(TRAINING).GetTicketsAparcados();
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
		default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Typed variant filtered by zona. IOERROR is not singled out: it fails JSONArray parsing and
	 * the method returns null, so callers cannot tell an I/O error from an empty result.
	 */
	public static sdTicketCabecera[] getTicketTableListByZona(Boolean TRAINING,String ZONA){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		sdTicketCabecera[] TRETURN = null;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		String DD = RestClient.doGet(cCommon.URL+"tickets/gettickettablelistbyzona/" + _training + "/" + ZONA);
			if (DD!=null){
				String jsonData = cCommon.ClearJSONString(DD);
				GsonBuilder gsonb = new GsonBuilder();
		        Gson gson = gsonb.create();
		        sdTicketCabecera[] Cab;
		        if (jsonData.equals(""))
		        {
		        	TRETURN = null;
		        }
		        else
		        		try {
		        			// An array reply is mapped into headers; an empty array gives an empty
		        			// array, not null.
		        			JSONArray json = new JSONArray(jsonData);
		        			Cab = gson.fromJson(json.toString(), sdTicketCabecera[].class);
		        			TRETURN = Cab;
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
			}
			else{
				TRETURN = null;
			}
    		
    		break;
		case local:
			TRETURN = cTicket.getzTicket(TRAINING).GetTicketsAparcados(ZONA);
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
		default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}

	/**
	 * Ticket numbers always come from the local store, even on the siodroid and sioges kinds; none
	 * and sql return null.
	 */
	public static String nextTicket(Boolean TRAINING,String CAJA){
		if (TRAINING) {
		}
		
		String TRETURN = null;
		
    	switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    	case local:
    		// The number is turned into text with String.valueOf before it is returned.
    		TRETURN = String.valueOf(cTicket.getzTicket(TRAINING).NextTicket(CAJA));
    		break;
		case none:
		case sql:
		default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Next fiscal number taken from the local store for CAJA, on the same kinds as nextTicket.
	 */
	public static String nextFiscal(Boolean TRAINING,String CAJA){
		if (TRAINING) {
		}
		
		String TRETURN = null;
		
    	switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    	case local:
    		TRETURN = String.valueOf(cTicket.getzTicket(TRAINING).NextFiscal(CAJA));
    		break;
		case none:
		case sql:
		default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Next credit-note number, from the store's NextAbono, returned as text.
	 */
	public static String nextAmmend(Boolean TRAINING,String CAJA){
		if (TRAINING) {
		}
		
		String TRETURN = null;
		
    	switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    	case local:
    		TRETURN = String.valueOf(cTicket.getzTicket(TRAINING).NextAbono(CAJA));
    		break;
		case none:
		case sql:
		default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}

	/**
	 * Fiscal number from NextFiscalPrefetch, kept apart from NextFiscal, on the same connection
	 * kinds as nextTicket.
	 */
	public static String prefetchNextFiscal(Boolean TRAINING,String CAJA){
		if (TRAINING) {
		}
		
		String TRETURN = null;
		
    	switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    	case local:
    		TRETURN = String.valueOf(cTicket.getzTicket(TRAINING).NextFiscalPrefetch(CAJA));
    		break;
		case none:
		case sql:
		default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}
	
	/**
	 * Credit-note counterpart of prefetchNextFiscal, using NextAbonoPrefetch.
	 */
	public static String prefetchNextAmmend(Boolean TRAINING,String CAJA){
		if (TRAINING) {
		}
		
		String TRETURN = null;
		
    	switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    	case local:
    		TRETURN = String.valueOf(cTicket.getzTicket(TRAINING).NextAbonoPrefetch(CAJA));
    		break;
		case none:
		case sql:
		default:
			TRETURN = null;
    	}
		
		return TRETURN;
	}

	/**
	 * Looks up a vale by caja, code and TIPO. It returns an sdTicketPago, the string IOERROR, or
	 * null for an empty reply, a failed request, a parse error or the none and sql kinds.
	 */
	public static Object getVale(Boolean TRAINING,String CAJA,Integer CODIGO,Integer TIPO){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		Object TRETURN = null;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		String DD = RestClient.doGet(cCommon.URL+"vales/get/" + _training + "/"+CAJA+"/"+CODIGO.toString()+"/"+TIPO);
    		if (DD!=null){
    			String jsonData = cCommon.ClearJSONString(DD);
    			GsonBuilder gsonb = new GsonBuilder();
    	        Gson gson = gsonb.create();
    	        sdTicketPago P = null;
    	        // An empty reply only clears P, so TRETURN keeps its initial null.
    	        if (jsonData.equals(""))
    	        {
    	        	P = null;
    	        }
    	        else
    	        	if (jsonData.equals("IOERROR"))
    	        		TRETURN = "IOERROR";
    	        	else
    					try {
    						// A non-object reply throws here, is printed, and leaves the result
    						// null.
    						JSONObject json = new JSONObject(jsonData);
    						P = gson.fromJson(json.toString(), sdTicketPago.class);
    						TRETURN = P;
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    		}
    		else{
    			TRETURN = null;
    		}
    		
    		break;
		case local:
			TRETURN = cTicket.getzTicket(TRAINING).GetValeByCodigo(CAJA,CODIGO,TIPO);
			break;
		case none:
		case sql:
			TRETURN = null;
			break;
		default:
			TRETURN = null;
			break;
    	}

		
		return TRETURN;
	}
	
	/**
	 * Marks a vale as used by caja, code and TIPO. It returns the same kinds of values as getVale,
	 * so a remote success yields the payment parsed from the reply.
	 */
	public static Object setValeUsado(Boolean TRAINING,String CAJA,Integer CODIGO,Integer TIPO){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		Object TRETURN = null;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		String DD = RestClient.doGet(cCommon.URL+"vales/setusado/" + _training + "/"+CAJA+"/"+CODIGO.toString()+"/"+TIPO);
    		if (DD!=null){
    			String jsonData = cCommon.ClearJSONString(DD);
    			GsonBuilder gsonb = new GsonBuilder();
    	        Gson gson = gsonb.create();
    	        sdTicketPago P = null;
    	        if (jsonData.equals(""))
    	        {
    	        	P = null;
    	        }
    	        else
    	        	if (jsonData.equals("IOERROR"))
    	        		TRETURN = "IOERROR";
    	        	else
    					try {
    						JSONObject json = new JSONObject(jsonData);
    						P = gson.fromJson(json.toString(), sdTicketPago.class);
    						TRETURN = P;
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    		}
    		else{
    			TRETURN = null;
    		}
    		
    		break;
		case local:
			// The local path returns whatever SetValeUsado gives, unchanged.
			TRETURN = cTicket.getzTicket(TRAINING).SetValeUsado(CAJA,CODIGO,TIPO);
			break;
		case none:
		case sql:
			TRETURN = null;
			break;
		default:
			TRETURN = null;
			break;
    	}

		
		return TRETURN;
	}
	
	/**
	 * Stores the extra info list for a ticket identified by caja and code. Remote kinds post the
	 * wrapped list; the local kind adds the list through AddTicketInfoExtra. None and sql return
	 * null.
	 */
	public static syResult saveTicketExtra(Boolean TRAINING,String CAJA,Integer CODIGO,List<sdTicketInfoExtra> INFOEXTRA){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
    		
    		GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
    	
    		cINFOEXTRA CIE = new cINFOEXTRA();
    		CIE.TicketInfoExtra = INFOEXTRA;
    		// Serialized without taking the ticket's infoextra lock, because only the list object
    		// passed in is read.
    		String JSON = gson.toJson(CIE, cINFOEXTRA.class);
    		
    		JSONObject holder = new JSONObject();

			try {
				holder.put("Training", _training);
				holder.put("Caja",CAJA);
				// CODIGO is put as a number in the holder, while the list travels as a JSON
				// string.
				holder.put("Codigo",CODIGO);
				holder.put("InfoExtraTicket",JSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The four names must match the keys put above, or doPost will not send them.
			String DD = RestClient.doPost(cCommon.URL+"tickets/saveinfoextraticket", holder,new String[]{"Training","Caja","Codigo","InfoExtraTicket"});
    		
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    				{
    					new Throwable("syTickets.saveTicketExtra - jSon ERROR - " + DD);
    					Log.e("syTickets", "jSon(saveTicketExtra) -> "+DD);    		    	
    					TRETURN = syResult.sySERVERERROR;
    				}
    		}
    		else
    			TRETURN = syResult.sySERVERERROR;
    		
    		break;
		case local:
			cTicket.getzTicket(TRAINING).AddTicketInfoExtra(CAJA,CODIGO,INFOEXTRA);
			TRETURN = syResult.syOK;
			break;
		case none:
			TRETURN = null;
			break;
	    case sql:
		default:
			TRETURN = null;
			break;
    	}

		
		return TRETURN;
	}
	
	/**
	 * Adds one to the print count of a ticket. Remotely this is a GET to addimpresiones; locally
	 * it calls IncNumImpresiones. None and sql return null, and a failed remote call returns
	 * sySERVERERROR.
	 */
	public static syResult addImpresiones(Boolean TRAINING,String CAJA,Integer CODIGO){
		String _training = "";
		if (TRAINING) _training = "S";
		else _training = "N";
		
		syResult TRETURN;
		
		switch (cCore.ConnectionKind){
    	case siodroid:
    	case sioges:
			String DD = RestClient.doGet(cCommon.URL+"tickets/addimpresiones/" + _training + "/"+CAJA+"/"+CODIGO.toString());
    		
    		if (DD!=null)
    		{
    			if (DD.toUpperCase().equals("\"OK\"\n"))
    			{
    				TRETURN = syResult.syOK;
    			}
    			else
    				if (DD.toUpperCase().equals("IOERROR"))
    					TRETURN = syResult.syIOERROR;
    				else
    				{
    					new Throwable("syTickets.addImpresiones - jSon ERROR - " + DD);
    					Log.e("syTickets", "jSon(addImpresiones) -> "+DD);    		    	
    					TRETURN = syResult.sySERVERERROR;
    				}
    		}
    		else
    			TRETURN = syResult.sySERVERERROR;
    		
    		break;
		case local:
			// The local increment always reports syOK, since the store call returns nothing that
			// is checked here.
			cTicket.getzTicket(TRAINING).IncNumImpresiones(CAJA, CODIGO);
			TRETURN = syResult.syOK;
			break;
	    case none:
	    case sql:
		default:
			TRETURN = null;
			break;
    	}

		
		return TRETURN;
	}
}
