package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;

/**
 * Defines the response to a PinPad Initialization operation.
 */
public class RedCLSInitPinPadResponse extends RedCLSGenericOperativeResponse {

    /**
     * The empty constructor.
     */
    protected RedCLSInitPinPadResponse() {
    }

    /**
     * This constructor creates a response indicating the failure of the operation.
     *
     * @param exception The exception thrown during the process.
     */
    protected RedCLSInitPinPadResponse(RedCLSProcesoErroneoException exception) {
        super(exception);
    }

    /**
     * This constructor creates a response indicating the success of the operation and
     * providing the response.
     *
     * @param response The response to store.
     */
    protected RedCLSInitPinPadResponse(String response) {
        super(response);
    }

}
