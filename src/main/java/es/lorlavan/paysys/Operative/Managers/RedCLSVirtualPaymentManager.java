package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Utils.Log;

/**
 * Clase principal desde donde se hace la petición de cobro por pago virtual.
 * 
 * Esta clase proporcionará el método princial para realizar un pago virtual, 
 * recibe por parámetros un objeto de la clase @see RedCLSVirtualPaymentData
 * con la información necesaria para realizar un pago virtual.
 */
public class RedCLSVirtualPaymentManager {

	/**************************************************************************************************************
	* Método principal desde donde hacemos una petición de pago virtual indicando el importe a cobrar.
	* 
	* @param RedCLSVirtualPaymentData: Instancia donde se recogen los datos del pago virtual
	* @return RedCLSVirtualPaymentResponse: instancia donde se recogen los resultados y las salidas del pago virtual
	***************************************************************************************************************/
	public static RedCLSVirtualPaymentResponse peticionPaygold(Context context, RedCLSVirtualPaymentData virtualPaymentData) {

		// The validator fills this object, and it is returned as is when validation fails, so the
		// caller always gets a response.
		RedCLSVirtualPaymentResponse myResp = new RedCLSVirtualPaymentResponse();

		if( !OperativeValidator.validate(virtualPaymentData.getTerminalData(), 1, "100301", myResp) ) {
			Log.i("RedCLSVirtualPaymentManager", "peticionPaygold: La validación de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este método");
			return myResp;
		}

		Log.i("RedCLSVirtualPaymentManager", "peticionPaygold: La validación de los datos de entrada ha sido correcta.");

		//#######################################################################################
		//	Para toda la ejecución de la operación y la posterior recuperación de datos se 
		//	delega esa función al método dispatch
		//#######################################################################################
		myResp = (RedCLSVirtualPaymentResponse)OperativeDispatcher.dispatch(context, virtualPaymentData, new RedCLSVirtualPaymentResponse(), 1);  


		// myResp now refers to the object returned by dispatch, not to the one built at the start.
		Log.i("RedCLSVirtualPaymentManager", "peticionPaygold: La petición ha finalizado.");
		return myResp;
	}

}
