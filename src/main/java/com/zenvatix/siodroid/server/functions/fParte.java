/*
 * Receives print requests as Base64 strings and hands them to cParte. CAJA is decoded into a print
 * language key. PARTE or RECIBO is decoded, cleaned with cCommon.ClearJSONString, parsed as JSON
 * and mapped by Gson onto ParteData or TicketData before printing. Any exception is caught, and
 * its message is returned in place of the reply.
 */
package com.zenvatix.siodroid.server.functions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cParte;
import com.zenvatix.siodroid.commons.structs.ParteData;
import com.zenvatix.siodroid.commons.structs.TicketData;

import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class fParte {

    public fParte() {}

    //print parte command
    public String PrintParte(String CAJA , String PARTE)
    {
        String Result;

        try {

            // A null or empty CAJA is passed to printLanguageGetKeyValue as is. Otherwise it is
            // Base64-decoded and cleaned first.
            int IDIOMA = fCommon.printLanguageGetKeyValue(pBasics.isNotNullAndEmpty(CAJA) ? cCommon.ClearJSONString(new String(Base64.decode(CAJA))) : CAJA);
            String jsonData = null;
            ParteData SDPARTE = null;

            if (PARTE != null){
                jsonData = cCommon.ClearJSONString(new String(Base64.decode(PARTE)));

                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();

                if (jsonData.equals("")) SDPARTE = null;

                // A parse failure is logged and passed on, so the caller gets its message
                // instead of OK.
                try {
                    // Parsing with JSONObject first means malformed text is rejected before Gson
                    // runs. An empty jsonData makes the constructor throw, so the caller gets that
                    // message.
                    JSONObject json = new JSONObject(jsonData);
                    SDPARTE =  gson.fromJson(json.toString(), ParteData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                if (SDPARTE != null) cParte.PrintParte(SDPARTE, IDIOMA , true);
                // The reply is a quoted JSON string followed by a newline. It is also returned
                // when Gson gives null, in which case nothing is printed.
                Result = "\"OK\"\n";
            }else{
                Result = "Empty";
            }

        } catch (Exception E)
        {
            E.printStackTrace();
            // getMessage can be null, so a caller may receive null here.
            Result = E.getMessage();
        }

        return Result;
    }

    //print receipt command
    public String PrintRecibo(String CAJA , String RECIBO)
    {
        String Result;

        try {

            int IDIOMA = fCommon.printLanguageGetKeyValue(pBasics.isNotNullAndEmpty(CAJA) ? cCommon.ClearJSONString(new String(Base64.decode(CAJA))) : CAJA);
            String jsonData = null;
            TicketData SDRECIBO = null;

            if (RECIBO != null){
                jsonData = cCommon.ClearJSONString(new String(Base64.decode(RECIBO)));

                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();

                if (jsonData.equals("")) SDRECIBO = null;

                // Same parse and rethrow path as in PrintParte. A failure reaches the outer catch,
                // and its message becomes the reply.
                try {
                    JSONObject json = new JSONObject(jsonData);
                    SDRECIBO =  gson.fromJson(json.toString(), TicketData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                if (SDRECIBO != null) cParte.PrintRecibo(SDRECIBO, IDIOMA);
                Result = "\"OK\"\n";
            }else{
                Result = "Empty";
            }

        } catch (Exception E)
        {
            E.printStackTrace();
            Result = E.getMessage();
        }

        return Result;
    }
}
