/*
 * Common base for library responses: it stores the reply JSON and the code, description and
 * operation read from it, and offers a masking helper for log text. statusCode is an Integer that
 * stays null until setCode is called, so getCode can return null. Because setCode takes an int,
 * the value cannot go back to null once set.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;

import org.json.JSONObject;

/**
 *  Response Generica de la libreria.
 *
 *  Plantilla: {"code":<codigo respuesta>,"desc":"<desc respuesta>", "op", <operativo origen>}
 */
public abstract class RedCLSGenericLibraryResponse
{
    private Integer statusCode = null;
    private String description = null;
    private String operation = null;
    private JSONObject jsonData = null;

    /**
     * Replaces every character but the last with '*': "12345" gives "****5". Null yields the text
     * "null", and any casing of "null" is returned unchanged.
     */
    protected final static String hideDataWithStars(String cleanString )
    {
        String solucion=null;

        if(cleanString == null)
        {
            solucion="null";
        }
        else if(cleanString.equalsIgnoreCase("null"))
        {
            solucion=cleanString;
        }
        else
        {
            try
            {
                solucion=cleanString.substring(0,cleanString.length()-1);
                // (?s) lets '.' also match line breaks, so multi-line text is fully masked.
                solucion=solucion.replaceAll("(?s).","*");
                solucion=solucion + Character.toString(cleanString.charAt(cleanString.length()-1));
            }
            catch (Exception e)
            {
                Log.e("RedCLSGenericLibraryResponse", "Problema al generar el TermIdDb String");
                // Reached for an empty string, where substring(0, -1) throws; the caller gets
                // "*error*".
                solucion="*error*";
            }
        }

        return solucion;
    }

    public Integer getCode()
    {
        return statusCode;
    }

    /**
     * Keeps the JSON and overwrites code, description and operation from its "code", "desc" and
     * "op" keys.
     */
    protected void getDataFromJson(JSONObject jsonData)
    {
        this.jsonData = jsonData;
        setCode(RedCLSJSONParser.getJsonInt(jsonData, "code"));
        setDesc(RedCLSJSONParser.getJsonString(jsonData, "desc"));
        setOperation(RedCLSJSONParser.getJsonString(jsonData, "op"));
    }

    public String getDesc()
    {
        return description;
    }
    protected JSONObject getJson()
    {
        return jsonData;
    }

    protected String getOperation()
    {
        return operation;
    }

    protected void setCode(int code)
    {
        this.statusCode = code;
    }

    protected void setDesc(String desc)
    {
        this.description = desc;
    }

    protected void setJson(JSONObject json)
    {
        this.jsonData = json;
    }

    protected void setOperation(String operation)
    {
        this.operation = operation;
    }

}
