package es.lorlavan.paysys.Operative;

import android.content.Context;

import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDeferPaymentData;

/**
 * What the app that drives the pin pad provides: its context, and the answers and notices the
 * operation needs while it runs.
 */
public interface RedCLSPinPadInterface {

	Context getContext();

	/** The operation moved to the state with this code (PAYSYS_0001...). */
	void actualizacionEstadoOperacion(String codigoEstado);

	void conexionPinPadRealizada();

	void pinPadNoEncontrado();

	/** The currency the cardholder chose for a DCC payment. */
	String seleccionMonedaPagoDCC(RedCLSDccSelectionData dccSelectionData);

	/** The code of the deferred-payment option the cardholder chose. */
	String selectionDeferPayment(RedCLSDeferPaymentData deferPaymentData);
}
