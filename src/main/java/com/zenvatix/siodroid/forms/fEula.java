/*
 * Shows the license text in a dialog and records whether the user accepted it. When the view is
 * ready, the HTML asset for the current language is read, passed through pBasics.debrandString and
 * placed in the web editor that CreateFields creates. The OK and Cancel footer buttons write EULA
 * as true or false into the languagedef preferences. Each button then closes the dialog and tells
 * any registered OnEulaCloseListener which choice was made.
 */
package com.zenvatix.siodroid.forms;

import android.content.SharedPreferences;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditWeb;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class fEula extends gsGenericData {
    public fEula(){
        super(null);
        setDialogKind(pEnum.sioDialogKind.WhatsNew);
        setCaption(cCommon.getLanguageString(R.string.EULACAPTION));
    }

    public void CreateActions() {
    }

    public void CreateToolBar() {
    }

    public void CreateFilterBar() {
    }


    @Override
    protected void ViewInitialized() {
        // If the asset cannot be opened or read, the stack trace is printed and the Help editor
        // keeps whatever content it already had.
        try {
            ((gsAbstractEditWeb) (this.GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference())).SetValue(getWNContent());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void CreateFields() {
        // This is a Web editor named Help in view main. ViewInitialized looks it up by this same
        // name, so the two names must stay matched.
        this.EditorAdd("main", pEnum.EditorKindEnum.Web, "Help", null, 0, 0, -1, -1, "", null, null, 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Help").setWebClass("WhatsNew");
    }

    @Override
    public void CreateDataConnection() {
    }


    public void CreateFooterBar() {

        this.FooterAdd("main", pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0, -2, -2, cCommon.getLanguageString(R.string.Aceptar), null, null);
        this.FooterAdd("main", pEnum.EditorKindEnum.Button, "BTCANCEL", null, 0, 0, -2, -2, cCommon.getLanguageString(R.string.Cancelar), null, null);

        this.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                // commit writes synchronously, so the flag is saved before the dialog is dismissed
                // and before the listener runs.
                SharedPreferences SP = cMain.context.getSharedPreferences("languagedef", cMain.context.MODE_PRIVATE);
                SharedPreferences.Editor EDITOR = SP.edit();

                EDITOR.putBoolean("EULA", true);
                EDITOR.commit();

                theDialog.Dismiss();

                // Inside this anonymous class, this refers to the click listener object, so that
                // object is what EulaClose receives as its sender.
                if (onEulaCloseListener!=null)
                    onEulaCloseListener.EulaClose(this, true);

            }
        });

        this.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTCANCEL").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                SharedPreferences SP = cMain.context.getSharedPreferences("languagedef", cMain.context.MODE_PRIVATE);
                SharedPreferences.Editor EDITOR = SP.edit();

                // Declining writes false, which overwrites any earlier acceptance stored under the
                // same key.
                EDITOR.putBoolean("EULA", false);
                EDITOR.commit();

                theDialog.Dismiss();

                if (onEulaCloseListener!=null)
                    onEulaCloseListener.EulaClose(this, false);

            }
        });

        this.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setWebClass("INSERT");
        this.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTCANCEL").setWebClass("CANCEL");

    }

    private String getWNContent() throws IOException {
        String resultado = "";
        String SCRIPT = "eula_en.html";

        // Languages 0 to 3 use the Spanish EULA, the rest the English one
        switch (cCommon.GetIdioma()) {
            case 0:
            case 1:
            case 2:
            case 3:
                SCRIPT = "eula_es.html";
                break;
            default:
                SCRIPT = "eula_en.html";
                break;
        }


        InputStream myInput;

        // The name is looked up among the app's assets. A missing file throws IOException, which
        // reaches the catch in ViewInitialized.
        myInput = cMain.context.getAssets().open(SCRIPT);

        String UTF8 = "UTF-8";
        BufferedReader buffer = new BufferedReader(
                new InputStreamReader(myInput, UTF8));


        // Each line is appended followed by CRLF, so every line ends in CRLF, including the last.
        // An empty asset gives an empty string before debranding.
        while (true) {
            String linea = buffer.readLine();

            if (linea!=null)
                resultado = resultado + linea + "\r\n";
            else
                break;
        }

        resultado=pBasics.debrandString(resultado, cMain.currentPragma, cCommon.GetRegion());
        return resultado;
    }

    public interface OnEulaCloseListener {
        void EulaClose(Object sender, boolean iAccept);
    }

    /**
     * Only one listener is held; setting a new one replaces the previous one.
     */
    public OnEulaCloseListener onEulaCloseListener = null;
    public void setOnEulaCloseListener(OnEulaCloseListener theListener) {
        onEulaCloseListener = theListener;
    }
}
