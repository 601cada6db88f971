package es.lorlavan.paysys.Operative.Managers;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <p>This class have the generic information with the response to any operation performed.</p>
 */
@SuppressLint("ParcelCreator")
public abstract class RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * This constant is the status of a successful operation.
     */
    public static final int OK = 0;

    /**
     * The PAY022 response code.
     */
    protected static final String PAY022 = "PAY022";

    /**
     * This field identifies the responses as success (0), or an internal error code of the application
     * (any other value).
     */
    private int status = -1;
    /**
     * This field stores the response of the operation.
     */
    private String response = null;
    /**
     * This field contains the posible error obtained while processing the request.
     */
    private String msgKO = null;
    /**
     * This field stores the StackTrace of the error obtained.
     */
    private String stackTraceKO = null;

    /**
     * The empty constructor.
     */
    protected RedCLSGenericOperativeResponse() {
    }

    /**
     * Creates the object from a Parcel.
     *
     * @param in The object already Parcelled.
     */
    protected RedCLSGenericOperativeResponse(Parcel in) {
        setStatus(in.readInt());
        setResponse(in.readString());
        setMsgKO(in.readString());
        setStackTraceKO(in.readString());
    }

    /**
     * This constructor creates a response indicating the failure of the operation.
     *
     * @param e The exception thrown during the process.
     */
    protected RedCLSGenericOperativeResponse(RedCLSProcesoErroneoException e) {
        fillWithException(e);
    }

    /**
     * This constructor creates a response indicating the success of the operation and
     * providing the response.
     *
     * @param response The response to store.
     */
    protected RedCLSGenericOperativeResponse(String response) {
        setStatus(OK);
        setResponse(response);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method fills the object with the information contained into an exception.
     *
     * @param e The exception from which the data are to be
     *          obtained.
     */
    protected void fillWithException(RedCLSProcesoErroneoException e) {
        setStatus(e.getErrorCode());
        setMsgKO(e.getMsgReturn());
        setStackTraceKO(e);
    }

    /**
     * This method returns the posible error obtained while processing the request.
     *
     * @return The error obtained.
     */
    public String getMsgKO() {
        return msgKO;
    }

    /**
     * This method returns the response obtained.
     *
     * @return The response obtained.
     */
    public String getResponse() {
        return response;
    }

    /**
     * This method return the StackTrace of the error obtained.
     *
     * @return The error obtained.
     */
    public String getStackTraceKO() {
        return stackTraceKO;
    }

    /**
     * This method returns the status of the response.
     *
     * @return The status of the response.
     */
    public int getStatus() {
        return status;
    }

    /**
     * This method sets the error obtained during the operation.
     *
     * @param msgKO The error obtained.
     */
    protected void setMsgKO(String msgKO) {
        this.msgKO = msgKO;
    }

    /**
     * This method stores the response obtained from the operation.
     *
     * @param response The received response.
     */
    protected void setResponse(String response) {
        this.response = response;
    }

    /**
     * This method stores the StackTrace of the error obtained from its exception Object.
     *
     * @param e The exception Object.
     */
    protected void setStackTraceKO(Exception e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        this.stackTraceKO = errors.toString();
    }

    /**
     * This method stores the posible StackTrace of the error obtained.
     *
     * @param stackTraceKO The StackTrace to be set.
     */
    protected void setStackTraceKO(String stackTraceKO) {
        this.stackTraceKO = stackTraceKO;
    }

    /**
     * This method stores the status of the response.
     *
     * @param status The status of the response.
     */
    protected void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getStatus());
        dest.writeString(getResponse());
        dest.writeString(getMsgKO());
        dest.writeString(getStackTraceKO());
    }
}
