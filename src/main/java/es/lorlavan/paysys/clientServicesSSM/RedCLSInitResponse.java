package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Utils.RedCLSJSONParser;

import org.json.JSONObject;

/**
 * Clase response de la inicialización de la librería: the identifiers the enrollment server gives
 * this user and device, and the session token for the register step.
 */
public class RedCLSInitResponse extends RedCLSGenericLibraryResponse
{
    private String userId = null;
    private String terminalId = null;
    private String appId = null;
    private String activationCode = null;
    private String sessionToken = null;

    protected RedCLSInitResponse()
    {
        super();
    }

    protected RedCLSInitResponse(JSONObject responseJson)
    {
        getDataFromJson(responseJson);
    }

    @Override
    protected void getDataFromJson(JSONObject responseJson)
    {
        // Quedan rellenados Code, Desc, Operation
        super.getDataFromJson(responseJson);
        userId = RedCLSJSONParser.getJsonString(responseJson, "userId");
        terminalId = RedCLSJSONParser.getJsonString(responseJson, "terminalId");
        appId = RedCLSJSONParser.getJsonString(responseJson, "appId");
        activationCode = RedCLSJSONParser.getJsonString(responseJson, "activationCode");
        sessionToken = RedCLSJSONParser.getJsonString(responseJson, "sessionToken");
    }

    protected String getUserId()
    {
        return userId;
    }

    protected String getTerminalId()
    {
        return terminalId;
    }

    protected String getAppId()
    {
        return appId;
    }

    protected String getActivationCode()
    {
        return activationCode;
    }

    protected String getSessionToken()
    {
        return sessionToken;
    }

    /** The response for the log, with the identifiers hidden. */
    protected String toLogString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("\nUserId: " + hideDataWithStars(userId))
                .append("\nTerminalId: " + hideDataWithStars(terminalId))
                .append("\nAppId: " + hideDataWithStars(appId))
                .append("\nActivationCode: " + hideDataWithStars(activationCode))
                .append("\nCode: " + getCode())
                .append("\nDesc: " + getDesc())
                .append("\nOperation: " + getOperation());
        return sb.toString();
    }
}
