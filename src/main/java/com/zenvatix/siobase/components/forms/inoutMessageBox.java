/*
 * Shows a yes/no message dialog built from the common_question layout and reports the answer as a
 * boolean. The caller sets kind, message, optional caption, language index and button texts, then
 * runs it one of two ways. RunNoModal sends the answer only to the OnDialogResult listener, while
 * Run/RunModal also blocks the calling thread and returns the answer. Both paths fill the views
 * the same way: icon and caption from the kind, body from the message, and OK/cancel texts from
 * defaults or overrides, with the neutral button always hidden. A null message skips the dialog
 * and reports true at once.
 */
package com.zenvatix.siobase.components.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;

import java.util.concurrent.CountDownLatch;

public class inoutMessageBox {

    public pEnum.MensajeKind getKind() {
        return kind;
    }

    public void setKind(pEnum.MensajeKind value) {
        this.kind = value;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String value) {
        this.caption = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public StackTraceElement[] getStackTraceInt() {
        return stackTraceInt;
    }

    public void setStackTraceInt(StackTraceElement[] value) {
        this.stackTraceInt = value;
    }

    public String getExtendedInfo() {
        return extendedInfo;
    }

    public void setExtendedInfo(String extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    /**
     * Must be set before either run method is given a non-null message, because both switch on
     * getKind() and a switch on a null enum reference throws NullPointerException.
     */
    private pEnum.MensajeKind kind;
    /**
     * Shown only for the Custom kind; every other kind writes a fixed, looked-up title into the
     * caption view instead.
     */
    private String caption;
    /**
     * A null message makes both run methods report true through the listener without building any
     * dialog.
     */
    private String message;
    private StackTraceElement[] stackTraceInt;
    private String extendedInfo;

    /**
     * The constructor leaves kind null, so setKind is still needed before running a non-null
     * message. The context may be null; only RunModal falls back to cComponentsCommon.context in
     * that case.
     */
    public inoutMessageBox(String questioncaption, String questionbody, Context contexto) {
        setCaption(questioncaption);
        setMessage(questionbody);
        this.context = contexto;
    }

    /**
     * -1 means no explicit language: default texts then come from psCommon and the app's string
     * resources, while any other value is passed as the language argument to
     * cComponentsCommon.getMasterLanguageString.
     */
    protected int language = -1;

    public void setLanguage(int value) {
        language = value;
    }

    public int getLanguage() {
        return language;
    }

    /**
     * Null keeps the default Aceptar/Cancelar text. A non-null value is a key run through the
     * language lookup, and the literal "*HIDE*" is the marker that removes that button.
     */
    private String mTextYes = null;
    private String mTextNo = null;

    public void setTextYes(String value) {
        mTextYes = value;
    }

    public void setTextNo(String value) {
        mTextNo = value;
    }

    /**
     * Same as RunModal, so it blocks until the dialog is answered.
     */
    public boolean Run() {
        return RunModal();
    }

    /**
     * Builds and shows the dialog on the calling thread and returns at once. The answer arrives
     * later only through DialogResult, true for OK and false for the cancel button or a cancel.
     */
    public void RunNoModal() {

        if (this.message==null){
            DialogResult(this,true);
            return;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(context);

        LayoutInflater inflater = pBasics.GetLayoutInflater(context);
        View dialogView = inflater.inflate(R.layout.common_question, null);


        b.setView(dialogView);

        // Each branch picks the icon and title: Question and Alert share the "Aviso" title,
        // Information and Error have their own, and only Custom uses getCaption().
        switch (getKind()) {
            case Question:
                ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.question_notif);
                if (getLanguage() == -1) {
                    ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso"));
                } else {
                    ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso", getLanguage()));
                }
                break;
            case Alert:
                ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.alert);
                if (getLanguage() == -1) {
                    ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso"));
                } else {
                    ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso", getLanguage()));
                }
                break;
            case Information:
                ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.info);
                if (getLanguage() == -1) {
                    ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Informaci\u00f3n"));
                } else {
                    ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Informaci\u00f3n", getLanguage()));
                }
                break;
            case Error:
                ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.stop);
                if (getLanguage() == -1) {
                    ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Error"));
                } else {
                    ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Error", getLanguage()));
                }
                break;
            // Last case, so falling off the end of the switch needs no break.
            case Custom:
                ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.info);
                ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(getCaption());
        }

        ((TextView) dialogView.findViewById(R.id.common_question_body)).setText(getMessage());

        String AC_TEXT;
        String CA_TEXT;

        // Defaults come first; the overrides below replace them when set.
        if (getLanguage() == -1) {
            AC_TEXT = psCommon.getLanguageString(R.string.Aceptar);
            CA_TEXT = psCommon.getLanguageString(R.string.Cancelar);
        } else {
            AC_TEXT = cComponentsCommon.getMasterLanguageString("Aceptar", getLanguage());
            CA_TEXT = cComponentsCommon.getMasterLanguageString("Cancelar", getLanguage());
        }

        // "*HIDE*" is kept verbatim instead of being looked up, so the check after setText still
        // sees it. For example, setTextYes("*HIDE*") leaves AC_TEXT as "*HIDE*" and the OK button
        // ends GONE, while setTextYes("Si") shows whatever the lookup returns for "Si".
        if (mTextYes != null) {
            if (!pBasics.isEquals("*HIDE*", mTextYes)) {
                if (getLanguage() == -1) {
                    AC_TEXT = psCommon.getMasterLanguageString(mTextYes);
                } else {
                    AC_TEXT = cComponentsCommon.getMasterLanguageString(mTextYes, getLanguage());
                }
            } else {
                AC_TEXT = mTextYes;
            }
        }
        if (mTextNo != null) {
            if (!pBasics.isEquals("*HIDE*", mTextNo)) {
                if (getLanguage() == -1) {
                    CA_TEXT = psCommon.getMasterLanguageString(mTextNo);
                } else {
                    CA_TEXT = cComponentsCommon.getMasterLanguageString(mTextNo, getLanguage());
                }
            } else {
                CA_TEXT = mTextNo;
            }
        }

        // The button is styled, shown and labelled only when isNotNullAndEmpty accepts the text;
        // otherwise it is removed with GONE. View.setBackground exists from API 16 (JELLY_BEAN),
        // so older releases use setBackgroundDrawable.
        if (pBasics.isNotNullAndEmpty(AC_TEXT)) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) ((Button) dialogView.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
            else ((Button) dialogView.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));

            ((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
            ((Button) dialogView.findViewById(R.id.common_button_ok)).setText(AC_TEXT);
            // VISIBLE is set first and then overridden here, so the marker text never stays on
            // screen.
            if (pBasics.isEquals("*HIDE*", AC_TEXT)) {
                ((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
            }
        } else {
            ((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
        }


        // Same rules as the OK button, using the orange theme drawable.
        if (pBasics.isNotNullAndEmpty(CA_TEXT)) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) ((Button) dialogView.findViewById(R.id.common_button_cancel)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
            else ((Button) dialogView.findViewById(R.id.common_button_cancel)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));

            ((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.VISIBLE);
            ((Button) dialogView.findViewById(R.id.common_button_cancel)).setText(CA_TEXT);
            if (pBasics.isEquals("*HIDE*", CA_TEXT)) {
                ((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
            }
        } else {
            ((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
        }

        ((Button) dialogView.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);

        // With setCancelable(false) below, the back key and outside touches do not trigger this;
        // it runs only if the dialog is cancelled in code, and it reports false.
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Inside the anonymous listener, this is the listener object, not the message box,
                // so that is the sender the callback receives.
                DialogResult(this, false);
                dialog.dismiss();
            }
        });

        b.setCancelable(false);
        // This comes just before b.create() because constructing the Dialog needs a Looper on the
        // current thread.
        try {
            Looper.prepare();
        } catch (Exception e) {
            // the thread may already have a looper
        }

        // The click listeners are attached after create because they need the created dialog to
        // dismiss it.
        final AlertDialog alertDialog = b.create();

        ((Button) dialogView.findViewById(R.id.common_button_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogResult(this, true);
                alertDialog.dismiss();
            }
        });

        ((Button) dialogView.findViewById(R.id.common_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogResult(this, false);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * Written by the worker thread before latch.countDown() and read by RunModal after
     * latch.await(); the latch's happens-before guarantee makes that write visible to the waiting
     * thread. It is shared by every run on this instance.
     */
    private boolean MODAL_RESULTADO;

    /**
     * Runs the dialog on a new worker thread with its own Looper and blocks the caller on a
     * one-count latch until an answer is known. Each exit path on the worker sets MODAL_RESULTADO
     * and then counts down: OK gives true, the cancel button or a cancel gives false, and a
     * missing context or a failed show gives true.
     */
    public boolean RunModal() {

        boolean result = true;
        if (this.message==null){
            DialogResult(this,true);
            return result;
        }

        // Count 1: the first countDown releases the caller, and any later one has no effect.
        final CountDownLatch latch = new CountDownLatch(1);

        Thread tTemp = new Thread() {
            public void run() {

                // The new thread has no Looper, so one is prepared for the dialog and its clicks;
                // it is held in a final local so the listeners and error paths can quit it.
                Looper.prepare();
                final Looper looper = Looper.myLooper();

                Context ctx = context;
                // Falls back to the shared component context. If both are null there is nothing to
                // build a dialog on, so the answer is true and the looper is quit before the loop
                // starts.
                if (ctx==null) ctx=cComponentsCommon.context;
                if (ctx==null){
                    MODAL_RESULTADO = true;
                    // Here this is the Thread, so the listener receives the worker thread as the
                    // sender.
                    DialogResult(this, true);
                    latch.countDown();
                    looper.quitSafely();
                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(ctx);

                    LayoutInflater inflater = pBasics.GetLayoutInflater(ctx);
                    View dialogView = inflater.inflate(R.layout.common_question, null);


                    b.setView(dialogView);

                    switch (getKind()) {
                        case Question:
                            ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.question_notif);
                            if (getLanguage() == -1) {
                                ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso"));
                            } else {
                                ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso", getLanguage()));
                            }
                            break;
                        case Alert:
                            ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.alert);
                            if (getLanguage() == -1) {
                                ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso"));
                            } else {
                                ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Aviso", getLanguage()));
                            }
                            break;
                        case Information:
                            ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.info);
                            if (getLanguage() == -1) {
                                ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Informaci\u00f3n"));
                            } else {
                                ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Informaci\u00f3n", getLanguage()));
                            }
                            break;
                        case Error:
                            ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.stop);
                            if (getLanguage() == -1) {
                                ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Error"));
                            } else {
                                ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(cComponentsCommon.getMasterLanguageString("Error", getLanguage()));
                            }
                            break;
                        case Custom:
                            ((ImageView) dialogView.findViewById(R.id.common_question_icon)).setImageResource(R.drawable.info);
                            ((TextView) dialogView.findViewById(R.id.common_question_caption)).setText(getCaption());
                    }

                    ((TextView) dialogView.findViewById(R.id.common_question_body)).setText(getMessage());

                    String AC_TEXT;
                    String CA_TEXT;

                    if (getLanguage() == -1) {
                        AC_TEXT = psCommon.getLanguageString(R.string.Aceptar);
                        CA_TEXT = psCommon.getLanguageString(R.string.Cancelar);
                    } else {
                        AC_TEXT = cComponentsCommon.getMasterLanguageString("Aceptar", getLanguage());
                        CA_TEXT = cComponentsCommon.getMasterLanguageString("Cancelar", getLanguage());
                    }

                    // Unlike RunNoModal, both overrides always go through the language lookup,
                    // "*HIDE*" included; the button is hidden only if the looked-up text equals
                    // "*HIDE*".
                    if (mTextYes != null) {
                        if (getLanguage() == -1) {
                            AC_TEXT = psCommon.getMasterLanguageString(mTextYes);
                        } else {
                            AC_TEXT = cComponentsCommon.getMasterLanguageString(mTextYes, getLanguage());
                        }
                    }
                    if (mTextNo != null) {
                        if (getLanguage() == -1) {
                            CA_TEXT = psCommon.getMasterLanguageString(mTextNo);
                        } else {
                            CA_TEXT = cComponentsCommon.getMasterLanguageString(mTextNo, getLanguage());
                        }
                    }

                    if (pBasics.isNotNullAndEmpty(AC_TEXT)) {
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) ((Button) dialogView.findViewById(R.id.common_button_ok)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));
                        else ((Button) dialogView.findViewById(R.id.common_button_ok)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_green"));

                        ((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.VISIBLE);
                        ((Button) dialogView.findViewById(R.id.common_button_ok)).setText(AC_TEXT);
                        if (pBasics.isEquals("*HIDE*", AC_TEXT)) {
                            ((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
                        }
                    } else {
                        ((Button) dialogView.findViewById(R.id.common_button_ok)).setVisibility(View.GONE);
                    }

                    if (pBasics.isNotNullAndEmpty(CA_TEXT)) {
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) ((Button) dialogView.findViewById(R.id.common_button_cancel)).setBackground(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));
                        else ((Button) dialogView.findViewById(R.id.common_button_cancel)).setBackgroundDrawable(psCommon.getMasterDrawableTheme("btn_siodroid_thin_orange"));

                        ((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.VISIBLE);
                        ((Button) dialogView.findViewById(R.id.common_button_cancel)).setText(CA_TEXT);
                        if (pBasics.isEquals("*HIDE*", CA_TEXT)) {
                            ((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
                        }
                    } else {
                        ((Button) dialogView.findViewById(R.id.common_button_cancel)).setVisibility(View.GONE);
                    }

                    ((Button) dialogView.findViewById(R.id.common_button_neutral)).setVisibility(View.GONE);

                    b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The result is stored before countDown, so the caller reads false
                            // once await returns.
                            MODAL_RESULTADO = false;
                            DialogResult(this, false);
                            dialog.dismiss();
                            latch.countDown();
                        }
                    });

                    // The back key and outside touches are disabled, so the caller stays blocked
                    // until a button is pressed or the dialog is cancelled in code.
                    b.setCancelable(false);
                    // The thread ends once the dialog is gone, whichever way it closes.
                    b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            looper.quitSafely();
                        }
                    });

                    // This runs on the worker thread, whose Looper was prepared above, so the
                    // dialog can be created there.
                    final AlertDialog alertDialog = b.create();

                    ((Button) dialogView.findViewById(R.id.common_button_ok)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The result is stored and the listener told before countDown releases
                            // the caller, so await returns with this answer already in
                            // MODAL_RESULTADO.
                            MODAL_RESULTADO = true;
                            DialogResult(this, true);
                            alertDialog.dismiss();
                            latch.countDown();
                        }
                    });

                    ((Button) dialogView.findViewById(R.id.common_button_cancel)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MODAL_RESULTADO = false;
                            DialogResult(this, false);
                            alertDialog.dismiss();
                            latch.countDown();
                        }
                    });

                    // If show throws, no dismiss event will come. This path therefore reports true
                    // itself, releases the caller and quits the looper so Looper.loop returns at
                    // once.
                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                        MODAL_RESULTADO = true;
                        DialogResult(this, true);
                        latch.countDown();
                        looper.quitSafely();
                    }

                }
                // Runs the worker thread's message queue so the dialog receives clicks. It returns
                // once the dialog is answered, or at once on the no-context path.
                Looper.loop();
            }
        };

        // The caller blocks only after the worker starts. If the caller is the main thread, it
        // stays blocked while the dialog runs on the worker's looper.
        tTemp.start();

        // An interrupt ends the wait early, and the method then returns whatever MODAL_RESULTADO
        // already holds: false on a new instance, or the answer from an earlier run.
        try{        latch.await();        } catch (InterruptedException e) {            e.printStackTrace();        }

        return MODAL_RESULTADO;

    }

    /**
     * Receives the sender and the answer. The sender is the message box, a listener object or the
     * worker thread, depending on which path reports.
     */
    public interface OnDialogResult {
        public void onResult(Object sender, Boolean result);
    }

    /**
     * While null, results are dropped and both run methods still work; RunModal still returns its
     * answer.
     */
    public OnDialogResult onDialogResult = null;

    public void setOnDialogResult(OnDialogResult listener) {
        onDialogResult = listener;
    }

    /**
     * The single reporting point for both run methods. It calls the listener on the thread that
     * produced the answer: the calling thread for a null message or RunNoModal clicks, and the
     * worker thread inside RunModal.
     */
    protected void DialogResult(Object sender, Boolean resultado) {
        if (onDialogResult != null) {
            onDialogResult.onResult(sender, resultado);
        }
    }
    /**
     * Set by the constructor. RunNoModal uses it as it is, while RunModal falls back to
     * cComponentsCommon.context when it is null.
     */
    protected Context context;
}
