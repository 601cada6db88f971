package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Utils.Log;

/**
 * Esta clase sirve para realizar la operativa de Refund o devolución.
 */

public class RedCLSRefundManager {

    /**
     * Método que ejecuta la operativa de devolución.
     *
     * @param appContext Contexto de la aplicación que ejecuta la operativa
     * @param inputObject      Entrada donde se especifican parametros necesarios
     *                           para generar el mensaje XML que se envia al TPV
     * @return {@link RedCLSRefundResponse} Instancia de {@link RedCLSRefundResponse}
     * en la que se describe los resultados de la devolución.
     */
    public static RedCLSRefundResponse peticionDevolucion(final Context appContext,
                                                          final RedCLSRefundData inputObject) {


        // If validation fails, this object is returned without dispatch.
        RedCLSRefundResponse responseObject = new RedCLSRefundResponse();

        // Refund validation passes "100101", where the query methods pass "100201".
        if (RedCLSInputValidator.validate(inputObject.getTerminalData(),
                2, "100101", responseObject) == false) {
            // Validación incorrecta
            Log.i("RedCLSRefundManager", "peticionDevolucion: La validación de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este método");

        } else { // La validación de datos es correcta: continuar con la operativa.
            {
                Log.i("RedCLSRefundManager", "peticionDevolucion: La validación de los datos de entrada ha sido correcta.");
                // Code 0 is the refund operation; the cast requires dispatch to return a
                // RedCLSRefundResponse.
                responseObject = (RedCLSRefundResponse) OperativeDispatcher.dispatch(appContext,
                        inputObject, new RedCLSRefundResponse(), 0);
                Log.i("RedCLSRefundManager", "peticionDevolucion: La petición ha finalizado");
            }
        }
        return responseObject;
    }
}
