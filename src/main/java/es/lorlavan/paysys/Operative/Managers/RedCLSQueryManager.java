package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;
import android.util.Log;

/**
 * Clase para realizar las operaciones de consulta
 */

public class RedCLSQueryManager {

    /**
     * Peticion de consulta de un periodo definido por una fecha de inicio y otra de fin
     * de esta manera se pueden obtener todas las transacciones almacenadas en una fecha.
     *
     * @param appContext  Contexto de la aplicación que ejecuta la operativa.
     * @param inputObject Entrada donde se especifican parametros necesarios
     *                    para generar el mensaje XML que se envia al TPV
     * @return {@link RedCLSDateQueryResponse} Instancia de {@link RedCLSDateQueryResponse}
     * en la que se describe los resultados de la consulta
     * que pueden llevar asociada una excepción.
     */

    public static RedCLSDateQueryResponse peticionConsultaFecha(final Context appContext, final RedCLSQueryData inputObject) {

        // If validation fails, this same object, as handed to the validator, is returned without
        // dispatch.
        RedCLSDateQueryResponse responseObject = new RedCLSDateQueryResponse();

        // The validator receives only the terminal data, so startDate and endDate are not checked
        // here and must already be set.
        if (RedCLSInputValidator.validate(inputObject.getTerminalData(), 2, "100201", responseObject) == false) {
            // Generamos un error
            Log.i("RedCLSConsultingManager", "peticionConsultaFecha: La validación de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este método");
        } else { // Si la validación es correcta, continuamos.
            {
                Log.i("RedCLSConsultingManager", "peticionConsultaFecha: La validación de los datos de entrada ha sido correcta");

                // Se generan, envían y procesan los datos
                responseObject = (RedCLSDateQueryResponse) OperativeDispatcher.dispatch(appContext, inputObject, new RedCLSDateQueryResponse(), 3);

                Log.i("RedCLSConsultingManager", "peticionConsultaFecha: petición ha finalizado");
            }

        }
        return responseObject;
    }

    public static RedCLSDateVirtualQueryResponse peticionConsultaFechaTPV_Virtual(
            final Context appContext, final RedCLSQueryData inputObject) {

        // If validation fails, this object is returned as is, without dispatch.
        RedCLSDateVirtualQueryResponse responseObject = new RedCLSDateVirtualQueryResponse();

        // This is the only query that passes 1 as the second validator argument; the others pass
        // 2.
        if (RedCLSInputValidator.validate(inputObject.getTerminalData(), 1, "100201", responseObject) == false) {
            // Generamos un error
            Log.i("RedCLSConsultingManager", "peticionConsultaFechaTPV_Virtual: La validación de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este método");
        } else { // Si la validación es correcta, continuamos.
            {
                Log.i("RedCLSConsultingManager", "peticionConsultaFechaTPV_Virtual: La validación de los datos de entrada ha sido correcta");

                // Se generan, envían y procesan los datos
                responseObject = (RedCLSDateVirtualQueryResponse) OperativeDispatcher.dispatch(appContext,
                        inputObject, new RedCLSDateVirtualQueryResponse(),
                        4);

                Log.i("RedCLSConsultingManager", "peticionConsultaFechaTPV_Virtual: petición ha finalizado");
            }
        }
        return responseObject;
    }

    /**
     * Peticion de consulta de un rango de importes entre una fecha de inicio y otra de fin
     * de esta manera se pueden obtener todas las transacciones almacenadas.
     *
     * @param appContext Contexto de la aplicación que ejecuta la operativa
     * @param inputObject      Entrada donde se especifican parametros necesarios
     *                           para generar el mensaje XML que se envia al TPV
     * @return {@link RedCLSDateQueryResponse} Instancia de {@link RedCLSDateQueryResponse}
     * en la que se describe los resultados de la consulta
     * que pueden llevar asociada una excepción.
     */

    public static RedCLSDateQueryResponse peticionConsultaRangoImportes(final Context appContext,
                                                                        final RedCLSQueryData inputObject) {

        // If validation fails, this object is returned without dispatch. Dates and amounts are
        // never validated here; only the terminal data is.
        RedCLSDateQueryResponse responseObject = new RedCLSDateQueryResponse();

        if (RedCLSInputValidator.validate(inputObject.getTerminalData(), 2, "100201", responseObject) == false) {
            Log.i("RedCLSConsultingManager", "peticionConsultaRts: La validación de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este método");

        } else { // Passed data is valid
            {
                Log.i("RedCLSConsultingManager", "peticionConsultaRts: La validación de los datos de entrada ha sido correcta");

                // Code 6 selects the amount-range builder. The cast requires dispatch to return a
                // RedCLSDateQueryResponse, otherwise it throws ClassCastException.
                responseObject = (RedCLSDateQueryResponse) OperativeDispatcher.dispatch(appContext,
                        inputObject, new RedCLSDateQueryResponse(),
                        6);

                Log.i("RedCLSConsultingManager", "peticionConsultaRangoImportes: petición ha finalizado");
            }
        }

        return responseObject;
    }

    /**
     * Peticion de consulta de una transacción a partir de su identificador RTS.
     *
     * @param appContext Contexto de la aplicación que ejecuta la operativa
     * @param inputObject      Entrada donde se especifican parametros necesarios
     *                           para generar el mensaje XML que se envía al TPV.
     * @return {@link RedCLSRtsQueryResponse} Instancia de {@link RedCLSRtsQueryResponse}
     * en la que se describe los resultados de la consulta
     * que pueden llevar asociada una excepción.
     */
    public static RedCLSRtsQueryResponse peticionConsultaRts(final Context appContext,
                                                             final RedCLSQueryData inputObject) {
        // idRts must be set through setIdRts before calling, since validation only looks at the
        // terminal data.
        RedCLSRtsQueryResponse responseObject = new RedCLSRtsQueryResponse();

        if (RedCLSInputValidator.validate(inputObject.getTerminalData(), 2, "100201", responseObject) == false) {
            // Datos de entrada erroneos
            Log.i("RedCLSConsultingManager", "peticionConsultaRts: La validación de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este método");
        } else { // Datos de entrada correctos.
            {
                Log.i("RedCLSConsultingManager", "peticionConsultaRts: La validación de los datos de entrada ha sido correcta");

                // Code 5 selects the RTS builder. The cast requires a RedCLSRtsQueryResponse back
                // from dispatch.
                responseObject = (RedCLSRtsQueryResponse) OperativeDispatcher.dispatch(appContext,
                        inputObject,
                        new RedCLSRtsQueryResponse(), 5);

                Log.i("RedCLSConsultingManager", "peticionConsultaRts: petición ha finalizado");
            }
        }

        return responseObject;
    }

    /**
     * Peticion de consulta de totales que muestra los totales de una jornada concreta
     * mediante una fecha especificada.
     *
     * @param appContext Contexto de la aplicación que ejecuta la operativa
     * @param inputObject      Entrada donde se especifican parámetros necesarios
     *                           para generar el mensaje XML que se envía al TPV
     * @return {@link RedCLSTotalsQueryResponse} Instancia de {@link RedCLSTotalsQueryResponse}
     * en la que se describe los resultados de la consulta
     * que pueden llevar asociada una excepción.
     */
    public static RedCLSTotalsQueryResponse peticionConsultaTotalesDia(
            final Context appContext, final RedCLSQueryData inputObject) {
        // Only startDate is needed; the totals builder reads just its day.
        RedCLSTotalsQueryResponse responseObject = new RedCLSTotalsQueryResponse();

        // On failure this fresh response is returned without dispatch.
        if (RedCLSInputValidator.validate(inputObject.getTerminalData(), 2, "100201", responseObject) == false) {
            Log.i("RedCLSConsultingManager", "peticionConsultaTotalesDia: La validación de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este método");

        } else { // Datos de entrada correctos.
            {
                Log.i("RedCLSConsultingManager", "peticionConsultaTotalesDia:La validación de los datos de entrada es correcta");

                // Se generan, envían y procesan los datos
                responseObject = (RedCLSTotalsQueryResponse) OperativeDispatcher.dispatch(appContext,
                        inputObject, new RedCLSTotalsQueryResponse(), 2);

                Log.i("RedCLSConsultingManager", "peticionConsultaTotalesDia:La petición ha finalizado");
            }
        }

        return responseObject;
    }

}
