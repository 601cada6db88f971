package com.zenvatix.siobase.gateway;

import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditTabComponent;

public class gsAbstractEditTabComponent extends gsAbstractEditBaseControl {
    /**
     * Defaults are one text line and no scrolling, unless changed before CreateVisualComponent.
     */
    private int mTextMaxLines= 1;
    private boolean mTextScroll=false;
    /**
     * Null means use psCommon.currentPragma.COLORDOMINANT, which is resolved at creation time.
     */
    private pEnum.ColorDominant mColorDominant = null;

    public void setTextMaxLines(int value) {
        mTextMaxLines= value;
    }

    public void setTextScroll(boolean value) {
        mTextScroll= value;
    }

    public void setColorDominant(pEnum.ColorDominant value) {
        mColorDominant= value;
    }

    public void CreateVisualComponent() {
        setComponent(new gsEditTabComponent(this.getContext()));
        AssignEvents();

        // Set ahead of SetCommonProperties, so it is already true when the common properties are
        // applied.
        hideCaption = true;

        if (mColorDominant == null)
            mColorDominant= psCommon.currentPragma.COLORDOMINANT;

        SetCommonProperties();

        ((gsEditTabComponent) this.getComponent()).setTextMaxLines(mTextMaxLines);
        ((gsEditTabComponent) this.getComponent()).setTextScroll(mTextScroll);
        ((gsEditTabComponent) this.getComponent()).setColorDominant(mColorDominant);
        ((gsEditTabComponent) this.getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }


    //Extensiones
    public void AddBodyComponent(View componentview, String codigo) {
        if (this.getComponent()!=null)
            ((gsEditTabComponent) this.getComponent()).AddBodyComponent(componentview, codigo);
    }

    public void AddNewPage(String Codigo, String Nombre, boolean Enabled) {
        if (this.getComponent()!=null)
            ((gsEditTabComponent) this.getComponent()).AddNewPage(Codigo, Nombre, Enabled);
    }

    public void AddNewPage(String Codigo, String Nombre, boolean Enabled, boolean Scrollable) {
        if (this.getComponent()!=null)
            ((gsEditTabComponent) this.getComponent()).AddNewPage(Codigo, Nombre, Enabled, Scrollable);
    }

    public int GetNextPageOrder() {
        int result = 0;

        return result;
    }

    public void ShowPage(String codigo) {
    }


    private Object GetPageByCodigo(String codigo) {
        Object result = null;

        return result;
    }

    /**
     * Looks the page up by code, sets its isEnabled flag, then asks the component to refresh its
     * pages. An unknown code gives a null lookup and changes nothing.
     */
    public void EnablePageByCodigo(String codigo) {
        if (this.getComponent()!=null) {
            gsEditTabComponent.LAYOUT LL = ((gsEditTabComponent) this.getComponent()).GetPageByCodigo(codigo);

            if (LL != null) {
                LL.isEnabled = true;
                ((gsEditTabComponent) this.getComponent()).RefreshPages();
            }
        }
    }

    /**
     * Uses the same lookup as EnablePageByCodigo but clears the flag instead.
     */
    public void DisablePageByCodigo(String codigo) {
        if (this.getComponent()!=null) {
            gsEditTabComponent.LAYOUT LL = ((gsEditTabComponent) this.getComponent()).GetPageByCodigo(codigo);

            if (LL != null) {
                LL.isEnabled = false;
                ((gsEditTabComponent) this.getComponent()).RefreshPages();
            }
        }
    }

    public void Run() {
        if (this.getComponent()!=null)
            ((gsEditTabComponent) this.getComponent()).Run();
    }

    /**
     * Returns 0 when no component exists.
     */
    public int GetCurrentPage() {
        int result = 0;
        if (this.getComponent()!=null)
            result = ((gsEditTabComponent) this.getComponent()).GetCurrentPage();

        return result;
    }

    public void SetCurrentPage(int value) {
        if (this.getComponent()!=null)
            ((gsEditTabComponent) this.getComponent()).SetCurrentPage(value);
    }
}
