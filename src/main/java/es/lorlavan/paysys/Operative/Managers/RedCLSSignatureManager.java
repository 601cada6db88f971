package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.RedCLSGenericSoapPetition;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.Utils.TpvLibUtils;

/**
 * Realiza todas las operaciones relacionadas con el env&iacute;o de la firma digitalizada. Si cuenta con una firma digitalizada dispuesta por el usuario in situ, para evitar ser
 * objeto de estafa mediante tarjeta robada, deber&aacute; usar este m&eacute;todo, ya sea con captura de firma a trav&eacute;s de la pantalla, o escaneando la firma del papel
 * de admisi&oacute;n con el que dispongan en el network.
 *
 */
public class RedCLSSignatureManager {

    public static final int FORMAT_SIGNATURE_FORMATO_PROPIETARIO = 0;
    public static final int FORMAT_SIGNATURE_BMP = 1;
    public static final int FORMAT_SIGNATURE_JPG = 2;
    public static final int FORMAT_SIGNATURE_TIF = 3;
    public static final int FORMAT_SIGNATURE_GIF = 4;

    /**
     * M&eacute;todo que env&iacute;a una firma digitalizada a la pasarela de pago, para poderla asignar a una operaci&oacute;n previamente realizada con anterioridad. A cambio,
     * trae un objeto {@link RedCLSSignatureResponse} que contiene los datos relativos a la operaci&oacute;n. El formato de firma que se utilizar&aacute; debe estar comprendido entre 0
     * y 4.
     *
     * @param data Datos necesarios para enviar.
     * @return El objeto resultado. Este contiene los datos siempre y cuando la operaci&oacute;n se haya realizado
     * correctamente, o bien el error para su correspondiente gestión.
     */
    public static RedCLSSignatureResponse envioFirmaDigitalizada(RedCLSSignatureData data) {

        RedCLSSignatureResponse sigResp = new RedCLSSignatureResponse();

        // Realizamos las validaciones
        if (RedCLSInputValidator
                .validate(data.getTerminalData(), 2, "100101", sigResp)) {

            Log.i("RedCLSSignatureManager", "envioFirmaDigitalizada: La validación de los datos de entrada ha sido correcta");

            // Obtenemos la firma en HEXADECIMAL
            String sign = TpvLibUtils.toHexadecimal(data.getSignature());

            // Comprobación del tamaño de la firma, debería ser menor de 9999
            if (sign.length() > 9999) {

                Log.e("RedCLSSignatureManager",
                        "envioFirmaDigitalizada:La firma es demasiado grande: " + sign.length() + "(en HEXA), debe ser menor de 9999");
                return (new RedCLSSignatureResponse(new RedCLSProcesoErroneoException("La firma es demasiado grande: " + sign.length()
                        + "(en HEXA), debe ser menor de 9999", 1007)));

            }

            // Completamos con ceros a la izquierda el tamaño de la firma
            StringBuilder sb = new StringBuilder();
            sb.append(TpvLibUtils.completarCerosIzquierda(Integer.toString(sign.length()), 4));

            // generamos la cabecera según el tipo de archivo.
            switch (data.getFormat()) {

                case FORMAT_SIGNATURE_FORMATO_PROPIETARIO:
                    sb.append("00");
                    break;
                case FORMAT_SIGNATURE_BMP:
                    sb.append("01");
                    break;
                case FORMAT_SIGNATURE_JPG:
                    sb.append("02");
                    break;
                case FORMAT_SIGNATURE_TIF:
                    sb.append("03");
                    break;
                case FORMAT_SIGNATURE_GIF:
                    sb.append("04");
                    break;
                default:
                    sb.append("00");
                    break;

            }
            sb.append(sign);
            // añadimos la firma completa a la cabecera
            DebugLog.debug("cadenaFIRMA", sb.toString() + "-FIN");

            // lanzamos la peticion SOAP.

            String sigPreHash = data.getTerminalData().getFuc() + data.getTerminalData().getTerminal() + "99"
                    + data.getTransactionData().getOrder() + data.getTimestamp() + data.getTerminalData().merchantKey;

            String sigSHA = "";

            try {
                sigSHA = RedCLSCifradoUtil.SHA(sigPreHash);
            } catch (RedCLSCifradoException e) {
                return new RedCLSSignatureResponse(new RedCLSProcesoErroneoException(e, "Error in encryption signatura",
                        1008));
            }

            String encodedData = "<![CDATA[<Firma><datosPeticion><comercio>#comercio</comercio><terminal>#terminal</terminal><constructor>#constructor</constructor>"
                    + "<numOperacion>#numOperacion</numOperacion><timestamp>#timestamp</timestamp><firmaOperacion>#firmaOperacion</firmaOperacion><signature>#signature</signature></datosPeticion></Firma> ]]>";
            encodedData = encodedData.replaceAll("#comercio", data.getTerminalData().getFuc());
            encodedData = encodedData.replaceAll("#terminal", data.getTerminalData().getTerminal());
            encodedData = encodedData.replaceAll("#constructor", "99");
            encodedData = encodedData.replaceAll("#numOperacion", data.getTransactionData().getOrder());
            encodedData = encodedData.replaceAll("#timestamp", data.getTimestamp());
            encodedData = encodedData.replaceAll("#firmaOperacion", sb.toString());
            encodedData = encodedData.replaceAll("#signature", sigSHA);

            String res = "";

            Log.i("RedCLSSignatureManager", "envioFirmaDigitalizada: La petición está preparada y va a ser enviada");
            try {
                res = RedCLSGenericSoapPetition.doPetition("enviarFirma", "datosFirma", encodedData, RedCLSInputValidator.getServerUrl());
            } catch (RedCLSProcesoErroneoException e) {
                return (new RedCLSSignatureResponse(e));
            }

            Log.i("RedCLSSignatureManager", "envioFirmaDigitalizada: La petición ha finalizado");

            DebugLog.debug("RedCLSSignatureManager", "" + res.toString());
            sigResp = new RedCLSSignatureResponse(res);
        } else {

            Log.i("RedCLSSignatureManager",
                    "envioFirmaDigitalizada: La validación de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este método");
        }

        return sigResp;

    }
}
