/*
 * Builds the XML body of a change-password request for the SSM from plain credentials. The
 * constructor looks up stored user info for the context and user. It hashes the old password,
 * encrypts the new one with a time-dependent key, and copies terminal, app, version, system and
 * activation data. generateXML then checks that every field is set, computes an integrity hash
 * over the fields plus license and device data, and emits the XML with that hash as <hc>. If the
 * user has no stored info, or any hashing or encryption step fails, a field stays null and
 * generateXML returns null instead of XML.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.Utils.RedCLSTimeUtil;

/**
 * Datos de la peticion de cambio de password al SSM.
 */

public class RedCLSChangePassSsmData extends RedCLSSsmRequest
{
    /**
     * Taken from the runtime class, so log lines carry the subclass name if this class is
     * extended.
     */
    private String logTag = this.getClass().getName();


    private String userId = null;
    private String pwd = null;
    private String newPwd = null;
    private String terId = null;
    private String appId = null;
    private String verSdk = null;
    private String verApp = null;
    private String operativeSystem = null;
    /**
     * -1 marks "not set"; isParametersValid rejects any negative value.
     */
    private int controlDigit = -1;
    private String activationCode = null;

    /**
     * Constructor de la clase.
     * Todos los datos deben estar en claro. La clase internamente ya aplicará el cifrado a los crendenciales.
     */
    public RedCLSChangePassSsmData(final RedCLSChangePassData data)
    {
        // When no info is stored for this user, nothing is set, every field keeps its default, and
        // isParametersValid reports false; RedCLSEnrollmentLibrary.changePassInternal uses that to
        // trigger enrollment.
        RedCLSUserInfo userInfo = RedCLSUserInfoManager.getInfo(data.getContext(), data.getUser());

        if(userInfo != null)
        {
            // The context must be set first, because the version, control-digit and device calls
            // below read it through getContext.
            setContext(data.getContext());
            setUserId(userInfo.getUserId());

            // Cifrados
            setPwd(data.getOldPass(), userInfo.getUserId());
            // The login name from data is used in the encryption key, while the stored userId is
            // what gets mixed into the old-password hash.
            setNewPwd(data.getUser(), data.getOldPass(), userInfo.getUserId(), data.getNewPass());
            setTerId(userInfo.getTerId());
            setAppId(userInfo.getAppId());
            setVerSdk(RedCLSConfigurationLibrary.getVerSdk());
            setVerApp(DeviceInfo.getAppVersion(getContext()));
            setOperativeSystem(DeviceInfo.getOperativeSystem());
            setControlDigit(userInfo.getControlDigit(getContext()));
            setActivationCode(userInfo.getActivationCode());
        }
    }

    /**
     * The order and content of the concatenation define the hash, so changing either changes <hc>.
     * pwd is appended twice, and StringBuilder writes a null piece as "null". If SHA throws, the
     * exception is dropped and null is returned, which makes generateXML return null.
     */
    private String computeHash()
    {
        StringBuilder dataHash = new StringBuilder();
        dataHash.append(getUserId())
                .append(getPwd())
                .append(getNewPwd())
                .append(getTerId())
                .append(getAppId())
                .append(getVerSdk())
                .append(getVerApp())
                .append(getOperativeSystem())
                .append(getControlDigit())
                .append(RedCLSConfigurationLibrary.getAppLicense())
                .append(DeviceInfo.getDeviceId(getContext()))
                .append(DeviceInfo.getDeviceData(getContext()))
                .append(getActivationCode())
                .append(getPwd());

        String hash = null;
        try
        {
            hash = RedCLSCifradoUtil.SHA(dataHash.toString());
        }
        catch (RedCLSCifradoException e)
        {
        }
        return hash;
    }

    /**
     * Preproceso -> HashSHA256(password + loginId)
     */
    private void setPwd(String password, String loginId)
    {
        // Input is password followed by loginId. If SHA throws, pwd becomes null, and that alone
        // makes the request invalid.
        StringBuilder pwdShaInput = new StringBuilder();
        pwdShaInput.append(password).append(loginId);
        String pwdSha = null;
        try
        {
            pwdSha = RedCLSCifradoUtil.SHA(pwdShaInput.toString());
        }
        catch (RedCLSCifradoException e)
        {
            Log.e(logTag, "Exception: Imposible setPwd");
        }
        pwd = pwdSha;
    }

    @Override
    public String generateXML()
    {
        String xml = null;

        // Validation comes before hashing, so computeHash only runs on fully populated fields.
        if(isParametersValid() == true)
        {
            String hash = computeHash();
            StringBuffer xmlBuffer = new StringBuffer();
            if(hash != null)
            {
                // pwd holds the hash and newPwd the ciphertext, not plain passwords; the
                // activation code, license and device data enter only the hash, not the XML.
                xml = xmlBuffer.append("<cambiopwd>")
                               .append("<userId>").append(getUserId()).append("</userId>")
                               .append("<pwd>").append(getPwd()).append("</pwd>")
                               .append("<newPwd>").append(getNewPwd()).append("</newPwd>")
                               .append("<terId>").append(getTerId()).append("</terId>")
                               .append("<appId>").append(getAppId()).append("</appId>")
                               .append("<verSdk>").append(getVerSdk()).append("</verSdk>")
                               .append("<verApp>").append(getVerApp()).append("</verApp>")
                               .append("<so>").append(getOperativeSystem()).append("</so>")
                               .append("<dc>").append(getControlDigit()).append("</dc>")
                               .append("<hc>").append(hash).append("</hc>")
                               .append("</cambiopwd>")
                               .toString();
            }
        }
        return xml;
    }

    //Getter
    protected String getActivationCode()
    {
        return activationCode;
    }

    protected String getAppId()
    {
        return appId;
    }

    protected int getControlDigit()
    {
        return controlDigit;
    }

    protected String getNewPwd()
    {
        return newPwd;
    }

    protected String getOperativeSystem()
    {
        return operativeSystem;
    }

    protected String getPwd()
    {
        return pwd;
    }

    protected String getTerId()
    {
        return terId;
    }

    protected String getUserId()
    {
        return userId;
    }

    protected String getVerApp()
    {
        return verApp;
    }

    protected String getVerSdk()
    {
        return verSdk;
    }

    //Validations
    protected boolean isParametersValid()
    {
        // Valid only when every string field is non-null and controlDigit is zero or more.
        boolean valid = true;
        if (getUserId() == null
                || getPwd() == null
                || getNewPwd() == null
                || getTerId() == null
                || getAppId() == null
                || getVerSdk() == null
                || getVerApp() == null
                || getOperativeSystem() == null
                || getControlDigit() < 0
                || getActivationCode() == null)
        {
            valid = false;
        }
        return valid;
    }

    protected void setActivationCode(String activationCode)
    {
        this.activationCode = activationCode;
    }

    protected void setAppId(String appId)
    {
        this.appId = appId;
    }

    protected void setControlDigit(int controlDigit)
    {
        this.controlDigit = controlDigit;
    }

    /**
     * Cifra con TDES la nueva password usando como clave user + HashSHA256(oldPass + userId) + mes/dia/hora actual.
     */
    protected void setNewPwd(String user, String oldPass, String userId, String newPass)
    {
        // oldPassSha preprocesado
        StringBuilder pwdShaInput = new StringBuilder();
        // Same input as setPwd (old password + userId), so with the constructor's arguments
        // oldPassSha equals pwd.
        pwdShaInput.append(oldPass).append(userId);
        String oldPassSha = null;
        try
        {
            oldPassSha = RedCLSCifradoUtil.SHA(pwdShaInput.toString());
        }
        catch (RedCLSCifradoException e)
        {
            Log.e(logTag, "Exception: Imposible setNewPwd");
        }

        // newPass cifrado con oldPassSha
        StringBuilder encKey = new StringBuilder();
        // The key is user + oldPassSha + the current month/day/hour, so the ciphertext changes
        // from hour to hour; a failed hash puts "null" into the key.
        encKey.append(user).append(oldPassSha).append(RedCLSTimeUtil.getCurrentMonthDayHour());
        String cipherPwd = RedCLSCifradoUtil.encryptTdes(newPass, encKey.toString());

        // A null from encryptTdes leaves newPwd null, so isParametersValid rejects the request.
        if(cipherPwd != null)
        {
            this.newPwd = cipherPwd;
        }
        else
        {
            this.newPwd = null;
            Log.e(logTag, "Exception: Imposible setNewPwd because failed pre-processing");
        }
    }

    protected void setOperativeSystem(String operativeSystem)
    {
        this.operativeSystem = operativeSystem;
    }

    protected void setTerId(String terId)
    {
        this.terId = terId;
    }

    protected void setUserId(String userId)
    {
        this.userId = userId;
    }

    protected void setVerApp(String verApp)
    {
        this.verApp = verApp;
    }

    protected void setVerSdk(String verSdk)
    {
        this.verSdk = verSdk;
    }

}
