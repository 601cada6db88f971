package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Utils.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class RedCLSEnrollmentLibrary
{
    /**
     * Proceso interno de Cambio de Password
     *
     * Si los parametros no son validos se realiza el enrollment y se reintenta el chgPass con
     * un true en el doEnrollment para que no se repita el enrollment.
     */
    private static RedCLSChangePassSsmResponse changePassInternal(RedCLSChangePassData data, boolean doEnrollment)
    {
        Log.i("RedCLSEnrollmentLibrary", "<-- START CHANGE PASS -->");
        RedCLSChangePassSsmResponse response = new RedCLSChangePassSsmResponse();
        RedCLSChangePassSsmData ssmData = new RedCLSChangePassSsmData(data);

        if(ssmData.isParametersValid())
        {
            OperativeDispatcher.dispatch(ssmData, response, 3);
            Log.i("RedCLSEnrollmentLibrary", response.inString());
        }
        else if(!doEnrollment)
        {
            enrollmentLibrary(data.getContext(), data.getUser(), data.getOldPass());
            return changePassInternal(data, true);
        }
        else if(response.getCode() != null && (response.getCode() == 1004 || response.getCode() == 1010))
        {
            return response;
        }
        else
        {
            response.setCode(-100);
            response.setDesc("ChangePass can't be done because user isn't enrollment before it and the new enrollment failed.");
            Log.e("RedCLSEnrollmentLibrary", "ChangePass can't be done because user isn't enrollment before it and the new enrollment failed.");
        }

        Log.i("RedCLSEnrollmentLibrary", "<-- END CHANGE PASS -->");
        return response;
    }

    /**
     * Proceso interno de login con SSM
     *
     * Si los datos de login no son validos se realiza el enrollment y se reintenta el login con
     * un true en el doEnrollment para que no se repita el enrollment.
     */
    private static RedCLSLoginSsmResponse loginInternal(RedCLSLoginData data, boolean doEnrollment)
    {
        Log.i("RedCLSEnrollmentLibrary", "<-- START LOGIN -->");
        OperativeValidator validator = new OperativeValidator(data);
        RedCLSLoginSsmResponse response = new RedCLSLoginSsmResponse(validator.getResponseKey(), data.getContext(), data.getUser());

        if(validator.isValid())
        {
            OperativeDispatcher.dispatch(validator, response, 2);
            Log.i("RedCLSEnrollmentLibrary", response.getStringRepresentation());
        }
        else if(!doEnrollment)
        {
            enrollmentLibrary(data.getContext(), data.getUser(), data.getPass());
            return loginInternal(data, true);
        }
        else if(response.getCode() != null && (response.getCode() == 1004 || response.getCode() == 1010))
        {
            return response;
        }
        else
        {
            response.setCode(-100);
            response.setDesc("Login can't be done because user isn't enrollment before it and the enrollment failed.");
            Log.e("RedCLSEnrollmentLibrary", "Login can't be done because user isn't enrollment before it and the enrollment failed.");
        }

        Log.i("RedCLSEnrollmentLibrary", "<-- END LOGIN -->");
        return response;
    }

    /**
     * Realiza el proceso de inicializacion con el operativo correspondiente.
     */
    private static RedCLSInitResponse initialize(RedCLSInitRequest request)
    {
        RedCLSInitResponse response = new RedCLSInitResponse();
        OperativeDispatcher.dispatch(request, response, 0);
        return response;
    }

    /**
     * Realiza el proceso de register con el operativo correspondiente.
     */
    private static RedCLSRegisterResponse register(RedCLSRegisterRequest request)
    {
        RedCLSRegisterResponse response = new RedCLSRegisterResponse();
        OperativeDispatcher.dispatch(request, response, 1);
        return response;
    }

    //
    // `````````````````````````````````````````````````````````PUBLICAS``````````````````````````
    //

    /**
     * Cambio de password.
     *
     * Si el usuario no esta dado de alta, se realiza el enrollment y se reintenta el chgPass una vez.
     */
    public static RedCLSChangePassSsmResponse changePassWithSSM(RedCLSChangePassData data)
    {
        return changePassInternal(data, false);
    }

    /**
     * Realiza el proceso de enrollment mediante SSM. Esto es Inicializacion + Register
     *
     * Si el register es correcto se almacenan los datos de usuario en el UserInfoManager.
     */
    public static void enrollmentLibrary(Context context, String userId, String passWeb)
    {
        /** Peticion de la *Inicializacion* **/
        Log.i("RedCLSEnrollmentLibrary", "<-- START INITIALIZATION -->");
        RedCLSInitResponse initResponse = initialize(new RedCLSInitRequest(context, userId));
        Log.i("RedCLSEnrollmentLibrary", initResponse.toLogString());
        Log.i("RedCLSEnrollmentLibrary", "<-- END INITIALIZATION -->");

        /** Peticion de la *Registracion* **/
        Log.i("RedCLSEnrollmentLibrary", "<-- START REGISTER -->");
        RedCLSRegisterResponse registerResponse;
        if(initResponse.getCode() == 0)
        {
            RedCLSRegisterRequest registerRequest = new RedCLSRegisterRequest(context,
                                                                              initResponse.getUserId(),
                                                                              passWeb,
                                                                              initResponse.getTerminalId(),
                                                                              initResponse.getAppId(),
                                                                              initResponse.getSessionToken());

            registerResponse = register(registerRequest);
            Log.i("RedCLSEnrollmentLibrary", registerResponse.toLogString());

            if(registerResponse.getCode() == 0)
            {
                if(! RedCLSUserInfoManager.saveInfo(context, userId, initResponse, registerRequest.getActivationCode()))
                {
                    Log.e("RedCLSEnrollmentLibrary", "Problem saving the user info data");
                }
            }
        }
        else
        {
            Log.e("RedCLSEnrollmentLibrary", "The initialization of the library not be correct.");
        }
        Log.i("RedCLSEnrollmentLibrary", "<-- END REGISTER -->");
    }

    /**
     * Realiza el proceso de login mediante SSM.
     * Si el usuario no esta dado de alta, lanza el Enrollment y reintenta el Login una vez.
     */
    public static RedCLSLoginSsmResponse loginWithSSM(RedCLSLoginData data)
    {
        return loginInternal(data, false);
    }

    // `````````````````````` METODO DEMO LOGIN ``````````````````````````````````

    public static RedCLSLoginSsmResponse loginWithSSMDemo(RedCLSLoginData data)
    {
        Log.i("RedCLSEnrollmentLibrary", "<-- START LOGIN DEMO-->");
        RedCLSLoginSsmResponse response = new RedCLSLoginSsmResponse(null, null, null);
        response.setCode(0);
        response.setDaysExpire(102);
        response.setDesc("DEMO LOGIN OK");
        response.setUserType(2);

        ArrayList<RedCLSMerchantData> merchantList = new ArrayList<RedCLSMerchantData>();

        // Demo 1
        ArrayList<RedCLSTerminalData> listTerminal = new ArrayList<RedCLSTerminalData>();
        RedCLSTerminalData terminal1 = new RedCLSTerminalData("177888991", "1", 2, "9999", "qertyasdf012345679", "TPVPC", "TPVPC", Arrays.asList("100101","100201"), "", null);
        RedCLSTerminalData terminal2 = new RedCLSTerminalData("177888991", "1", 1, "9999", "qertyasdf012345679", "PAYGOLD", "PAYGOLD", Arrays.asList("100201","100301"), "", null);
        listTerminal.add(terminal1);
        listTerminal.add(terminal2);

        RedCLSMerchantData merchant1 = new RedCLSMerchantData("177888991", Arrays.asList("100101", "100301", "100201"), listTerminal);
        merchantList.add(merchant1);

        response.setMerchantList(merchantList);
        return response;

    }
}
