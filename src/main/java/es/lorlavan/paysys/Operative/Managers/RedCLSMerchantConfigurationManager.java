package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.clientServicesSSM.RedCLSChangePassSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSEnrollmentLibrary;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;

/**
 * <p>This class provides the <code>login</code> and <code>changePass</code> methods for
 * the communication with the SSM server.</p>
 */
public class RedCLSMerchantConfigurationManager {
    protected static final String TAG = "RedCLSMerchantConfigurationManager";

    /**
     * This method calls to the SSM Server for changing the password.
     *
     * @param data The Data Object used for use as parameters in the call to the SSM Server.
     * @return The response of the SSM's call.
     */
    public static RedCLSChangePassSsmResponse changePass(RedCLSChangePassData data) {
        return RedCLSEnrollmentLibrary.changePassWithSSM(data);
    }

    /**
     * This method calls to the SSM Server for the login.
     *
     * @param data The Data Object used for use as parameters in the call to the SSM Server.
     * @return The response of the SSM's call.
     */
    public static RedCLSLoginSsmResponse login(RedCLSLoginData data) {
        return RedCLSEnrollmentLibrary.loginWithSSM(data);
    }

    /**
     * This method calls to the SSM Server (demo version) for the login.
     *
     * @param data The Data Object used for use as parameters in the call to the SSM Server.
     * @return The response of the SSM's call.
     */
    public static RedCLSLoginSsmResponse loginDemo(RedCLSLoginData data) {
        return RedCLSEnrollmentLibrary.loginWithSSMDemo(data);
    }
}
