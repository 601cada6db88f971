/*
 * Welcome page of the setup assistant: the constructor inflates the shared assist page into the
 * given parent, titles it, registers general and wizard help on the activity and marks the page as
 * a single-layout grid, while CreateFields puts one centered welcome label on it. The toolbar,
 * action, filter, connection and footer hooks are left empty, so the page has no data source or
 * controls of its own.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

public class aBienvenida extends gsGenericData {

    public aBienvenida(Object theParent,Context theContext, cSiodroidActivity form) {
        super(null);

        this.context=theContext;

        Claves.add("Codigo");

        this.InstantiatePage((LinearLayout)theParent, R.string.bienvenido_a_siodroid);

        this.gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda_General);
        form.setHelpMessage(R.string.HELPGENERAL);

        form.setSHelpCaption( "AYUDA_CONFIGURACION");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Wizard));

        this.PageLayout= pEnum.pageLayout.Single;

        this.ActivityMenu=form.ActivityMenu;
        this.ActivityForm=form;
    }
    private LinearLayout TMP;

    public  void InstantiatePage(LinearLayout root, int idcaption){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the page to root and returns root itself, so TMP
        // ends up as the parent layout and viewRoot is the body area inside it.
        TMP=(LinearLayout) inflater.inflate(R.layout.assistpage,root);
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(idcaption));
    }

    @Override
    public void Close() {
        super.Close();
        // TMP is the parent passed to InstantiatePage, so this empties the parent; the null check
        // keeps a second Close from failing.
        if(TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }
    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateActions() {
    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateDataConnection() {
    }

    @Override
    public void CreateFields() {
        this.EditorAdd("main", pEnum.EditorKindEnum.Label,"Lbl_",null,0,0,-1,-1, cCommon.getLanguageString(R.string.BIENVENIDASIODROID),  null,"DM_STRING",0);
        // The view and editor names looked up here must match the ones passed to EditorAdd just
        // above.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER_CENTER_2BIG");
    }

    @Override
    public void CreateFooterBar() {
    }



}
