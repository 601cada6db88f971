/*
 * Help dialog that shows a localized text, a web page or a fallback message in a single web
 * editor, with one OK button that just closes it. One constructor takes resource ids and the other
 * takes strings. A zero id or an empty string falls back to the generic Ayuda caption, and for the
 * body to the HelpNoDisponible text.
 */
package com.zenvatix.siodroid.forms;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditWeb;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class fHelp extends gsGenericData {
    protected int helpCaption, helpBody;
    protected String sHelpCaption=null, sHelpBody=null;

    public fHelp(int helpcaption, int helpbody) {
        super(null);
        setDialogKind(pEnum.sioDialogKind.Help);
        helpCaption=helpcaption;
        helpBody=helpbody;
        // A caption id of 0 means no caption was given, so the generic Ayuda text is used instead.
        if (helpCaption==0) setCaption(cCommon.getLanguageString("Ayuda"));
        else setCaption(cCommon.getLanguageString(helpcaption));
    }

    public fHelp(String helpcaption, String helpbody) {
        super(null);
        setDialogKind(pEnum.sioDialogKind.Help);
        sHelpCaption=helpcaption;
        sHelpBody=helpbody;
        if (!pBasics.isNotNullAndEmpty(sHelpCaption)) setCaption(cCommon.getLanguageString("Ayuda"));
        else setCaption(cCommon.getLanguageString(sHelpCaption));
    }

    public void CreateActions() {
    }

    public void CreateToolBar() {
    }

    public void CreateFilterBar() {
    }


    @Override
    protected void ViewInitialized() {
        // The string body is used first whenever it is set. The int constructor leaves it null. A
        // string constructor given an empty body leaves helpBody at 0, so that case also shows
        // HelpNoDisponible.
        if (pBasics.isNotNullAndEmpty(sHelpBody)) {
            // Any body starting with http, including https, is loaded as a page. Any other string
            // is looked up as a language key.
            if (sHelpBody.startsWith("http"))
                ((gsAbstractEditWeb) (this.GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference())).ShowUrl(sHelpBody);
            else
                ((gsAbstractEditWeb) (this.GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference())).SetValue(cCommon.getLanguageString(sHelpBody));
        }
        else {
            if (helpBody == 0)
                ((gsAbstractEditWeb) (this.GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference())).SetValue(cCommon.getLanguageString(R.string.HelpNoDisponible));
            else
                ((gsAbstractEditWeb) (this.GetDataViewFindById("main").EditorCollectionFindByName("Help").getComponentReference())).SetValue(cCommon.getLanguageString(helpBody));
        }
    }

    @Override
    public void CreateFields() {
        // ViewInitialized finds this editor by the name Help, so the name must match there.
        this.EditorAdd("main", pEnum.EditorKindEnum.Web, "Help", null, 0, 0, -1, -1, "", null, null, 0);
    }

    @Override
    public void CreateDataConnection() {
    }


    public void CreateFooterBar() {
        this.FooterAdd("main", pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0, -2, -2, cCommon.getLanguageString(R.string.Aceptar), null, null);

        this.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                theDialog.Dismiss();
            }
        });

        this.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setWebClass("PURPLE");
    }

}
