/*
 * Builds the signed XML for a refund of an earlier transaction, combining the terminal and user
 * data with the order, RTS identifier and amount from a RedCLSTransactionData. generateXML
 * concatenates those fields in a fixed order, hashes them with RedCLSCifradoUtil.SHA and fills a
 * refund template with the same values plus the hash. RedCLSRefundManager validates the terminal
 * data and dispatches this object with operation code 0.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.Utils.RedCLSTimeUtil;

public class RedCLSRefundData extends RedCLSGenericOperativeData {

    /**
     * Supplies the order, RTS identifier and amount; it is set by the constructor and can be
     * replaced through the setter before generateXML runs.
     */
    private RedCLSTransactionData transactionData = null;

    public RedCLSRefundData(final RedCLSTerminalData terminalData, final RedCLSTransactionData transactionData) {
        super(terminalData, RedCLSTimeUtil.getCurrentTime());
        this.setTransactionData(transactionData);
    }

    @Override
    protected String generateXML(final Context appContext) throws RedCLSProcesoErroneoException {
        String requestBuffer;
        final int dc = this.getTerminalData().getUser().getDc(appContext);

        // The signed text starts with the literal DEVOLUCION and follows a fixed field order. dc
        // is an int here and goes through Integer.toString both for the hash and for the dc
        // element.
        String firma = "DEVOLUCION" + this.getTerminalData().getFuc() + this.getTerminalData().getTerminal() + this.getTransactionData().getOrder() + this.getTransactionData().getIdentifierRTS() + this.getTransactionData().getAmount() + this.getTimestamp() + Integer.toString(dc) + RedCLSConfigurationLibrary.getAppLicense() + this.getTerminalData().getUser().getUniqueDispositiveIdentifier(appContext) + this.getTerminalData().getUser().getAppBundle(appContext) + this.getTerminalData().getUser().getActivationCode(appContext) + this.getTerminalData().getUserSignature();

        Log.i("RedCLSRefundData", "peticionDevolucion: La petición se ha generado");
        try {
            firma = RedCLSCifradoUtil.SHA(firma);
        } catch (final RedCLSCifradoException e) {
            // A hashing failure stops request generation: RedCLSProcesoErroneoException with code
            // 1008 reaches the caller instead of a request string.
            throw new RedCLSProcesoErroneoException(e, "Error in encryption signatura", 1008);

        }

        // The order number fills both pedidoBase and factura, and idRTSOriginal takes the
        // transaction's RTS identifier, matching the values that were hashed.
        final String devolucion = ("<Operaciones version='6.0'><comunicacionContable tipo='DEVOLUCION'><datosEntrada><comercio>#comercio</comercio><terminal>#terminal</terminal><pedidoBase>#pedido</pedidoBase><importe>#importe</importe><factura>#factura</factura><idRTSOriginal>#idRTSOriginal</idRTSOriginal>" + "<timestamp>#timestamp</timestamp><dc>#dc</dc><firma>#firma</firma></datosEntrada></comunicacionContable></Operaciones>").replaceAll("#comercio", this.getTerminalData().getFuc()).replaceAll("#terminal", this.getTerminalData().getTerminal()).replaceAll("#pedido", this.getTransactionData().getOrder()).replaceAll("#importe", this.getTransactionData().getAmount()).replaceAll("#factura", this.getTransactionData().getOrder()).replaceAll("#idRTSOriginal", this.getTransactionData().getIdentifierRTS()).replaceAll("#timestamp", this.getTimestamp()).replaceAll("#firma", firma).replaceAll("#dc", Integer.toString(dc));

        requestBuffer = devolucion;
        DebugLog.log("RedCLSRefundData", " " + requestBuffer);

        return requestBuffer;
    }

    public RedCLSTransactionData getTransactionData() {
        return this.transactionData;
    }

    public void setTransactionData(final RedCLSTransactionData transactionData) {
        this.transactionData = transactionData;
    }

}
