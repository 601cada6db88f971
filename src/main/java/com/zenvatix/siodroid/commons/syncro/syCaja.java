/*
 * Reads customer balances and sends cash movements to the server, switching on
 * cCore.ConnectionKind. The siodroid and sioges kinds go over REST. The local kind reads the
 * balance from cCliente and treats deletes and writes as successful without sending anything.
 * Write replies are mapped to syResult values.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCliente;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdMovimientoCaja;

import org.json.JSONException;
import org.json.JSONObject;

public class syCaja {

	/**
	 * syERROR and syLOCKJOURNEY are not produced by any method in this class.
	 */
	public enum syResult{
		syOK, syERROR, sySERVERERROR, syIOERROR, syLOCKJOURNEY
	}


	public static String GetSaldoCliente (boolean TRAINING, String CLIENTE){
		String result=null;
		
		String _TRAINING = "";
		if (TRAINING) _TRAINING = "S"; else _TRAINING= "N";
		
		String URI = "";
		switch (cCore.ConnectionKind){
		case siodroid:
		case sioges:
			URI = cCommon.URL + "caja/getsaldo/"+_TRAINING+"/" + CLIENTE;
			result = RestClient.doGet(URI);
			// A failed request reads as a balance of "0"; the server body is otherwise returned
			// uncleaned.
			if (result==null)
				result="0";
			break;
		case local:
			result = String.valueOf(cCliente.GetSaldoCliente(TRAINING, CLIENTE));
			break;
		}
		
		
		return result;
	}
	public static syResult DeleteMovimiento(boolean TRAINING, String CAJA, Integer PARTE, Integer LINEA) {
		syResult result = null;
		
		String _TRAINING = "";
		if (TRAINING) _TRAINING = "S"; else _TRAINING= "N";
		
		switch (cCore.ConnectionKind){
		case siodroid:
		case sioges:
			// PARTE and LINEA are turned into path segments with toString, so a null for either
			// throws a NullPointerException.
			String URI = cCommon.URL + "caja/delete/"+_TRAINING+"/"+CAJA+"/" + PARTE.toString() + "/" + LINEA.toString();
			
			String jSon = RestClient.doGet(URI);
			
			if (jSon!=null){
				// Success needs the uppercased body to equal exactly "OK" with its quotes and one
				// trailing newline; "OK" without the newline falls through to sySERVERERROR.
				if (jSon.toUpperCase().equals("\"OK\"\n"))
					result = syResult.syOK;
				else if (jSon.toUpperCase().equals("IOERROR"))
					result=syResult.syIOERROR;
				else{
					new Throwable("syCaja.DeleteMovimiento - jSon ERROR - " + jSon);
					Log.e("syCaja", "jSon(DeleteMovimiento) -> "+ jSon);
					result=syResult.sySERVERERROR;
				}
			}else
				result = syResult.sySERVERERROR;
			break;
		case local:
			// Local mode returns syOK without deleting anything here.
			result = syResult.syOK;
			break;
		}
		
		return result;
	}
	
	public static syResult SetMovimiento(boolean TRAINING, String CAJA, Integer PARTE, Integer LINEA, ContentValues MOVIMIENTO) {
		syResult result = null;

		String _training = "";
		if (TRAINING) _training = "S"; else _training= "N";

		switch (cCore.ConnectionKind){
			case siodroid:
			case sioges:
				sdMovimientoCaja MC = GetStruct(MOVIMIENTO);
				// A null MOVIMIENTO makes GetStruct return null, so nothing is sent and
				// sySERVERERROR comes back.
				if (MC==null) return syResult.sySERVERERROR;

				String URI1 = cCommon.URL + "caja/set";

				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				// The movement is sent as a Gson JSON string inside the Movimiento field, not
				// Base64-encoded, alongside the key fields as strings.
				String JSON = gson.toJson(MC, sdMovimientoCaja.class);

				JSONObject holder = new JSONObject();
				try {
					holder.put("Training",_training);
					holder.put("Caja",CAJA);
					holder.put("Parte",PARTE.toString());
					holder.put("Linea",LINEA.toString());
					holder.put("Movimiento", JSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}

					String jSon = RestClient.doPost(URI1,holder,new String[]{"Training","Caja","Parte","Linea","Movimiento"});


					if (jSon != null) {
						if (jSon.toUpperCase().equals("\"OK\"\n"))
							result = syResult.syOK;
						else if (jSon.toUpperCase().equals("IOERROR"))
							result = syResult.syIOERROR;
						else {
							new Throwable("syCaja.SetMovimiento - jSon ERROR - " + jSon);
							Log.e("syCaja", "jSon(SetMovimiento) -> " + jSon);
							result = syResult.sySERVERERROR;
						}
					} else
						result = syResult.sySERVERERROR;
				break;
			case local:
				result = syResult.syOK;
				break;
		}

		return result;
	}
	
	/**
	 * Copies eleven named keys into a new sdMovimientoCaja; a missing key leaves its field null,
	 * and getAsFloat yields null for a value it cannot convert to a Float.
	 */
	public static sdMovimientoCaja GetStruct(ContentValues CV) {
		sdMovimientoCaja result=null;
		if (CV==null) return result;
		
		result = new sdMovimientoCaja();
		result.Analitica = CV.getAsString("Analitica");
		result.CodigoCaja = CV.getAsString("CodigoCaja");
		result.CodigoParte = CV.getAsFloat("CodigoParte");
		result.Estado = CV.getAsString("Estado");
		result.FechaCreacion = CV.getAsString("FechaCreacion");
		result.ImporteTotal = CV.getAsFloat("ImporteTotal");
		result.Linea = CV.getAsFloat("Linea");
		result.MedioPago = CV.getAsString("MedioPago");
		result.Nombre = CV.getAsString("Nombre");
		result.Tipo = CV.getAsString("Tipo");
		result.UsuarioCreacion = CV.getAsString("UsuarioCreacion");
		
		return result;
		
	}
}
