/*
 * Dialog that hosts a cPreview component for showing template items. Its OK button stores the
 * current build number as VERSION in the languagedef preferences, closes the dialog and notifies
 * any OnPreviewCloseListener. The preview component exists only after ViewInitialized builds it
 * inside the dialog body, so PreviewData has an effect only after that point.
 */
package com.zenvatix.siodroid.forms;

import android.content.SharedPreferences;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.components.cPreview;

import java.util.ArrayList;

public class fPreview extends gsGenericData {
    /**
     * Stays null until ViewInitialized runs.
     */
    protected cPreview CPREVIEW;

    public fPreview(){
        super(null);
        setDialogKind(pEnum.sioDialogKind.WhatsNew);
        // The default caption is the localized preview title in upper case. The other constructor
        // uses its caption exactly as given.
        setCaption(cCommon.getLanguageString(R.string.PREVIEW_WINDOW).toUpperCase());
    }

    public fPreview(String caption){
        super(null);
        setDialogKind(pEnum.sioDialogKind.WhatsNew);
        setCaption(caption);
    }

    public void CreateActions() {
    }

    public void CreateToolBar() {
    }

    public void CreateFilterBar() {
    }


    @Override
    protected void ViewInitialized() {
        CPREVIEW = new cPreview(this.context);
        CPREVIEW.CreateVisualComponent(this.theDialog.getBody());
    }

    @Override
    public void CreateFields() {
    }

    @Override
    public void CreateDataConnection() {
    }


    public void CreateFooterBar() {
        this.FooterAdd("main", pEnum.EditorKindEnum.Button, "BTOK", null, 0, 0, -2, -2, cCommon.getLanguageString(R.string.Aceptar), null, null);

        this.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                SharedPreferences SP = cMain.context.getSharedPreferences("languagedef", cMain.context.MODE_PRIVATE);
                SharedPreferences.Editor EDITOR = SP.edit();

                // The build number is written synchronously, before the dialog is dismissed and
                // before the listener is told.
                EDITOR.putInt("VERSION", cCommon.GetBuild());
                EDITOR.commit();

                theDialog.Dismiss();

                if (onPreviewCloseListener!=null)
                    onPreviewCloseListener.onClose(this);
            }
        });

        this.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").setWebClass("INSERT");

    }

    /**
     * Calls made before the view is initialized are dropped silently because CPREVIEW is still
     * null. Exceptions from ShowPreview reach the caller.
     */
    public void PreviewData(ArrayList<TemplateManager.TemplateCreatedItem> tCIL) throws Exception {
        if (CPREVIEW!=null)
            CPREVIEW.ShowPreview(tCIL);
    }

    public interface OnPreviewCloseListener {
        void onClose(Object sender);
    }

    public OnPreviewCloseListener onPreviewCloseListener = null;
    public void setOnPreviewCloseListener(OnPreviewCloseListener theListener) {
        onPreviewCloseListener = theListener;
    }
}
