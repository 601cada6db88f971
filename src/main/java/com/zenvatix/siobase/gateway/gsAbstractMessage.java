/*
 * Collects the settings of a message box (kind, caption, message, stack trace, extended info,
 * language and yes/no texts). Each call to Run, RunModal or RunNoModal turns them into a fresh
 * inoutMessageBox. All three route the box's result callback through DialogResult to the listener
 * set with setOnDialogResult. Run and RunModal return whatever the box's own run call returns,
 * while RunNoModal returns true at once.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.forms.inoutMessageBox;

public class gsAbstractMessage {

    public interface OnDialogResult {
        public void onResult(Object Sender, Boolean value);
    }

    protected Context contexto;
    /**
     * -1 is the initial value and is passed to the box unchanged when no language is set.
     */
    protected int language=-1;

    private pEnum.MensajeKind kind;
    public pEnum.MensajeKind getKind() {
        return kind;
    }

    public void setKind(pEnum.MensajeKind value) {
        kind = value;
    }

    private String caption;
    public String getCaption() {
        return caption;
    }

    public void setCaption(String value) {
        caption = value;
    }

    private String message;
    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        message= value;
    }

    private StackTraceElement[] stackTrace;
    public StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(StackTraceElement[] value) {
        stackTrace=value;
    }

    private String extendedInfo;
    public String getExtendedInfo() {
        return extendedInfo;
    }

    public void setExtendedInfo(String extendedInfo) {
        this.extendedInfo=extendedInfo;
    }

    public gsAbstractMessage(Context context) {
        contexto=context;
    }

    public void setLanguage(int language) { this.language=language; }
    public int getLanguage() { return this.language; }

    /**
     * Replaced on every run, so only the most recently shown box is held.
     */
    private inoutMessageBox TheMensaje;
    //Textos para Si y No del MsgBox
    private String mTextYes=null;
    private String mTextNo=null;

    public void setTextYes(String value) {
        mTextYes= value;
    }
    public void setTextNo(String value) {
        mTextNo= value;
    }

    public Boolean Run() {

        // Caption and message go into the constructor, and the message is set again below. Every
        // setting is read now, so changes made after this call do not affect the box shown.
        TheMensaje= new inoutMessageBox(getCaption(), getMessage(), contexto);
        TheMensaje.setKind(getKind());
        TheMensaje.setMessage(getMessage());
        TheMensaje.setStackTraceInt(getStackTrace());
        TheMensaje.setExtendedInfo(getExtendedInfo());
        TheMensaje.setLanguage(getLanguage());
        TheMensaje.setTextYes(mTextYes);
        TheMensaje.setTextNo(mTextNo);

        // The box result goes through the protected DialogResult, so a subclass that overrides it
        // can intercept results before the listener sees them.
        TheMensaje.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
            @Override
            public void onResult(Object Sender, Boolean value) {
                DialogResult(Sender, value);
            }
        });

        // The value is whatever inoutMessageBox.Run returns, passed through as a Boolean without
        // unboxing.
        final Boolean result=TheMensaje.Run();

        return result;
    }

    public Boolean RunNoModal() {
        TheMensaje= new inoutMessageBox(getCaption(), getMessage(), contexto);
        TheMensaje.setKind(getKind());
        TheMensaje.setMessage(getMessage());
        TheMensaje.setStackTraceInt(getStackTrace());
        TheMensaje.setExtendedInfo(getExtendedInfo());
        TheMensaje.setLanguage(getLanguage());
        TheMensaje.setTextYes(mTextYes);
        TheMensaje.setTextNo(mTextNo);

        TheMensaje.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
            @Override
            public void onResult(Object Sender, Boolean value) {
                DialogResult(Sender, value);
            }
        });

        // The return value is true whatever the user chooses; the answer arrives only through
        // DialogResult.
        TheMensaje.RunNoModal();

        return true;
    }

    public Boolean RunModal() {
        TheMensaje= new inoutMessageBox(getCaption(), getMessage(), contexto);
        TheMensaje.setKind(getKind());
        TheMensaje.setMessage(getMessage());
        TheMensaje.setStackTraceInt(getStackTrace());
        TheMensaje.setExtendedInfo(getExtendedInfo());
        TheMensaje.setLanguage(getLanguage());
        TheMensaje.setTextYes(mTextYes);
        TheMensaje.setTextNo(mTextNo);

        TheMensaje.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
            @Override
            public void onResult(Object Sender, Boolean value) {
                DialogResult(Sender, value);
            }
        });

        final Boolean result=TheMensaje.RunModal();

        return result;
    }

    public OnDialogResult onDialogResult = null;
    public void setOnDialogResult(OnDialogResult listener) {
        onDialogResult=listener;
    }

    /**
     * With no listener set, the result is discarded.
     */
    protected void DialogResult(Object Sender, Boolean value) {
        if (onDialogResult!=null) {
            onDialogResult.onResult(Sender, value);
        }
    }

}
