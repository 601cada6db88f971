package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Utils.RedCLSTimeUtil;

/**
 * Contenedor de datos necesarios para el env&iacute;o, a trav&eacute;s del m&eacute;todo
 * {@link RedCLSSignatureManager#envioFirmaDigitalizada(RedCLSSignatureData) envioFirmaDigitalizada} de la libreria, a la pasarela de pago, de las peticiones al servidor.
 */
public class RedCLSSignatureData extends RedCLSGenericOperativeData {

    private RedCLSTransactionData transactionData = null;
    private byte[] signature = null;
    private Integer format = null;

    /**
     * Constructor de la clase.
     *
     * @param terminalData    Datos de configuraci&oacute;n del terminal necesarios para realizar
     *                        cualquier operaci&oacute;n contra los servidores de la <b>Pasarela de Pagos
     *                        Virtual</b>.
     * @param transactionData Clase fuerte con los datos de la operación contra los que aplicar la orden
     *                        de env&iacute;o a trav&eacute;s del m&eacute;todo
     *                        {@link RedCLSSignatureManager#envioFirmaDigitalizada(RedCLSSignatureData) envioFirmaDigitalizada}.
     * @param signature       Firma del usuario, byte[].
     * @param format          Formato de la firma.
     */
    public RedCLSSignatureData(RedCLSTerminalData terminalData, RedCLSTransactionData transactionData, byte[] signature, int format) {
        super(terminalData, RedCLSTimeUtil.getCurrentTimeParaFirma());
        this.setTransactionData(transactionData);
        this.setSignature(signature);
        this.setFormat(format);

    }

    @Override
    protected String generateXML(Context ctx) {

        return null;
    }

    public Integer getFormat() {

        return this.format;
    }

    public byte[] getSignature() {

        return this.signature;
    }

    public RedCLSTransactionData getTransactionData() {

        return this.transactionData;
    }

    public void setFormat(Integer format) {

        this.format = format;
    }

    public void setSignature(byte[] signature) {

        this.signature = signature;
    }

    public void setTransactionData(RedCLSTransactionData transactionData) {

        this.transactionData = transactionData;
    }

}
