/*
 * Holds a change-password reply: the common code, description and operation from the generic
 * response, plus the terminal id read from the "terminalId" key.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Utils.RedCLSJSONParser;

import org.json.JSONObject;

/**
 * Clase response del Change Pass.
 */
public class RedCLSChangePassSsmResponse extends RedCLSGenericLibraryResponse
{
    private String terminalIdDb = null;

    protected RedCLSChangePassSsmResponse()
    {
        super();
    }

    /**
     * Fills the common fields from the JSON first, then reads terminalId from the same object.
     */
    protected RedCLSChangePassSsmResponse(JSONObject responseJson)
    {
        // Quedan rellenados Code, Desc, Operation
        super.getDataFromJson(responseJson);

        //Particularmente para el changePass
        setTerminalIdDb(RedCLSJSONParser.getJsonString(responseJson, "terminalId"));
    }

    protected String getTerminalIdDb()
    {
        return terminalIdDb;
    }

    /**
     * Builds the multi-line text that changePassInternal logs after dispatch.
     */
    protected String inString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("\nTerminalIdDb:" + terminalIdDb)
                .append("\nCode: " + getCode())
                .append("\nDesc: " + getDesc())
                .append("\nOperation: " + getOperation());
        return sb.toString();
    }

    protected void setTerminalIdDb(String terminalIdDb)
    {
        this.terminalIdDb = terminalIdDb;
    }

}
